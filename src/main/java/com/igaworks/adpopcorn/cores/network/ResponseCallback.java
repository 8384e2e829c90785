/*
 * Receives an integer result code through onCallback.
 */
package com.igaworks.adpopcorn.cores.network;

public interface ResponseCallback {
	public abstract void onCallback(int resultCode);
}
