/*
 * Keeps an ordered set of HTTP request parameters with unique keys, each optionally carrying a
 * file as bytes or as a path. Two parallel lists hold the parameter objects and their keys at the
 * same index. Every add, remove and clear updates both lists, and lookups by key scan the key list
 * and then index into the parameter list. Adding a key that already exists replaces that entry in
 * place, so insertion order is kept. The file helpers count an entry as a file when its content
 * type is non-null.
 */
package com.platform.sdk.tools.https;

import java.util.ArrayList;
import java.util.List;

import com.platform.main.sdk.https.HttpRequestParam;

public class HttpRequestParamManager {

    /**
     * Index-aligned with paramKeys: the entry at index i belongs to the key at index i of
     * paramKeys.
     */
    private List<HttpRequestParam> params;
    private List<String> paramKeys;//存储key

    public HttpRequestParamManager() {
        params = new ArrayList<HttpRequestParam>();
        paramKeys = new ArrayList<String>();
    }

    /**
     * 添加字符串参数
     *
     * @param key
     * @param value
     */
    public void add(String key, String value) {
        HttpRequestParam param = new HttpRequestParam();
        param.setKey(key);
        param.setValue(value);

        // Replacing keeps the position. Adding a=1, b=2 and then a=3 leaves the order a, b, with a
        // holding 3. The new param fully replaces the old one, so any earlier file fields are
        // dropped.
        int location = getLocation(key);
        if (location == -1) {//不存在时添加
            params.add(param);
            paramKeys.add(key);
        } else {
            params.set(location, param);
        }
    }

    /**
     * 添加文件处理
     *
     * @param key
     * @param value
     * @param contentType
     * @param fileContent
     */
    public void add(String key, String value, String contentType, byte[] fileContent) {

        HttpRequestParam param = new HttpRequestParam();
        param.setKey(key);
        param.setValue(value);
        param.setFileType(contentType);
        param.setFileByte(fileContent);

        int location = getLocation(key);
        if (location == -1) {//不存在时添加
            params.add(param);
            paramKeys.add(key);
        } else {
            params.set(location, param);
        }
    }

    /*添加路径*/
    public void add(String key, String value, String contentType, String filePath) {

        HttpRequestParam param = new HttpRequestParam();
        param.setKey(key);
        param.setValue(value);
        param.setFileType(contentType);
        param.setFilePath(filePath);

        int location = getLocation(key);
        if (location == -1) {//不存在时添加
            params.add(param);
            paramKeys.add(key);
        } else {
            params.set(location, param);
        }
    }

    public void add(HttpRequestParam param) {
        // Copies through the byte-array overload, then carries the source param's file path over.
        add(param.getKey(), param.getValue(), param.getFileType(), param.getFileByte());
        // Looks the entry up again by key, because the call above may have appended it or
        // overwritten an existing position.
        getParam(param.getKey()).setFilePath(param.getFilePath());
    }

    /**
     * 添加所有参数
     *
     * @param RequestParams
     */
    public void addAll(HttpRequestParamManager RequestParams) {
        int size = RequestParams.size();
        for (int i = 0; i < size; i++) {
            this.add(RequestParams.getParam(i));
        }
    }

    /**
     * 删除一个参数
     *
     * @param location 要删除参数的位置
     */
    public boolean remove(int location) {

        // Out-of-range positions return false and change nothing. This includes the -1 that
        // remove(String) passes for an unknown key.
        if (location < 0 || location >= size()) {
            return false;
        } else {
            // Both lists are removed at the same index so they stay aligned; later entries shift
            // down by one.
            params.remove(location);
            paramKeys.remove(location);
            return true;
        }
    }

    /*删除一个参数*/
    public boolean remove(String key) {
        int location = getLocation(key);
        return remove(location);
    }


    public HttpRequestParam getParam(int location) {
        if (location < 0 || location >= paramKeys.size()) {
            return null;
        }


        return params.get(location);
    }

    public HttpRequestParam getParam(String key) {
        int location = getLocation(key);
        return getParam(location);
    }

    /**
     * 返回指定key的值在数组存储的位置，从0开始计数
     *
     * @param key key
     * @return 如果设置过该key的参数，则返回它的位置，否则返回-1
     */
    public int getLocation(String key) {

        int size = paramKeys.size();
        for (int i = 0; i < size; i++) {
            if (paramKeys.get(i).equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 根据参数的位置，获得该参数的key
     */
    public String getKey(int location) {
        if (location < 0 || location >= size()) {
            return "";
        }
        return paramKeys.get(location);
    }

    /*是否拥有文件*/
    public boolean hasFile() {

        boolean hasFile = false;
        int size = paramKeys.size();
        for (int i = 0; i < size; i++) {

            // Only the file overloads set a content type, so entries added with add(key, value)
            // never count. A file entry added with a null content type does not count either.
            if (params.get(i).getFileType() != null) {
                hasFile = true;
                break;
            }
        }

        return hasFile;
    }

    public int getFilesNum() {
        int filesNum = 0;
        int size = paramKeys.size();
        for (int i = 0; i < size; i++) {

            if (params.get(i).getFileType() != null) {
                filesNum++;
            }
        }
        return filesNum;
    }

    public int size() {
        return paramKeys.size();
    }

    public void clear() {
        params.clear();
        paramKeys.clear();
    }
}
