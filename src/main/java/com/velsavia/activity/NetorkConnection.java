/*
 * Reports whether the device has a connected active network, by asking the system connectivity
 * service for its current network info.
 */
package com.velsavia.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetorkConnection {

	private Context _context;

	public NetorkConnection(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// When there is no active network the info is null, and that counts as offline.
			return info != null && info.isConnected();
		}
		return false;
	}
}
