/*
 * Helpers that build and read URL query strings and encode a parameter set as form-style text or
 * as a JSON object string. HttpRequest uses parameters2String for both the GET query and the POST
 * body, and constructUrl to attach that query to the URL.
 */
package com.platform.main.sdk.https;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UrlUtil {
	
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_GBK = "GBK";
	
	public static String constructUrl(String baseUrl, String parameters) {
		if (parameters != null && !parameters.equals("")) {
			StringBuilder sb = new StringBuilder(baseUrl);
			if (baseUrl.indexOf("?") != -1) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			sb.append(parameters);
			return sb.toString();
		}
		return baseUrl;
	}
	
	
	@SuppressLint("DefaultLocale") 
	public static String formatRequestURL(String url){
		int qmark = url.indexOf("?");
		url = -1 != qmark ? url.substring(0, qmark) : url;
		
		int slash = url.indexOf("/", 8);	// 跳过 protocal
		if (-1 == slash) {
			slash = url.length();	// 无路径，整个都是域名
		}
		String target = url.substring(0, slash).toLowerCase();	// 域名有效字符小写
		
		int colon = target.indexOf(":", 8);
		if (-1 != colon) {
			// clean :80	to default http
			if (target.startsWith("http://") && target.endsWith(":80")) { 
				target = target.substring(0, colon);	// 去提 :80
			} 
			// clean :443	to default https
			else if (target.startsWith("https://") && target.endsWith(":443")) { 
				target = target.substring(0, colon);	// 去提 :443
			}
		}
		
		return (target + url.substring(slash));
	}
	
	/**
	 * url里获取指定参数的值
	 * @param query	传进url
	 * @param key	参数的key值
	 * @return	key所对应的value值
	 */
	public static String getParameter(String query, String key) {
		// The first matching pair wins, the value is returned without URL decoding, and null means
		// no pair has this key.
		String[] headers = query.split("&");
		for(String header : headers) {
			if (header.startsWith(key + "=")) {
				// The value is all that follows "key=", so it may hold "=" or be empty; a key is
				// matched by prefix plus "=", so "id" will not match "uid=".
				return header.substring(key.length() + 1).trim();
			}
		}
		return null;
	}

	/*
	 * 将请求参数转换为字符串。如：test=123&name=xyz
	 */
	public static String parameters2String(HttpRequestParamManager params) {
		return parameters2String(params, CHARSET_UTF8);
	}
	
	/**
	 * Each key and value is URL-encoded, with a null value becoming empty, so test=123 and name="a
	 * b" give "test=123&name=a+b". Encoding turns any & inside them into %26, so the last & found
	 * is the trailing separator. A null or empty manager, or an unsupported charset, yields the
	 * empty string.
	 */
	public static String parameters2String(HttpRequestParamManager params, String charset) {
		StringBuilder sb = null;
		try {
			if (params != null) {
				int size = params.size();
				if (size > 0) {
					sb = new StringBuilder();
					for (int i = 0; i < size; ++i) {
						HttpRequestParam param = params.getParam(i);
						String key = param.getKey();
						String value = param.getValue();
						if (value == null) {
							value = "";
						}
						sb.append(URLEncoder.encode(key, charset)).append("=")
								.append(URLEncoder.encode(value, charset)).append("&");
					}
				}
			}
			if (sb != null) {
				int position = sb.toString().lastIndexOf("&");
				return sb.toString().substring(0, position);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * <br>功能简述:<br>
	 * 将请求参数转换为json格式的字符串。如：{"test":"123","name":"abc"}
	 */
	public static String parametersTojson(HttpRequestParamManager params) {
		StringBuilder sb = null;
		try {
			if (params != null) {
				int size = params.size();
				if (size > 0) {
					sb = new StringBuilder();
					sb.append("{");
					for (int i = 0; i < size; ++i) {
						HttpRequestParam param = params.getParam(i);
						String key = param.getKey();
						String value = param.getValue();
						if (value == null) {
							value = "";
						}
						// Keys and values are quoted and escaped as JSON strings.
						sb.append(JSONObject.quote(key)).append(":")
						.append(JSONObject.quote(value)).append(",");
					}
				}
			}
			// The trailing comma is always the last character, so cutting at lastIndexOf removes
			// only it before the brace is closed. A null or empty manager returns the empty
			// string, not "{}".
			if (sb != null) {
				int position = sb.toString().lastIndexOf(",");
				String reStr=sb.toString().substring(0, position);
				reStr=reStr+"}";
				return reStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
