/*
 * Shows a contact card built by DataHelper.getRowData from the fragment arguments: an image, a
 * name header, scrollable text and action buttons for phone, mail, Facebook, Twitter and location.
 * Only buttons whose value is non-empty are kept. The theme's layout supplies either a ListView,
 * which gets a ContactAdapter, or fixed button views, which are looked up by Row.viewId. Either
 * way each clickable view carries a Holder tag with its Row, and onClick passes that Row to
 * DataHelper.performContactAction. The module reports itself loaded once the image has settled,
 * because the data is available as soon as the view is created.
 */
package com.oa.client.ui.module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.OAThemes.ContactTheme;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ModuleContactFragment extends OAModuleFragment implements Shareable,
		Callback, OnClickListener
{

	private boolean mDataLoaded;

	private boolean mImageLoaded;

	private DataHelper.RowData mData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!isTablet())
		{
			// On phones the screen stays in portrait, either way up, in both the sensor and the
			// sensor-portrait sense.
			lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// mTheme comes from the base class; later code casts it to ContactTheme to choose colors.
		return inflater.inflate(mTheme.getLayout(false), container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState)
	{
		// mData must be set before initViews, which reads the image, name, text and button values
		// from it.
		mData = DataHelper.getRowData(null, getTab(), getArguments());
		initViews(view);
		showShareButton();
		// The data is read synchronously from the arguments, so it counts as loaded at once; with
		// no image to fetch, checkDataLoad notifies immediately.
		mDataLoaded = true;
		checkDataLoad();
	}

	@Override
	public void onDestroyView()
	{
		hideShareButton();
		super.onDestroyView();
	}

	private void initViews(View v)
	{
		ImageView image = (ImageView) v.findViewById(R.id.contact_image);
		if (image != null && !TextUtils.isEmpty(mData.image))
		{
			Picasso.with(getActivity())
					.load(mData.image)
					.into(image, this);
		} else
		{
			mImageLoaded = true;
		}

		View header = v.findViewById(R.id.contact_header);

		TextView text = (TextView) v.findViewById(R.id.contact_text);
		text.setMovementMethod(new ScrollingMovementMethod());

		// With no name the whole header is hidden instead of showing an empty bar.
		if (TextUtils.isEmpty(mData.name))
		{
			header.setVisibility(View.GONE);
		} else
		{
			TextView name = (TextView) v.findViewById(R.id.contact_name);
			name.setTextColor(OAConfig.getColor(Color.BG));
			name.setText(mData.name);
		}

		if (!TextUtils.isEmpty(mData.text))
		{
			text.setText(mData.text);
		}

		ViewGroup buttons = (ViewGroup) v.findViewById(R.id.contact_buttons);
		processButtons(buttons);

		v.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(Color.BG));
		// CONTACT1 colors the header and text; CONTACT2 also colors the optional divider2 and uses
		// an 85-alpha secondary text background; CONTACT3 leaves the header alone and tints the
		// text and button area with 80-alpha colors.
		switch ((ContactTheme) mTheme)
		{
		case CONTACT1:
			header.setBackgroundColor(OAConfig.getColor(Color.TEXT));
			text.setTextColor(OAConfig.getColor(Color.HEADING));
			text.setBackgroundColor(OAConfig.getColor(Color.TEXT));
			break;
		case CONTACT2:
			header.setBackgroundColor(OAConfig.getColor(Color.TEXT));
			View div = v.findViewById(R.id.divider2);
			if (div != null)
			{
				div.setBackgroundColor(OAConfig.getColor(Color.BG));
			}
			text.setTextColor(OAConfig.getColor(Color.MAIN));
			text.setBackgroundColor(Colors.applyAlphaToColor(OAConfig
					.getColor(Color.SECONDARY), 85));
			break;
		case CONTACT3:
			text.setTextColor(OAConfig.getColor(Color.HEADING));
			text.setBackgroundColor(Colors.applyAlphaToColor(
					OAConfig.getColor(Color.MAIN), 80));
			buttons.setBackgroundColor(Colors.applyAlphaToColor(
					OAConfig.getColor(Color.SECONDARY), 80));
		default:
		}

	}

	@Override
	public void onSuccess()
	{
		mImageLoaded = true;
		checkDataLoad();
	}

	@Override
	public void onError()
	{
		mImageLoaded = true;
		checkDataLoad();
	}

	private synchronized void checkDataLoad()
	{
		if (mImageLoaded && mDataLoaded)
			notifyModuleLoaded();
	}

	private void processButtons(ViewGroup view)
	{
		ArrayList<Item> items = new ArrayList<Item>();
		// Items keep the enum order PHONE, MAIL, FACEBOOK, TWITTER, LOCATION.
		for (Row row : Row.values())
		{
			Item item = Row.getRowData(getOActivity(), mData, row);
			if (!TextUtils.isEmpty(item.text))
			{
				items.add(item);
			}
		}

		if (view instanceof ListView)
		{
			((ListView) view).setAdapter(new ContactAdapter(getOActivity(), items, this));
		} else
		{
			// Only buttons with a value are made visible here; the others keep whatever visibility
			// the layout gives them.
			for (Item item : items)
			{
				processButton(view.findViewById(item.row.viewId), item.row);
			}
		}
	}

	private void processButton(View view, Row row)
	{
		view.setVisibility(View.VISIBLE);
		ImageView icon = null;
		// A button is either a RelativeLayout holding a contact_icon, plus a contact_bg that
		// CONTACT2 tints, or the ImageView itself.
		if (view instanceof RelativeLayout)
		{
			icon = (ImageView) view.findViewById(R.id.contact_icon);
			if (mTheme == ContactTheme.CONTACT2)
			{
				ImageView bg = (ImageView) view.findViewById(R.id.contact_bg);
				bg.setColorFilter(Colors.applyAlphaToColor(
						OAConfig.getColor(Color.TEXT), 80), Mode.MULTIPLY);
			}
		} else if (view instanceof ImageView)
		{
			icon = (ImageView) view;
		}

		switch ((ContactTheme) mTheme)
		{
		case CONTACT1:
			icon.setColorFilter(OAConfig.getColor(Color.MAIN), Mode.MULTIPLY);
			break;
		case CONTACT2:
			icon.setColorFilter(OAConfig.getColor(Color.BG), Mode.MULTIPLY);
			break;
		default:
		}

		// Only the row is set in this Holder, which is all that onClick reads.
		view.setTag(new ContactAdapter.Holder(row));

		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Works for both button styles, because adapter rows and fixed buttons both carry a Holder
		// tag.
		Row row = ((ContactAdapter.Holder) v.getTag()).row;
		DataHelper.performContactAction(row, getArguments(), getOActivity());
	}

	private static class ContactAdapter extends BaseAdapter
	{

		private ArrayList<Item> mList;
		private OnClickListener mListener;
		private Context mContext;

		public ContactAdapter(Context context, ArrayList<Item> list, OnClickListener l)
		{
			mContext = context;
			mListener = l;
			mList = list;
		}

		@Override
		public int getCount()
		{
			// A null list shows as zero rows.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Item getItem(int position)
		{
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Item item = getItem(position);
			View view;
			Holder holder;

			// The Holder is built and colored only when a new row view is inflated. Recycled views
			// reuse it, with this item's row set below.
			if (convertView == null)
			{
				holder = new Holder(item.row);
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact1_item_row, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.row_title);
				holder.title.setTextColor(OAConfig.getColor(Color.HEADING));
				holder.text = (TextView) convertView.findViewById(R.id.row_text);
				holder.text.setTextColor(OAConfig.getColor(Color.MAIN));
				holder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
				holder.icon.setColorFilter(OAConfig.getColor(Color.TEXT));
				ImageView rightIcon = (ImageView) convertView
						.findViewById(R.id.row_right_icon);
				rightIcon.setColorFilter(OAConfig.getColor(Color.TEXT));
				convertView.findViewById(R.id.divider).setBackgroundColor(
						OAConfig.getColor(Color.TEXT));
				convertView.findViewById(R.id.container).setBackgroundColor(
						Colors.applyAlphaToColor(OAConfig.getColor(Color.SECONDARY), 85));
				convertView.setTag(holder);
			} else
			{
				view = convertView;
				holder = (Holder) view.getTag();
			}

			// A recycled row takes this item's action too.
			holder.row = item.row;
			holder.icon.setImageDrawable(item.icon);
			holder.title.setText(item.title);
			holder.text.setText(item.text);

			// Every row shares the fragment's listener, which uses holder.row to pick the action.
			convertView.setOnClickListener(mListener);

			return convertView;
		}

		/**
		 * Holds a row's views so they are not looked up again on reuse; row is the action that
		 * onClick performs.
		 */
		public static class Holder
		{

			Row row;
			ImageView icon;
			TextView title, text;

			public Holder(Row row)
			{
				this.row = row;
			}
		}

	}

	/**
	 * One button's data: text is the contact value and may be empty, in which case processButtons
	 * drops it.
	 */
	public static class Item
	{

		Row row;
		Drawable icon;
		String title;
		String text;

	}

	/**
	 * Each constant ties a fixed button view id to its icon drawable and title string.
	 */
	public enum Row
	{
		PHONE(R.id.contact_phone, R.drawable.contact_phone_new, R.string.mobile), MAIL(
				R.id.contact_mail, R.drawable.contact_mail_new, R.string.mail), FACEBOOK(
				R.id.contact_fb, R.drawable.contact_fb_new, R.string.facebook), TWITTER(
				R.id.contact_tw, R.drawable.contact_tw_new, R.string.twitter), LOCATION(
				R.id.contact_loc, R.drawable.contact_loc_new, R.string.home);

		public int viewId;
		public int icon;
		public int title;

		Row(int viewId, int icon, int text)
		{
			this.viewId = viewId;
			this.icon = icon;
			this.title = text;
		}

		/**
		 * Takes the value from the RowData field that matches the row, for example MAIL takes
		 * data.mail. The icon and title come from the row's resource ids.
		 */
		public static Item getRowData(Context context, DataHelper.RowData data, Row row)
		{
			Item item = new Item();
			switch (row)
			{
			case PHONE:
				item.text = data.phone;
				break;
			case MAIL:
				item.text = data.mail;
				break;
			case TWITTER:
				item.text = data.tw;
				break;
			case FACEBOOK:
				item.text = data.fb;
				break;
			case LOCATION:
				item.text = data.location;
				break;
			}
			item.row = row;
			item.icon = context.getResources().getDrawable(row.icon);
			item.title = context.getString(row.title);
			return item;
		}
	}

	@Override
	public void share()
	{
		// Nothing is shared before viewCreated has filled mData.
		if (mData != null)
		{

			// An empty name is replaced by the application name and stored back into mData.
			if (TextUtils.isEmpty(mData.name))
			{
				mData.name = OAConfig.getApplicationName();
			}
			String text = String.format(getString(R.string.share_text_contact),
					mData.name, OAConfig.getAppUrl());
			String subject = String.format(getString(R.string.share_subject_contact),
					mData.name);
			shareData(text, subject);
		}

	}

}
