package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.network.HttpResult;

/**
 * Answers of HttpRequester.sendRequest, called on the main thread.
 */
public interface RequestListener {
	/**
	 * Called before onResult when the body is "-1".
	 */
	public abstract void onBlockedCid();

	/**
	 * Receives failed and timed-out results as well as successful ones.
	 */
	public abstract void onResult(HttpResult result);
}
