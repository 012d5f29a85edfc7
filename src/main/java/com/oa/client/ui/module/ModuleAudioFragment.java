/*
 * Shows a list of audio tracks from SoundCloud or iTunes, fetching the remote data, storing it in
 * local tables and then reading it back from the database as a Cursor. initSource reads the source
 * kind from the arguments and starts two loads; getData stores fresh rows, and performQuery reads
 * rows for the source URL. refreshData builds or updates the adapter, picks the current track and
 * fills the share text. The fragment and its adapter share one AudioAdapterComm, which turns row
 * presses into play, pause and stop calls on the audio controller. On phones with the AUDIO1
 * theme, a header shows the current track and a buy button.
 */
package com.oa.client.ui.module;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.Misc;
import com.fenrofen.utils.Objects;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.Holder;
import com.oa.client.model.OAThemes;
import com.oa.client.model.Track;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.AudioTables;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.util.Debug;
import com.oa.client.widget.adapter.types.AudioTypeAdapter;
import com.oa.client.widget.handler.ItunesPodcastHandler;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ModuleAudioFragment extends OAPullableViewFragment implements Shareable {

    /**
     * Set only by initSource; getData, refreshData and performQuery all branch on it and on its
     * type.
     */
    protected AudioSource mAudioSource;
    /**
     * View references for the phone AUDIO1 header; its fields stay null unless moduleViewCreated
     * inflates that header.
     */
    private final Holder.AudioHolder mHeaderHolder = new Holder.AudioHolder();
    AudioTypeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On phones with the AUDIO1 theme the screen is held in portrait; both steps run before
        // the base onCreate.
        setAudioControllerEnabled(true);
        if (!isTablet() && mTheme == OAThemes.AudioTheme.AUDIO1) {
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class uses mPullableView for pull-to-refresh, so it must be set before the view
        // is returned.
        View root = inflater.inflate(R.layout.pullable_grid_layout, container, false);
        mPullableView = (PullToRefreshBase) root.findViewById(R.id.pullableView);
        return root;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void moduleViewCreated(View rootView, Bundle arguments) {
        // Drops the old cursor so that rows from an earlier view are not shown while the new load
        // runs.
        if (mAdapter != null)
            mAdapter.changeCursor(null);

        if (!isTablet() && mTheme == OAThemes.AudioTheme.AUDIO1) {
            ((TwoWayGridView) mPullableView.getRefreshableView()).setSelector(new ColorDrawable(OAConfig.getColor(OAConfig.Color.HEADING)));
            ViewStub headerStub = (ViewStub) rootView.findViewById(R.id.header_view);
            // A ViewStub replaces itself when inflated, so the stub can no longer be found in the
            // same root once the header exists; the null check skips building the header again.
            if (headerStub != null) {
                headerStub.setLayoutResource(R.layout.audio1_custom_header);
                mHeaderView = headerStub.inflate();
                mHeaderView.findViewById(R.id.container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
                mHeaderHolder.img = (AdvancedImageView) mHeaderView.findViewById(R.id.audio_header_image);
                mHeaderHolder.title = (TextView) mHeaderView.findViewById(R.id.audio_header_title);
                mHeaderHolder.title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                mHeaderHolder.artist = (TextView) mHeaderView.findViewById(R.id.audio_header_artist);
                mHeaderHolder.artist.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                mHeaderHolder.text = (TextView) mHeaderView.findViewById(R.id.audio_header_text);
                mHeaderHolder.text.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
                mHeaderHolder.eq = (ImageView) mHeaderView.findViewById(R.id.audio_header_eq);
                // mutate() gives this view its own drawable state, so the tint does not carry over
                // to other users of the same background resource.
                mHeaderHolder.eq.getBackground().mutate().setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                mHeaderHolder.buy = (TextView) mHeaderView.findViewById(R.id.audio_header_buy);
                // The buy button starts with its unpressed colours; mBuyButtonTouch swaps them
                // while it is pressed.
                setButtonChecked(mHeaderHolder.buy, false);
                mHeaderHolder.buy.setOnTouchListener(mBuyButtonTouch);
            }
        }

        // Share text is cleared until initShareData runs on the first non-empty result, so share()
        // does nothing before then.
        shareMessage = null;
        shareSubject = null;

        initSource(getArguments());
    }

    /**
     * Parses the source as "name:type". For example, "itunes:album" gives ITUNES with type ALBUM.
     * Any other number of parts falls back to SOUNDCLOUD with type ARTIST. A missing string or an
     * unknown name throws, which is logged, and no load starts.
     */
    protected void initSource(Bundle arguments) {
        try {
            String[] split = arguments.getString(AudioTables.Audio.SOURCE.fieldName).split(":");
            if (split.length == 2) {
                // Locale.ENGLISH keeps the upper-casing stable in locales such as Turkish, where
                // "i" would otherwise not map to the constant name.
                mAudioSource = AudioSource.valueOf(split[0].toUpperCase(Locale.ENGLISH));
                mAudioSource.type = AudioSource.SourceType.valueOf(split[1].toUpperCase(Locale.ENGLISH));
            } else {
                mAudioSource = AudioSource.SOUNDCLOUD;
                mAudioSource.type = AudioSource.SourceType.ARTIST;
            }
        } catch (Exception e) {
            Log.e("AudioModule", "Invalid source");
            return;
        }
        mSource = obtainSourceFromBundle(arguments);
        // iTunes artist lookups get "&entity=song" added when no entity is given, so that the
        // response lists tracks. parseItunesData stores only results whose wrapperType is "track".
        if (mAudioSource == AudioSource.ITUNES && mAudioSource.type == AudioSource.SourceType.ARTIST && !mSource.contains("&entity")) {
            mSource += "&entity=song";
        }
        // Two loads start: one with false and one with true. In getData, false only reads stored
        // rows, while true fetches and stores first.
        loadData(false);
        loadData(true);
    }
    /**
     * Callbacks that the adapter uses to drive playback from row controls.
     */
    private AudioAdapterComm mAdapterComm = new AudioAdapterComm() {
        @Override
        public void onTrackPressed(Track track) {
            updateHeader(track);

            setCurrentTrack(track);

            // checkTrack decides between playing and pausing the track that was just made current.
            if (!checkTrack()) {
                doAudioPlay();
            } else {
                doAudioPause();
            }
        }

        @Override
        public void onStopPressed() {
            doAudioStop();
        }

        @Override
        public void onPausePressed() {
            // Pause has no separate path: it presses the current track again, and the play/pause
            // choice above is made anew.
            onTrackPressed(getCurrentTrack());
        }

        @Override
        public Boolean checkRowTrack(Track track) {
            Track controllerTrack = getAudioController().getCurrentServiceTrack();
            if (controllerTrack != null && controllerTrack.equals(track)) {
                return getAudioController().isPlaying();
            }
            return null;
        }
    };

    private void updateHeader(Track track) {
        // Does nothing unless the AUDIO1 phone header exists.
        if (mHeaderView != null && track != null) {
            if (!TextUtils.isEmpty(track.info.image)) {
                RequestCreator load = Picasso.with(getOActivity()).load(track.info.image);
                // Resizes only once the image view has a measured width; before that the image is
                // loaded at its own size.
                if (mHeaderHolder.img.getImageWidth() != 0) {
                    load.resize(mHeaderHolder.img.getImageWidth(), mHeaderHolder.img.getImageHeight()).centerCrop();
                }
                load.into(mHeaderHolder.img);
            }
            mHeaderHolder.title.setText(track.info.album);
            mHeaderHolder.artist.setText(track.info.name);
            mHeaderHolder.text.setText(track.info.text);
            if (!TextUtils.isEmpty(track.info.buy)) {
                // The tag holds the purchase link that mBuyButtonTouch opens. INVISIBLE keeps the
                // button's space in the layout when there is no link.
                mHeaderHolder.buy.setTag(track.info.buy);
                mHeaderHolder.buy.setVisibility(View.VISIBLE);
            } else {
                mHeaderHolder.buy.setTag(null);
                mHeaderHolder.buy.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pressed and unpressed states swap MAIN and SECONDARY between the text colour and the
     * background tint.
     */
    private void setButtonChecked(TextView button, boolean checked) {
        if (checked) {
            button.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
            button.getBackground().setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
        } else {
            button.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
            button.getBackground().setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
        }
    }

    private View.OnTouchListener mBuyButtonTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonChecked((TextView) v, true);
                    // Returning true on down is what makes the view receive the later up or cancel
                    // events.
                    return true;

                case MotionEvent.ACTION_UP:
                // Both up and cancel restore the colours and open the tagged link when there is
                // one.
                case MotionEvent.ACTION_CANCEL:
                    setButtonChecked((TextView) v, false);
                    String link = (String) v.getTag();
                    if (!TextUtils.isEmpty(link)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                    return false;
            }
            return true;
        }
    };

    @Override
    protected Cursor getData(String sourceUrl, boolean online) {
        // When online, the response is parsed and stored first; parse or network errors are only
        // logged, and the rows already stored are still returned below.
        if (online) {
            try {
                switch (mAudioSource) {
                    case SOUNDCLOUD:
                        // SoundCloud returns a top-level JSON array, while iTunes albums and
                        // artists return an object with a "results" array. iTunes podcasts are XML
                        // and go to ItunesPodcastHandler.
                        JSONArray array = new JSONArray(Net.get(sourceUrl));
                        parseSoundCloudData(array, sourceUrl);
                        break;
                    case ITUNES:
                        switch (mAudioSource.type) {
                            case PODCAST:
                                parseItunesPodcastData(sourceUrl);
                                break;
                            case ALBUM:
                            case ARTIST:
                                JSONObject jObject = new JSONObject(Net.get(sourceUrl));
                                parseItunesData(jObject, sourceUrl);
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
                Debug.msg("Exception during parse! " + e);
            }
        }

        return performQuery(getOActivity(), sourceUrl, null,null);
    }

    /**
     * The XML is streamed from the URL straight into the handler.
     */
    private void parseItunesPodcastData(String sourceUrl) throws IOException, ParserConfigurationException, SAXException {
        ItunesPodcastHandler handler = new ItunesPodcastHandler(getOActivity(), sourceUrl);
        Net.parseXmlFromUrl(sourceUrl, handler);
    }

    /**
     * For each result whose wrapperType is "track", one artist row and one track row are added to
     * a single transaction. Any required key that is missing throws a JSONException, so commit is
     * never reached for that batch.
     */
    private void parseItunesData(JSONObject jObject, String sourceUrl) throws JSONException {
        SQLiteTransaction transaction = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
        JSONArray results = jObject.getJSONArray("results");
        for (int index = 0; index < results.length(); index++) {
            ContentValues v;
            JSONObject json = results.getJSONObject(index);
            String type = json.getString("wrapperType");
            if (type.equals("track")) {

                v = new ContentValues();
                v.put(AudioTables.AudioArtist.ID.fieldName, json.getString("artistId"));
                v.put(AudioTables.AudioArtist.USERNAME.fieldName, json.getString("artistName"));
                v.put(AudioTables.AudioArtist.AVATAR.fieldName, json.getString("artworkUrl100"));
                v.put(AudioTables.AudioArtist.LINK.fieldName, json.getString("artistViewUrl"));
                transaction.appendInsert("AUDIO_ARTIST", null, v, true);

                v = new ContentValues();
                v.put(AudioTables.AudioTrack.ID.fieldName, json.getString("trackId"));
                v.put(AudioTables.AudioTrack.ARTIST_ID.fieldName, json.getString("artistId"));
                // optString yields an empty string when the key is absent, unlike getString, which
                // throws.
                v.put(AudioTables.AudioTrack.DURATION.fieldName, json.optString("trackTimeMillis"));
                v.put(AudioTables.AudioTrack.ALBUM_NAME.fieldName, json.optString("collectionName"));
                v.put(AudioTables.AudioTrack.PURCHASE_URL.fieldName, json.getString("collectionViewUrl"));
                String dateStr = json.getString("releaseDate");
                try {
                    // The date is stored as epoch milliseconds in string form; if it cannot be
                    // parsed, the raw text is stored.
                    dateStr = String.valueOf(AudioTables.AudioTrack.ITUNES_DATE_FORMAT.parse(dateStr).getTime());
                } catch (Exception e) {
                    Debug.msg("Unparseable date");
                }
                v.put(AudioTables.AudioTrack.DATE.fieldName, dateStr);
                String name = json.getString("trackName");
                String artistName = json.getString("artistName");
                v.put(AudioTables.AudioTrack.TITLE.fieldName, name);
                v.put(AudioTables.AudioTrack.IMAGE.fieldName, json.getString("artworkUrl100"));
                // For example, trackName "Song" with artistName "Band" gives the description "Song
                // by Band".
                v.put(AudioTables.AudioTrack.DESCRIPTION.fieldName, name + " by " + artistName);
                v.put(AudioTables.AudioTrack.URL.fieldName, json.getString("previewUrl"));
                // SOURCE_URL ties each row to the URL it came from, which is what performQuery
                // uses to read the rows back.
                v.put(AudioTables.AudioTrack.SOURCE_URL.fieldName, sourceUrl);
                transaction.appendInsert("AUDIO_TRACK", null, v, true);
            } else if (type.equals("collection")) {
                // Collections are not stored.
            }
        }
        transaction.commit();
    }

    /**
     * Each array item gives one artist row taken from its "user" object and one track row. The
     * transaction is committed only after the whole array parses.
     */
    private void parseSoundCloudData(JSONArray array, String sourceUrl) throws JSONException {
        SQLiteTransaction transaction = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
        ContentValues v;
        for (int i = 0; i < array.length(); i++) {
            // JSON instance
            JSONObject json = array.getJSONObject(i);
            JSONObject user = json.getJSONObject("user");

            // Artist values
            v = new ContentValues();
            v.put(AudioTables.AudioArtist.ID.fieldName, json.getString("user_id"));
            v.put(AudioTables.AudioArtist.USERNAME.fieldName, user.getString("username"));
            v.put(AudioTables.AudioArtist.AVATAR.fieldName, user.getString("avatar_url"));
            v.put(AudioTables.AudioArtist.LINK.fieldName, user.getString("permalink_url"));
            transaction.appendInsert("AUDIO_ARTIST", null, v, true);

            // Track values
            v = new ContentValues();
            v.put(AudioTables.AudioTrack.ID.fieldName, json.getString("id"));
            v.put(AudioTables.AudioTrack.ARTIST_ID.fieldName, json.getString("user_id"));
            // DURATION, DESCRIPTION and TAG_LIST use the column name as the JSON key, so those
            // column names must match the SoundCloud field names.
            v.put(AudioTables.AudioTrack.DURATION.fieldName, json.getString(AudioTables.AudioTrack.DURATION.fieldName));
            String purchaseUrl = json.getString("purchase_url");
            // On Android, org.json's getString returns the text "null" for a JSON null, so that
            // text is stored as an empty link.
            v.put(AudioTables.AudioTrack.PURCHASE_URL.fieldName, !TextUtils.equals(purchaseUrl, "null") ? purchaseUrl : "");
            String trackImage = json.getString("artwork_url");
            if (!TextUtils.equals(trackImage, "null")) {
                // Asks for the larger artwork size; for example, "a-large.jpg" becomes
                // "a-t500x500.jpg".
                trackImage = trackImage.replace("-large", "-t500x500");
            } else {
                trackImage = "";
            }
            v.put(AudioTables.AudioTrack.IMAGE.fieldName, trackImage);
            String dateStr = json.getString("created_at");
            try {
                dateStr = String.valueOf(AudioTables.AudioTrack.SOUNDCLOUD_DATE_FORMAT.parse(dateStr).getTime());
            } catch (Exception e) {
                Debug.msg("Unparseable date");
            }
            v.put(AudioTables.AudioTrack.DATE.fieldName, dateStr);
            v.put(AudioTables.AudioTrack.TITLE.fieldName, json.getString("title"));
            v.put(AudioTables.AudioTrack.DESCRIPTION.fieldName, json.getString(AudioTables.AudioTrack.DESCRIPTION.fieldName));
            v.put(AudioTables.AudioTrack.URL.fieldName, json.optString("stream_url"));
            v.put(AudioTables.AudioTrack.TAG_LIST.fieldName, json.getString(AudioTables.AudioTrack.TAG_LIST.fieldName));
            v.put(AudioTables.AudioTrack.SOURCE_URL.fieldName, sourceUrl);
            transaction.appendInsert("AUDIO_TRACK", null, v, true);
        }
        transaction.commit();
    }

    @Override
    protected Cursor getNextData(String url, boolean online) {
        // Paging uses the same fetch-and-store path as the first load, with the URL it is given.
        return getData(url, online);
    }

    @Override
    protected void onFinishLoadData(Cursor cur) {
        refreshData(cur);
    }

    @Override
    protected void onFinishLoadNextData(Cursor cur) {
        refreshData(cur);
    }

    /**
     * A cursor with no rows is closed here. A non-empty cursor goes to the adapter, which owns it
     * from then on.
     */
    private void refreshData(Cursor cur) {
        if (cur != null) {
            if (cur.moveToFirst()) {
                if (!isAlive())
                    return;
                // Share text is built from the first row, since moveToFirst just placed the cursor
                // there.
                initShareData(cur);
                if (mAdapter == null) {
                    mAdapter = new AudioTypeAdapter(getOActivity(), (OAThemes.AudioTheme) mTheme, mAudioSource, mTabletTheme, cur, mAdapterComm);
                    setAdapter(mAdapter);
                } else {
                    mAdapter.setTheme((OAThemes.AudioTheme) mTheme, mTabletTheme);
                    mAdapter.changeCursor(cur);
                    mAdapter.setSource(mAudioSource);
                }

                // Prefers the row the controller is already playing, so a running track stays
                // selected; otherwise the first row becomes current.
                if (!findPlayingTrack(cur)) {
                    initTrack(cur);
                }

                updateHeader(getCurrentTrack());
                showShareButton();
            } else if (!cur.isClosed()) {
                cur.close();
            }
        }
    }

    private String shareMessage;
    private String shareSubject;

    /**
     * ARTIST sources share the artist's username. Every other type, album or podcast, shares the
     * album name of the first row. The message also takes the app URL.
     */
    private void initShareData(Cursor cur) {
        String temp;
        String name;
        int id;
        switch (mAudioSource.type) {
            case ARTIST:
                temp = getString(R.string.share_text_audio_artist);
                id = R.string.share_subject_audio_artist;
                name = Table.getStringWithNull(cur, AudioTables.AudioArtist.USERNAME);
                break;
            default:
                temp = getString(R.string.share_text_audio_album);
                id = R.string.share_subject_audio_album;
                name = Table.getStringWithNull(cur, AudioTables.AudioTrack.ALBUM_NAME);
                break;
        }
        shareMessage = String.format(temp, name, OAConfig.getAppUrl());
        shareSubject = String.format(getString(id), name);
    }

    @Override
    public void onDestroy() {
        // changeCursor(null) releases the cursor the adapter holds before the fragment goes away.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        hideShareButton();
        super.onDestroy();
    }

    private Bundle createDetailParams(int itemPosition) {
        Cursor cur = (Cursor) mAdapter.getItem(itemPosition);
        Bundle params = Misc.getBundleFromCursor(cur);
        // The position is stored 1-based, so the first row, position 0, is sent as 1.
        params.putInt("track_position", itemPosition + 1);
        params.putSerializable("audio_source", mAudioSource);
        return params;
    }

    @Override
    protected void onListElementClick(ViewGroup parent, View view, int pos, long id) {
        Holder.AudioHolder viewHolder = (Holder.AudioHolder) view.getTag(R.id.TAG_KEY_1);
        // On tablets, a row whose flipper shows child 1 opens the detail view. Otherwise only the
        // AUDIO2 theme opens it on click.
        if (isTablet() && viewHolder.flipper.getDisplayedChild() == 1) {
            showDetail(getTab(), createDetailParams(pos), true);
        } else {
            switch ((OAThemes.AudioTheme) mTheme) {
                case AUDIO2:
                    showDetail(getTab(), createDetailParams(pos), true);
                    break;
            }
        }
    }

    private void setPlaying(Track track, boolean playing) {
        if (mAdapter != null) {
            mAdapter.updateAudio(playing, track);
        }
        if (mHeaderView != null) {
            // The eq background is cast to AnimationDrawable, so the header layout must give it an
            // animation-list background.
            if (playing) {
                ((AnimationDrawable) mHeaderHolder.eq.getBackground()).start();
            } else {
                ((AnimationDrawable) mHeaderHolder.eq.getBackground()).stop();
            }
        }
    }

    /**
     * Matches rows to the controller's track by url_key. It leaves the cursor on the match, or on
     * the last row when none is found, which is why initTrack moves back to the first row.
     */
    private boolean findPlayingTrack(Cursor cur) {
        Track controllerTrack = getAudioController().getCurrentServiceTrack();
        if (controllerTrack != null) {
            Track curTrack;
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                curTrack = mAdapter.getTrackFromCursor(cur);
                if (Objects.equals(controllerTrack.url_key, curTrack.url_key)) {
                    setCurrentTrack(curTrack);
                    return true;
                }
            }
        }
        return false;
    }

    private void initTrack(Cursor cur) {
        cur.moveToFirst();
        setCurrentTrack(mAdapter.getTrackFromCursor(cur));
    }

    @Override
    protected void onPlayingTrack(Track curTrack, boolean playing, boolean forThisModule) {
        setPlaying(curTrack, playing);
        // The header shows getCurrentTrack rather than curTrack, so it follows the track this
        // fragment has made current.
        updateHeader(getCurrentTrack());
    }

    @Override
    protected void onStopPlaying() {
        // A null track with false clears the playing state in the adapter and stops the eq
        // animation.
        setPlaying(null, false);
    }

    @Override
    public void share() {
        // Shares only after initShareData has filled both strings.
        if (!TextUtils.isEmpty(shareMessage) && !TextUtils.isEmpty(shareSubject))
            shareData(shareMessage, shareSubject);
    }

    /**
     * The contract between this fragment and AudioTypeAdapter for row playback controls;
     * checkRowTrack may return null.
     */
    public interface AudioAdapterComm {
        void onTrackPressed(Track track);

        void onPausePressed();

        void onStopPressed();

        Boolean checkRowTrack(Track track);
    }

    @Override
    public String obtainSourceFromBundle(Bundle bundle) {
        // The list URL comes from the URL field, while initSource reads the source kind from the
        // SOURCE field.
        return bundle.getString(AudioTables.Audio.URL.fieldName);
    }

    /**
     * Limits performQuery to one retry on an alternate iTunes URL when the first read finds no
     * rows.
     */
    private boolean itunesHax = false;

    @Override
    public Cursor performQuery(Context context, String sourceUrl, String search, Integer page, String... args) {
        Cursor cur = DBManager.getInstance(getActivity()).getAudioDataFromUrl(sourceUrl, page);
        // Trace: an iTunes read with no rows sets the flag and fetches again online with "lookup"
        // changed to "es/lookup". getData stores the results and then calls performQuery with that
        // URL; there the flag is already set, so the else branch clears it and returns that cursor
        // with no further retry.
        if (cur.getCount() == 0 && mAudioSource == AudioSource.ITUNES && !itunesHax) {
            itunesHax = true;
            cur.close();
            cur = getData(sourceUrl.replace("lookup","es/lookup"), true);
        } else {
            itunesHax = false;
        }
        return cur;
    }

    public enum AudioSource {
        ITUNES,
        SOUNDCLOUD;

        public enum SourceType {
            ALBUM,

            ARTIST,

            PODCAST,
        }

        /**
         * The type is held on the shared enum constant, so every use of ITUNES or SOUNDCLOUD sees
         * the last value initSource set.
         */
        SourceType type;
    }
}
