/*
 * Shows either a web page or inline HTML content in a WebView, with back, forward, refresh/stop
 * and share controls. createView finds the views, and viewCreated configures the WebView and
 * controls before initData loads the source from the arguments. MyWebViewClient keeps the loading
 * indicator and arrow states in step with page loads. A download with an audio mimetype replaces
 * the page with a play/pause page that reaches the audio controller through a JavaScript
 * interface. The track URL comes straight from the download or from WebAudioFileLoader, and other
 * downloads open in an external viewer.
 */
package com.oa.client.ui.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.loader.WebAudioFileLoader;
import com.oa.client.model.Track;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.WebTable;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.OAModuleFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ModuleWebFragment extends OAModuleFragment implements Shareable, DownloadListener, LoaderManager.LoaderCallbacks<String>, View.OnClickListener
{
	public static final String URL_KEY = "webmodulefragment_url_key";
	public static final String FILE_EXT_KEY = "webmodulefragment_extension_key";

	/**
	 * Id of the loader that resolves audio URLs needing parsing; restarting it replaces any
	 * earlier request.
	 */
	private static final int AUDIO_STREAM_LOADER = 12008610;
	/**
	 * History URL given to inline content; onPageStarted treats navigation to it as a request to
	 * show the content again.
	 */
	private static final String OCTOPUSTROLL_URL = "http://www.appmaker-fallback.example/";
	
	protected WebView mWebView;
	protected String mSource;
	private View mRefreshButton;
	private ImageView mBackButton;
	private ImageView mForwardButton;
	private View mShareButton;
	private View mLoadingView;
	/**
	 * True while the audio page is shown; it disables back and forward and lets player callbacks
	 * redraw that page.
	 */
	private boolean mAudioControlEnabled;
	
	/**
	 * Created after each finished page in an RTM activity and cancelled in onDestroy.
	 */
	Timer mRtmTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setAudioControllerEnabled(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Both layouts must provide the loading view, the WebView and the controller ids looked up
		// here.
		View v = inflater.inflate(isTablet() ? R.layout.web_fragment_module_tablet_layout : R.layout.web_fragment_module_layout, container, false);
		mLoadingView = v.findViewById(R.id.loadingLayout);
		mWebView = (WebView) v.findViewById(R.id.fragmentWebView);
		
		return v;
    }
	
	@Override
	public void viewCreated(View view, Bundle savedInstanceState)
	{
		mWebView.requestFocusFromTouch();
		mWebView.setDownloadListener(this);

		// Web Settings
		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport with overview mode fits pages to the screen width. Pinch zoom works, with
		// the on-screen zoom buttons hidden where the platform allows.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		
		mWebView.setWebViewClient(new MyWebViewClient());
		
		view.findViewById(R.id.web_controller).setVisibility(View.VISIBLE);
		mBackButton = (ImageView) view.findViewById(R.id.web_controller_back);
		mBackButton.setOnClickListener(this);
		
		mForwardButton = (ImageView) view.findViewById(R.id.web_controller_forward);
		mForwardButton.setOnClickListener(this);
		
		mRefreshButton = view.findViewById(R.id.web_controller_refresh);
		mRefreshButton.setOnClickListener(this);
		
		mShareButton = view.findViewById(R.id.web_controller_share);
		mShareButton.setOnClickListener(this);
		
		// Nothing has loaded yet, so both arrows start grey.
		updateNavigationButtons();
		
		initData(getArguments());
	}
	
	public void initData(Bundle data)
	{
		// An unknown type name falls back to WEB.
		SourceType sourceType = SourceType.byName(data.getString(WebTable.TYPE.fieldName));

		switch (sourceType) {
			case CONTENT:
				String content = data.getString(WebTable.CONTENT.fieldName);
				mSource = processHtml(content);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setUseWideViewPort(true);
				loadData();
				// 0 is fully transparent, so the background colour written by processHtml, or
				// whatever lies behind the view, shows through.
				mWebView.setBackgroundColor(0);
				shareText = getString(R.string.share_text_web_content);
				break;
				
			case WEB:
				mSource = data.getString(WebTable.URL.fieldName);
				mSource = mSource.startsWith("http") ? mSource : "http://" + mSource;
				mWebView.loadUrl(mSource);
				shareText = getString(R.string.share_text_web);
				break;
		}
	}
	
	private void loadData()
	{
		// mSource is rendered as HTML under a fixed base URL, with OCTOPUSTROLL_URL recorded as
		// its history entry.
		mWebView.loadDataWithBaseURL("http://www.appmaker.example/", mSource, "text/html", "UTF-8", OCTOPUSTROLL_URL);
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the key listener and audio loader, destroys the WebView and stops any pending
		// RTM notice before the base teardown.
		this.getOActivity().disableCustomKeyListener();
		this.getLoaderManager().destroyLoader(AUDIO_STREAM_LOADER);
		
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		
		if (mRtmTimer != null) {
			mRtmTimer.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		// Audio downloads are handled inside the fragment; anything else goes to an app that can
		// view the URL.
		if (!checkAudioFile(url, mimetype)) {
			
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			
		}
	}
	
	private void setLoading(boolean loading)
	{
		mRefreshButton.setSelected(loading);
		mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
	
	private void updateNavigationButtons()
	{
		boolean backEnabled = mWebView != null && mWebView.canGoBack();
		boolean forwardEnabled = mWebView != null && mWebView.canGoForward();
		
		// MULTIPLY with white leaves the icon unchanged while grey dims it, showing whether
		// history exists in that direction.
		mBackButton.setColorFilter(backEnabled ? Color.WHITE : Color.GRAY, PorterDuff.Mode.MULTIPLY);
		mForwardButton.setColorFilter(forwardEnabled ? Color.WHITE : Color.GRAY, PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Wraps content in a minimal page. The body background is near-transparent when the app has a
	 * background image and is otherwise the configured background colour; text uses the configured
	 * text colour. The !important rule overrides any background the content sets on body.
	 */
	private String processHtml(String content)
	{
		String bgColor = "rgba(0,0,0,0.001)";
		
		if (!OAConfig.hasBackground()) {
			bgColor = Colors.colorToCssRGBaFormat(OAConfig.getColor(OAConfig.Color.BG));
		}
		
		String htmlFormat = "<html>" +
				"<head>" +
					"<meta name='viewport' content='width=device-width'/>" +
					"<style> %s </style>" +
				"</head>" +
				"<body> %s </body>" +
				"</html>";
		String htmlStyle = String.format("body {background-color:%s !important; color:%s }", bgColor, Colors.colorToCssRGBaFormat(OAConfig.getColor(OAConfig.Color.TEXT)));
		
		return String.format(htmlFormat, htmlStyle, content);
	}
	
	@Override
	public void onClick(View v)
	{
		if (mWebView != null) {
			int id = v.getId();
			
			if (id == mBackButton.getId()) {
				
				// While the audio page is shown the arrows do nothing, keeping that page in place.
				if (mWebView.canGoBack() && !mAudioControlEnabled) {
					mWebView.goBack();
				}
				
			} else if (id == mForwardButton.getId()) {
				
				if (mWebView.canGoForward() && !mAudioControlEnabled) {
					mWebView.goForward();
				}
				
			} else if (id == mShareButton.getId()) {
				
				share();
				
			} else if (mRefreshButton.isSelected()) {
				
				mWebView.stopLoading();
				
			} else {
				
				mWebView.reload();
				
			}
		}
	}
	
	private String shareText;
	
	@Override
	public void share()
	{
		// shareText is a format string that receives mSource, which is the page URL for web
		// sources or the wrapped HTML for content.
		if (!TextUtils.isEmpty(shareText) && !TextUtils.isEmpty(mSource)) {
			String message = String.format(shareText, mSource);
			String subject = getString(R.string.share_subject_web);
			
			shareData(message, subject);
		}
	}
	
	private boolean checkAudioFile(String url, String mimetype)
	{
		// A mimetype such as "audio/mpeg" counts as audio. The flag is set on every download, so a
		// non-audio one restores normal navigation.
		boolean audioFile = mimetype.contains("audio/");
		
		mAudioControlEnabled = audioFile;
		if (audioFile) {
			// The interface is added before setAudioPlaying loads the page whose script calls
			// Audio.playPause.
			mWebView.addJavascriptInterface(new AudioControlWrapper(), "Audio");
			setAudioPlaying(false);
		}
		
		// URLs whose extension needs parsing go through the loader, and onLoadFinished plays the
		// URL it returns; plain audio URLs are played directly.
		if (WebAudioFileLoader.Extension.needToParse(url)) {
			getLoaderManager().restartLoader(AUDIO_STREAM_LOADER, createStreamLoaderParams(url), this);
		} else if (audioFile) {
			loadAudioTrack(url);
		}
		
		return audioFile;
	}
	
	private Bundle createStreamLoaderParams(String url)
	{
		Bundle params = new Bundle();
		
		params.putString(URL_KEY, url);
		params.putSerializable(FILE_EXT_KEY, WebAudioFileLoader.Extension.fromUrl(url));

		return params;
	}
	
	private void loadAudioTrack(String url)
	{
		// The URL serves as both the track address and its title.
		Track track = new Track();
		track.url_key = url;
		track.title_key = url;
		
		setCurrentTrack(track);
	}

	@Override
    public Loader<String> onCreateLoader(int id, Bundle args)
	{
	    return new WebAudioFileLoader(this.getOActivity(), args);
    }

	@Override
    public void onLoadFinished(Loader<String> loader, String url)
	{
		// An empty result from the loader leaves playback unchanged.
		if (!TextUtils.isEmpty(url)) {
			loadAudioTrack(url);
		}
    }

	@Override
    public void onLoaderReset(Loader<String> loader) {}

	private class MyWebViewClient extends WebViewClient
	{
	
		public MyWebViewClient()
		{
		}
	
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Any load error replaces the view with mSource rendered through loadData.
			loadData();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Removing the slashes lets the fallback URL match with or without a trailing slash,
			// so returning to the content's history entry redraws the content.
			if (url.replace("/", "").equalsIgnoreCase(OCTOPUSTROLL_URL.replace("/", ""))) {
				loadData();
			}
			
			setLoading(true);
			updateNavigationButtons();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			setLoading(false);
			updateNavigationButtons();
			
			// In an RTM activity the module reports itself loaded 10 seconds after the page
			// finishes; the task runs on the Timer's own thread.
			if (isRtmActivity()) {
				
				mRtmTimer = new Timer();
				
				mRtmTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						notifyModuleLoaded();
					}
				}, 10000);
			}
		}

	    @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
			// Every link loads inside this WebView; returning true keeps the system from handling
			// it elsewhere.
			mWebView.loadUrl(url);
	        return true;
        }
	}
	
	/**
	 * Page shown for audio: a centred 250px square with the play or pause icon, whose click calls
	 * the Audio interface.
	 */
	private static final String HTML_AUDIO_CONTROLS =
			"<html>\n" +
			"\t<head>\n" +
			"\t\t<script type='text/javascript'>" +
			"\t\t\tfunction doPlayPause() {\n" +
			"\t\t\t\tAudio.playPause();\n" +
			"\t\t\t}\n" +
			"\t\t</script>\n" +
			"\t\t<style>\n" +
			"\t\t\tdiv {\n" +
			"\t\t\t\tbackground-image:url('%s');\n" +
			"\t\t\t\tbackground-repeat:no-repeat;\n" +
			"\t\t\t\tbackground-position:center;\n" +
			"\t\t\t\tmargin: auto;\n" +
			"\t\t\t\twidth: 250px;\n" +
			"\t\t\t\theight: 250px;\n" +
			"\t\t\t}\n" +
			"\t\t</style>\n" +
			"\t</head>\n" +
			"\t<body>\n" +
			"\t\t<div onClick='doPlayPause()' />\n" +
			"\t</body>" +
			"</html>";

	public void setAudioPlaying(boolean playing)
	{
		if (mWebView != null) {
			// The asset base URL lets the relative icon paths resolve to files in the app's oapps
			// asset folder.
			mWebView.loadDataWithBaseURL("file:///android_asset/oapps/", formatHtml(playing), "text/html", "utf-8", null);
		}
	}
	
	public String formatHtml(boolean playing) {
		return String.format(HTML_AUDIO_CONTROLS, playing ? "icons/pause.png" : "icons/play.png");
	}
	
	@Override
	protected void onStopPlaying()
	{
		if (mAudioControlEnabled) {
			setLoading(false);
			setAudioPlaying(false);
		}
	}

	@Override
    protected void onPlayingTrack(Track track, boolean playing, boolean isCurrentTrack)
    {
		if (mAudioControlEnabled) {
			// The pause icon shows while playing or when the notice concerns another track; the
			// play icon shows only when the current track is not playing.
			setAudioPlaying(playing || !isCurrentTrack);
		}
    }

	private class AudioControlWrapper
	{
		/**
		 * Called from page script on a WebView thread rather than the UI thread. The annotation is
		 * required for the method to be reachable from JavaScript on newer platforms.
		 */
		@JavascriptInterface
		public void playPause()
		{
			// Pauses if the controller is playing and plays otherwise.
			if (getAudioController().isPlaying()) {
				
				doAudioPause();
				
			} else {
				
				doAudioPlay();
			}
		}
	}

	private enum SourceType
	{
		WEB,
		CONTENT;
		
		/**
		 * Compares the upper-cased name with each constant name and returns WEB when none matches;
		 * a null name throws.
		 */
		public static SourceType byName(String name)
		{
			final String upper = name.toUpperCase();
			
			for (SourceType source : values()) {
				if (source.name().equals(upper)) {
					return source;
				}
			}
			
			return WEB;
		}
	}
}
