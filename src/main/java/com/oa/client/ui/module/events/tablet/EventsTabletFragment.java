/*
 * Lays out the tablet events screen as a list panel beside, or below, a detail panel that switches
 * between a calendar and a map. onCreateView adds a footer holding a "today" or "here" button and
 * a switch button. onViewCreated then creates the three child fragments, places the panels for the
 * current orientation and styles the buttons, in that order. The switch button swaps the detail
 * panel between calendar and map, and the other button acts on whichever one is shown. Cursor data
 * reaches the list on every change but reaches the calendar and map only once.
 */
package com.oa.client.ui.module.events.tablet;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.hardware.Device;
import com.oa.client.R;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.events.smartphone.EventsListFragment;
import com.oa.client.ui.module.events.smartphone.EventsMapFragment;

import java.util.Timer;
import java.util.TimerTask;

public class EventsTabletFragment extends OANavigableItemBaseFragment implements View.OnClickListener {

	private EventsListFragment mListFragment;
	private EventsCalendarTabletFragment mCalendarFragment;
	private EventsMapFragment mMapFragment;
	
	/**
	 * The fragment shown in the detail frame. It is either mCalendarFragment or mMapFragment, and
	 * onClick and switchFragments compare against it by reference.
	 */
	private OANavigableItemBaseFragment mCurrentFragment;
	private ImageView mSwitchButton;
	private Drawable calendarDrawable, mapDrawable;
	private TextView mButton;
	private FragmentManager mFm;
	private FrameLayout mMainFrame, mDetailFrame;
	private ViewGroup mAuxButtons;
	/**
	 * Set on the first onDataChanged, so the calendar and map receive the cursor only once.
	 */
	private boolean mDataLoaded;
	/**
	 * Created only for the activity that isRtmActivity reports, and cancelled in onDestroyView.
	 */
	private Timer mRtmTimer;

