/*
 * Turns an HttpRequestParamManager into request strings and edits URLs. Parameters become either a
 * URL-encoded key=value query or a flat JSON object of string values, in the manager's order, and
 * constructUrl attaches such a query to a URL. formatRequestURL reduces a URL to its normalized
 * base, and getParameter reads one value back out of a query string. A null or empty manager
 * yields an empty string rather than null.
 */
package com.platform.sdk.tools.https;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.platform.main.sdk.https.HttpRequestParam;

import org.json.JSONObject;

public class UrlUtil
{
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_GBK = "GBK";

    /**
     * 使用utf8，url编码请求参数
     *
     * @param params
     * @return
     */
    public static String parameters2String(HttpRequestParamManager params)
    {
        return parameters2String(params, CHARSET_UTF8);
    }

    /**
     * Each key and value is encoded with the given charset and followed by '&', and the last '&'
     * is cut off afterwards. For a=1 and b="x y" in UTF-8, the builder holds a=1&b=x+y& and the
     * result is a=1&b=x+y. A null value is sent as an empty value, as in b=.
     */
    public static String parameters2String(HttpRequestParamManager params, String charset)
    {
        StringBuilder sb = null;

        try
        {
            if (params != null)
            {
                int size = params.size();

                if (size > 0)
                {
                    sb = new StringBuilder();

                    for (int i = 0; i < size; i++)
                    {
                        HttpRequestParam temp = params.getParam(i);
                        String key = temp.getKey();
                        String value = temp.getValue();

                        if (value == null)
                        {
                            value = "";
                        }

                        sb.append(URLEncoder.encode(key, charset));
                        sb.append("=");
                        sb.append(URLEncoder.encode(value, charset));
                        sb.append("&");
                    }
                }
            }

            if (sb != null)
            {
                int position = sb.toString().lastIndexOf("&");

                return sb.toString().substring(0, position);
            }

        }
        catch (UnsupportedEncodingException e)
        {
            // An unsupported charset name is printed, and the method falls through to return an
            // empty string.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds {"a":"1","b":"2"} for a=1 and b=2. Each key:value pair is appended with a trailing
     * comma, and the last comma is then replaced by the closing brace.
     */
    public static String parametersTojson(HttpRequestParamManager params)
    {
        StringBuilder sb = null;
        try
        {
            if (params != null)
            {
                int size = params.size();
                if (size > 0)
                {
                    sb = new StringBuilder();
                    sb.append("{");
                    for (int i = 0; i < size; i++)
                    {
                        HttpRequestParam temp = params.getParam(i);
                        String key = temp.getKey();
                        String value = temp.getValue();
                        if (value == null)
                        {
                            value = "";
                        }
                        // Keys and values are quoted and escaped, and every value becomes a JSON
                        // string.
                        sb.append(JSONObject.quote(key));
                        sb.append(":");
                        sb.append(JSONObject.quote(value));
                        sb.append(",");
                    }
                }
            }
            if (sb != null)
            {
                int position = sb.toString().lastIndexOf(",");

                return sb.toString().substring(0, position) + "}";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 构造请求的url
     *
     * @param url    请求的url
     * @param params 请求的参数
     * @return
     */
    public static String constructUrl(String url, String params)
    {
        // A null or empty query leaves the URL unchanged. Otherwise '&' joins the query to a URL
        // that already has a '?', so /p?x=1 plus y=2 gives /p?x=1&y=2, and '?' starts the query in
        // all other cases.
        if (params != null && !params.equals(""))
        {
            if (url.indexOf("?") != -1)
            {
                url += "&";
            }
            else
            {
                url += "?";
            }
            url += params;
        }
        return url;
    }

    /*格式化Url*/
    public static String formatRequestURL(String url)
    {
        int index = url.indexOf("?");
        if (-1 != index)
        {
            url = url.substring(0, index);
        }
        index = url.indexOf("/", 8);
        if (-1 == index)
        {
            // 没有路径部分时整个url都是baseURL
            index = url.length();
        }
        String baseURL = url.substring(0, index).toLowerCase();
        int colonIndex = baseURL.indexOf(":", 8);
        if (-1 != colonIndex)
        {
            if (baseURL.startsWith("http://") && baseURL.endsWith(":80"))
            {
                baseURL = baseURL.substring(0, colonIndex);
            }
            else if (baseURL.startsWith("https://") && baseURL.endsWith(":443"))
            {
                baseURL = baseURL.substring(0, colonIndex);
            }
        }
        return (baseURL + url.substring(index));
    }

    /*获取url中指定key的参数值*/
    public static String getParameter(String requestUrl, String key)
    {

        // Expects key=value pairs joined by '&'. The first segment that starts with key= wins and
        // its value is trimmed; null means the key was not found. For a=1&b= 2 and key b, the
        // result is 2.
        String strvalue = null;
        String[] strValues = requestUrl.split("&");

        for (String temp : strValues)
        {
            if (!temp.startsWith(key + "="))
            {
                continue;
            }

            strvalue = temp.substring(key.length() + 1).trim();
            break;
        }

        return strvalue;
    }
}
