/*
 * A compact audio player for one module. It shows the current track's image, title, artist and
 * album, and number, with previous, play/pause and next controls. moduleViewCreated binds the
 * views, tints the controls with the SECONDARY color, prepares the play and pause drawables, and
 * then calls initSource. onFinishLoadData, also used for the next page, takes each non-empty
 * cursor, moves it to the track the audio service is playing and refreshes the display. Previous
 * and next move mCursor by one row and call updateData. mCursor belongs to this fragment and is
 * closed when it is replaced or when the fragment is destroyed.
 */
package com.oa.client.ui.menu.madonna;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.oa.client.R;
import com.oa.client.model.Track;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModuleAudioFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaAudioFragment extends ModuleAudioFragment implements Madonnable {

    ImageView mPrev, mNext, mControlPlay;
    TextView mEntryTitle, mEntryNumber, mEntryArtist;
    ImageView mEntryImage;
    Drawable mPauseDrawable, mPlayDrawable;

    /**
     * The loaded track rows. The cursor's current position is the track that is displayed and set
     * as current.
     */
    Cursor mCursor;

    @Override
    public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_audio_row, container, false);
    }

    @Override
    public void moduleViewCreated(View view, Bundle savedInstanceState) {
        mEntryImage = (ImageView) view.findViewById(R.id.madonna_audio_entry_image);
        mEntryTitle = (TextView) view.findViewById(R.id.madonna_audio_track_title);
        mEntryArtist = (TextView) view.findViewById(R.id.madonna_audio_track_artist);
        mEntryNumber = (TextView) view.findViewById(R.id.madonna_audio_track_num);
        mPrev = (ImageView) view.findViewById(R.id.madonna_audio_control_prev);
        mControlPlay = (ImageView) view.findViewById(R.id.madonna_audio_control_play);
        mNext = (ImageView) view.findViewById(R.id.madonna_audio_control_next);

        TextView sTitle = (TextView) view.findViewById(R.id.madonna_title);
        sTitle.setText(getModuleTitle());
        if (!TextUtils.isEmpty(getModuleIcon())) {
            final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);
            Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    icon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onError() {

                }
            });
        }

        int color = OAConfig.getColor(OAConfig.Color.SECONDARY);
        mPrev.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The layout's own drawable serves as the play image, so setPlaying can swap between it
        // and the pause drawable, both already tinted.
        mPlayDrawable = mControlPlay.getDrawable();
        mPlayDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mPauseDrawable = (Drawable) getResources().getDrawable(R.drawable.madonna_audio_control_pause);
        mPauseDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mEntryNumber.setTextColor(color);

        // Called last because the load callbacks write to the control views bound above.
        initSource(getArguments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    @Override
    protected void onFinishLoadData(Cursor data) {
        // doIt becomes true only for a non-null cursor that has at least one row.
        boolean doIt = false;
        if (data != null) {
            doIt = data.moveToFirst();

            if (doIt) {
                // The previous cursor is closed before the new one replaces it.
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                mCursor = data;
                // The cursor is kept even when the fragment is not alive, but the display and
                // controls are then left untouched.
                if (isAlive()) {
                    findPlayingTrack();
                    updateData();
                    playOnClick(mControlPlay);
                    mPrev.setOnClickListener(mOnControlClickListener);
                    mNext.setOnClickListener(mOnControlClickListener);
                }

            } else {
                // An empty result is closed and not kept. mCursor keeps its earlier rows, but
                // previous and next are disabled below.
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
    protected void onFinishLoadNextData(Cursor data) {
        // A next-page load replaces the whole cursor, just like a first load.
        onFinishLoadData(data);
    }


    /**
     * Scans every row and compares its source_key with the service's current track. The last match
     * wins. If nothing matches, the position it had before the scan is restored. For example, with
     * rows A, B, C and B playing, the cursor ends on row 1.
     */
    private void findPlayingTrack() {
        Track fromServiceTrack = getAudioController().getCurrentServiceTrack();
        if (fromServiceTrack != null && mCursor != null) {
            int pos = mCursor.getPosition();

            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                Track t = getTrackFromCursor();
                if (Objects.equals(fromServiceTrack.source_key, t.source_key)) {
                    pos = mCursor.getPosition();
                }
                mCursor.moveToNext();
            }
            mCursor.moveToPosition(pos);
        }
    }


    @Override
    protected void onPlayingTrack(Track track, boolean playing, boolean isCurrentTrack) {
        // The pause image appears only when audio is playing and the track is the current one.
        setPlaying(isCurrentTrack && playing);

    }

    @Override
    protected void onStopPlaying() {
        setPlaying(false);
    }

    private void setPlaying(boolean playing) {
        mControlPlay.setImageDrawable(playing ? mPauseDrawable : mPlayDrawable);
        // Forces a redraw after the drawable is swapped.
        mControlPlay.invalidate();
    }


    private void updateData() {
        setCurrentTrack(getTrackFromCursor());
        // The track argument is null because onPlayingTrack here reads only the two flags.
        onPlayingTrack(null, getAudioController().isPlaying(), checkTrack());

        DataHelper.RowData rowData = DataHelper.getRowData(mCursor, getTab());
        if (!TextUtils.isEmpty(rowData.image)) {
            // With no image URL, the previous track's image stays in place.
            Picasso.with(getActivity()).load(rowData.image).into(mEntryImage);
        }

        mEntryTitle.setText(rowData.title);
        // For example, artist "Band" and album "Live" give "Band/Live". An empty album gives just
        // "Band".
        mEntryArtist.setText(rowData.name + (TextUtils.isEmpty(rowData.album) ? "" : "/" + rowData.album));
        // %02d pads to two digits, so 7 becomes "#07" and 123 stays "#123". rowData.number must be
        // an integer type for %d.
        mEntryNumber.setText(String.format("#%02d", rowData.number));

    }


    View.OnClickListener mOnControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            if (viewId == mPrev.getId()) {
                // At either end the move returns false, so the display is not refreshed.
                if (mCursor.moveToPrevious()) {
                    updateData();
                }
            } else if (viewId == mNext.getId()) {
                if (mCursor.moveToNext()) {
                    updateData();
                }
            }


        }
    };


    /**
     * Builds a Track from the row under mCursor, using its source as the key, its title, and its
     * stream URL.
     */
    private Track getTrackFromCursor() {
        DataHelper.RowData data = DataHelper.getRowData(mCursor, getTab());
        Track t = new Track();
        t.source_key = data.source;
        t.title_key = data.title;
        t.url_key = data.stream;

        if (mAudioSource == AudioSource.SOUNDCLOUD) {
            // For SoundCloud, the API key from resources is added as a client_id query parameter,
            // so the stream URL must not already contain a query.
            t.url_key += String.format("?client_id=%s", getString(R.string.soundcloud_api_key));
        }

        return t;
    }


}
