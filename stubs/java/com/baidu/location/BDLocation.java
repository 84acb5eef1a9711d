/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a network fix with
 * province, city and coordinates, built by the stand-in LocationClient from its setting.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeNetWorkLocation;
	private String province;
	private String city;
	private double latitude;
	private double longitude;

	/** Parses "province,city,latitude,longitude"; null when the setting is missing or malformed. */
	static BDLocation fromSetting(String setting) {
		if (setting == null) {
			return null;
		}
		String[] parts = setting.split(",");
		if (parts.length < 4) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.province = parts[0].trim();
		location.city = parts[1].trim();
		try {
			location.latitude = Double.parseDouble(parts[2].trim());
			location.longitude = Double.parseDouble(parts[3].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return location;
	}

	public int getLocType() {
		return locType;
	}

	/**
	 * Speed, satellite count and radius are fixed at 0 here, and street and district are empty,
	 * whereas the SDK fills them from the actual fix.
	 */
	public float getSpeed() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return province + city;
	}

	public String getStreet() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}
}
