package com.igaworks.adpopcorn.cores.network;

/**
 * Whether a page of the campaign list is being loaded.
 */
class LoadingState {
	/**
	 * Volatile so a value set on one thread is seen on the others.
	 */
	private volatile boolean loading;
	
	void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	boolean isLoading() {
		return loading;
	}
}
