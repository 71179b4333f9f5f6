/*
 * Runs one HTTP or HTTPS request off the main thread and hands the outcome to a listener. A caller
 * builds the task with a listener and executes it with a url, a parameter manager, a method and an
 * Integer tag. doInBackground turns the parameters into a query string or a body, picks the static
 * helper by URL prefix, and wraps the response text in an HttpResult. onPostExecute then passes
 * that result to the listener. The two static helpers can also be called directly; they block
 * until the response is read.
 */
package com.platform.main.sdk.https;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest extends AsyncTask<Object, Integer, HttpResult> {

	public static final String GET = "GET";
	public static final String POST = "POST";

	/**
	 * Returns the response body with its line breaks removed, because readLine drops them and the
	 * lines are appended back to back. Any exception, including the one getInputStream throws for
	 * an error status, is printed, and whatever text was read so far is returned, often the empty
	 * string.
	 */
	public static String httpRequest(String requestUrl,
			String requestMethod, String outputStr) {
		StringBuffer buffer = new StringBuffer();
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(requestMethod);
		
			// Output is enabled before connecting, so the body can be written; the stream is
			// closed before reading the response.
			if (null != outputStr) {
				conn.setDoOutput(true);
			}
			conn.connect();
			if (null != outputStr) {
				OutputStream os = conn.getOutputStream();
				os.write(outputStr.getBytes("UTF-8"));
				os.close();
			}
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			
			inputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buffer.toString();
	}


	/**
	 * Follows the same steps as httpRequest, but casts the connection to HttpsURLConnection, so a
	 * plain http URL fails that cast, which is caught and yields an empty string.
	 */
	@SuppressLint("TrulyRandom")
	public static String httpsRequest(String requestUrl,
			String requestMethod, String outputStr) {
		StringBuffer buffer = new StringBuffer();
		try {
			URL url = new URL(requestUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(requestMethod);
		
			if (null != outputStr) {
				conn.setDoOutput(true);
			}
			conn.connect();
			if (null != outputStr) {
				OutputStream os = conn.getOutputStream();
				os.write(outputStr.getBytes("UTF-8"));
				os.close();
			}
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			// 释放资源
			inputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buffer.toString();
	}

	private HttpRequestListener listener;

	public HttpRequest(HttpRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Expects params in this order: url String, HttpRequestParamManager, method String, Integer
	 * tag. The tag is copied to result.what so the listener can tell requests apart.
	 */
	@Override
	protected HttpResult doInBackground(Object... params) {
		HttpResult result = new HttpResult();

		if (params == null) {
			result.code = HttpResult.TASK_RESULT_FAILED;
			result.msg = "params is null";
			result.obj = null;
			return result;
		}

		String url = (String) params[0];
		HttpRequestParamManager manager = (HttpRequestParamManager) params[1];
		String method = (String) params[2];
		result.what = (Integer) params[3];

		String outputStr = UrlUtil.parameters2String(manager);
		String responseStr =null;

		// only POST sends the parameters as body; GET appends them to the url
		if(!HttpRequest.POST.equals(method)){
			if(HttpRequest.GET.equals(method)){
				url=UrlUtil.constructUrl(url, outputStr);
			}
			// Any method other than POST, including one that is neither GET nor POST, sends no
			// body.
			outputStr =null;
		}

		if(url!=null){
			// https is tested first because an https URL also starts with http; a URL with neither
			// prefix leaves responseStr null and so ends as a failure.
			if(url.startsWith("https")){
				responseStr= HttpRequest.httpsRequest(url, method, outputStr);
			}else if(url.startsWith("http")){
				responseStr= HttpRequest.httpRequest(url, method, outputStr);
			}
		}else{
			result.code = HttpResult.TASK_RESULT_FAILED;
			result.msg = "url is null";
			return result;
		}

		// An empty body counts as failure even after a successful status, and msg stays null on
		// this path.
		if (responseStr == null || "".equals(responseStr)) {
			result.code = HttpResult.TASK_RESULT_FAILED;
			result.obj = null;
		} else {
			result.code = HttpResult.TASK_RESULT_OK;
			result.obj = responseStr;
		}
		return result;
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		super.onPostExecute(result);
		// Runs on the main thread after doInBackground; with a null listener the result is
		// dropped.
		if (listener != null) {
			listener.onResult(result);
		}
	}

}
