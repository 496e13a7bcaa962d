// Stand-in for the Baidu LocSDK LocationClient: on start and requestLocation it reports the device's last known
// location from Android's LocationManager, with its address from android.location.Geocoder, to the listeners on
// the main thread (null when the device has no location). Like the SDK's, a fix comes a while (FIX_MS) after the
// request, never within the frame that asked for it.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final long FIX_MS = 1000;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The options change nothing here (see LocationClientOption). */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		locate();
	}

	public void stop() {
		started = false;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = lastKnown();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A listener that stops the client gets no further fixes.
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							if (started) {
								l.onReceiveLocation(location);
							}
						}
					}
				}, FIX_MS);
			}
		}).start();
	}

	private BDLocation lastKnown() {
		if (context == null) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (best == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.latitude = best.getLatitude();
		location.longitude = best.getLongitude();
		try {
			List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				location.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
				location.street = a.getThoroughfare();
				location.province = a.getAdminArea();
				location.city = a.getLocality();
				location.district = a.getSubLocality();
			}
		} catch (Exception e) {
			// no address for this fix: coordinates only
		}
		return location;
	}
}
