package com.bt.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put.
 */
public class HttpParams extends LinkedHashMap<String, String> {

    /** A null value is kept as "", so that every request sends "" for it. */
    @Override
    public String put(String key, String value) {
        // Insertion order matters only for toUrlString, since getSign sorts the names.
        return super.put(key, value == null ? "" : value);
    }

    /**
     * The parameters as a query string, "k=v&k2=v2", with each value URL-encoded.
     */
    public String toUrlString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue();
            try {
                // UTF-8 is always supported, so the catch never runs. For example, "a b&c" becomes
                // "a+b%26c".
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
