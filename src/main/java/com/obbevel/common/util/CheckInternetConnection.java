package com.obbevel.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

/**
 * checks whether any network is in the connected state and sets the response
 * to positive if so, otherwise the response is set to negative
 */
public abstract class CheckInternetConnection extends AsyncTask<String, Void, Boolean> implements ResponceIF {

	Context context;

	protected CheckInternetConnection() {
	}

	protected CheckInternetConnection(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// An IllegalStateException from the connectivity queries is swallowed and the task reports
		// false.
		try {
			// Needs the Context constructor; with the no-argument one, context is null and this
			// call throws.
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// for API 21 and more
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				if (connMgr != null){
					Network[] networks = connMgr.getAllNetworks();
					// Stops at the first network in the CONNECTED state; an empty array gives
					// false.
					for (Network network : networks) {
						NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
						if (networkInfo != null && networkInfo.getState() != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
							return true;
						}
					}
				}
			} else //old method applies for API 20 and less
			if (connMgr != null) {
				NetworkInfo[] netInfos = connMgr.getAllNetworkInfo();
				if (netInfos != null) {
					for (NetworkInfo networkInfo : netInfos) {
						if (networkInfo != null && networkInfo.getState() != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
							return true;
						}
					}
				}
			}
		} catch (IllegalStateException e) {
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean bool) {
		try {
			// Any exception thrown by the callback is swallowed.
			onResponseReceived(bool);
		} catch (Exception e) {
		}
	}

	@Override
	public abstract void onResponseReceived(boolean response);

}