	public EventsTabletFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.flow_layout, container, false);
			
		view.addView(mAuxButtons = (ViewGroup) inflater.inflate(R.layout.event_tablet_footer, view, false));
		
		final RelativeLayout.LayoutParams auxLp = (RelativeLayout.LayoutParams) mAuxButtons.getLayoutParams();
		// Left-aligns the footer with the detail frame, so that it sits under the calendar or map
		// and not under the list.
		auxLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.flow_detail);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must be set before initFragments, which starts a transaction with it.
		mFm = getChildFragmentManager();
		mMainFrame = (FrameLayout) view.findViewById(R.id.flow_main);
		mDetailFrame = (FrameLayout) view.findViewById(R.id.flow_detail);
		
		initFragments();
		// Needs mListFragment from initFragments, and mAuxButtons from onCreateView, to already
		// exist.
		onOrientationChanged(getOrientation());
		initButtons();
		super.onViewCreated(view, savedInstanceState);

		if (isRtmActivity()) {
			mRtmTimer = new Timer();
			// After 10 seconds MODULE_LOADED is sent to the navigable listener. It runs on the
			// Timer thread, not the UI thread.
			mRtmTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mNavigableListener.notifyCall(Navigable.Calls.MODULE_LOADED, null);
				}
			}, 10000L);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mRtmTimer != null) {
			mRtmTimer.cancel();
		}
	}

	private void initButtons() {
		final int color = OAConfig.getColor(OAConfig.Color.BG);
		// mutate gives each drawable its own state, so the colour filter does not tint other users
		// of the same resource.
		calendarDrawable = getResources().getDrawable(R.drawable.events_calendar).mutate();
		calendarDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		mapDrawable = getResources().getDrawable(R.drawable.events_map).mutate();
		mapDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		
		mButton = (TextView) mAuxButtons.findViewById(R.id.event_button);
		mButton.setOnClickListener(this);
		mSwitchButton = (ImageView) mAuxButtons.findViewById(R.id.event_switch_button);
		mSwitchButton.setOnClickListener(this);
		
		View view = mAuxButtons.findViewById(R.id.divider);
		view.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		mAuxButtons.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
		mButton.setTextColor(color);
		
		mSwitchButton.setImageDrawable(mapDrawable);
	}

	private void initFragments() {
		mListFragment = new EventsListFragment();
		mCalendarFragment = new EventsCalendarTabletFragment();
		mMapFragment = new EventsMapFragment();
		
		mListFragment.setNavigableListener(mNavigableListener);
		mCalendarFragment.setNavigableListener(mNavigableListener);
		mMapFragment.setNavigableListener(mNavigableListener);

		// The calendar is shown first, which is why initButtons gives the switch button the map
		// icon, the one it switches to.
		mCurrentFragment = mCalendarFragment;
		FragmentTransaction ft = mFm.beginTransaction();
		ft.replace(mMainFrame.getId(), mListFragment);
		ft.replace(mDetailFrame.getId(), mCalendarFragment);
		ft.commit();
	}

	@Override
	protected void onOrientationChanged(int orientation) {
		// Positions are changed by editing the existing RelativeLayout params; addRule with 0 as
		// the anchor clears a rule set by the other orientation.
		final View container = getView().findViewById(R.id.flow_main_container); 
		final RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
		final RelativeLayout.LayoutParams detailLp = (RelativeLayout.LayoutParams) getView().findViewById(R.id.flow_detail).getLayoutParams();
		final RelativeLayout.LayoutParams auxLp = (RelativeLayout.LayoutParams) mAuxButtons.getLayoutParams();
		
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				auxLp.setMargins(0, 0, 0, 0);

				mainLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				// Landscape: the list column is a fixed 320 dp wide at full height, and the detail
				// panel sits to its right.
				mainLp.width = (int) Graphics.dpToPx(320, getOActivity());
				mainLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

				detailLp.addRule(RelativeLayout.RIGHT_OF, R.id.flow_main_container);
				detailLp.addRule(RelativeLayout.ABOVE, 0);
				
				mListFragment.setNumRows(1);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (OAConfig.getNavigation() == OAConfig.Navigation.NAV_MADONNA) {
					// This margin is in pixels, not dp. Under other navigation styles the earlier
					// margins are left as they are.
					auxLp.setMargins(90, 0, 0, 0);
				}

				final DisplayMetrics metrics = Device.getDisplayMetrics(getOActivity());
				final float heightPct = 0.45f;
				// Portrait: the list takes 45% of the screen height at the bottom, and the detail
				// panel sits above it; on a 1920 px tall display that is 864 px.
				mainLp.height = (int) (metrics.heightPixels * heightPct);
				mainLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				mainLp.addRule(RelativeLayout.BELOW, 0);
				mainLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				detailLp.addRule(RelativeLayout.RIGHT_OF, 0);
				detailLp.addRule(RelativeLayout.ABOVE, R.id.flow_main_container);
				
				mListFragment.setNumRows(2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.event_button) {
			// The button acts on the fragment shown: the calendar jumps to today, the map centres
			// on the location.
			if (mCurrentFragment == mCalendarFragment) {
				mCalendarFragment.goToCurrentDate();
			} else {
				mMapFragment.centerToLocation();
			}
		} else if (v.getId() == R.id.event_switch_button) {
			switchFragments();
		}
	}

	private void switchFragments() {
		// Toggles between calendar and map. Each branch sets the switch icon to the other view and
		// the button label to match, then replaces only the detail frame with a fade.
		if (mCurrentFragment == mCalendarFragment) {
			mCurrentFragment = mMapFragment;
			mSwitchButton.setImageDrawable(calendarDrawable);
			mButton.setText(R.string.here);
		} else {
			mCurrentFragment = mCalendarFragment;
			mSwitchButton.setImageDrawable(mapDrawable);
			mButton.setText(R.string.today);
		}
		FragmentTransaction ft = mFm.beginTransaction();
		ft.replace(mDetailFrame.getId(), mCurrentFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
	
	@Override
	public void onDataChanged() {
		// The list is refreshed on every data change, but the calendar and map only on the first.
		// Later cursors do not reach them.
		mListFragment.setDataCursor(mCursor);
		if (!mDataLoaded) {
			mDataLoaded = true;
			mCalendarFragment.setDataCursor(mCursor);
			mMapFragment.setDataCursor(mCursor);
		}
	}

	public void doScrollToEvent(CalendarEventGroup.Event event) {
		if (mListFragment != null) {
			mListFragment.scrollToEvent(event);
		}
	}
	
}
