/*
 * Binds audio track rows from a cursor to list views and keeps each bound row's playing state in
 * step with a player reached through the AudioAdapterComm callback. On phones each row is one
 * themed layout (AUDIO1 or AUDIO2). On tablets a row holds two player faces in a ViewFlipper: a
 * front face with artwork and a back face with controls and an equalizer animation. Every bound
 * view is recorded in a set so that updateAudio and clearViews can restyle rows when playback
 * changes, while taps on play, stop or artwork go out as onTrackPressed or onStopPressed. Holders
 * live in the view tags TAG_KEY_1 and TAG_KEY_2, and setPlaying, the listeners and updateAudio all
 * read them from there.
 */
package com.oa.client.widget.adapter.types;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes.AudioTheme;
import com.oa.client.model.OAThemes.TabletTheme;
import com.oa.client.model.Track;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModuleAudioFragment;
import com.oa.client.widget.adapter.base.OABaseAdapter;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.BorderedRelativeLayout;

import java.util.HashSet;

public class AudioTypeAdapter extends OABaseAdapter<AudioTheme> {

    LayoutInflater mInflater;

    ModuleAudioFragment.AudioSource mSource;
    /**
     * Placeholder shown while a row image loads, tinted once with the HEADING color in the
     * constructor.
     */
    private Drawable mNoImage;
    /**
     * Single instances shared by every row's play control, so a color filter set while creating
     * one row's view recolors the icon in all rows.
     */
    Drawable mPlayIcon, mPauseIcon;
    ModuleAudioFragment.AudioAdapterComm mAudioComm;
    /**
     * Every view bound so far, whether on screen or recycled; being a set, a recycled view that is
     * rebound many times is held once. It is emptied only when the theme changes.
     */
    HashSet<View> views;

    public AudioTypeAdapter(Context context, AudioTheme theme, ModuleAudioFragment.AudioSource source, TabletTheme tabletTheme, Cursor c, ModuleAudioFragment.AudioAdapterComm audioComm) {
        super(context, OATab.AUDIO, theme, tabletTheme, c);
        mAudioComm = audioComm;
        // The check runs after the assignment, but a null argument still aborts construction, so
        // later code can call mAudioComm without a null test.
        if (audioComm == null) throw new IllegalStateException("AudioAdapterComm cannot be null");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSource = source;

        mNoImage = context.getResources().getDrawable(R.drawable.list_noimage_rect);
        mNoImage.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
        mPlayIcon = context.getResources().getDrawable(R.drawable.audio_play);

        // On a phone with AUDIO1 the playing-state icon is the stop drawable; every other
        // combination uses the pause drawable.
        int id = R.drawable.audio_pause;
        if (!isTablet && theme == AudioTheme.AUDIO1)
            id = R.drawable.audio_stop;
        mPauseIcon = context.getResources().getDrawable(id);

        views = new HashSet<>();
    }

    @Override
    public boolean setTheme(AudioTheme audioTheme, TabletTheme tabletTheme) {
        // When the base reports a change, the recorded views belong to the old theme's layouts and
        // holders, so they are dropped; views are added back as rows are bound again.
        boolean ret = super.setTheme(audioTheme, tabletTheme);
        if (ret)
            views.clear();
        return ret;
    }

    public void setSource(ModuleAudioFragment.AudioSource source) {
        mSource = source;
    }

    /**
     * Pushes a playback change to every recorded row. A null track resets them all through
     * clearViews. Otherwise rows are matched by url_key: on a tablet the matching row flips to its
     * back face, the rest flip to the front, and all show the toPlay icon; on a phone only the
     * matching row is marked playing, and only when toPlay is true.
     */
    public void updateAudio(boolean toPlay, Track playingRow) {
        if (playingRow == null) {
            clearViews(null);
        } else
            for (View view : views) {
                // Matching uses equals on playingRow.url_key, so that key must not be null; the
                // row's holder comes from TAG_KEY_1, which both phone and tablet views set.
                boolean isCurrentTrack = playingRow.url_key.equals(((Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1)).track.url_key);
                if (isTablet)
                    setPlaying(view, !isCurrentTrack, toPlay);
                else setPlaying(view, false, toPlay && isCurrentTrack);
            }
    }

