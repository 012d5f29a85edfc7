/*
 * Turns plain tweet text into clickable spans: web URLs are found by Android's Linkify, then
 * @mentions link to a Twitter follow page and #hashtags link to a Twitter search. Each span opens
 * its URL in an outside activity and is drawn in the configured background color.
 */
package com.oa.client.model.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterLinkify {
   public static final String SEARCH = "https://twitter.com/search?q=%s";
   public static final String FAV_TOPIC_URL = "https://api.twitter.com/1.1/search/tweets.json?q=%s&include_entities=true";
   public static final String FOLLOW = "https://twitter.com/intent/user?screen_name=%s";
   public static final String REPLY = "https://twitter.com/intent/tweet?in_reply_to=%s";
   public static final String RETWEET = "https://twitter.com/intent/retweet?tweet_id=%s";
   public static final String FAV = "https://twitter.com/intent/favorite?tweet_id=%s";
   public static final String TWEET_DIRECT_URL = "http://twitter.com/%s/status/%s";
   
   /**
    * Web links are added before the mention and hashtag spans are laid over the same text.
    */
   public static SpannableString linkifyAll(Context context, String str) {
      SpannableString s = new SpannableString(str);
      Linkify.addLinks(s, Linkify.WEB_URLS);      
      return linkify(context, s);
   }
   
   public static SpannableString linkify(Context context, SpannableString text) {
      String addressTag = "@";
      String hashTag = "#";
      
      // The lazy group stops at the first non-word character or at the end, so in "@bob hi" group
      // 1 is "bob" and the span runs from 0 to 5, covering the trailing space as well.
      Pattern addressPattern = Pattern.compile(addressTag + "(.*?)(\\W|$)");
      Matcher matcher = addressPattern.matcher(text.toString());
      while (matcher.find()) {
         addlink(context, text, matcher.group(1), FOLLOW, matcher.start(), matcher.end());
      }
      
      Pattern hashPattern = Pattern.compile(hashTag + "(.*?)(\\W|$)");
      Matcher hashMatcher = hashPattern.matcher(text);
      while (hashMatcher.find()) {
    	  // The hashtag link text keeps its "#", and Uri.encode turns it into "%23", so "#news"
    	  // searches for "%23news".
    	  addlink(context, text, hashTag + hashMatcher.group(1), SEARCH, hashMatcher.start(), hashMatcher.end());
      }

      return text;
   }

   private static void addlink(Context context, SpannableString text, String match, String type, int start, int end) {
	      // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end joins the link.
	      text.setSpan(new LinkSpan(context, String.format(type, Uri.encode(match))), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	   }
   
   private static class LinkSpan extends ClickableSpan {
	      private String url;
	      private Context mContext;

	      public LinkSpan(Context context, String url) {
	         // Keeps the application context, so the span does not hold on to the activity that
	         // created it.
	         mContext = context.getApplicationContext();
	         this.url = url;
	      }

	      @Override
	      public void updateDrawState(TextPaint ds) {
	    	  ds.setColor(OAConfig.getColor(OAConfig.Color.BG));
	      }
	      
	      @Override
	      public void onClick(View widget) {
	    	  // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
	    	  // context.
	    	  mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	      }
	   }
}
