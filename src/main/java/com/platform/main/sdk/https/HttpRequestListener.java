/*
 * Callback that receives the HttpResult of a finished HttpRequest.
 */
package com.platform.main.sdk.https;

public interface HttpRequestListener {

	public void onResult(HttpResult result);
	
}
