/*
 * Tablet page for one radio track that also shows the module's title and description beside the
 * track. onViewCreated colors the views, fills the module texts and then calls initTrack.
 * initTrack sets the title, passes a Track built from this page's arguments to setCurrentTrack and
 * starts stopped. The playback state drives an EqualizerView through onResume and onPause, and the
 * view is also paused in onPause and onDestroyView.
 */
package com.oa.client.ui.module.radio;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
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
import com.oa.client.widget.view.EqualizerView;

public class RadioItemTabletFragment extends OANavigableItemBaseFragment {

	private EqualizerView mEqualizerView;
	private Drawable mPlayDrawable, mStopDrawable;
	private ImageView mPlayButton;
	private TextView mTrackTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAudioControllerEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.radio_tablet_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only the radio_content view gets the SECONDARY background passed through
		// applyAlphaToColor with 90, not the whole root view.
		view.findViewById(R.id.radio_content).setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 90));

		ColorFilter cFilter = new PorterDuffColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);

		mPlayDrawable = getResources().getDrawable(R.drawable.radio_play).mutate();
		mPlayDrawable.setColorFilter(cFilter);

		mStopDrawable = getResources().getDrawable(R.drawable.radio_stop).mutate();
		mStopDrawable.setColorFilter(cFilter);

		mPlayButton = (ImageView) view.findViewById(R.id.radio_play);
		playOnClick(mPlayButton);

		mEqualizerView = (EqualizerView) view.findViewById(R.id.radio_eq);
		// The equalizer is drawn in the TEXT color, while the phone version tints its animation
		// with BG.
		mEqualizerView.setColor(OAConfig.getColor(OAConfig.Color.TEXT));

		mTrackTitle = (TextView) view.findViewById(R.id.radio_title);
		mTrackTitle.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		
		TextView moduleTitle = (TextView) view.findViewById(R.id.radio_module_title);
		TextView moduleDescription = (TextView) view.findViewById(R.id.radio_module_description);
		
		moduleTitle.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
		
		moduleTitle.setText(getModuleTitle());
		
		moduleDescription.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		moduleDescription.setMovementMethod(new ScrollingMovementMethod());
		// The description comes from the arguments of mNavigableListener's instance, not from this
		// page's arguments, which hold the track row.
		moduleDescription.setText(DataHelper.getRowData(null, OATab.RADIO, mNavigableListener.getInstance().getArguments()).text); 
		
		initTrack();
	}

	private void initTrack() {
		DataHelper.RowData data = DataHelper.getRowData(null, OATab.RADIO, getArguments());
		
		if(TextUtils.isEmpty(data.title)) {
			// Same fallback as on phones, for example "Radio_3" for module title "Radio" and
			// number 3.
			data.title = getModuleTitle() + "_" + data.number;
		}
		
		mTrackTitle.setText(data.title);

		Track t = new Track();
		t.title_key = data.title;
		t.url_key = data.link;

		setCurrentTrack(t);
		// A new page always starts in the stopped look.
		setPlaying(false);
	}

	@Override
	public void onPause() {
		// Null-checked because mEqualizerView is only assigned in onViewCreated.
		if(mEqualizerView != null) mEqualizerView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Paused again when the view is torn down.
		if(mEqualizerView != null) mEqualizerView.onPause();
		super.onDestroyView();
	}

	@Override
	public void onDataChanged() {

	}

	@Override
	protected void onPlayingTrack(Track track, boolean isPlaying, boolean isCurrentTrack) {
		// Only this page's own track being played switches it to the playing look.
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
		// The equalizer's onResume and onPause are used here as start and stop, next to the stop
		// and play button drawables.
		if(toPlay) {
			mEqualizerView.onResume();
			mPlayButton.setImageDrawable(mStopDrawable);
		} else {
			mEqualizerView.onPause();
			mPlayButton.setImageDrawable(mPlayDrawable);
		}
		
	}
}
