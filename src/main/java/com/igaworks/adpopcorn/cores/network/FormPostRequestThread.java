/*
 * Reuses the POST thread but swaps its entity: the query text is split into name=value pairs,
 * decoded as UTF-8 and encoded again as a form body. The POST thread does not use its context
 * argument, so null is passed.
 */
package com.igaworks.adpopcorn.cores.network;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A POST of the query's name=value pairs as application/x-www-form-urlencoded.
 */
class FormPostRequestThread extends PostHttpRequestThread {
	
	FormPostRequestThread(HttpRequester owner, int requestType, String url, String query){
		super(owner, null, requestType, url, query);
	}
	
	@Override
	HttpEntity createEntity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(URLEncodedUtils.parse(body, StandardCharsets.UTF_8), "UTF-8");
	}
}
