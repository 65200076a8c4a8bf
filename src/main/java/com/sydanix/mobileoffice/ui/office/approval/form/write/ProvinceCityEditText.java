/*
 * A read-only text field that opens a three-column province/city/district picker when tapped, then
 * writes the chosen names back separated by spaces. Each tap parses the city.json asset again into
 * Province/City/District lists. The lists pList, cList and dList and their name arrays are shared
 * between chooseDialog and its listeners. Changing the province refills the cities and districts,
 * and changing the city refills the districts. The confirm button reads each picker's index from
 * the current name arrays.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.mobilehrp.widget.MyNumberPicker;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.City;
import com.sydanix.mobileoffice.data.District;
import com.sydanix.mobileoffice.data.Province;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceCityEditText extends SingleEditTextInput {

	/**
	 * The last confirmed names, set only by the positive button.
	 */
	private String province;
	private String city;
	private String area;

	private Context mContext;
	/**
	 * cList and dList are cleared and refilled in place by the listeners, so they always hold the
	 * children of the currently selected province and city.
	 */
	private ArrayList<Province> pList;
	private ArrayList<City> cList;
	private ArrayList<District> dList;

	/**
	 * These are name arrays that match the lists index for index. They are replaced whenever a
	 * parent picker changes, so the confirm handler reads names that match the current picker
	 * indices.
	 */
	private String[] provinces;
	private String[] cities;
	private String[] districts;

	public ProvinceCityEditText(Context context) {
		super(context);
		mContext = context;
		// With focus disabled, a tap fires the click listener directly and the soft keyboard does
		// not come up.
		mInputEt.setFocusable(false);
		mInputEt.setFocusableInTouchMode(false);
		mInputEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog();
			}
		});
	}

	public ProvinceCityEditText(Context context, Boolean isEdit) {
		// Same setup as the single-argument constructor, with the mode passed on to the
		// superclass.
		super(context, isEdit);
		mContext = context;
		mInputEt.setFocusable(false);
		mInputEt.setFocusableInTouchMode(false);
		mInputEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog();
			}
		});
	}

	/**
	 * Expects an array of provinces, each with a "name" and a "city" array, and each city with a
	 * "name" and an "area" array of plain values. Any read or parse error is printed and the
	 * method returns null.
	 */
	private ArrayList<Province> getJsonData() {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					mContext.getAssets().open("city.json"), "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, which does not affect JSON parsing because raw newlines
			// can only appear between tokens.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			inputStreamReader.close();
			String json = sb.toString();

			ArrayList<Province> provinces = new ArrayList<Province>();
			JSONArray jsonPArray = new JSONArray(json);
			for (int i = 0; i < jsonPArray.length(); i++) {
				JSONObject jsonPObject = jsonPArray.getJSONObject(i);
				Province province = new Province();
				province.setName(jsonPObject.getString("name"));

				ArrayList<City> cities = new ArrayList<City>();
				JSONArray jsonCArray = jsonPObject.getJSONArray("city");
				for (int j = 0; j < jsonCArray.length(); j++) {
					JSONObject jsonCObject = jsonCArray.getJSONObject(j);
					City city = new City();
					city.setName(jsonCObject.getString("name"));

					ArrayList<District> districts = new ArrayList<District>();
					JSONArray jsonDArray = jsonCObject.getJSONArray("area");
					for (int k = 0; k < jsonDArray.length(); k++) {
						District district = new District();
						// Area entries are bare values, not objects, so String.valueOf turns each
						// one, string or number, into a name.
						district.setName(String.valueOf(jsonDArray.get(k)));
						districts.add(district);
					}

					city.setDistricts(districts);

					cities.add(city);
				}

				province.setCities(cities);

				provinces.add(province);
			}

			return provinces;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void chooseDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_province_city_edittext, null);
		pList = new ArrayList<Province>();
		ArrayList<Province> data = getJsonData();
		// If parsing failed, no dialog is shown and the field keeps its text.
		if (data == null) {
			return;
		}
		pList.addAll(data);

		cList = new ArrayList<City>();
		// Seeding with the first province and its first city needs at least one of each, or get(0)
		// throws.
		cList.addAll(pList.get(0).getCities());

		dList = new ArrayList<District>();
		dList.addAll(cList.get(0).getDistricts());

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);

		final MyNumberPicker npProvince = (MyNumberPicker) view.findViewById(R.id.np_province_city_province);
		provinces = new String[pList.size()];
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = pList.get(i).getName();
		}
		npProvince.setDisplayedValues(provinces);
		npProvince.setMinValue(0);
		npProvince.setMaxValue(provinces.length - 1);
		// Preselect the province at index 12 and load its cities
		npProvince.setValue(12);
		cList.clear();
		cList.addAll(pList.get(12).getCities());
		dList.clear();
		dList.addAll(cList.get(0).getDistricts());
		// Blocking descendant focus stops the picker's inner text box from taking focus, so values
		// are chosen by scrolling, not typing.
		npProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npProvince.setNumberPickerDividerColor(npProvince);

		final MyNumberPicker npCity = (MyNumberPicker) view.findViewById(R.id.np_province_city_city);
		cities = new String[cList.size()];
		for (int i = 0; i < cities.length; i++) {
			cities[i] = cList.get(i).getName();
		}
		npCity.setDisplayedValues(cities);
		npCity.setMinValue(0);
		npCity.setMaxValue(cities.length - 1);
		npCity.setValue(0);
		npCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npCity.setNumberPickerDividerColor(npCity);

		final MyNumberPicker npDistrict = (MyNumberPicker) view.findViewById(R.id.np_province_city_district);
		districts = new String[dList.size()];
		for (int i = 0; i < districts.length; i++) {
			districts[i] = dList.get(i).getName();
		}
		npDistrict.setDisplayedValues(districts);
		npDistrict.setMinValue(0);
		npDistrict.setMaxValue(districts.length - 1);
		npDistrict.setValue(0);
		npDistrict.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npDistrict.setNumberPickerDividerColor(npDistrict);

		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cList.clear();
				cList.addAll(pList.get(newVal).getCities());
				cities = new String[cList.size()];
				for (int i = 0; i < cities.length; i++) {
					cities[i] = cList.get(i).getName();
				}
				// The value is reset to 0 first so it stays within the new range.
				npCity.setMinValue(0);
				npCity.setValue(0);
				// The order avoids indexing past the shown array. When growing from 3 to 5 cities
				// the new array comes first and then max becomes 4; when shrinking from 5 to 3,
				// max drops to 2 before the shorter array is set.
				if (cities.length - 1 > npCity.getMaxValue()) {
					npCity.setDisplayedValues(cities);
					npCity.setMaxValue(cities.length - 1);
				} else {
					npCity.setMaxValue(cities.length - 1);
					npCity.setDisplayedValues(cities);
				}


				dList.clear();
				// The city picker was reset to 0, so the districts shown are those of the new
				// province's first city.
				dList.addAll(cList.get(0).getDistricts());
				districts = new String[dList.size()];
				for (int i = 0; i < districts.length; i++) {
					districts[i] = dList.get(i).getName();
				}
				npDistrict.setMinValue(0);
				npDistrict.setValue(0);
				if (districts.length - 1 > npDistrict.getMaxValue()) {
					npDistrict.setDisplayedValues(districts);
					npDistrict.setMaxValue(districts.length - 1);
				} else {
					npDistrict.setMaxValue(districts.length - 1);
					npDistrict.setDisplayedValues(districts);
				}
			}
		});

		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				dList.clear();
				// cList already holds the selected province's cities, so newVal indexes straight
				// into it.
				dList.addAll(cList.get(newVal).getDistricts());
				districts = new String[dList.size()];
				for (int i = 0; i < districts.length; i++) {
					districts[i] = dList.get(i).getName();
				}
				npDistrict.setMinValue(0);
				npDistrict.setValue(0);
				if (districts.length - 1 > npDistrict.getMaxValue()) {
					npDistrict.setDisplayedValues(districts);
					npDistrict.setMaxValue(districts.length - 1);
				} else {
					npDistrict.setMaxValue(districts.length - 1);
					npDistrict.setDisplayedValues(districts);
				}
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each picker's value indexes into the array last built for it.
				province = provinces[npProvince.getValue()];
				city = cities[npCity.getValue()];
				area = districts[npDistrict.getValue()];
				// For example, the names A, B and C give the text "A B C".
				mInputEt.setText(province + " " + city + " " + area);

				dialog.dismiss();
			}
		});
		// Clearing empties only the text box; the province, city and area fields keep their
		// previous values.
		builder.setNegativeButton("清空",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mInputEt.setText("");
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
