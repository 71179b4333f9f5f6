/*
 * Holds one request parameter: a key with a text value and, for a file parameter, a type plus
 * either a path or raw bytes. HttpRequestParamManager stores these, and the UrlUtil encoders read
 * only key and value.
 */
package com.platform.main.sdk.https;

import java.io.Serializable;

public class HttpRequestParam  implements Serializable{

	private static final long serialVersionUID = -337454520936399427L;
	
	public static class Type {
		public static final String DEFAULT = "application/octet-stream";
	}
	
	private String key;
	private String value;
	private String filePath;
	private String fileType;
	private byte[] fileByte;
	
	public byte[] getFileByte() {
		return fileByte;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getFileType() {
		return fileType;
	}
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
