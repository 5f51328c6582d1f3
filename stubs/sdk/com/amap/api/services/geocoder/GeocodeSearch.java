// Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder), which no registry
// serves. There is no map service here: a reverse geocode answers on the main thread with code 0
// (success in AMap 2.x) and an address written from the point's own coordinates.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGeocodeSearchListener l = listener;
				if (l != null) {
					LatLonPoint p = query.getPoint();
					String address = String.format(Locale.US, "%s%.6f° %s%.6f°",
							p.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(p.getLatitude()),
							p.getLongitude() < 0 ? "西经" : "东经", Math.abs(p.getLongitude()));
					l.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
