package com.dranefen.kaidianbao;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dranefen.kaidianbao.helper.LogManager;

/**
 * The Application, which also gives the shop screen the current location. initLication takes the
 * newest last known fix of the enabled location providers; until one is known both coordinates
 * are 0.0.
 */
public class AppContextWithMap extends AppContext {
	private Double latitude = 0.0;
	private Double longitude = 0.0;

	public static AppContextWithMap getInstance() {
		return (AppContextWithMap) AppContext.getInstance();
	}

	public void initLication() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				// Keeps the fix with the newest timestamp. A provider without a last known fix
				// gives null and is skipped.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// A provider refused for lack of permission ends the search, but a fix found before it
			// is still used.
			LogManager.e("location: " + e.getMessage());
		}
		// With no fix at all, the previous coordinates stay, which are 0.0 until a fix has been
		// found.
		if (best != null) {
			latitude = best.getLatitude();
			longitude = best.getLongitude();
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
