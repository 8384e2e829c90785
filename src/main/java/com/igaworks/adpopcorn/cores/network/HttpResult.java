/*
 * Carries one request's outcome from a request thread to its listener: the body text and whether
 * the request timed out, plus success and retry flags.
 */
package com.igaworks.adpopcorn.cores.network;

public class HttpResult {
	private String response;
	private boolean timedOut;
	
	public HttpResult(){ 
		
	}
	
	public void setResponse(String response){
		this.response = response;
	}
	
	public void setTimedOut(boolean timedOut){
		this.timedOut = timedOut;
	}
	
	public boolean isTimedOut(){
		return this.timedOut;
	}
	
	public String getResponse(){
		return this.response;
	}
	private boolean succeeded;
	private boolean retryable;


	
	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}
	public void setRetryable(boolean retryable) {
		this.retryable = retryable;
	}

	
	public boolean isSucceeded() {
		return this.succeeded;
	}
}
