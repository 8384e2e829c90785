/*
 * Answers a request without the network: on its own thread it reads the device's ANDROID_ID and
 * hands it to the owning HttpRequester as the response. The result counts as succeeded only when
 * the value is non-null.
 */
package com.igaworks.adpopcorn.cores.network;

import android.content.Context;
import android.provider.Settings;

/**
 * Makes no network call: the response is the device's ANDROID_ID, read through the context.
 */
class ContextRequestThread extends Thread {
	private final Context context;
	private final int requestType;
	
	final HttpRequester owner;
	
	ContextRequestThread(HttpRequester owner, Context context, int requestType){
		super();
		
		this.owner = owner;
		this.context = context;
		this.requestType = requestType;
	}

	@Override
	public void run(){
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		HttpResult result = new HttpResult();
		result.setResponse(androidId);
		result.setSucceeded(androidId != null);
		
		owner.dispatchResult(requestType, result);
	}
}
