package com.igaworks.adpopcorn.cores.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.interfaces.RequestListener;

/**
 * Requests one page of the campaign list; CampaignListTask parses and stores it and reports to the
 * callback.
 */
public class CampaignListClient implements RequestListener {
	final Context context;
	final int pageIndex;
	final ResponseCallback callback;
	final Logger logger = new Logger();
	/**
	 * Per client: a second request on this client is dropped while the first is loading.
	 */
	final LoadingState loadingState = new LoadingState();
	boolean networkAvailable;
	boolean timedOut;
	
	public CampaignListClient(Context context, int pageIndex, ResponseCallback callback) {
		this.context = context;
		this.pageIndex = pageIndex;
		this.callback = callback;
	}
	
	/**
	 * Sends a GET of url + query; a request while one is loading is not sent again.
	 */
	public void request(String url, String query) {
		if (loadingState.isLoading())
			return;
		loadingState.setLoading(true);
		
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Read before sending; with no network the task reports 1, even for a body that would not
		// parse.
		networkAvailable = networkInfo != null && networkInfo.isConnected();
		
		// Type 0 is a GET of url and query joined as given.
		new HttpRequester(context).sendRequest(0, url, query, this);
	}
	
	@Override
	public void onResult(HttpResult result) {
		// Kept for the task, which reports 2 for a timed-out page.
		timedOut = result.isTimedOut();
		String body = result.getResponse();
		// An empty body runs the task with null, which reports 1, 2 or 3.
		new CampaignListTask(this, body == null || body.length() == 0 ? null : body).run();
	}
	
	@Override
	public void onBlockedCid() {
		// Logged as an error only; onResult still follows with the same body.
		logger.log("CampaignListClient", "blocked cid, page " + pageIndex, 0);
	}
}
