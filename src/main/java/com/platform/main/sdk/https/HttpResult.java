/*
 * Outcome of an HttpRequest: code holds one of the TASK_RESULT constants, obj holds the response
 * text on success, msg holds a failure reason, and what holds the caller's tag.
 */
package com.platform.main.sdk.https;

public class HttpResult {

	public static final int TASK_RESULT_OK = 0;
	public static final int TASK_RESULT_FAILED = 1;
	public static final int TASK_RESULT_CANCELLED = 2;
	public static final int TASK_RESULT_AUTH_ERROR = 3;
	public static final int TASK_RESULT_IO_ERROR = 4;
	public static final int TASK_RESULT_NET_UNCONNECT = 5;
	public static final int TASK_RESULT_NET_UNAVILABLE = 6;
	public static final int TASK_RESULT_TIMEOUT = 7;
	
	public int code;
	public Object obj;
	public String msg;
	public int what;
	
}
