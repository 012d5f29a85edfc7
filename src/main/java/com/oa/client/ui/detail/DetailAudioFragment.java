/*
 * Shows one audio track in a detail screen, with two layouts chosen by isTablet(). On a tablet it
 * fills a single track's artist, title, duration, description and background image from the
 * arguments. On a phone it loads the module's tracks into a cover flow through a loader, and each
 * selected cover updates the title, text, number and purchase link and becomes the current track.
 * The play and stop buttons call the base class's audio methods, and its onPlayingTrack and
 * onStopPlaying callbacks swap the play/pause icon. onResume sets the current track before
 * restarting the loader, because onCreateLoader reads that track's source_key.
 */
package com.oa.client.ui.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.loader.PicturesDataLoader;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.Track;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.AudioTables.AudioTrack;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.ui.module.ModuleAudioFragment;
import com.oa.client.widget.adapter.CoverFlowCursorImageAdapter;
import com.oa.client.widget.view.BorderedRelativeLayout;
import com.oa.client.widget.view.CoverFlowView;
import com.oa.client.widget.view.EqualizerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class DetailAudioFragment extends OAInnerThemeFragment {

    /**
     * Argument key for the 1-based position of the track in the cover flow, so the first cover is
     * stored as 1.
     */
    public static final String TRACK_POSITION = "track_position";
    public static final String AUDIO_SOURCE = "audio_source";
    /**
     * Format appended to SoundCloud stream URLs by getTrack; %s receives the API key string
     * resource.
     */
    public static final String SOUNDCLOUD_CLIENT_TOKEN = "?client_id=%s";
    private static final int DATA_LOADER = 28127068;

    private CoverFlowView mCoverFlow;
    private CoverFlowCursorImageAdapter mAdapter;
    private Drawable mLoadingDrawable;
    private Holder.AudioHolder mHolder;
    private View mItunesView;
    /**
     * 1-based like TRACK_POSITION; adapter and cover flow indices are this value minus one.
     */
    private int mCurrentCoverPosition;
    private Drawable mPlayIcon;
    private Drawable mPauseIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAudioControllerEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tablet layout holds the row_track_* views that initViewsTablet looks up, and the
        // phone layout holds the cover flow and track_* views.
        return inflater.inflate(isTablet() ? R.layout.custom_detail_audio : R.layout.detail_audio2_fragment, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        // mutate() gives these icons their own state, so the color filters set later do not tint
        // other users of the same drawable resources.
        mPlayIcon = getResources().getDrawable(R.drawable.audio_play ).mutate();
        mPauseIcon = getResources().getDrawable(R.drawable.audio_pause).mutate();
        if (isTablet()) {
            initViewsTablet(view);
            setDataTablet(view, getArguments());
            showShareButton();
        } else {
            initViewsSmartphone(view);
            setDataSmartphone(getArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentTrack(getTrack(getArguments()));
        // Phones only: restartLoader re-queries on every resume, using the current track's
        // source_key that was set on the line above.
        if (!isTablet()) getLoaderManager().restartLoader(DATA_LOADER, null, mDataLoader);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the equalizer animation while the fragment is not visible.
        if (mHolder != null && mHolder.custom_eq != null) mHolder.custom_eq.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideShareButton();
        getLoaderManager().destroyLoader(DATA_LOADER);
        if (mHolder != null && mHolder.custom_eq != null) {
            mHolder.custom_eq.onPause();
        }
        if (mAdapter != null) {
            // Detaches the cursor from the adapter before it is dropped, so the destroyed fragment
            // no longer references the loader's data.
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
    }

    private void initViewsTablet(View view) {
        mHolder = new Holder.AudioHolder();
        ImageView stop = (ImageView) view.findViewById(R.id.audio_control_stop);
        // MULTIPLY tints the stop, play and pause icons with the MAIN theme color; the play and
        // pause drawables keep this tint across every later icon swap.
        stop.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
        mPlayIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
        mPauseIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
        mHolder.play = (ImageView) view.findViewById(R.id.audio_control_play);
        mHolder.play.setOnClickListener(mOnAudioControlClickListener);
        stop.setOnClickListener(mOnAudioControlClickListener);

        mHolder.artist = (TextView) view.findViewById(R.id.row_track_artist);
        mHolder.artist.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
        mHolder.title = (TextView) view.findViewById(R.id.row_track_title);
        mHolder.title.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        mHolder.duration = (TextView) view.findViewById(R.id.row_track_duration);
        mHolder.duration.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
        mHolder.text = (TextView) view.findViewById(R.id.row_track_description);
        mHolder.text.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
        //Set scrollable and movement method for scrolling
        mHolder.text.setMovementMethod(new ScrollingMovementMethod());
        //Set colors for custom equalizer
        mHolder.custom_eq = (EqualizerView) view.findViewById(R.id.row_eq);
        mHolder.custom_eq.setColors(OAConfig.getColor(OAConfig.Color.BG), OAConfig.getColor(OAConfig.Color.HEADING));
    }

    private void setDataTablet(final View view, Bundle params) {
        // The tablet reads all of its text and the image URL from the arguments; no loader runs on
        // this path.
        final DataHelper.RowData data = DataHelper.getRowData(null, OATab.AUDIO, params);
        CustomViewCompat.setBackground(view.findViewById(R.id.custom_audio_detail_bg), getInnerBackground());

        final ImageView bg_image = (ImageView) view.findViewById(R.id.custom_audio_detail_bg_image);

        // Tapping anywhere on the root view closes the detail.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetail();
            }
        });

        if (!TextUtils.isEmpty(data.image)) {
            Picasso.with(getOActivity()).load(data.image).into(bg_image, new Callback() {
                @Override
                public void onSuccess() {
                    // Runs only once the image has loaded; SRC_ATOP draws the tint only over the
                    // image's own pixels.
                    bg_image.setColorFilter(Colors.applyAlphaToColor(Color.BLACK, 30), PorterDuff.Mode.SRC_ATOP);
                }
                @Override
                public void onError() {
                }
            });
        } else {
            // With no image URL, a plain black background is shown in its place.
            bg_image.setBackgroundColor(Color.BLACK);
        }

        Holder.AudioHolder h = mHolder;

        h.artist.setText(data.name);
		h.title.setText(data.title);
        h.duration.setText(data.duration);
        h.text.setText(data.text);
    }

    private void initViewsSmartphone(View view) {
        mHolder = new Holder.AudioHolder();
        mCoverFlow = (CoverFlowView) view.findViewById(R.id.audio_coverflow);
        mCoverFlow.setOnItemSelectedListener(mOnCoverFlowItemSelected);
        mCoverFlow.setOnItemClickListener(mOnCoverFlowItemClickListener);
        // Placeholder that the cover flow adapter shows for covers without an image, tinted with
        // the HEADING color.
        mLoadingDrawable = getResources().getDrawable(R.drawable.list_noimage_rect);
        mLoadingDrawable.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);

        mHolder.play = (ImageView) view.findViewById(R.id.audio_control_play);
        mHolder.play.setOnClickListener(mOnAudioControlClickListener);

        ImageView stop = (ImageView) view.findViewById(R.id.audio_control_stop);
        stop.setOnClickListener(mOnAudioControlClickListener);

        mHolder.title = (TextView) view.findViewById(R.id.track_title);
        mHolder.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		mHolder.text = (TextView) view.findViewById(R.id.track_text);
        mHolder.text.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        mHolder.num = (TextView) view.findViewById(R.id.track_number);
        mHolder.num.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

        mItunesView = view.findViewById(R.id.itunes_available);

        // Only the AUDIO2 theme gets the rounded translucent container and tinted controls; any
        // other theme keeps the layout's default look and untinted icons.
        OAThemes.AudioTheme theme = (OAThemes.AudioTheme) getModuleTheme(false);

        switch (theme) {
            case AUDIO2:
                view.setBackgroundColor(Color.TRANSPARENT);

                int cR = getResources().getInteger(R.integer.default_rounded_corners_radio);

                BorderedRelativeLayout container = (BorderedRelativeLayout) view.findViewById(R.id.container);

                GradientDrawable cbg = new GradientDrawable();
                // The radii come in x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so every corner is rounded by cR except the square top-right one.
                cbg.setCornerRadii(new float[] { cR, cR, 0, 0, cR, cR, cR, cR });
                cbg.setColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
                cbg.setAlpha(getResources().getInteger(R.integer.default_layout_alpha));

                CustomViewCompat.setBackground(container, cbg);

                // The border width is 2 converted with pxToDp and rounded up to a whole number.
                container.setBorderProperties(8, OAConfig.getColor(OAConfig.Color.SECONDARY), (int) Math.ceil(Graphics.pxToDp(2, container.getContext())), cR);

                stop.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                mPlayIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                mPauseIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
	void setDataSmartphone(Bundle data) {
        // A null bundle leaves the views and the current track unchanged.
        if (data != null) {
            Track t = getTrack(data);
            // The shown track (the cover flow's selected one) is the one the controls play.
            setCurrentTrack(t);
            Holder.AudioHolder h = mHolder;

			h.title.setText(t.title_key);
            h.text.setText(data.getString(AudioTrack.DESCRIPTION.fieldName));

			// Kept so that onLoadFinished can reselect this cover and a cover click can record it.
			mCurrentCoverPosition = data.getInt(TRACK_POSITION);

			// Zero-pads to two digits, so position 3 shows "#03" and position 12 shows "#12".
			h.num.setText(String.format("#%02d", mCurrentCoverPosition));

            String itunesUrl = data.getString(AudioTrack.PURCHASE_URL.fieldName);
            if (!TextUtils.isEmpty(itunesUrl)) {
                // The purchase URL travels as the view's tag and is read back by
                // mOnItunesClickListener; an empty or missing URL hides the link instead.
                mItunesView.setTag(itunesUrl);
                mItunesView.setOnClickListener(mOnItunesClickListener);
                mItunesView.setVisibility(View.VISIBLE);
            } else {
                mItunesView.setVisibility(View.GONE);
            }
        }
    }

    private void setPlaying(boolean playing) {
        // The play button shows pause while playing and play otherwise; on phones this icon is the
        // only playback feedback.
        mHolder.play.setImageDrawable(playing ? mPauseIcon : mPlayIcon);
        if (isTablet()) {
            if (playing) {
                // Tablets only: a frame-animation equalizer image takes precedence, and the custom
                // EqualizerView is used only when that image is absent.
                if (mHolder.eq != null)
                    ((AnimationDrawable) mHolder.eq.getDrawable()).start();
                else if (mHolder.custom_eq != null)
                    mHolder.custom_eq.onResume();
            } else {
                if (mHolder.eq != null)
                    ((AnimationDrawable) mHolder.eq.getDrawable()).stop();
                else if (mHolder.custom_eq != null)
                    mHolder.custom_eq.onPause();
            }
        }
    }

    @Override
    protected void onPlayingTrack(Track track, boolean playing, boolean isCurrentTrack) {
        // Events for other tracks are ignored, so the icon only follows the track this screen
        // shows.
        if (isCurrentTrack) {
            setPlaying(playing);
        }
    }

    @Override
    protected void onStopPlaying() {
       setPlaying(false);
    }

    LoaderManager.LoaderCallbacks<Cursor> mDataLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new PicturesDataLoader(getOActivity(), getCurrentTrack().source_key, OATab.AUDIO);
        }
        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // An empty cursor is closed here because it never reaches an adapter; a non-empty one
            // becomes the adapter's data.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mAdapter = new CoverFlowCursorImageAdapter(cursor, AudioTrack.IMAGE.fieldName);
                    mAdapter.setDefaultDrawable(mLoadingDrawable);
                    mCoverFlow.setAdapter(mAdapter);
                    // Converts the 1-based stored position to a 0-based index, so a track stored
                    // as 1 selects cover 0.
                    mCoverFlow.setSelection(mCurrentCoverPosition - 1);
                } else if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    };

    View.OnClickListener mOnItunesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the purchase URL that setDataSmartphone stored in the tag with whatever app
            // handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
        }
    };

    View.OnClickListener mOnAudioControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.audio_control_play) {
                // When checkTrack() returns true the button pauses; otherwise it starts playback.
                if (checkTrack()) {
                    doAudioPause();
                } else {
                    doAudioPlay();
                }
            } else if (id == R.id.audio_control_stop) {
                doAudioStop();
            }
        }
    };

    AdapterView.OnItemSelectedListener mOnCoverFlowItemSelected =  new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Reads row i of the adapter's cursor; a null or closed cursor leaves the display as
            // it was.
            Cursor cur = mAdapter.getCursor(i);
            if (cur != null && !cur.isClosed()) {
                Bundle data = Misc.getBundleFromCursor(cur);
                // Stored as i + 1 to keep TRACK_POSITION 1-based, so cover 0 is shown as "#01".
                data.putInt(TRACK_POSITION, i + 1);
                setDataSmartphone(data);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    AdapterView.OnItemClickListener mOnCoverFlowItemClickListener =  new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Bundle data = new Bundle();
            data.putSerializable("from_maintab", OATab.AUDIO);
            // Opens the photo detail for the same source, starting at the selected cover's 0-based
            // index rather than the clicked position.
            data.putString("data", getCurrentTrack().source_key);
            data.putInt("selectedItemPosition", mCurrentCoverPosition - 1);
            //getArguments() is used to save the state of the current track
            getArguments().putInt(TRACK_POSITION, mCurrentCoverPosition);
            showDetail(OATab.PHOTOS,  data, true);
        }

    };

    /**
     * Builds a Track from the source, title and URL fields of a bundle, which can be the arguments
     * or a cursor row.
     */
    private Track getTrack(Bundle data) {
        Track t = new Track();
        t.source_key = data.getString(AudioTrack.SOURCE_URL.fieldName);
        t.title_key = data.getString(AudioTrack.TITLE.fieldName);
        t.url_key = data.getString(AudioTrack.URL.fieldName);
        //For the music player to be able to play the soundcloud file, an api_key
        //is needed with the following format: ?client_id=API_KEY
        if (getArguments().getSerializable(AUDIO_SOURCE) == ModuleAudioFragment.AudioSource.SOUNDCLOUD) {
            t.url_key += String.format(SOUNDCLOUD_CLIENT_TOKEN, getString(R.string.soundcloud_api_key));
        }
        return t;
    }
}