    @Override
    public View newSmartphoneThemeView(Cursor cursor, ViewGroup parent, AudioTheme theme) {
        Holder.AudioHolder holder = new Holder.AudioHolder();
        View view = mInflater.inflate(theme.getLayout(false), parent, false);
        holder.track = new Track();
        holder.title = (TextView) view.findViewById(R.id.audio_row_title);
        holder.text = (TextView) view.findViewById(R.id.audio_row_text);
        holder.duration = (TextView) view.findViewById(R.id.audio_row_duration);
        holder.num = (TextView) view.findViewById(R.id.audio_row_num);
        holder.endListIcon = (ImageView) view.findViewById(R.id.row_endlist_icon);
        holder.container = view.findViewById(R.id.row_container);
        // Not every theme layout has an end-of-list icon, so it is tinted only when present.
        if (holder.endListIcon != null) {
            holder.endListIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING));
        }
        holder.play = (ImageView) view.findViewById(R.id.audio_control_play);
        holder.img = (AdvancedImageView) view.findViewById(R.id.audio_row_img);

        switch (theme) {
            case AUDIO1:
                mPauseIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                holder.num.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
                holder.play.getBackground().setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);
                holder.play.setImageDrawable(mPauseIcon);
                // The whole row is the click target here; the listener reads the holder from the
                // row's own TAG_KEY_1, which is set at the end of this method.
                view.setOnClickListener(mMediaControlListener);
                break;
            case AUDIO2:
                // The play and stop buttons carry the holder so the shared listener can reach the
                // row's current track.
                holder.play.setTag(R.id.TAG_KEY_1, holder);
                holder.play.setOnClickListener(mMediaControlListener);
                ImageView rightArrow = ((ImageView) view.findViewById(R.id.row_right_icon));
                rightArrow.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
                ImageView stopBtn = (ImageView) view.findViewById(R.id.audio_control_stop);
                stopBtn.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                stopBtn.setOnClickListener(mMediaControlListener);
                stopBtn.setTag(R.id.TAG_KEY_1, holder);

                mPlayIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                mPauseIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
                holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));

                int alpha = mContext.getResources().getInteger(R.integer.default_layout_alpha);
                int cR = mContext.getResources().getInteger(R.integer.default_rounded_corners_radio);
                BorderedRelativeLayout container = (BorderedRelativeLayout) holder.container;
                // The border width is the ceiling of Graphics.pxToDp(2, ...) for this device.
                container.setBorderProperties(8, OAConfig.getColor(OAConfig.Color.SECONDARY), (int) Math.ceil(Graphics.pxToDp(2, view.getContext())), cR);
                container.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), alpha));

                GradientDrawable cbg = new GradientDrawable();
                // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left,
                // so every corner except the top-right is rounded by cR.
                float[] radius = new float[]{cR, cR, 0, 0, cR, cR, cR, cR};
                cbg.setCornerRadii(radius);
                cbg.setColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
                cbg.setAlpha(alpha);
                CustomViewCompat.setBackground(container, cbg);
                break;
            default:
                break;
        }
        view.setTag(R.id.TAG_KEY_1, holder);
        return view;
    }

    @Override
    public void bindSmartphoneThemeView(View view, Cursor cursor, AudioTheme theme) {
        // Registers the view so that later playback changes can restyle it.
        views.add(view);
        Holder.AudioHolder holder = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1);
        DataHelper.RowData data = getRowData(cursor);
        int pos = cursor.getPosition();
        // Stored before setPlaying because AUDIO1 picks the alternating row color from this
        // position.
        holder.position = pos;
        String numText = "";
        Spannable title = null;
        switch (theme) {
            case AUDIO1:
                holder.duration.setText(data.duration);
                // One-based: position 0 shows "1".
                numText = String.valueOf(pos + 1);
                break;
            case AUDIO2:
                // Position 4 gives "#05 ". The prefix is enlarged 1.5 times and bolded, and the
                // number view gets the same text without the trailing space. Positions from 99 up
                // print three digits, for example "#100".
                String pL = String.format("#%02d ", pos + 1);
                title = new SpannableString(pL + data.title);
                StyleSpan bold = new StyleSpan(Typeface.BOLD);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
                title.setSpan(sizeSpan, 0, pL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(bold, 0, pL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                numText = String.format("#%02d", pos + 1);
                break;
        }

        holder.track = getTrackFromCursor(cursor);
        // checkRowTrack reports this row's track state as a Boolean, which Objects.parse turns
        // into the play flag; the clear flag is ignored on phones.
        Boolean isPlaying = mAudioComm.checkRowTrack(holder.track);
        setPlaying(view, false, Objects.parse(isPlaying, Boolean.class));
        if (title != null)
            holder.title.setText(title);
        else
            holder.title.setText(data.title);

        if (holder.text != null)
            holder.text.setText(data.text);

        if (holder.img != null) {
            holder.img.setBorder(OAConfig.getColor(OAConfig.Color.MAIN), 2);
            holder.img
                    .placeholder(mNoImage)
                    .load(data.image);
        }
        if (holder.num != null) {
            holder.num.setText(numText);
        }
        if (holder.endListIcon != null) {
            // The end-of-list icon shows only on the last row, for example position 9 of 10 rows.
            if (cursor.getPosition() == getCount() - 1) {
                holder.endListIcon.setVisibility(View.VISIBLE);
            } else {
                holder.endListIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View newTabletModuleView(Cursor cursor, ViewGroup parent) {
        // The tablet row layout comes from the tab's customLayout and holds both player faces.
        View view = mInflater.inflate(getTab().customLayout, parent, false);
        Holder.AudioHolder player1 = new Holder.AudioHolder();
        Holder.AudioHolder player2 = new Holder.AudioHolder();
        View audioView1 = view.findViewById(R.id.rootView_audio_1), audioView2 = view.findViewById(R.id.rootView_audio_2);

        // player1 owns the track, the artwork and the flipper; player2 holds only the back-face
        // views.
        player1.track = new Track();
        player2.container = view;
        player1.container = view;

        // First player
        player1.img = (AdvancedImageView) audioView1.findViewById(R.id.row_img);
        // The artwork is tagged with the root view through the unkeyed tag, so
        // mViewFlipperListener can reach player1 from it.
        player1.img.setTag(view);
        player1.img.setOnClickListener(mViewFlipperListener);

        ((ImageView) audioView1.findViewById(R.id.audio_play)).setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN));
        ((ImageView) audioView1.findViewById(R.id.audio_play_bg)).setColorFilter(0xFF000000);
        player1.artist = (TextView) audioView1.findViewById(R.id.row_track_artist);
        player1.artist.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
        player1.title = (TextView) audioView1.findViewById(R.id.row_track_title);
        player1.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
        player1.duration = (TextView) audioView1.findViewById(R.id.row_track_duration);
        player1.duration.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
        audioView1.findViewById(R.id.row_content).setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 75));

        // Second player
        ImageView stop = ((ImageView) audioView2.findViewById(R.id.audio_control_stop));
        stop.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
        mPlayIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
        mPauseIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);

        player2.play = (ImageView) audioView2.findViewById(R.id.audio_control_play);
        // The back-face controls are tagged with player1, not player2, because player1 is the
        // holder whose track each bind refreshes.
        player2.play.setTag(R.id.TAG_KEY_1, player1);
        player2.play.setOnClickListener(mMediaControlListener);

        stop.setTag(R.id.TAG_KEY_1, player1);
        stop.setOnClickListener(mMediaControlListener);

        audioView2.findViewById(R.id.rootView_audio_2).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
        player2.artist = (TextView) audioView2.findViewById(R.id.row_track_artist);
        player2.artist.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        player2.title = (TextView) audioView2.findViewById(R.id.row_track_title);
        player2.title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        player2.duration = (TextView) audioView2.findViewById(R.id.row_track_duration);
        player2.duration.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
        player2.text = (TextView) audioView2.findViewById(R.id.row_track_description);
        player2.text.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        player2.eq = (ImageView) audioView2.findViewById(R.id.row_eq);
        player2.eq.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);

        player1.flipper = (ViewFlipper) view.findViewById(R.id.audio_flipper);

        // setPlaying and the listeners expect TAG_KEY_1 to hold player1 and TAG_KEY_2 to hold
        // player2.
        view.setTag(R.id.TAG_KEY_1, player1);
        view.setTag(R.id.TAG_KEY_2, player2);

        return view;
    }

    @Override
    protected void bindTabletModuleView(View view, Cursor cursor) {
        super.bindTabletModuleView(view, cursor);
        views.add(view);

        Holder.AudioHolder player1 = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1);
        Holder.AudioHolder player2 = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_2);
        DataHelper.RowData data = getRowData(cursor);

        player1.track = getTrackFromCursor(cursor);

        Boolean isPlaying = mAudioComm.checkRowTrack(player1.track);
        // A null answer means this row is not the current track, so it shows its front face and is
        // not playing; true or false means it is current, so its back face shows with the play or
        // pause state. For example, null becomes setPlaying(view, true, false) and false becomes
        // setPlaying(view, false, false).
        setPlaying(view, isPlaying == null, isPlaying != null ? isPlaying : false);

        // Cleared first so a recycled row without an image does not keep the artwork of the row it
        // showed before.
        player1.img.setImageDrawable(null);

        player1.title.setText(data.title);
        player1.artist.setText(data.name);
        player1.duration.setText(data.duration);
        player2.text.setText(data.text);
        player2.title.setText(data.title);
        player2.artist.setText(data.name);
        player2.duration.setText(data.duration);

        if (!TextUtils.isEmpty(data.image)) {
            player1.img.load(data.image);
        }
    }

    /**
     * Hands the callback the result of t.clone() rather than the holder's own Track, which bind
     * replaces when the row is recycled.
     */
    private void doPlay(Track t) {
        mAudioComm.onTrackPressed(t.clone());
    }

    private void doStop() {
        mAudioComm.onStopPressed();
    }

    private View.OnClickListener mViewFlipperListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View view = (View) v.getTag();
            Holder.AudioHolder player1 = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1);

            // Only the front face reacts; once the row has flipped to its back face, taps on the
            // artwork do nothing.
            if (player1.flipper.getDisplayedChild() == 0) {
                doPlay(player1.track);
            }
        }
    };

    private View.OnClickListener mMediaControlListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Any click plays on smartphone AUDIO1 rows, even where a stop control is hit
            boolean doPlay = id == R.id.audio_control_play || (!isTablet && getTheme() == AudioTheme.AUDIO1);
            boolean doStop = id == R.id.audio_control_stop;

            if (doPlay) {
                doPlay(((Holder.AudioHolder) v.getTag(R.id.TAG_KEY_1)).track);
            } else if (doStop) {
                doStop();
            }
        }
    };

    /**
     * Resets every recorded view except currentView to the stopped state (front face on tablets).
     * updateAudio passes null so that no view is spared.
     */
    void clearViews(View currentView) {
        // Any exception ends the loop quietly, and the views not yet reached keep their current
        // look.
        try {
            for (View view : views) {
                if (view != currentView)
                    setPlaying(view, true, false);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * flip2D true moves the flipper to child 1 (back face), false moves it to child 0 (front
     * face); calling it again for the face already shown changes nothing.
     */
    private void flipView(View view, boolean flip2D) {
        Holder.AudioHolder player = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1);
        if (flip2D) {
            if (player.flipper.getDisplayedChild() == 0)
                player.flipper.showNext();
        } else {
            if (player.flipper.getDisplayedChild() == 1)
                player.flipper.showPrevious();
        }
    }

    /**
     * Applies one row's state. On tablets clear picks the face and play picks the icon and
     * equalizer animation. On phones only play matters: AUDIO1 restyles the whole row and AUDIO2
     * swaps the button icon. Other themes are left unchanged.
     */
    private void setPlaying(View view, boolean clear, boolean play) {
        Holder.AudioHolder player1 = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1);
        Holder.AudioHolder player2 = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_2);

        if (isTablet) {
            flipView(view, !clear);

            player2.play.setImageDrawable(play ? mPauseIcon : mPlayIcon);
            // The equalizer view's drawable must be an AnimationDrawable, because it is cast
            // without a check.
            if (play)
                ((AnimationDrawable) player2.eq.getDrawable()).start();
            else
                ((AnimationDrawable) player2.eq.getDrawable()).stop();
        } else {
            switch ((AudioTheme) getTheme()) {
                case AUDIO1:
                    if (play) {
                        player1.container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.HEADING));
                        // A playing row shows its play/stop control in place of the track number.
                        player1.play.setVisibility(View.VISIBLE);
                        player1.num.setVisibility(View.INVISIBLE);
                        player1.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
                        player1.duration.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
                    } else {
                        // Rows that are not playing alternate colors: even positions get TEXT with
                        // alpha 85, and odd ones get plain TEXT. For example, position 0 is the
                        // translucent shade and position 1 is opaque.
                        player1.container.setBackgroundColor(player1.position % 2 == 0 ? Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.TEXT), 85) : OAConfig.getColor(OAConfig.Color.TEXT));
                        player1.play.setVisibility(View.INVISIBLE);
                        player1.num.setVisibility(View.VISIBLE);
                        player1.title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                        player1.duration.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                    }
                    break;
                case AUDIO2:
                    player1.play.setImageDrawable(play ? mPauseIcon : mPlayIcon);
                    player1.play.invalidate();
                    break;
            }
        }
    }

    @Override
    public DataHelper.RowData getRowData(Cursor cursor) {
        // Reads the row through the current mSource, so a setSource call affects the rows bound
        // after it.
        return DataHelper.getRowData(cursor, getTab(), mSource);
    }

    public Track getTrackFromCursor(Cursor cur) {
        DataHelper.RowData data = getRowData(cur);

        Track t = new Track();
        t.source_key = data.source;
        t.title_key = data.title;
        // The stream becomes url_key, the key updateAudio uses to find the playing row.
        t.url_key = data.stream;
        t.info = data;

        return t;
    }


}
