package com.elraria.sepoor;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow, which also keeps what was posted with postUrl. */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
	String postedUrl;
	byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
