/*
 * Keeps an ordered set of request parameters, keyed by name, in two parallel lists, paramKeys and
 * params. Every add and remove updates both lists together, so index i in one matches index i in
 * the other. Adding a key that already exists replaces its parameter in place and keeps its
 * position, while a new key goes to the end. Lookups by key scan linearly through getLocation, and
 * index lookups return null or the empty string when out of range.
 */
package com.platform.main.sdk.https;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:<br>
 * 请求参数管理类
 * @ClassName: HttpRequestParamManager
 * <br>
 */
public class HttpRequestParamManager {
	private List<String> paramKeys;
	private List<HttpRequestParam> params;
	
	public HttpRequestParamManager() {
		paramKeys = new ArrayList<String>();
		params = new ArrayList<HttpRequestParam>();
	}
	
	public void add(HttpRequestParam param) {
		// Forwards the byte overload, then copies the param's filePath too.
		add(param.getKey(), param.getValue(), param.getFileType(), param.getFileByte());
		// getParam finds the entry that the forwarding call has just stored or replaced under this
		// key.
		getParam(param.getKey()).setFilePath(param.getFilePath());
	}
	
	public void add(String key, String value) {
		HttpRequestParam param = new HttpRequestParam();
		param.setKey(key);
		param.setValue(value);
		
		// Example: after add("a","1") and add("b","2"), add("a","3") finds position 0 and sets it,
		// leaving keys [a, b] with a's value now 3.
		int position = getLocation(key);
		if (position == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(position, param);
		}
	}
	
	public void add(String key, String value, String fileType, String filePath) {
		HttpRequestParam param = new HttpRequestParam();
		param.setKey(key);
		param.setValue(value);
		param.setFileType(fileType);
		param.setFilePath(filePath);
		
		int position = getLocation(key);
		if (position == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(position, param);
		}
	}
	
	public void add(String key, String value, String fileType, byte[] fileByte) {
		HttpRequestParam param = new HttpRequestParam();
		param.setKey(key);
		param.setValue(value);
		param.setFileType(fileType);
		param.setFileByte(fileByte);
		
		int position = getLocation(key);
		if (position == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(position, param);
		}
	}
	
	/**
	 * Copies each parameter, file path included, through add(HttpRequestParam), so any key already
	 * present here is overwritten by the other manager's value.
	 */
	public void addAll(HttpRequestParamManager params) {
		int size = params.size();
		for (int i = 0; i < size; ++i) {
			HttpRequestParam param = params.getParam(i);
			add(param);
		}
	}
	
	public void clear() {
		paramKeys.clear();
		params.clear();
	}
	
	/**
	 * A parameter counts as a file when its fileType is set, whether or not it has bytes or a
	 * path.
	 */
	public int getFilesNum() {
		int num = 0;
		int size = paramKeys.size();
		for (int i = 0; i < size; ++i) {
			HttpRequestParam param = params.get(i);
			if (param.getFileType() != null) {
				++num;
			}
		}
		return num;
	}
	
	public String getKey(int position) {
		if (position < 0 || position >= size()) {
			return "";
		}
		return paramKeys.get(position);
	}
	
	public int getLocation(String key) {
		int size = paramKeys.size();
		for (int i = 0; i < size; ++i) {
			if (paramKeys.get(i).equals(key)) {
				return i;
			}
		}
		return -1;
	}
	
	public HttpRequestParam getParam(int position) {
		if (position < 0 || position >= paramKeys.size()) {
			return null;
		}
		return params.get(position);
	}
	
	public HttpRequestParam getParam(String key) {
		int position = getLocation(key);
		return getParam(position);
	}
	
	public boolean hasFile() {
		int size = paramKeys.size();
		for (int i = 0; i < size; ++i) {
			HttpRequestParam param = params.get(i);
			if (param.getFileType() != null) {
				return true;
			}
		}
		return false;
	}
	
	public boolean remove(int position) {
		if (position >= 0 && position < size()) {
			params.remove(position);
			paramKeys.remove(position);
			return true;
		}
		return false;
	}
	
	public boolean remove(String key) {
		int position = getLocation(key);
		return remove(position);
	}
	
	public int size() {
		return paramKeys.size();
	}

}
