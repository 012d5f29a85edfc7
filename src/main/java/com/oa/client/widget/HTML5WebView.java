/*
 * Builds a two-layer frame around a WebView so that a page's full-screen video can take its place.
 * mLayout stacks mContentView, which holds the web view, under mCustomViewContainer, a black
 * holder that starts hidden. When the page asks for full screen, VideoChromeClient puts the given
 * view into the holder and swaps which layer is visible. When full screen ends, it removes the
 * view, tells the callback and swaps back. mCustomView and mCustomViewCallback carry the shown
 * view between those two calls.
 */
package com.oa.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView for HTML5 video pages. {@link #getLayout()} is the view to add to the screen: it holds
 * the web view and, above it, a holder that fills the layout and shows a video when the page asks
 * for full screen.
 */
public class HTML5WebView extends WebView {

	private FrameLayout mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		final ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mLayout = new FrameLayout(context);
		mContentView = new FrameLayout(context);
		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setBackgroundColor(Color.BLACK);
		mCustomViewContainer.setVisibility(View.GONE);

		mLayout.addView(mContentView, new FrameLayout.LayoutParams(matchParent));
		mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(matchParent));
		// The web view adds itself to its own wrapper, so the caller must put getLayout() on the
		// screen, not this view.
		mContentView.addView(this, new FrameLayout.LayoutParams(matchParent));

		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		// A plain WebViewClient keeps links loading inside this view instead of handing them to
		// another app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new VideoChromeClient());
	}

	/**
	 * @return The view that holds this web view and its full-screen video holder
	 */
	public FrameLayout getLayout() {
		return mLayout;
	}

	private class VideoChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one full-screen view at a time.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mCustomView = view;
			mCustomViewCallback = callback;
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			// The callback is told last, once the view is out of the holder, and is then dropped;
			// with mCustomView null, a repeated hide returns early.
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
			mContentView.setVisibility(View.VISIBLE);
		}
	}
}
