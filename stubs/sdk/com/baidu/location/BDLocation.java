// Stand-in for the Baidu LocSDK BDLocation: a fix with its coordinates and address parts.
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	String addrStr;
	String street;
	String province;
	String city;
	String district;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStreet() {
		return street;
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
}
