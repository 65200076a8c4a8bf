/*
 * Builds Java beans from org.json objects by reflection. toBean creates an instance with the
 * no-argument constructor and passes each matching JSON value to a setter. toBeanList applies
 * toBean to every element of an array.
 */
package com.sydanix.corelib.util;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：使用Java反射机制实现的JSONString与JavaBean转化的工具类
 */
public class JsonUtil {
	/**
	 * Every element must be a JSONObject. Otherwise getJSONObject throws JSONException and the
	 * whole list is abandoned.
	 */
	@SuppressWarnings("unchecked")
	public static<T> ArrayList<T> toBeanList(JSONArray array, Class<T> tClass)
			throws JSONException {
		ArrayList<T> result = new ArrayList<T>();
		for (int i = 0, length = array.length(); i < length; i++) {
			result.add(toBean(array.getJSONObject(i), tClass));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static<T> T toBean(JSONObject object, Class<T> tClass)
			throws JSONException {
		Method[] methodArr = tClass.getDeclaredMethods();
		T result = null;
		try {
			result = tClass.newInstance();

		} catch (Exception e) {
			throw new JSONException("Can not create a instance of Class "
					+ tClass.getName() + ".");
		}
		for (Method method : methodArr) {
			if (method.getName().startsWith("set")) {
				String methodName = method.getName();
				// The JSON key is the setter name minus "set", with only its first letter
				// lowercased. For example, setUserName gives "UserName", then 'u' from the
				// lowercased copy plus "serName", which is userName.
				methodName = methodName.substring(methodName.indexOf("set") + 3);
				char[] cChar = methodName.toLowerCase().toCharArray();
				String fieldName = String.valueOf(cChar[0] )
						+ methodName.substring(1);
				// Missing keys and JSON null are both skipped, so the bean keeps its default
				// value. Only setters declared on tClass itself are seen, because
				// getDeclaredMethods excludes inherited ones.
				if (!object.isNull(fieldName)) {
					Object value = object.get(fieldName);
					try {
						method.invoke(result, value);
					} catch (Exception e) {
						e.printStackTrace();
						// A value the setter cannot accept, such as an Integer passed to a String
						// parameter, ends up here and becomes a JSONException.
						throw new JSONException(
								"Can not find property setter for field \""
										+ fieldName + "\" in Class \""
										+ tClass.getName() + "\".");
					}
				}
			}
		}
		return result;
	}
}
