// Stand-in for the Baidu location SDK result com.baidu.location.BDLocation: a device/location service.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	public BDLocation(double latitude, double longitude, String city, String district, String street, String streetNumber) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always 30 metres here; Baidu reports each fix's own accuracy radius.
	 */
	public float getRadius() {
		return 30;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
