package newsdk.base;

import android.webkit.WebViewClient;

/**
 * The SDK's web view client; its users subclass it.
 */
public class SampleWebViewClient extends WebViewClient {
}
