/*
 * A web page screen that watches the URLs the page navigates to, after the base class has handled
 * them. A URL containing "namechange=1" has its query split by params2Map, and its URL-decoded
 * "old" and "new" values are passed to DBOpenHelper.changeUserNamePwd with an empty third
 * argument. A URL starting with "mqqwpa:" is handed to an ACTION_VIEW intent.
 */
package com.branefen.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.branefen.db.DBOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明: 用户中心页面，主要显示网站的用户中心
 */
public class SdkUserCenterActivity extends WebViewActivity {
	private DBOpenHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = DBOpenHelper.getInstance();
	}

	@Override
	protected void onShouldOverrideUrlLoading(WebView view, String url) {
		super.onShouldOverrideUrlLoading(view, url);
		// Example: "...?namechange=1&old=a%20b&new=c" gives oldname "a b" and newname "c".
		if (url.contains("namechange=1")) {
			Map<String, String> params = params2Map(url);
			String oldname = Uri.decode(params.get("old"));
			String newname = Uri.decode(params.get("new"));
			helper.changeUserNamePwd(oldname, newname, "");
		}
		if (url.startsWith("mqqwpa:")) {  
            Intent intent;  
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
            startActivity(intent);  
        } 
	}

	private String cutOut(String strURL) {
		// ?在URL中唯一，分割URL字符串
		String strAllParam = null;
		String s = strURL.trim();
		// 取参数字段
		int index = s.indexOf("?");
		if (index > 0) {
			strAllParam = s.substring(s.indexOf("?") + 1, s.length());
		}
		return strAllParam;
	}

	/**
	 * 功能:URL参数转为Map
	 */
	public Map<String, String> params2Map(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		// 取参数字段
		String strUrlParam = cutOut(URL);

		if (strUrlParam == null) {
			return mapRequest;
		}

		// 每个键值为一组
		String[] arrSplit = strUrlParam.split("[&]");
		for (String s : arrSplit) {
			String[] arrSplitEqual = s.split("[=]");

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			} else {
				// This skips empty segments such as the one between "&&".
				if (!arrSplitEqual[0].isEmpty()) {
					// 只有参数没有值，值记为空字符串
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}

}
