/*
 * Shows one RSS item as a title, a date and creator line and an HTML body in a WebView, with
 * buttons to open the item's link and to share it. setData reads the item from a Bundle, either
 * the fragment arguments or reload's parameters, builds the share subject and message, and loads
 * the body once processContent has added theme styles and classes. Image tags in the body call
 * onImageLoaded through the JavaScript interface named "ImageCallback", and on short tablet
 * containers this asks the WebView to lay out again.
 */
package com.oa.client.ui.detail;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.DataHelper.RowData;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.model.table.module.RssTables.RssData;
import com.oa.client.ui.base.OAInnerThemeFragment;

public class DetailRssFragment extends OAInnerThemeFragment implements Reloadable, Shareable, OnClickListener
{
	private WebView mContent;
	private TextView mTitle, mSubtitle;
	private String shareSubject, shareMessage, mLink;
	/**
	 * Set by processContent: true when the item's image URL already appears in the body.
	 */
	boolean mHasImageInContent; 
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.detail_rss_fragment, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState)
	{	
		initViews(view);
		Bundle data = getArguments();
		
		if (data != null)
			setData(data);
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(View view)
	{
		mContent = (WebView) view.findViewById(R.id.webcontent);
		// JavaScript must be on for the onload handlers that processContent adds to image tags,
		// which call ImageCallback.
		mContent.getSettings().setJavaScriptEnabled(true);
		mContent.addJavascriptInterface(this, "ImageCallback");
		mContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		ImageView im = (ImageView) view.findViewById(R.id.detail_rss_icon);
		
		im.setColorFilter(OAConfig.getColor(Color.TEXT), PorterDuff.Mode.MULTIPLY);
		view.findViewById(R.id.detail_rss_footer).setBackgroundColor(OAConfig.getColor(Color.BG));
		view.findViewById(R.id.detail_rss_header).setBackgroundColor(OAConfig.getColor(Color.SECONDARY));
		
		mTitle = (TextView) view.findViewById(R.id.detail_rss_title);	
		mTitle.setTextColor(OAConfig.getColor(Color.MAIN));
		
		mSubtitle = (TextView) view.findViewById(R.id.detail_rss_date);
		mSubtitle.setTextColor(OAConfig.getColor(Color.HEADING));
		
		TextView tv = (TextView) view.findViewById(R.id.detail_rss_more);
		
		tv.setTextColor(OAConfig.getColor(Color.MAIN));
		// Index 0 is the left compound drawable, so the layout must give this TextView one.
		tv.getCompoundDrawables()[0].setColorFilter(OAConfig.getColor(Color.MAIN), PorterDuff.Mode.MULTIPLY);
		tv.setOnClickListener(this);
		
		tv = (TextView) view.findViewById(R.id.detail_rss_share);
		tv.setTextColor(OAConfig.getColor(Color.MAIN));
		tv.getCompoundDrawables()[0].setColorFilter(OAConfig.getColor(Color.MAIN), PorterDuff.Mode.MULTIPLY);
		tv.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	private void setData(Bundle data)
	{
		// Resource cap on how much of the title goes into the share message.
		int maxContentLength = getResources().getInteger(R.integer.max_share_content_length);
		RowData rowData = DataHelper.getRowData(null, OATab.RSS, data);
		
		String title, creator;
		
		shareSubject = shareMessage = null;
		
		//We clear first the webview content to avoid old content problems on layout
		mContent.clearView();
		// Loading a blank page empties the WebView before the new body is loaded.
		mContent.loadUrl("about:blank");
		
		mLink = rowData.link;
		title = (rowData.title != null ? rowData.title : "");
		creator = data.getString(RssData.CREATOR.fieldName);
		shareSubject = getString(R.string.share_subject_rss);
		// Titles longer than the cap are cut and end in "...": with a cap of 10, "Breaking news
		// today" becomes "Breaking n...". A missing link becomes an empty string, and the format
		// receives title, link and app URL in that order.
		shareMessage = String.format(getString(R.string.share_text_rss), title.length() > maxContentLength ?  title.substring(0, maxContentLength) + "..." : title, (mLink != null ? mLink : ""), OAConfig.getAppUrl());
		
		// With neither creator nor date, the title may take two lines and the subtitle is hidden;
		// otherwise the title keeps one line above the subtitle.
		if (TextUtils.isEmpty(creator) && TextUtils.isEmpty(rowData.date))
		{
			mTitle.setLines(2);
			mSubtitle.setVisibility(View.GONE);
		}
		else
		{
			mTitle.setSingleLine();
			mSubtitle.setVisibility(View.VISIBLE);
			// A date and creator are joined by a single space; with no creator only the date is
			// shown.
			mSubtitle.setText(rowData.date + (!TextUtils.isEmpty(rowData.date) ? " " : "") + (TextUtils.isEmpty(creator) ? "" : creator));
		}
		
		mTitle.setText(rowData.title);
		mContent.scrollTo(0, 0);
		// A non-empty author goes above the text, followed by a line break tag.
		String body = (!TextUtils.isEmpty(rowData.author) ? rowData.author + "</br>" : "") + rowData.text;
		// With no base URL, relative links in the body have nothing to resolve against.
		mContent.loadDataWithBaseURL(null, processContent(body, rowData.image), "text/html", "utf-8", null);
		mContent.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(Color.SECONDARY), 80));
		
		showShareButton();
	}
	
	@JavascriptInterface
	public void onImageLoaded(final int height)
	{
		// Called from the WebView's JavaScript thread, so the layout request is posted to the
		// view; it acts only while the fragment is alive, on a tablet, and when the container is
		// no taller than the tablet box height.
		if (isAlive() && isTablet() && getContainterView().getHeight() <= getResources().getDimension(R.dimen.detail_tablet_box_height))
		{
			mContent.post(new Runnable()
			{

				@Override
				public void run()
				{
					mContent.requestLayout();
				}
			});
		}
	}
	
	/**
	 * This method processes the HTML got from the server, changing embeded styles and 
	 * adding new ones to suit in OA format. Image is embeded to handle sizing
	 * @param content The html got from the server
	 * @param image The image url got from the server
	 * @return The final processed content ready to be displayed in a webview
	 */
	public String processContent(String content, String image)
	{
		// Percent signs are doubled because this string goes through String.format; the main_image
		// rule below is not formatted and so uses a single one.
		String adjustableClass = String.format("{color:%s; background-color:transparent !important; width:auto !important; max-width:98%% !important; display:block; height:auto; margin-left:auto; margin-right:auto; } ", Colors.colorToCssRGBaFormat(OAConfig.getColor(Color.BG)));
		String style = String.format(".adjustable %s", adjustableClass) +
						".paddineable { padding:1%%; }" +
						String.format("a { color:%s }", Colors.colorToCssRGBaFormat(OAConfig.getColor(Color.TEXT))) +
						".main_image {max-width:100%; min-height:125px; min-width:225px; display:block; margin-left:auto; margin-right:auto; }" +
						String.format("body { background-color:rgba(0,0,0,0.001) !important; color:%s !important; }", Colors.colorToCssRGBaFormat(OAConfig.getColor(Color.BG)));
		String fixedContent = content.replaceAll("float:.+?(;|[^'\"])", "");
		// Every opening p, span, div and iframe tag gets the adjustable class, which caps width at
		// 98% and centres the block.
		fixedContent = fixedContent.replaceAll("<p", "<p class='adjustable'");
		fixedContent = fixedContent.replaceAll("<span", "<span class='adjustable'");
		fixedContent = fixedContent.replaceAll("<div", "<div class='adjustable'");
		fixedContent = fixedContent.replaceAll("<iframe", "<iframe class='adjustable'");
		// Images also get the padding class and an onload handler that reports their height to
		// onImageLoaded.
		fixedContent = fixedContent.replaceAll("<img", "<img onload='ImageCallback.onImageLoaded(this.height);' class='adjustable paddineable'");
		// The item image counts as present when its URL text occurs anywhere in the rewritten
		// body.
		mHasImageInContent = !TextUtils.isEmpty(image) && fixedContent.contains(image);
		
		// Otherwise the item image is placed above the body with the main_image class.
		if (!mHasImageInContent && !TextUtils.isEmpty(image))
			fixedContent = String.format("<img src='%s' class='main_image'/></br> %s ", image, fixedContent);
		
		// Wraps the body in a full HTML document carrying the generated style sheet.
		fixedContent = String.format("<html><head><style> %s </style></head><body> %s </body></html>", style, fixedContent);

		return fixedContent;
	}
	
	@Override
	public void onDestroy()
	{	
		hideShareButton();
		// Clears the WebView's content when the fragment is destroyed.
		mContent.clearView();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		if (id == R.id.detail_rss_share)
			share();
		else if (id == R.id.detail_rss_more && !TextUtils.isEmpty(mLink))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
	}

	@Override
	public void reload(Bundle params)
	{
		setData(params);
	}

	@Override
	public void share()
	{
		// Sends only after setData has built both the subject and the message.
		if (shareMessage != null && shareSubject != null)
			shareData(shareMessage, shareSubject);
	}
}
