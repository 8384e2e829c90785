/*
 * Sends one POST on its own thread, using the owning HttpRequester's logger and HTTP client, and
 * hands the HttpResult back through dispatchResult. createEntity builds the body and is the hook
 * that subclasses override. run counts a result as succeeded only for status 200. Timeouts and
 * every other exception make the result retryable, and in those cases the response stays empty.
 */
package com.igaworks.adpopcorn.cores.network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

class PostHttpRequestThread extends Thread {
	private final String url;
	final String body;
	private final int requestType;
	
	final HttpRequester owner;
	
	/**
	 * The body is sent as the request entity, in UTF-8.
	 */
	PostHttpRequestThread(HttpRequester owner, Context context, int requestType, String url, String body){
		super();
		
		this.owner = owner;
		this.requestType = requestType;
		this.url = url;
		this.body = body;
	}
	
	HttpEntity createEntity() throws UnsupportedEncodingException {
		return new StringEntity(body, "UTF-8");
	}

	@Override
	public void run(){
		// As in GetHttpRequestThread, the result is always dispatched, even after an exception.
		HttpResult result = new HttpResult();
		String response = "";
		try {
			owner.logger.log (getClass().getSimpleName(), "requestType = " + requestType, 2);
			owner.logger.log (getClass().getSimpleName(), "url = " + url, 2);
			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(createEntity());
			
			HttpResponse httpResponse = owner.httpClient.execute(httpPost);
			// A status other than 200 still has its body read into the response, but the result is
			// not marked succeeded.
			result.setSucceeded(httpResponse.getStatusLine().getStatusCode() == 200);
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			result.setTimedOut(true);
			result.setRetryable(true);
		} catch (Exception e) {
			e.printStackTrace();
			result.setRetryable(true);
		}
		result.setResponse(response);
		
		owner.dispatchResult(requestType, result);
	}

}
