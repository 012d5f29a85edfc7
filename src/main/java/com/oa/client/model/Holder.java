/*
 * Groups plain, mutable holders of view references, one nested class per kind of row or screen
 * (social posts, audio tracks, images, lists, menu entries, e-commerce rows). None has a
 * constructor or method, so every field starts as null or 0 until a caller assigns it. A few
 * holders also keep the data item or position their views were filled with.
 */
package com.oa.client.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.oa.client.ui.menu.OAMenuFBStyleFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.EqualizerView;
import com.oa.client.widget.view.RoundedImageView;
import com.oa.client.widget.view.TwitterMultiImageView;
import com.oa.client.widget.view.scrollables.VerticalScrollableImage;

public class Holder {

	public static class FacebookHolder {
		public View divider;
		public TextView title, subtitle, content, likes, comments, shares, label1, label2;
		public ImageView image, avatar, like_button;
		/**
		 * like_f_button, comment_f_button and share_f_button are typed ViewGroup, so each may hold
		 * several child views, while like_button is a single ImageView.
		 */
		public ViewGroup container, like_f_button, comment_f_button, share_f_button, video_container;
		public ImageView video_image;
	}

	public static class GplusHolder {
		// Author
		public TextView author, date, stats, caption, content, share_author;
		public AdvancedImageView author_image;
		
		public View share_header;
		public AdvancedImageView share_image;
		
		public View media_caption_container;
		public AdvancedImageView media_caption_image;
		public AdvancedImageView media_content;

		public View divider;
	}
	
	public static class GplusHeaderHolder {
		public TextView name;
		public ImageView profile;
		public VerticalScrollableImage header;
	}

	public static class TwitterHolder {
		public TextView name, nickname, date, text, rt_text, follows, followers, tweets, retweets, favorites;
		public RoundedImageView img;
		public TwitterMultiImageView twitter_multiview;
		public LinearLayout twitter_images;
		public View reply_button, rtweet_button, fav_button, follow_button, divider, pollo;
	}

	/**
	 * Besides views, keeps the list index and the Track last bound to them, so code holding only
	 * the holder can reach that item.
	 */
	public static class AudioHolder {
		public TextView title, text, duration, artist, num, buy;
		public ImageView play, eq, endListIcon;
		
		//Le due animazioni EQ
		public EqualizerView custom_eq;
		public ViewFlipper flipper;
		
		public AdvancedImageView img;
		public View container;
		public int position;
		
		public Track track;
	}

	public static class ImageHolder {
		public AdvancedImageView img;
		public TextView num, title, date;
		public ImageView icon;
		public ProgressBar progress;
	}

	public static class TabletHolder {
		public TextView title, title_short, text, date;
		public AdvancedImageView img;
	}
	
	public static class ListHolder {
		public TextView title, text;
		public AdvancedImageView img;
		public ImageView endListIcon;
		/**
		 * pos holds the item index for this row; like position in AudioHolder it is 0 until set,
		 * which is also a valid index.
		 */
		public int pos;
	}

	public static class MenuHolder {

		public TextView title;
		public AdvancedImageView img;
		public View divider, divider_short;
		/**
		 * item links the row to the menu entry it displays, a type declared inside
		 * OAMenuFBStyleFragment.
		 */
		public OAMenuFBStyleFragment.MenuItem item;

	}
	
	public static class ECommerceCategoryHolder {

		public TextView title, description;
		public ImageView expander;
		public View separator, container;
		public ViewGroup rowholder;

	}
	
	public static class ECommerceProductHolder {
		
		public TextView name, price;
		public View container;
		public ImageView photo;

	}

	public static class ECommerceCartHolder {
		public TextView name, price, date, options, quantity, ref, quantityLabel;
		public View container;
		public ImageView photo, qttyAdd, qttyRmv, closeButton;
		/**
		 * product keeps the cart entry bound to this row, next to its quantity add/remove and
		 * close controls.
		 */
		public ModuleECommerceFragment.Product product;
	}
}
