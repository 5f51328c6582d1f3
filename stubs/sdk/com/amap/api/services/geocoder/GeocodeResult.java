// Stand-in for the AMap search SDK's GeocodeResult (com.amap.api.services.geocoder), which no registry
// serves. Only the type: the app never makes a forward geocode, so no result is ever made.
package com.amap.api.services.geocoder;

import java.util.List;

public interface GeocodeResult {
	List<GeocodeAddress> getGeocodeAddressList();
}
