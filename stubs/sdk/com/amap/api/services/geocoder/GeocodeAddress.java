// Stand-in for the AMap search SDK's GeocodeAddress (com.amap.api.services.geocoder), which no registry
// serves. Only the type: the app never makes a forward geocode, so no address is ever made.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public interface GeocodeAddress {
	LatLonPoint getLatLonPoint();

	String getFormatAddress();

	String getProvince();

	String getCity();

	String getDistrict();

	String getTownship();
}
