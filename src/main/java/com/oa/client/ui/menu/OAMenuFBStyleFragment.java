/*
 * Slides a list menu in from the left and builds its rows from the loaded tab cursor. showMenu
 * attaches the menu frame one menu-width off screen, then moves it and every sibling in the main
 * view right by that width over 300 ms. hideMenu plays the reverse, and mAnimationListener then
 * writes each final position into the layout margins. onTabsLoaded groups consecutive cursor rows
 * that share a page id into header and source rows for MenuFBAdapter. The adapter moves the shared
 * mCursor to a row's position before reading its columns, and a click reports that position and
 * the source index to the menu callback.
 */
package com.oa.client.ui.menu;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.Holder.MenuHolder;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.model.table.Page;
import com.oa.client.widget.view.AdvancedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class OAMenuFBStyleFragment extends OAMenuBaseFragment {
	/**
	 * Set when a show or hide starts and cleared only in onAnimationEnd, so a toggle is ignored
	 * while another is still running.
	 */
	private boolean mAnimating;
	/**
	 * Flipped at the end of every animation rather than set, so it stays correct only while shows
	 * and hides alternate.
	 */
	private boolean mMenuOut;
	private int mMenuWidth;
	private ListView mList;
	private ViewGroup mMainView;
	private Cursor mCursor;
	/**
	 * Built only on the first onTabsLoaded; later loads reuse it and just replace mCursor.
	 */
	private ArrayList<MenuItem> mItemList;
	private MenuFBAdapter mAdapter;

	@Override
	protected Bundle getLoaderParams() {
		Bundle params = new Bundle();
		params.putBoolean("com.oa.client.TabCursorLoader.full_tab_query_key", true);
		return params;
	}

	@Override
	public void initMenu() {
		mMenuCallbackListener.forceLoadFirstTab();
		mMenuCallbackListener.requiresButton(false);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_fb_style, container, false);
	}
	

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		mList = (ListView) view.findViewById(R.id.menu_fb_list);
		// mutate() gives this list its own drawable state, so the color filter does not reach
		// other views that share the selector drawable.
		mList.getSelector().mutate()
				.setColorFilter(OAConfig.getColor(Color.TEXT), PorterDuff.Mode.SRC);
		View header = view.findViewById(R.id.menu_fb_header);
		header.setBackgroundColor(OAConfig.getColor(Color.SECONDARY));
		
		Bitmap navImage = OAConfig.getNavigationBitmap();
		if (navImage != null) {
			ImageView navigationImage = (ImageView) header.findViewById(R.id.menu_fb_header_image);
			navigationImage.setImageBitmap(navImage);
		} else {
			TextView headerTitle = (TextView) header.findViewById(R.id.menu_fb_header_text);
			headerTitle.setTextColor(OAConfig.getColor(Color.TEXT));
			headerTitle.setText(OAConfig.getApplicationName());
		}

		view.findViewById(R.id.menu_fb_content).setBackgroundColor(
				Colors.applyAlphaToColor(OAConfig.getColor(Color.MAIN), 90));
		
		view.findViewById(R.id.menu_gap).setOnClickListener(mOnGapClickListener );
	}

	@Override
	public void showMenu() {
		if (!mAnimating) {
			mAnimating = true;
			mMenuCallbackListener.onMenuShown();
			mMenuWidth = (int) mActivity.getResources().getDimension(
					R.dimen.menu_fb_width);
			mMainView = (ViewGroup) mActivity.getMainView();
			addFragment(false);
			// Starts the frame one width to the left, fully off screen. For example, with a width
			// of 240 px the margin is -240, and the +240 translation lands it at 0.
			LayoutParams menuLp = (LayoutParams) mFrameLayout.getLayoutParams();
			menuLp.setMargins(-mMenuWidth, 0, 0, 0);
			mFrameLayout.setLayoutParams(menuLp);
			// Moves every other child by the same distance, so the content is pushed right
			// together with the menu.
			for (int i = 0; i < mMainView.getChildCount(); i++) {
				View child = mMainView.getChildAt(i);
				if (child != mFrameLayout) {
					TranslateAnimation translateRight = new TranslateAnimation(
							0, mMenuWidth, 0, 0);
					translateRight.setDuration(300);
					child.startAnimation(translateRight);
				}
			}

			// Only the frame's animation carries the listener, so each toggle gets exactly one end
			// callback.
			TranslateAnimation translateRight = new TranslateAnimation(0,
					mMenuWidth, 0, 0);
			translateRight.setDuration(300);
			translateRight.setAnimationListener(mAnimationListener);
			mFrameLayout.startAnimation(translateRight);
		}
	}

	@Override
	public void hideMenu() {
		if (!mAnimating) {
			mAnimating = true;
			for (int i = 0; i < mMainView.getChildCount(); i++) {
				View child = mMainView.getChildAt(i);
				if (child != mFrameLayout) {
					TranslateAnimation translateLeft = new TranslateAnimation(
							0, -mMenuWidth, 0, 0);
					translateLeft.setDuration(300);
					child.startAnimation(translateLeft);
				}
			}
			TranslateAnimation translateLeft = new TranslateAnimation(0,
					-mMenuWidth, 0, 0);
			translateLeft.setDuration(300);
			translateLeft.setAnimationListener(mAnimationListener);
			mFrameLayout.startAnimation(translateLeft);
			
			// Callers hear of the hide as soon as it starts, whereas onMenuShown is sent before
			// the show begins.
			mMenuCallbackListener.onMenuHidden();
		}
	}

	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mMenuOut = !mMenuOut;
			for (int i = 0; i < mMainView.getChildCount(); i++) {
				View child = mMainView.getChildAt(i);
				// A TranslateAnimation moves only the drawing. The animation is cleared and the
				// end position is stored in the margins so that views do not snap back.
				child.clearAnimation();
				LayoutParams childLp = (LayoutParams) child.getLayoutParams();
				if (mMenuOut) {
					if (child == mFrameLayout) {
						childLp.setMargins(0, 0, 0, 0);
					} else {
						// The negative right margin matches the left one, so each shifted child
						// keeps its width and extends past the right edge.
						childLp.setMargins(mMenuWidth, 0, -mMenuWidth, 0);
					}
				} else {
					if (child == mFrameLayout) {
						childLp.setMargins(-mMenuWidth, 0, 0, 0);
					} else {
						childLp.setMargins(0, 0, 0, 0);
					}
				}
				child.setLayoutParams(childLp);
			}
			
			if(!mMenuOut) {
				// The fragment is detached only after a close completes, because showMenu adds it
				// again each time.
				removeFragment(false);
			} 

			mAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	View.OnClickListener mOnGapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideMenu();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter = null;
	}

	

	/**
	 * One row of the menu list, either a page header or one of the page's source entries.
	 */
	public static class MenuItem {
		Bundle data;
		boolean isHeader;
		boolean hasSources;
		boolean isLastSource;
		/**
		 * Cursor positions of the following rows that share this header's page id and are not of a
		 * group type.
		 */
		ArrayList<Integer> sourceIndexes = new ArrayList<Integer>();
		/**
		 * Cursor row that the adapter reads when binding this item and that a click reports.
		 */
		int cursorIndex;
		/**
		 * Passed to onTabSelected as the source choice: 0 for a header or its copy, and 1..n for
		 * the n listed sources.
		 */
		int selectedIndex = 0;
		public MenuItem(int cursorPosition) {
			this.cursorIndex = cursorPosition;
		}
		
		/**
		 * Keeps only cursorIndex and data. The copy is therefore a non-header row with
		 * selectedIndex 0, which shows the header row's own source.
		 */
		public MenuItem copy() {
			MenuItem copy = new MenuItem(cursorIndex);
			copy.data = this.data;
			return copy;
		}
	}

	@Override
	protected void onTabsLoaded(Cursor data) {
		mCursor = data;
		if(mItemList == null) {
			mItemList = new ArrayList<MenuItem>();
			ArrayList<MenuItem> auxList = new ArrayList<OAMenuFBStyleFragment.MenuItem>();
			// Sentinel that matches no real page id, so the first row starts a new item
			String lastId = "ksjdhdsfa";
			MenuItem item = new MenuItem(0);
			// Rows with equal page ids must be adjacent to be merged. For ids A, A, A, B the
			// result is item A at position 0 with sources [1, 2], and item B at position 3.
			for(data.moveToFirst();!data.isAfterLast();data.moveToNext()) {
				String id = Table.getStringWithNull(data, Page.ID);
				if(id.equals(lastId)) {
					if(!OATab.isGroup(OATab.byName(Table.getStringWithNull(data, Page.TYPE)))) {
						item.sourceIndexes.add(data.getPosition());
						lastId = id;
					}
				} else {
					item = new MenuItem(data.getPosition());
					
					auxList.add(item);
					lastId = id;
				}
			}
			
			// Flattens the groups. For the example above the list becomes: A header, A copy
			// (selected 0), A source 1 (selected 1), A source 2 (selected 2, last), B header.
			for(MenuItem auxItem:auxList) {
				item = auxItem;
				item.data = Misc.getBundleFromCursor(mCursor, item.cursorIndex);
				item.isHeader = true;
				mItemList.add(item);
				if(item.sourceIndexes.size() > 0) {
					item.hasSources = true;
					mItemList.add(item.copy());
				}
				for(int j=0;j<item.sourceIndexes.size();j++) {
					
					MenuItem aux = new MenuItem(item.sourceIndexes.get(j));
					// The bundle comes from the group's first row, while cursorIndex points at the
					// source row.
					aux.data = Misc.getBundleFromCursor(mCursor, item.cursorIndex);
					aux.selectedIndex = j+1;
					if(j == item.sourceIndexes.size()-1) {
						aux.isLastSource = true;
					}
					mItemList.add(aux);
				}
			}
		}
		mAdapter = new MenuFBAdapter(mItemList);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClickListener);
	}

	private class MenuFBAdapter extends BaseAdapter {
		private ArrayList<MenuItem> mItems;

		public MenuFBAdapter(ArrayList<MenuItem> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public MenuItem getItem(int position) {
			MenuItem item = mItems.get(position);
			// getItem also moves the shared cursor, so bindView must call it before reading any
			// mCursor column.
			mCursor.moveToPosition(item.cursorIndex);
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks are resolved through the holder's item instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row keeps its holder in its tag, so only new rows are inflated.
			if (convertView == null) {
				convertView = newView(position, parent);
			}
			bindView(position, convertView);
			return convertView;
		}

		private View newView(int position, ViewGroup parent) {
			final MenuHolder holder = new MenuHolder();
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.menu_fb_row, parent, false);
			holder.divider = view.findViewById(R.id.divider);
			holder.divider.setBackgroundColor(OAConfig.getColor(Color.SECONDARY));

			holder.divider_short = view.findViewById(R.id.divider_short);
			holder.divider_short.setBackgroundColor(OAConfig.getColor(Color.MAIN));
			holder.img = (AdvancedImageView) view
					.findViewById(R.id.menu_fb_row_icon);
			holder.title = (TextView) view.findViewById(R.id.menu_fb_row_title);

			view.setTag(holder);
			return view;
		}

		private void bindView(int position, View view) {
			final MenuHolder holder = (MenuHolder) view.getTag();
			MenuItem item = getItem(position);
			holder.item = item;
			// Cancels the recycled view's pending load, so a late image cannot appear on a
			// different row.
			Picasso.with(holder.img.getContext()).cancelRequest(holder.img);
			holder.img.setImageDrawable(null);
			
			CharSequence title = null;
			
			
			String type = Table.getStringWithNull(mCursor, Page.TYPE);
			// Map and radio pages always show only their name in the secondary color, whether
			// header or not.
			if(type.equalsIgnoreCase(OATab.MAP.name())  || type.equalsIgnoreCase(OATab.RADIO.name())) {
				title =  Table.getStringWithNull(mCursor, "name");
				holder.title.setTextColor(OAConfig.getColor(Color.SECONDARY));
			} else 
			if(item.isHeader) {
				String aux1 = Table.getStringWithNull(mCursor, "name");
				if(item.sourceIndexes.size() == 0) {
					String aux2 = Table.getStringWithNull(mCursor, "source_name");
					// The source name is appended only when it is present and differs from the
					// name. For "News" and "Feed" the text is "News / Feed". The first span covers
					// 0..6 ("News /"), and the rest takes the BG color.
					if(!TextUtils.isEmpty(aux2) && aux2.compareTo(aux1)!=0) {
						SpannableString string = new SpannableString(aux1 + " / " +
								aux2);
						title = string;
						string.setSpan(
						new ForegroundColorSpan(OAConfig.getColor(Color.SECONDARY)), 0, aux1.length()+2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						string.setSpan(
						new ForegroundColorSpan(OAConfig.getColor(Color.BG)), aux1.length()+2, string.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					} else {
						holder.title
						.setTextColor(OAConfig.getColor(Color.BG));
						title = aux1;
					}
					
				} else {
					// A header with sources ends in " / ", and its sources follow as separate
					// rows.
					title = aux1 + " / ";
					holder.title.setTextColor(OAConfig.getColor(Color.SECONDARY));
				}
				
			} else {
				// Source rows and the header's copy show only the source name.
				title = Table.getStringWithNull(mCursor, "source_name");
				holder.title.setTextColor(OAConfig.getColor(Color.BG));
			} 
			
			holder.title.setText(title);
			// Only header rows load an icon; other rows keep the empty drawable set above.
			if (item.isHeader) {
				String icon = Table.getStringWithNull(mCursor,
						Page.ICON);
				if (!TextUtils.isEmpty(icon)) {
					RequestCreator builder = Picasso
							.with(holder.img.getContext()).load(icon);
					// Resizes only once the view knows its size; otherwise Picasso loads at the
					// image's own size.
					if (holder.img.getImageWidth() > 0) {
						builder.resize(holder.img.getImageWidth(),
								holder.img.getImageHeight());
					}
					builder.into(holder.img, new Callback() {
						@Override
						public void onSuccess() {
							// The tint is applied only after a successful load; on error the row
							// has no icon.
							holder.img.setColorFilter(
									OAConfig.getColor(Color.SECONDARY),
									PorterDuff.Mode.MULTIPLY);
						}
	
						@Override
						public void onError() {
						}
	
					});
				}
			}
				
			// The last row has no divider. Rows inside a group get the short divider, and a full
			// divider closes a group or a header without sources.
			if (position == getCount() - 1) {
				holder.divider_short.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			} else if ((item.isHeader && item.hasSources) || (!item.isHeader && !item.isLastSource) ) {
				holder.divider_short.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider_short.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
	}
	
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the holder that bindView filled for this row.
			MenuItem item = ((MenuHolder) view.getTag()).item;

			if (mMenuCallbackListener != null
					&& mCursor.moveToPosition(item.cursorIndex)) {
				mMenuCallbackListener.onTabSelected(mCursor, item.cursorIndex,
						item.selectedIndex);
			}
		}
	};
}
