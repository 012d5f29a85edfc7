/*
 * Shows a full-screen menu whose pages sit in a ViewPager over the main content. showMenu zooms
 * the menu view in and fades the master container out, and hideMenu does the reverse. Each running
 * animation holds one bit in animationSyncState, and a new toggle starts only when all bits are
 * clear. Pager scrolling moves a ScrollableImageView background one section per page. Choosing a
 * module switches to that tab or, if it is already current, closes the menu.
 */
package com.oa.client.ui.menu;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gag.annotation.team.Blame;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.hardware.Device;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.adapter.MenuMadonnaPagerAdapter;
import com.oa.client.widget.view.scrollables.ScrollableImageView;

public class OAMenuMadonnaFragment extends OAMenuBaseFragment implements
		OnPageChangeListener {
	// Bit flags marking the animations still running; menu toggles only when none are
	static final byte hideSyncByte = 1;
	static final byte showSyncByte = 1 << 1;
	static final byte fadeOutSyncByte = 1 << 2;
	static final byte fadeInSyncByte = 1 << 3;
	/**
	 * Each bit is OR-ed in before its animation starts and XOR-ed out by its listener. show/hide
	 * proceed only when the value is 0.
	 */
	byte animationSyncState;

	private MenuMadonnaPagerAdapter mAdapter;
	private int mCurrentItem;
	private ViewPager mPager;

	private final AnimationListener mHideAnimationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the fragment only if it is not already hidden.
			if (!isHidden()) {
				hideFragment();
			}
			animationSyncState ^= hideSyncByte;
		}
	};

	private final AnimationListener mFadeInAnimationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mActivity.getMasterContainer().setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showMenuButton();
			// hideMenu sets fadeOutSyncByte and attaches this listener to it, so this is the bit
			// that gets cleared.
			animationSyncState ^= fadeOutSyncByte;
		}
	};

	private final AnimationListener mFadeOutAnimationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			hideMenuButton();
			// The menu button and the content are hidden as soon as the fade starts.
			mActivity.getMasterContainer().setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Paired with fadeInSyncByte, which showMenu sets before attaching this listener.
			animationSyncState ^= fadeInSyncByte;
		}
	};

	private final AnimationListener mShowAnimationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationSyncState ^= showSyncByte;
		}
	};

	@Override
	public void initMenu() {
		mMenuCallbackListener.requiresButton(false);
		// The menu opens at start only in the main activity.
		if (isMainActivity()) {
			showMenu();
		}
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_style, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		TextView title = (TextView) view.findViewById(R.id.menu_madonna_header_title);
		
		mPager = (ViewPager) view.findViewById(R.id.menu_maddona_list);
		// -1 means no tab is current; otherwise the background is aligned to that tab.
		if (mActivity.getCurrentTabIndex() != -1) {
			onPageScrolled(mActivity.getCurrentTabIndex(), 0, 0);
		}

		title.setVisibility(View.VISIBLE);
		title.setTextColor(Colors.applyAlphaToColor(OAConfig.getColor(Color.HEADING), 85));
		title.setText(OAConfig.getApplicationName());
	}
	
	@Override
	protected void onOrientationChanged(int orientation) {
		checkOrientation(orientation);
	}

	private void checkOrientation(int orientation) {
		DisplayMetrics dm = Device.getDisplayMetrics(getActivity());
		
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.madonna_viewpager_width_reduction, typedValue, true);
		float denominator = typedValue.getFloat();
		
		int pageMargin;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
		case Configuration.ORIENTATION_PORTRAIT:
			// A negative margin lets the neighbouring pages overlap into view. For example, a 1080
			// px width and a denominator of 3 give -360. Other orientation values get no margin.
			pageMargin = (int) (-dm.widthPixels / denominator);
			break;

		default:
			pageMargin = 0;
		}

		mPager.setPageMargin(pageMargin);
		// Keeps up to four pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(4);
		mPager.setCurrentItem(mCurrentItem);
		// Sets the background offset for mCurrentItem again one second later.
		mPager.postDelayed(new Runnable() {
			@Override
			@Blame(person = "ViewPager's creator", reason = "BECAUSE OF REASONS")
			public void run() {
				OAMenuMadonnaFragment.this.onPageScrolled(mCurrentItem , 0, 0);
			}
		}, 1000);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the margin and restores mCurrentItem every time the fragment resumes.
		checkOrientation(getOrientation());
	}

	@Override
	public synchronized void hideMenu() {
		if(animationSyncState == 0) {
			animationSyncState |= hideSyncByte;
			// Listeners are told of the hide before either animation runs.
			mMenuCallbackListener.onMenuHidden();
			Animation anim1 = AnimationUtils.loadAnimation(
					OctopusApplication.getStaticContext(), R.anim.zoom_in);
			anim1.setAnimationListener(mHideAnimationListener);
			
	
			// The zoom listener hides the fragment when it ends.
			getView().startAnimation(anim1);
	
			animationSyncState |= fadeOutSyncByte;
			Animation anim2 = AnimationUtils.loadAnimation(
					OctopusApplication.getStaticContext(),
					R.anim.fade_in_default);
			anim2.setAnimationListener(mFadeInAnimationListener);
			mActivity.getMasterContainer().startAnimation(anim2);
		}
	}

	@Override
	public synchronized void showMenu() {
		if(animationSyncState == 0) {
			mMenuCallbackListener.onMenuShown();
			if (isHidden()) {
				showFragment();
			} else {
				addFragment(false);
			}
			// On the first add the view may not exist yet. Then there is no animation and no flag,
			// and the content is hidden at once.
			if (getView() != null) {
				animationSyncState |= showSyncByte;
				Animation anim1 = AnimationUtils.loadAnimation(
						OctopusApplication.getStaticContext(), R.anim.zoom_out);
				anim1.setAnimationListener(mShowAnimationListener);
				getView().startAnimation(anim1);
	
				animationSyncState |= fadeInSyncByte;
				Animation anim2 = AnimationUtils.loadAnimation(
						OctopusApplication.getStaticContext(),
						R.anim.fade_out_default);
				anim2.setAnimationListener(mFadeOutAnimationListener);
				mActivity.getMasterContainer().startAnimation(anim2);
				
			} else {
				hideMenuButton();
				mActivity.getMasterContainer().setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (mAdapter != null) {
			// Clears the adapter's cursor before the view goes away.
			mAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}

	OAModuleFragment.OnModuleSelected mOnModuleSelected = new OAModuleFragment.OnModuleSelected() {
		
		@Override
		public void onModuleSelected(int position) {
			// Selecting the tab that is already current just closes the menu.
			if(mActivity.getCurrentTabIndex() != position) {
			
				mMenuCallbackListener.onTabSelected(
						mAdapter.getItemCursor(position), position, 0);	
			} else {
				hideMenu();
			}
		}
	};

	@Override
	protected void onTabsLoaded(Cursor data) {
		if(getAppBackground() instanceof ScrollableImageView) {
			((ScrollableImageView)getAppBackground()).setNumSections(data.getCount()); 
		}
		mPager.setOnPageChangeListener(this);
		mPager.setAdapter(mAdapter = new MenuMadonnaPagerAdapter(mActivity.getSupportFragmentManager(), data, mOnModuleSelected));
		
		if (mActivity.getCurrentTabIndex() != -1) {
			mPager.setCurrentItem(mActivity.getCurrentTabIndex());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if(getAppBackground() instanceof ScrollableImageView) {
			ScrollableImageView sbg =(ScrollableImageView)getAppBackground();
			int section = sbg.getSectionWidth();
			// For a section of 500 px at position 2 with offset 0.5, the offset is -(1000 + 250) =
			// -1250.
			sbg.setOffset((int) (-position*section - section*positionOffset));
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Stored so that checkOrientation can restore this page.
		mCurrentItem = position; 
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
