/*
 * Plays one video in an HTML5WebView placed inside a container from the layout, and builds a share
 * message for it. The arguments carry a nested bundle under DATA with the source, link, title and
 * id. setData rebuilds the web view on each call, whether from viewCreated or from reload, and
 * onDestroy stops and removes it.
 */
package com.oa.client.ui.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.ui.module.ModuleVideoFragment;
import com.oa.client.widget.HTML5WebView;

public class DetailVideoFragment extends OAInnerThemeFragment implements Shareable, Reloadable {

	public static final String VIDEO_SOURCE = "video_source_key";
	
	public static final String DATA = "data_key";
	
	private String mShareMessage;
	
	private String mShareSubject;
	
	private HTML5WebView mWebView;
	
	private FrameLayout webViewContainer;

	/**
	 * %s is replaced with the video id that setData reads for YOUTUBE sources.
	 */
	private static final String YT_EMBEDED_URL = "http://www.youtube.com/embed/%s?autoplay=1&vq=large";
	
	private static final String VIMEO_EMBEDED_URL = "http://player.vimeo.com/video/%s?player_id=player&autoplay=1&title=0&byline=0&portrait=0&api=1";

	/**
	 * Loader id whose only use in this class is destroying that loader in onDestroy.
	 */
	private static final int VIMEO_STREAM_LOADER = 1755124;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.detail_video_fragment, container, false);
		// Kept so that setData can add and remove web views without searching the layout again.
		webViewContainer = (FrameLayout) mainView.findViewById(R.id.detail_youtube);
		
		return mainView;
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		Bundle data = getArguments();
        
		if (data != null) {
			// The real video fields sit in a bundle nested under DATA, not directly in the
			// arguments.
			Bundle b = (Bundle) data.getParcelable(DATA);
			
			if (b != null) {
				setData(b);
			}
		}
	}

	private void setData(Bundle data) {
		final ModuleVideoFragment.VideoSource source = (ModuleVideoFragment.VideoSource) data.getSerializable(VIDEO_SOURCE);
		String link = data.getString(VideoTables.VideoData.LINK.fieldName);

		final String title = data.getString(VideoTables.VideoData.TITLE.fieldName);
		
		// Built before the switch, so the share message always holds the original link, even when
		// a YouTube link is replaced by the embed URL.
		mShareMessage = getString(R.string.share_text_video, link, title, OAConfig.getAppUrl());
		mShareSubject = getString(R.string.share_subject_video);
		
		// Only YOUTUBE rewrites the link into an embed URL; any other source loads the LINK field
		// as given.
		switch (source) {
		case YOUTUBE:
			final String videoId = data.getString(VideoTables.VideoData.ID.fieldName);
			
    		link = String.format(YT_EMBEDED_URL, videoId);
    		
			break;
			
		default :
			break;
		}
		
		// Each call replaces any previous web view with a new one in the container.
		removeVideoView();
		mWebView = new HTML5WebView(getActivity());
		mWebView.loadUrl(link);
		webViewContainer.addView(mWebView.getLayout());
		
		showShareButton();
	}

	private void removeVideoView() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		
		// Clears the container even when no web view exists yet, so setData can always call this
		// first.
		webViewContainer.removeAllViews();
	}

	// ----------------------- INTERFACE -------------------------

	public void reload(Bundle params) {
		// Expects the same nested layout as the arguments, with the video fields under DATA.
		setData(params.getBundle(DATA));
	}
	
	@Override
    public void onDestroy() {
        // Loading is stopped and the web view removed before the share button is hidden and the
        // loader destroyed.
        removeVideoView();
        hideShareButton();
        getLoaderManager().destroyLoader(VIMEO_STREAM_LOADER);

        super.onDestroy();
    }
	
	public void share() {
		if (!TextUtils.isEmpty(mShareMessage) && !TextUtils.isEmpty(mShareSubject)) {
			shareData(mShareMessage, mShareSubject);
		}
	}
}
