// Stand-in for the BJCA 医网信 (YWX) CA SDK: the listener that receives each SDK answer as a JSON string.
package cn.org.bjca.sdk.core.kit;

public interface YWXListener {
	void callback(String msgJson);
}
