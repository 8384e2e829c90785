/*
 * Runs network requests on background threads and routes each result back to a RequestListener on
 * the main thread. sendRequest registers the listener under its request type and starts a thread
 * chosen by that type; the thread calls dispatchResult, which looks up the listener by the same
 * type once the result is posted. Because listeners are keyed by type, a later request of a type
 * replaces the listener, and an earlier pending request of that type delivers to the newer one.
 * Request threads share this object's HttpClient and its request, response and entity fields.
 */
package com.igaworks.adpopcorn.cores.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.interfaces.RequestListener;

public class HttpRequester{
	
	/**
	 * Bound to the main looper so listener callbacks run on the UI thread whichever request thread
	 * posts them.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private HttpParams httpParams;
    HttpClient httpClient;
    HttpGet httpGet;
    HttpResponse httpResponse;
    HttpEntity entity;
    
	private Context context;
	
    LinkedHashMap callbacks;

	Logger logger = new Logger();
    
	public HttpRequester(Context context){
    	this.context = context;
    	
		httpClient = new DefaultHttpClient();
	    httpParams = httpClient.getParams();

	    // Connection and socket-read timeouts are 3000 ms each; in the GET thread, exceeding
	    // either is reported as timedOut.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
	    HttpConnectionParams.setSoTimeout(httpParams, 3000);

    }
	

	/**
	 * Creates the map on first use. LinkedHashMap keeps insertion order, so the iterator's first
	 * key is the earliest type still registered; once the map holds 16 or more entries that one is
	 * removed before the new put. Re-putting an existing key keeps its position.
	 */
	private void registerCallback(int requestType, RequestListener callback){
		if(this.callbacks == null)
			this.callbacks = new LinkedHashMap();
			
		// drop the oldest entry once the map grows past 15
		if(this.callbacks.size() > 15){
			Iterator keys = this.callbacks.keySet().iterator();
			int key = (Integer)keys.next();
			this.callbacks.remove(key);
		}
		
		// Stores the listener unless this same instance is already registered for the type.
		if(this.callbacks.get(requestType) == null || this.callbacks.get(requestType) != callback)
				this.callbacks.put(requestType, callback);
		
	}

	void dispatchResult(final int requestType, final HttpResult result) { 
		
		try {
			if(mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
			
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					boolean isBlockedCid = false;
					// A body of "-1", compared ignoring case, triggers onBlockedCid before
					// onResult; the listener receives both calls.
					if(result != null && result.getResponse() != null && result.getResponse().equalsIgnoreCase("-1") ){
						isBlockedCid = true;
					}
					
					if(isBlockedCid){
						if(callbacks != null && callbacks.containsKey(requestType)){
							if(callbacks.get(requestType) != null){
								((RequestListener) callbacks.get(requestType)).onBlockedCid();
							}
						}
					}
					
					// Looked up when the posted runnable executes, so the listener is whichever
					// one is registered for this type at that moment.
					if(callbacks != null && callbacks.get(requestType) != null)
						((RequestListener) callbacks.get(requestType)).onResult(result);
				}
			});
		} catch (Exception e) {
		}
		
	}
    
	/**
	 * Types 2 and 12 pass URL and query separately to POST threads, type 7 gets only the context,
	 * and the other types from 0 to 16 issue a GET to the URL with the query appended. Any other
	 * type registers the listener but starts no thread, so no result arrives.
	 */
	public void sendRequest(int requestType, String queryUrl, final String queryString, RequestListener callBack){
		this.registerCallback(requestType, callBack);
		
		switch (requestType) {
			case 0:
				new GetHttpRequestThread(this, 0, queryUrl + queryString).start();
				break;
			case 1:
				new GetHttpRequestThread(this, 1, queryUrl + queryString).start();
				break;
			case 2:
				new PostHttpRequestThread(this, this.context, 2, queryUrl, queryString).start();
				break;
			case 3:
				new GetHttpRequestThread(this, 3, queryUrl + queryString).start();
				break;
			case 4:
				new GetHttpRequestThread(this, 4, queryUrl + queryString).start();
				break;
			case 5:
				new GetHttpRequestThread(this, 5, queryUrl + queryString).start();
				break;
			case 6:
				new GetHttpRequestThread(this, 6, queryUrl + queryString).start();
				break;
			case 7:
				new ContextRequestThread(this, this.context, 7).start();
				break;	
			case 8:
				new GetHttpRequestThread(this, 8, queryUrl + queryString).start();
				break;
			case 9:
				new GetHttpRequestThread(this, 9, queryUrl + queryString).start();
				break;
			case 10:
				new GetHttpRequestThread(this, 10, queryUrl + queryString).start();
				break;
			case 11:
				new GetHttpRequestThread(this, 11, queryUrl + queryString).start();
				break;
			case 12:
				new FormPostRequestThread(this, 12, queryUrl, queryString).start();
				break;
			case 13:
				new GetHttpRequestThread(this, 13, queryUrl + queryString).start();
				break;
			case 14:
				new GetHttpRequestThread(this, 14, queryUrl + queryString).start();
				break;
			case 15:
				new GetHttpRequestThread(this, 15, queryUrl + queryString).start();
				break;
			case 16:
				new GetHttpRequestThread(this, 16, queryUrl + queryString).start();
				break;
		}
	}

}
