/*
 * Displays a PDF in a WebView by prefixing its URL with a hosted viewer URL, and shows a loading
 * view while each page loads. The title and the viewer URL are kept for share(). The share button
 * is shown once a URL is loaded and hidden on destroy.
 */
package com.oa.client.ui.module;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oa.client.R;
import com.oa.client.model.table.module.PdfTable;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.OAModuleFragment;

public class ModulePdfFragment extends OAModuleFragment implements Shareable {

	final public static String GOOGLE_PDF_WEB_VIEWER_URL = "https://docs.google.com/gview?embedded=true&url=";

	View mLoadingView;
	String mSourceUrl;
	WebView mWebView;
	String pubTitle;

	@Override
	public View createView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.web_fragment_module_layout,
				container, false);
		mLoadingView = v.findViewById(R.id.loadingLayout);
		mWebView = (WebView) v.findViewById(R.id.fragmentWebView);
		return v;
	}

	@Override
	public void viewCreated(final View view, final Bundle savedInstanceState) {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The client is set before initData loads the URL, so the first page's start and finish
		// events reach it.
		mWebView.setWebViewClient(new MyWebViewClient());
		initData(getArguments());
	}

	public void initData(final Bundle data) {
		pubTitle = data
				.getString(PdfTable.NAME.fieldName);
		final String rawUrl = data
				.getString(PdfTable.URL.fieldName);
		mSourceUrl = GOOGLE_PDF_WEB_VIEWER_URL + rawUrl;
		mWebView.loadUrl(mSourceUrl);
		showShareButton();
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		hideShareButton();
		super.onDestroy();
	}

	@Override
	public void share() {
		// The shared link is the viewer URL, not the raw PDF URL.
		final String message = String.format(getString(R.string.share_text_pdf), pubTitle, mSourceUrl);
		final String subject = getString(R.string.share_subject_pdf);
		shareData(message, subject);
	}

	private class MyWebViewClient extends WebViewClient {

		public MyWebViewClient() {

		}

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
			// Called each time any page finishes, including pages reached through links.
			notifyModuleLoaded();
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Every link loads in this same WebView; returning true stops the default handling.
			mWebView.loadUrl(url);
			return true;
		}
	}
}
