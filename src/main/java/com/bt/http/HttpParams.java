package com.bt.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put.
 */
public class HttpParams extends LinkedHashMap<String, String> {

    /**
     * The parameters as a query string, "k=v&k2=v2", with each value URL-encoded.
     */
    public String toUrlString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
