/*
 * Shows one coupon from the fragment's argument bundle (title, description, image, date range,
 * note and link) and lets the user ask the server to validate it. onCreate builds a per-coupon
 * preferences key, reads the saved "used" flag into mCouponUsage and prepares the dashed outline.
 * updateValidateButton then styles the validate button from that flag and from whether the server
 * date falls inside the coupon's date range. A click restarts the validation loader, which calls
 * the web API off the main thread. onLoadFinished stores the answer under the same key and
 * refreshes the button, so onCreate must run before the view is set up.
 */
package com.oa.client.ui.module.coupons;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.OpenUDID.OpenUDID_manager;
import com.fenrofen.utils.Strings;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.prefs.SharedHelper;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.CouponsTable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.view.BorderedRelativeLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class CouponsFragment extends OANavigableItemBaseFragment implements LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Loader id shared by restartLoader in the click listener and destroyLoader in onDestroy, so
     * both act on the same loader.
     */
    public static final int COUPON_VALIDATOR_LOADER = 11191290;

    /**
     * Template for the preferences key. onCreate replaces it with the formatted key for this
     * coupon's id, and onLoadFinished writes to the same key.
     */
    private String COUPONS_USAGE = "com.octopusapps.COUPONS.usage_persistence_key_%s";
    /**
     * Whether the server has accepted this coupon. It is read from preferences in onCreate and
     * rewritten after each validation request.
     */
    private boolean mCouponUsage;

    /**
     * Parses the stored start and end dates as two-digit day, month and year separated by slashes;
     * DATE_FORMAT_OUT prints them with the full month name in the default locale.
     */
    private static final SimpleDateFormat DATE_FORMAT_IN = new SimpleDateFormat("dd/MM/yy");
    private static final SimpleDateFormat DATE_FORMAT_OUT = new SimpleDateFormat("dd MMMM yyyy");

    private TextView mValidateButton;
    private ImageView mValidateTick;
    /**
     * Dashed outline placed behind the validate button once the coupon has been used; it is built
     * in onCreate, before updateValidateButton can need it.
     */
    private Drawable mValidateBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        COUPONS_USAGE = String.format(COUPONS_USAGE, getArguments().getString(CouponsTable.ID.fieldName));
        // The stored value is the "true"/"false" string that onLoadFinished saves for this key.
        mCouponUsage = Objects.parse(SharedHelper.getString(getActivity(), COUPONS_USAGE), Boolean.class);

        ShapeDrawable stroke = new ShapeDrawable(new RectShape());
        Paint p = stroke.getPaint();
        p.setStyle(Paint.Style.STROKE);
        // Dash pattern of 4 dp drawn and 2.5 dp gap, started 2 dp into the pattern, on a 3 dp
        // stroke in the MAIN colour.
        float one = Graphics.dpToPx(4, getActivity());
        float two = Graphics.dpToPx(2.5f, getActivity());
        float phase = Graphics.dpToPx(2, getActivity());
        p.setColor(OAConfig.getColor(OAConfig.Color.MAIN));
        p.setStrokeWidth(Graphics.dpToPx(3f, getActivity()));
        p.setPathEffect(new DashPathEffect(new float[]{one, two}, phase));
        mValidateBg = stroke;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(isTablet() ? R.layout.coupons_tablet_layout : R.layout.coupons_smartphone_layout, container, false);
        return view;
    }

    @Override
    protected void onOrientationChanged(int newOrientation) {
        super.onOrientationChanged(newOrientation);
        restartView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle data = getArguments();


        final BorderedRelativeLayout container = (BorderedRelativeLayout) view.findViewById(R.id.coupons_container);
        container.setBorderProperties(8, 0, 1, (int) Graphics.dpToPx(20, getActivity()));
        container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

        view.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

        view.findViewById(R.id.coupons_header_container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

        final TextView title = (TextView) view.findViewById(R.id.coupons_header_title);
        title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        title.setText(data.getString(CouponsTable.NAME.fieldName));

        final TextView desc = (TextView) view.findViewById(R.id.coupons_header_desc);
        // Lets a long description scroll inside the fixed bounds of its TextView.
        desc.setMovementMethod(new ScrollingMovementMethod());
        desc.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        desc.setText(data.getString(CouponsTable.DESCRIPTION.fieldName));

        final ImageView image = (ImageView) view.findViewById(R.id.coupons_image);
        image.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
        final String imageUrl = data.getString(CouponsTable.IMAGE.fieldName);
        // An image loads only when a URL is present; otherwise the view shows just its
        // TEXT-coloured background.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity()).load(imageUrl).into(image);
        }

        final TextView caption = (TextView) view.findViewById(R.id.coupons_date);
        // Tints the left compound drawable, so the layout must give the date caption a left
        // drawable or this index holds null.
        caption.getCompoundDrawables()[0].setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
        caption.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 75));
        caption.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        // Both dates are converted from the input pattern to the output pattern. Their emptiness
        // then picks the caption case below.
        final String dateStart = DateManager.formatDate(DATE_FORMAT_OUT, DATE_FORMAT_IN, data.getString(CouponsTable.DATE_START.fieldName));
        final String dateEnd = DateManager.formatDate(DATE_FORMAT_OUT, DATE_FORMAT_IN, data.getString(CouponsTable.DATE_END.fieldName));
        String captionContent = null;
        // The cases give "-2" for a full range, "1" (the end is empty) for a start date only and
        // "0" (the start is empty) for an end date only. In any other case captionContent stays
        // null and the text is cleared.
        switch (Strings.emptyString(dateStart, dateEnd)) {
            case -2:
                captionContent = getString(R.string.range_date, dateStart, dateEnd);
                break;
            case -1:
                //Si las dos fechas están vacías se oculta el recuadro.
                caption.setVisibility(View.INVISIBLE);
                break;
            case 1:
                captionContent = getString(R.string.range_date_since, dateStart);
                break;
            case 0:
                captionContent = getString(R.string.range_date_to, dateEnd);
                break;
        }
        // Passing null clears any previous text.
        caption.setText(captionContent);

        mValidateTick = (ImageView) view.findViewById(R.id.coupons_validate_tick);
        mValidateTick.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);

        mValidateButton = (TextView) view.findViewById(R.id.coupons_validate);
        // Runs only after both the tick and the button are looked up, because updateValidateButton
        // uses both.
        updateValidateButton();


        final TextView note = (TextView) view.findViewById(R.id.coupons_note);
        note.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        note.setMovementMethod(new ScrollingMovementMethod());
        note.setText(data.getString(CouponsTable.NOTE.fieldName));


        final String couponUrl = data.getString(CouponsTable.URL.fieldName);

        // With no coupon URL the text is just the prefix followed by a space.
        SpannableString infoStr = new SpannableString("+info: " + (!TextUtils.isEmpty(couponUrl) ? couponUrl : ""));
        // Colours only the six characters of "+info:", leaving the URL in the BG colour set below.
        infoStr.setSpan(new ForegroundColorSpan(OAConfig.getColor(OAConfig.Color.MAIN)), 0, "+info:".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        final TextView info = (TextView) view.findViewById(R.id.coupons_info);
        info.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        info.setLinkTextColor(OAConfig.getColor(OAConfig.Color.BG));
        info.setText(infoStr);
        // Turns the web URL after the prefix into a tappable link.
        Linkify.addLinks(info, Linkify.WEB_URLS);
    }

    /**
     * Shows the refresh indicator and restarts, rather than inits, the loader, so each tap sends a
     * new request instead of reusing an earlier result.
     */
    private View.OnClickListener mCouponClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setActivityRefreshing(true);
            getLoaderManager().restartLoader(COUPON_VALIDATOR_LOADER, null, CouponsFragment.this);
        }
    };

    /**
     * The coupon counts as active when start <= server date <= end, inclusive at both ends. Active
     * and unused gives a clickable request button. Active and used removes the listener, shows the
     * dashed outline and the tick. Any other case shows the expired text.
     */
    private void updateValidateButton() {
        final long expireTime = DateManager.parseDate(new SimpleDateFormat[]{DATE_FORMAT_IN}, getArguments().getString(CouponsTable.DATE_END.fieldName));
        final long beginTime = DateManager.parseDate(new SimpleDateFormat[]{DATE_FORMAT_IN}, getArguments().getString(CouponsTable.DATE_START.fieldName));
        if (beginTime <= OAConfig.getServerDate() && expireTime >= OAConfig.getServerDate()) {
            if (!mCouponUsage) {
                mValidateButton.setOnClickListener(mCouponClick);
                mValidateButton.setText(R.string.coupon_ask);
                mValidateButton.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
                mValidateButton.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
                mValidateTick.setVisibility(View.GONE);
            } else {
                mValidateButton.setOnClickListener(null);
                mValidateButton.setText(R.string.coupon_ready);
                mValidateButton.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                CustomViewCompat.setBackground(mValidateButton, mValidateBg);
                mValidateTick.setVisibility(View.VISIBLE);
            }
        } else {
            mValidateButton.setText(R.string.coupon_expired);
            mValidateButton.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
            mValidateButton.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
        }

        // Sets 50 dp of horizontal padding on each call and keeps the current top and bottom
        // padding.
        int dpToAdjust = (int) Graphics.dpToPx(50, getActivity());
        mValidateButton.setPadding(dpToAdjust, mValidateButton.getPaddingTop(), dpToAdjust, mValidateButton.getPaddingBottom());
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the loader here stops its callbacks from reaching this fragment after it is
        // gone.
        getLoaderManager().destroyLoader(COUPON_VALIDATOR_LOADER);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Both ids come from the argument bundle; the page id is read under the "page" key.
        final String couponId = getArguments().getString(CouponsTable.ID.fieldName);
        final String pageId = getArguments().getString("page");
        return new WhyDontMakeAnOctopusAppsApiLoader(getActivity(), OpenUDID_manager.getOpenUDID(), pageId, couponId);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        setActivityRefreshing(false);
        // A null result is treated as not used.
        mCouponUsage = (data != null && data);
        // Saved as the string "true" or "false", which is the form onCreate reads back.
        SharedHelper.save(getActivity(), COUPONS_USAGE, String.valueOf(mCouponUsage));
        updateValidateButton();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    /**
     * Background loader that asks the API whether this device may use the coupon.
     */
    private static class WhyDontMakeAnOctopusAppsApiLoader extends GenericLoader<Boolean> {

        private static final String BASE_URL = "https://api.example/api?method=";
        /**
         * The three placeholders take the device id, the page id and the coupon id, in that order,
         * as filled in by loadInBackground.
         */
        private static final String API_VALIDATE = BASE_URL + "valid_coupon&udid=%s&page=%s&coupon=%s";

        private String mUdid;
        private String mPage;
        private String mCoupon;

        public WhyDontMakeAnOctopusAppsApiLoader(Context context, String udid, String page, String loyaltycard) {
            super(context);
            this.mUdid = udid;
            this.mPage = page;
            this.mCoupon = loyaltycard;
        }

        @Override
        public Boolean loadInBackground() {
            Boolean result;
            try {
                final String url = String.format(API_VALIDATE, mUdid, mPage, mCoupon);
                // Reads the boolean "status" field of the JSON reply. Any failure, whether
                // network, parse or a missing field, yields false, so this loader returns false
                // rather than null.
                result = new JSONObject(Net.get(url)).getBoolean("status");
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
    }
}
