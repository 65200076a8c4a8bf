// Stand-in for the AMap (Gaode) location SDK result com.amap.api.location.AMapLocation: a device/location service, not
// served by a registry. A run sets the location the stand-in client reports (AMapLocationClient.setLocation).
package com.amap.api.location;

public class AMapLocation {
	private final double latitude;
	private final double longitude;
	private int errorCode;
	private String errorInfo = "success";
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNum;
	private String aoiName;
	private String poiName;
	private float bearing;

	public AMapLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** The address parts, as the AMap reverse geocode gives them. */
	public AMapLocation setAddress(String province, String city, String district, String street, String streetNum, String aoiName, String poiName) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNum = streetNum;
		this.aoiName = aoiName;
		this.poiName = poiName;
		return this;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getProvince() {
		return province;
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

	public String getStreetNum() {
		return streetNum;
	}

	public String getAoiName() {
		return aoiName;
	}

	public String getPoiName() {
		return poiName;
	}

	/**
	 * Always 0 in this stub, as nothing sets it; AMap gives the heading of the fix in degrees.
	 */
	public float getBearing() {
		return bearing;
	}
}
