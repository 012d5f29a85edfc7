/*
 * Shows the first post of a feed in a menu row. The tab picks the layout, and for the favorite
 * topic tab it also adds a date line and a retweet line and tilts the entry. Setup fills the
 * header title and icon, calls loadData(false) and starts the authentication loader, whose result
 * triggers another loadData call. Every result goes through initData, which fills the entry views
 * from the cursor's first row and then closes the cursor.
 */
package com.oa.client.ui.menu.madonna;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.loader.TwitterAuthLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.TwitterLinkify;
import com.oa.client.ui.module.ModuleTwitterFragment;
import com.oa.client.widget.picasso.RoundedCornersTransformation;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MadonnaTwitterFragment extends ModuleTwitterFragment implements Madonnable {

    /**
     * Loader id for the token request started at the end of moduleViewCreated.
     */
    private static final int TWITTER_AUTHENTICATION_LOADER = 6660411;

    /**
     * Entry views that initData fills from the first row of each result.
     */
    ImageView mEntryImage;
    TextView mEntryUser;
    TextView mEntryUsername;
    TextView mEntryContent;
    TextView mEntryDate;
    TextView mEntryRt;

    @Override
    public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TWITTER tab uses its own row layout, and every other tab uses the hashtag layout.
        return inflater.inflate(getTab() == OATab.TWITTER ? R.layout.menu_madonna_twitter_row : R.layout.menu_madonna_hashtag_row, container,
                false);

    }

    @Override
    public void moduleViewCreated(View view, Bundle savedInstanceState) {

        RotableRelativeLayout rotableHeader = (RotableRelativeLayout) view.findViewById(R.id.madonna_twitter_header);
        RotableRelativeLayout rotableEntry = (RotableRelativeLayout) view.findViewById(R.id.madonna_twitter_content);
        rotableHeader.setAngle(-5);

        switch (getTab()) {

            // Only this tab looks up the date and retweet views and tilts the entry; other tabs
            // leave both fields null, so later uses check for null.
            case MYFAVORITETOPIC:

                mEntryDate = (TextView) rotableEntry.findViewById(R.id.madonna_twitter_entry_date);
                mEntryRt = (TextView) rotableEntry.findViewById(R.id.madonna_twitter_entry_rt);
                rotableEntry.setAngle(-4);
                break;

            default:
                break;
        }

        mEntryImage = (ImageView) rotableEntry.findViewById(R.id.madonna_twitter_entry_image);
        mEntryUser = (TextView) rotableEntry.findViewById(R.id.madonna_twitter_entry_user);
        mEntryUsername = (TextView) rotableEntry.findViewById(R.id.madonna_twitter_entry_username);
        mEntryContent = (TextView) rotableEntry.findViewById(R.id.madonna_twitter_entry_content);

        TextView title = (TextView) rotableHeader.findViewById(R.id.madonna_twitter_title);
        title.setText(getModuleTitle());
        final ImageView icon = (ImageView) rotableHeader.findViewById(R.id.madonna_twitter_icon);

        if (!TextUtils.isEmpty(getModuleIcon())) {
            Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    icon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onError() {
                }
            });
        }

        // The first loadData call runs before any token is available, and the token loader
        // callback calls loadData again.
        mSource = obtainSourceFromBundle(getArguments());
        loadData(false);
        getLoaderManager().restartLoader(TWITTER_AUTHENTICATION_LOADER, null, mAuthenticationLoader);
    }

    @Override
    protected void onFinishLoadData(Cursor data) {
        initData(data);
    }

    @Override
    protected void onFinishLoadNextData(Cursor data) {
        onFinishLoadData(data);
    }

    public void initData(Cursor data) {
        if (data != null) {
            if (data.moveToFirst() && isAlive()) {

                DataHelper.RowData rowData = DataHelper.getRowData(data, getTab());
                if (!TextUtils.isEmpty(rowData.image)) {
                    // The corner radius comes from an integer resource and is applied to all four
                    // corners, and the placeholder icon shows while the image loads.
                    int cR = getResources().getInteger(R.integer.default_rounded_corners_radio);
                    Transformation t = new RoundedCornersTransformation(true, true, true, true, cR);
                    Picasso.with(getActivity()).load(rowData.image).placeholder(R.drawable.twitter_icon).transform(t).into(mEntryImage);
                }

                // A non-empty name_rt marks a retweet: the author name and nickname come from the
                // _rt fields, and the retweet line credits rowData.name.
                if (!TextUtils.isEmpty(rowData.name_rt)) {// retweet
                    rowData.image = rowData.image_rt;
                    // The date line shows date_rt for retweets and date otherwise.
                    rowData.date = rowData.date_rt;
                    mEntryUsername.setText(rowData.name_rt);
                    mEntryUser.setText("@" + rowData.nickname_rt);

                    if (mEntryRt != null) {
                        mEntryRt.setVisibility(View.VISIBLE);
                        mEntryRt.setText(getString(R.string.retwetted_by) + rowData.name);
                    }

                } else { // own tweet
                    if (mEntryRt != null) {
                        // INVISIBLE rather than GONE keeps the retweet line's space in the layout.
                        mEntryRt.setVisibility(View.INVISIBLE);
                    }
                    mEntryUsername.setText(rowData.name);
                    mEntryUser.setText("@" + rowData.nickname);
                }

                mEntryContent.setText(TwitterLinkify.linkifyAll(getActivity(), rowData.text));
                // Only the favorite topic tab has a date view.
                if (mEntryDate != null)
                    mEntryDate.setText(DateManager.getDateFromTimestamp_2(rowData.date, false));
            }

            // Closed on every non-null path, including an empty cursor or a fragment that is no
            // longer alive.
            if (!data.isClosed()) {
                data.close();
            }
        }

    }

    private LoaderManager.LoaderCallbacks<String> mAuthenticationLoader = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public void onLoaderReset(Loader<String> loader) {
            // don't care
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String result) {
            // A null token leads to loadData(false), the same call as the initial request. A
            // non-null token is kept in accessToken, and loadData(true) is called.
            accessToken = result;
            loadData(accessToken != null);
        }

        @Override
        public Loader<String> onCreateLoader(int id, Bundle params) {
            return new TwitterAuthLoader(getOActivity(), "https://api.twitter.com/oauth2/token", createAuthenticationHeaderParams(),
                    createAuthenticationContentParams());

        }
    };

}
