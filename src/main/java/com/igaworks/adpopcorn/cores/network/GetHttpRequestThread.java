/*
 * Performs one HTTP GET on its own thread for an HttpRequester and hands the body and timeout flag
 * to owner.dispatchResult, which delivers them on the main thread. The request, response and
 * entity go into the owner's shared fields rather than locals.
 */
package com.igaworks.adpopcorn.cores.network;

import java.net.SocketTimeoutException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

class GetHttpRequestThread extends Thread {
	private String body;
	private String url;
	
	private boolean timedOut;
	private int requestType;
	private final String tag;
	
	final HttpRequester owner;
	
	GetHttpRequestThread(HttpRequester owner, int requestType, String url){
		super();
		
		this.owner = owner;
		
		tag = "GetHttpRequestThread";
		// Starts empty so a failed request reports an empty body, not null.
		body = "";
		
		this.requestType = requestType;
		this.url = url;
		this.timedOut = false;
		
	}

	@Override
	public void run(){
		super.run();
		try {
			owner.logger.log (tag, "requestType = " + requestType, 2);
			owner.logger.log (tag, "url = " + url, 2);		
			
			owner.httpGet = new HttpGet(url);
			
			owner.httpResponse = owner.httpClient.execute(owner.httpGet);
			owner.entity = owner.httpResponse.getEntity();
			body = EntityUtils.toString(owner.entity);
			owner.entity.consumeContent();

		} catch (SocketTimeoutException e) {
			// Only socket and connect timeouts set timedOut; any other failure just prints its
			// trace.
			this.timedOut = true;
		} catch (ConnectTimeoutException e1) {
			this.timedOut = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success and after every caught failure, so a result is dispatched either
		// way.
		HttpResult result = new HttpResult();

		result.setTimedOut(timedOut);
		result.setResponse(body);
		
		owner.dispatchResult(requestType, result);
	}

}
