/*
 * Shows one event: its title, date range, address, a static map image, an HTML description and an
 * optional add-to-calendar button. viewCreated finds the views, tints them with OAConfig colours
 * and then calls setData with the fragment arguments. reload calls setData again with new
 * parameters, so every view and the mData and mEvent fields are overwritten in place. The map
 * image is requested only after the map view has been laid out, because its pixel size goes into
 * the image URL. The calendar button opens a calendar chooser and then passes mEvent to
 * CalendarHelper, and share formats mData into a text for the base class to send.
 */
package com.oa.client.ui.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrofen.utils.date.CalendarHelper;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.AddToCalendarDialogFragment;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class DetailEventsFragment extends OAInnerThemeFragment
        implements Reloadable, Shareable {

    /**
     * Takes six arguments in order: zoom, width, height, marker colour, marker location and centre
     * location. setData fills them with 17, the laid-out map size, the SECONDARY colour as hex and
     * the event location twice.
     */
    private static final String MAP_IMAGE_URL = "http://maps.googleapis.com/maps/api/staticmap?" +
            "zoom=%s&size=%sx%s&markers=color:%s|%s&center=%s&sensor=false";
    private TextView mTitle;
    private TextView mDate;
    private TextView mAddress;
    private ImageView mMapView;
    private WebView mDesc;
    private ImageView mImage;
    private ImageView mAddToCalendarButton;
    /**
     * Row last loaded by setData. The map click listener and share read it later, so it always
     * describes the event on screen.
     */
    private DataHelper.RowData mData;
    /**
     * Built fresh by each setData. If start or end fails to parse, it keeps only the fields set
     * before the failure, and the button is hidden.
     */
    private CalendarHelper.EventParams mEvent;

    /**
     * Removes itself from the tapped view before showing the dialog, so a second tap cannot open
     * another chooser. Both dialog outcomes put it back on mAddToCalendarButton.
     */
    View.OnClickListener mAddToCalendarClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.setOnClickListener(null);
            final int title = R.string.dialog_calendar_selection_title;
            final int text = R.string.dialog_calendar_selection_text;
            AddToCalendarDialogFragment.showDialog(getActivity(), title, text,
                    new AddToCalendarDialogFragment.DialogListener() {
                        private static final String LOG_TAG = "AddToCalendarDialogFragment";

                        @Override
                        public void onCancel() {
                            Log.d(LOG_TAG, "Insert in calendar rejected");
                            mAddToCalendarButton
                                    .setOnClickListener(mAddToCalendarClick);
                        }

                        @Override
                        public void onAccept(final long selectedCalendar) {
                            // The chosen calendar id is stored in the shared mEvent, so it stays
                            // there until setData builds a new one.
                            mEvent.calId = selectedCalendar;
                            mAddToCalendarButton
                                    .setOnClickListener(mAddToCalendarClick);
                            CalendarHelper.OnInsertListener onInsertListener = new CalendarHelper.OnInsertListener() {

                                @Override
                                public boolean checkBeforeInsert(
                                        CalendarHelper.EventParams params) {
                                    // No pre-check is made, so every insert goes ahead.
                                    return true;
                                }

                                @Override
                                public void onInsertFailed(
                                        CalendarHelper.EventParams eventParams) {
                                    Log.d(LOG_TAG,
                                            "Error adding mEvent "
                                                    + eventParams.title
                                                    + " to calendar + "
                                                    + eventParams.calId);
                                }

                                @Override
                                public void onPostInsertWhenFailed(
                                        CalendarHelper.EventParams eventParams) {
                                    // This is the user-visible failure message. It names the event
                                    // title, while the log line above also gives the calendar id.
                                    Toast.makeText(
                                            getActivity(),
                                            "Error adding mEvent "
                                                    + eventParams.title
                                                    + " to calendar",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onInsertSuccessful(long cEventId,
                                        CalendarHelper.EventParams mEvent) {
                                    Log.d(LOG_TAG,
                                            "Event " + cEventId + " added: "
                                                    + mEvent.title
                                                    + " (calendar="
                                                    + mEvent.calId + ",id="
                                                    + cEventId + ")");
                                }

                                @Override
                                public void onPostInsert(long cEventId,
                                        CalendarHelper.EventParams mEvent) {
                                    Toast.makeText(getActivity(),
                                            "Added to calendar",
                                            Toast.LENGTH_SHORT).show();
                                }
                            };
                            // Inserts mEvent into the selected calendar; the listener above
                            // receives the success or failure callbacks.
                            CalendarHelper.addToCalendar(mEvent, getActivity(),
                                    onInsertListener);
                        }

                    });
        }
    };

    private View.OnClickListener mMapClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The row is read from mData, so the click opens the place of the event last set by
            // setData.
            DataHelper.RowData data = mData;
            // The listener is attached only after a non-empty location was seen, and it is removed
            // when setData finds none. Spaces become '+', so "Main Square 1" turns into
            // q=Main+Square+1.
            final String url = "https://maps.google.es/maps?q="
                    + data.location.replace(' ', '+');
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        boolean isLandscape = getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        // Phones in landscape get the _land layout. Tablets always use the other layout, whatever
        // the orientation.
        return inflater.inflate(isTablet() || !isLandscape ? R.layout.detail_events_fragment
                : R.layout.detail_events_fragment_land,
                container,
                false);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        // Only phones rebuild the view on rotation, because only phones switch layouts in
        // createView.
        if (!isTablet()) {
            restartView();
        }
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        // Every view field must be assigned before setData runs at the end, since setData writes
        // into each of them.
        mAddToCalendarButton = (ImageView) view
                .findViewById(R.id.add_to_calendar);
        mAddToCalendarButton.setColorFilter(
                OAConfig.getColor(OAConfig.Color.HEADING),
                PorterDuff.Mode.MULTIPLY);
        View header = view.findViewById(R.id.detail_events_header);
        // Gives the header a translucent SECONDARY background (alpha argument 90).
        header.setBackgroundColor(Colors.applyAlphaToColor(
                OAConfig.getColor(OAConfig.Color.SECONDARY), 90));

        mTitle = (TextView) header.findViewById(R.id.detail_events_title);
        mTitle.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        mDate = (TextView) header.findViewById(R.id.detail_events_date);
        mDate.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        mAddress = (TextView) view.findViewById(R.id.detail_events_address);
        mAddress.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));

        mMapView = (ImageView) view.findViewById(R.id.map_fragment);
        mDesc = (WebView) view.findViewById(R.id.detail_events_description);
        mImage = (ImageView) header.findViewById(R.id.detail_events_image);

        view.findViewById(R.id.container).setBackgroundColor(
                OAConfig.getColor(OAConfig.Color.TEXT));

        view.findViewById(R.id.row_divider_1).setBackgroundColor(
                OAConfig.getColor(OAConfig.Color.MAIN));
        View div = view.findViewById(R.id.row_divider_2);
        // This divider may be absent from the inflated layout, in which case it is skipped.
        if (div != null) {
            div.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
        }
        ImageView icon = (ImageView) view.findViewById(R.id.row_icon);
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // users of the same drawable resource.
        icon.getDrawable().mutate()
                .setColorFilter(
                        OAConfig.getColor(OAConfig.Color.TEXT),
                        PorterDuff.Mode.MULTIPLY);

        setData(getArguments());
        // Attached after setData has decided visibility; a hidden button keeps the listener but
        // cannot be tapped.
        mAddToCalendarButton.setOnClickListener(mAddToCalendarClick);
        showShareButton();
    }

    private void setData(Bundle args) {
        mData = DataHelper.getRowData(null, OATab.EVENTS, args);
        try {
            // If start or end is not a number, the exception is logged and the event cannot be
            // added to a calendar, so its button is hidden.
            mEvent = new CalendarHelper.EventParams();
            mEvent.title = mData.title;
            // Both values must parse as long. An empty end fails here even though the date line
            // treats an empty end as optional. With end "0", endTime becomes 0 while the date line
            // shows only the start.
            mEvent.startTime = Long.parseLong(mData.start);
            mEvent.endTime = Long.parseLong(mData.end);
            mEvent.desc = mData.text;
            mAddToCalendarButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.w("EventParams", "No event data", e);
            mAddToCalendarButton.setVisibility(View.GONE);
        }
        // With no location, any pending map download is cancelled and the previous event's image
        // and click handler are cleared. This matters on reload.
        if (TextUtils.isEmpty(mData.location)) {
            Picasso.with(getOActivity()).cancelRequest(mMapView);
            mMapView.setImageDrawable(null);
            mMapView.setOnClickListener(null);
        }
        // Width and height are zero before layout, so the URL is built in a one-shot listener that
        // removes itself on its first call.
        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CustomViewCompat.removeOnGlobalLayoutListener(mMapView
                                .getViewTreeObserver(), this);
                        // Reads mData at layout time, so the row from the latest setData call is
                        // used.
                        if (!TextUtils.isEmpty(mData.location)) {
                            // A 480x240 view gives size=480x240. The formatted URL goes through
                            // Net.encodeUrlParams, and then any remaining spaces are replaced by
                            // '+'.
                            Picasso.with(getOActivity()).load(
                                    Net.encodeUrlParams(String.format(
                                            MAP_IMAGE_URL,
                                            17, // zoom
                                            mMapView.getWidth(), // width
                                            mMapView.getHeight(), // height
                                            Colors.colorToHex(
                                                    true,
                                                    OAConfig.getColor(
                                                            OAConfig.Color.SECONDARY)), // marker color
                                            mData.location, // marker
                                            mData.location) // center
                                            .replace(" ", "+")))
                                    .into(mMapView);
                            // The click handler is set only once an image was requested, which
                            // mirrors the clearing done for an empty location.
                            mMapView.setOnClickListener(mMapClickListener);
                        }
                    }
                });
        mTitle.setText(mData.title);

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-M-yyyy HH:mm:ss");
        String dateTxt = DateManager.formatDate(dateFormat, null, mData.start);
        // The end is shown only when it is present and not "0", appended after the start with " |
        // " between them.
        if (!TextUtils.isEmpty(mData.end) && !"0".equals(mData.end)) {
            dateTxt += " | " + DateManager.formatDate(dateFormat, null, mData.end);
        }
        mDate.setText(dateTxt);

        mImage.setImageBitmap(mData.imageBmp);
        // The description is rewritten by processText before loading. A null base URL leaves
        // relative links without a base.
        mDesc.loadDataWithBaseURL(null, processText(mData.text),
                "text/html",
                "utf-8", null);
        // Transparent background so the container colour shows behind the text.
        mDesc.setBackgroundColor(0x00000000);
        ViewCompat.setLayerType(mDesc,
                ViewCompat.LAYER_TYPE_SOFTWARE,
                null);
        mAddress.setText(mData.location);
    }

    @Override
    public void onDestroyView() {
        // Removes the share button added in viewCreated before the base class tears the view down.
        hideShareButton();
        super.onDestroyView();
    }

    private String processText(String source) {
        // Parses source as HTML and links URLs, email addresses, phone numbers and map addresses
        // (Linkify.ALL). It then converts the result back to HTML and wraps it in a body with the
        // HEADING font colour. colorToHex is called with false here and with true for the map
        // marker.
        Spannable spanText = new SpannableString(
                Html.fromHtml(source));
        Linkify.addLinks(spanText,
                Linkify.ALL);
        return String.format("<body><font color=%s>%s</font></body>", ""
                + Colors.colorToHex(false,
                        OAConfig.getColor(OAConfig.Color.HEADING)),
                Html.toHtml(spanText));
    }

    @Override
    public void reload(Bundle params) {
        // Follows the same path as the first display, so all views and mEvent are replaced.
        setData(params);
    }

    @Override
    public void share() {
        // Does nothing before setData has run. The shared text contains the start date only, not
        // the end.
        if (mData != null) {
            SimpleDateFormat date = new SimpleDateFormat(
                    "dd-M-yyyy HH:mm:ss");
            String dateString = DateManager.formatDate(date, null, mData.start);
            String data = getString(R.string.share_text_event, dateString,
                    mData.text, mData.link);
            shareData(data, mData.title);
        }
    }
}
