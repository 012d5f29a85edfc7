/*
 * Drives a compact radio player row. Two loaders fetch the page's track list as cursors, and the
 * latest non-empty cursor is kept in mCursor. The title, previous, next and play controls act on
 * that cursor's current row. On each load the cursor moves to the track the audio service is
 * playing, if it is listed, and that row becomes the current track. Playback callbacks swap the
 * play button between play and stop images, and the cursor is closed when replaced or on destroy.
 */
package com.oa.client.ui.menu.madonna;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.oa.client.R;
import com.oa.client.loader.RadioTracksLoader;
import com.oa.client.model.Track;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.ui.module.radio.ModuleRadioFragment;

public class MadonnaRadioFragment extends OAModuleFragment implements Madonnable,LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Two distinct loader ids, so both loaders can run side by side; onCreateLoader tells them
	 * apart by comparing with DATA_LOADER.
	 */
	private static final int DATA_LOADER = 8592027;
	private static final int REFRESH_DATA_LOADER = 8592028;

	private ImageView mPrev;
	private ImageView mNext;
	private ImageView mPlayButton;
	private TextView mTrackTitle;
	private Drawable mPlayDrawable;
	private Drawable mStopDrawable;
	/**
	 * Holds the latest non-empty track cursor, which is closed when a newer one arrives or in
	 * onDestroy.
	 */
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAudioControllerEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_radio_row, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		TextView title = (TextView) view.findViewById(R.id.madonna_title);
		title.setText(getModuleTitle());

		mTrackTitle = (TextView) view.findViewById(R.id.madonna_entry_title);
		mTrackTitle.setTextColor(Color.WHITE);

		ColorFilter cFilter =  new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		mPrev = (ImageView) view.findViewById(R.id.madonna_radio_prev);
		mPrev.setColorFilter(cFilter);

		mNext = (ImageView) view.findViewById(R.id.madonna_radio_next);
		mNext.setColorFilter(cFilter);

		// mutate keeps the white filter on these drawables from changing other users of the same
		// drawable resources.
		mPlayDrawable = getResources().getDrawable(R.drawable.radio_play).mutate();
		mPlayDrawable.setColorFilter(cFilter);
		mStopDrawable = getResources().getDrawable(R.drawable.radio_stop).mutate();
		mStopDrawable.setColorFilter(cFilter);

		mPlayButton = (ImageView) view.findViewById(R.id.madonna_radio_play);

		getLoaderManager().restartLoader(DATA_LOADER, null, this);
		getLoaderManager().restartLoader(REFRESH_DATA_LOADER, null, this);
	}

	@Override
	public void onDestroy() {
		getLoaderManager().destroyLoader(DATA_LOADER);
		getLoaderManager().destroyLoader(REFRESH_DATA_LOADER);
		if (mCursor != null &&  !mCursor.isClosed())
			mCursor.close();
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The final flag is true only for DATA_LOADER, so the two loaders differ just in that
		// argument.
		return new RadioTracksLoader(getActivity(), getPageId(),new ModuleRadioFragment(),id == DATA_LOADER);
	}


	@Override
	protected void onPlayingTrack(Track track, boolean need_small_player, boolean isCurrentTrack) {
		if (isCurrentTrack) {
			setPlaying(true);
		} else {
			onStopPlaying();
		}
	}

	@Override
	protected void onStopPlaying() {
		setPlaying(false);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		boolean doIt = false;
		if (data != null) {
			// doIt stays false for a null or empty cursor, and that detaches the previous and next
			// listeners below.
			if ((doIt = data.moveToFirst())) {
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}

				mCursor = data;

				// Order matters here: the cursor must sit on the playing track before updateData
				// reads the current row.
				findPlayingTrack();
				updateData();
				playOnClick(mPlayButton);
				mPrev.setOnClickListener(mOnControlClickListener);
				mNext.setOnClickListener(mOnControlClickListener);
			} else {
				if (!data.isClosed()) {
					data.close();
				}
			}
		}

		if (!doIt) {
			mPrev.setOnClickListener(null);
			mNext.setOnClickListener(null);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void findPlayingTrack() {
		Track fromServiceTrack = getAudioController().getCurrentServiceTrack();
		if (fromServiceTrack != null) {
			if (mCursor != null) {
				int pos = mCursor.getPosition();
				mCursor.moveToFirst();
				// Scans every row and keeps the position of the last row whose url matches. With
				// no match, pos keeps the position held before the scan, which is the first row
				// when called from onLoadFinished.
				while (!mCursor.isAfterLast()) {
					Track track = getTrackFromCursor();
						if (Objects.equals(fromServiceTrack.url_key, track.url_key)) {
							pos = mCursor.getPosition();
						}
						mCursor.moveToNext();

				}
				mCursor.moveToPosition(pos);
			}
		}
	}


	private void setPlaying(boolean start) {
		if (start) {
			mPlayButton.setImageDrawable(mStopDrawable);
		} else {
			mPlayButton.setImageDrawable(mPlayDrawable);
		}

	}

	private void updateData() {
		Track track = getTrackFromCursor();

		setCurrentTrack(track);

		// The third argument picks the icon: true shows the stop image, while false goes through
		// onStopPlaying to the play image.
		onPlayingTrack(null,getAudioController().isPlaying(), checkTrack());
		mTrackTitle.setText(getCurrentTrack().title_key);
	}

	private Track getTrackFromCursor() {
		DataHelper.RowData data = DataHelper.getRowData(mCursor,getTab());
		Track t = new Track();
		// Rows without a title get a generated one; for a module titled Radio and row number 3,
		// the title becomes Radio_3.
		if (TextUtils.isEmpty(data.title))
			data.title = getModuleTitle()+"_"+data.number;
		t.title_key = data.title;
		t.url_key = data.link;
		return t;
	}


	View.OnClickListener mOnControlClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int i = view.getId();
			if (i == mPrev.getId()) {
				// The title and play state are refreshed only when the move lands on a row.
				if (mCursor.moveToPrevious()) {
					updateData();
				}
			} else if (i == mNext.getId()) {
				if (mCursor.moveToNext()) {
					updateData();
				}
			}
		}
	};



}
