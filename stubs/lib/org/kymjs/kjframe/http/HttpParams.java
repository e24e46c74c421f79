/*
 * Stand-in for KJFrame's HttpParams (org.kymjs.kjframe, not served by Maven Central): holds the JSON body
 * of a request.
 */
package org.kymjs.kjframe.http;

public class HttpParams {

	private String jsonParams;

	public void putJsonParams(String json) {
		jsonParams = json;
	}

	public String getJsonParams() {
		return jsonParams;
	}
}
