/*
 * Phone page for one radio track that builds a Track from its own arguments and shows its playback
 * state. onViewCreated tints the play and stop drawables and the equalizer animation, then calls
 * initTrack. initTrack sets the title, passes the Track to setCurrentTrack and starts in the
 * stopped state. onPlayingTrack and onStopPlaying both go through setPlaying, which needs the
 * views and drawables from onViewCreated to be set first.
 */
package com.oa.client.ui.module.radio;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.Track;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;

public class RadioItemSmartphoneFragment extends OANavigableItemBaseFragment {

	private ImageView mEqDrawableView;
	private AnimationDrawable mEqDrawable;
	private Drawable mStopDrawable;
	private Drawable mPlayDrawable;
	private ImageView mPlayButton;
	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the flag is already set while the base class's onCreate
		// runs.
		setAudioControllerEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.radio_smartphone_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 90));

		// One MULTIPLY filter with the TEXT color is shared by both button drawables, each mutated
		// first so the tint stays local to this page.
		ColorFilter cFilter = new PorterDuffColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);

		mPlayDrawable = getResources().getDrawable(R.drawable.radio_play).mutate();
		mPlayDrawable.setColorFilter(cFilter);

		mStopDrawable = getResources().getDrawable(R.drawable.radio_stop).mutate();
		mStopDrawable.setColorFilter(cFilter);

		mPlayButton = (ImageView) view.findViewById(R.id.radio_play);
		// The button has no image yet; setPlaying sets it when initTrack runs.
		playOnClick(mPlayButton);

		// The cast requires the equalizer resource to be an animation drawable; any other drawable
		// type throws ClassCastException here.
		mEqDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.equalizer).mutate();
		mEqDrawableView = (ImageView) view.findViewById(R.id.radio_eq);
		mEqDrawable.setColorFilter(OAConfig.getColor(OAConfig.Color.BG), PorterDuff.Mode.MULTIPLY);

		mTitleView = (TextView) view.findViewById(R.id.radio_title);
		mTitleView.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

		// Called last, because it writes to mTitleView and calls setPlaying, which uses the
		// drawables set above.
		initTrack();
	}

	private void initTrack() {
		DataHelper.RowData data = DataHelper.getRowData(null, OATab.RADIO, getArguments());
		
		if(TextUtils.isEmpty(data.title)) {
			// Fallback title from the module title and the row number, for example module title
			// "Radio" and number 3 give "Radio_3".
			data.title = getModuleTitle() + "_" + data.number;
		}
		
		mTitleView.setText(data.title);
		
		Track t = new Track();
		t.title_key = data.title;
		t.url_key = data.link;

		setCurrentTrack(t);
		// A freshly created page always starts in the stopped look, whatever is playing.
		setPlaying(false);
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	protected void onPlayingTrack(Track track, boolean isPlaying, boolean isCurrentTrack) {
		// Shows the playing state only when this page's track is the one playing; another track
		// playing leaves this page stopped.
		setPlaying(isCurrentTrack && isPlaying);
	}

	@Override
	protected void onStopPlaying() {
		setPlaying(false);
	}
	
	/**
	 * set a visual playing state
	 * 
	 * @param toPlay: set to playing when true
	 * */
	private void setPlaying(boolean toPlay) {
		// Set on every call so the view holds the animation before it is started or stopped.
		mEqDrawableView.setImageDrawable(mEqDrawable);
		if(toPlay) {
			mEqDrawable.start();
			mPlayButton.setImageDrawable(mStopDrawable);
		} else {
			mEqDrawable.stop();
			mPlayButton.setImageDrawable(mPlayDrawable);
		}
	}
}
