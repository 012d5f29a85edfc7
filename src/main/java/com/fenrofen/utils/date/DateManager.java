/*
 * Turns epoch-millisecond timestamps, mostly passed as decimal strings, into relative labels,
 * formatted text, styled spans, a drawn bitmap and truncated Calendar values. The truncation
 * helpers change the Calendar they get and chain: year start resets the month and calls month
 * start, which resets the day and calls day start, which zeroes the time fields. parseDate and
 * formatDate convert text to millis and back, and the other formatters build on them. Failures are
 * logged and returned as 0, null or an empty string rather than thrown.
 */
package com.fenrofen.utils.date;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.fenrofen.utils.Constants;
import com.fenrofen.utils.graphics.Graphics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateManager {

    // CONSTANTS
    public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * A fixed 365-day year, so leap days are not counted here or in the relative formatters.
     */
    public static final long YEAR_MILLIS = 365 * DAY_MILLIS;

    private static final String TAG = "DateManager";

    /**
     * Returns start and end millis joined by the delimiter and moves cal forward by amount of the
     * given field, so the caller's Calendar ends at the range end. Example: DAY_OF_MONTH, 1 and
     * "-" give the start millis, a dash and the millis one calendar day later.
     */
    public static String getRangeString(Calendar cal, int range, int amount, String delimiter) {

        String startDate = String.valueOf(cal.getTimeInMillis());

        cal.add(range, amount);

        return startDate + delimiter + String.valueOf(cal.getTimeInMillis());

    }

    /**
     * Parses a millis string and returns the local midnight of that day; any parse error returns
     * 0.
     */
    public static long getStartingDayDate(String date) {

        Calendar startDate;

        try {
            startDate = Calendar.getInstance();
            startDate.setTimeInMillis(Long.parseLong(date));
            startDate = getStartingDayDate(startDate);
            return startDate.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }

    }

    public static Calendar getStartingDayDate(Calendar date) {
        // Subtracting each field's own value zeroes it: 14:30:15.250 loses 14 h, 30 min, 15 s and
        // 250 ms to reach 00:00:00.000 of the same day. The Calendar passed in is changed and
        // returned.
        date.add(Calendar.HOUR_OF_DAY, -date.get(Calendar.HOUR_OF_DAY));
        date.add(Calendar.MINUTE, -date.get(Calendar.MINUTE));
        date.add(Calendar.SECOND, -date.get(Calendar.SECOND));
        date.add(Calendar.MILLISECOND, -date.get(Calendar.MILLISECOND));
        return date;
    }

    public static Calendar getStartingMonthDate(Calendar date) {

        // Days of month start at 1
        date.add(Calendar.DAY_OF_MONTH, -(date.get(Calendar.DAY_OF_MONTH) - 1));

        return getStartingDayDate(date);

    }

    public static Calendar getStartingYearDate(Calendar date) {

        // MONTH is zero-based, so subtracting its value lands on January; the month step then
        // moves to day 1 and truncates the time.
        date.add(Calendar.MONTH, -date.get(Calendar.MONTH));

        return getStartingDayDate(getStartingMonthDate(date));

    }

    /**
     * Tries each format in order and returns the first successful parse in millis; if none parses
     * it logs the input and returns 0, so 0 doubles as the failure value.
     */
    public static long parseDate(SimpleDateFormat[] formats, String date) {

        for (SimpleDateFormat format : formats)
            try {

                return format.parse(date).getTime();

            } catch (Exception e) {
                continue;
            }

        error(null, date, false);
        return 0;

    }

    /**
     * With from set, the text is parsed first and a result of "0" returns null; without it, date
     * must already be decimal millis. Other failures are logged and return an empty string, so
     * callers see null or "" depending on the failure.
     */
    public static String formatDate(SimpleDateFormat to, SimpleDateFormat from, String date) {

        try {

            if (from != null) {
                date = String.valueOf(parseDate(new SimpleDateFormat[]{from}, date));
                if (date.equals("0")) {
                    return null;
                }
            }

            return to.format(new Date(Long.parseLong(date)));

        } catch (Exception e) {
            error(e, date, false);
            return "";
        }

    }

    public static String getDateFromTimestamp_1(String timestamp) {

        // No locale is given, so month names follow the device default.
        SimpleDateFormat FULL_DATE_FORMAT =
            new SimpleDateFormat("dd-MMMM-y HH:mm");

        try {

            Calendar cal = Calendar.getInstance(); // Current date
            long now = cal.getTimeInMillis();
            cal.setTimeInMillis(Long.parseLong(timestamp)); // Got the timestamp date

            // Calculates the difference in millis
            long difference_millis = now - cal.getTimeInMillis();

            // Example: a difference of 90,000 ms is at least MINUTE_MILLIS but below HOUR_MILLIS,
            // giving 90000 / 60000 = "1m"; a day or more falls back to the full date.
            return
                difference_millis == 0
                 ? ""
                 // Less than one minute
                 : difference_millis < MINUTE_MILLIS
                    ? String.format("%ds", difference_millis / SECOND_MILLIS)
                    // Less than one hour
                    : difference_millis < HOUR_MILLIS
                        ? String.format(
                            "%dm", difference_millis / MINUTE_MILLIS
                        )
                        // Less than one day
                        : difference_millis < DAY_MILLIS
                            ? String.format(
                                "%dh", difference_millis / HOUR_MILLIS
                            )
                            // Full date
                            : formatDate(FULL_DATE_FORMAT, null, timestamp);

        } catch (Exception e) {
            error(e, timestamp, false);
            return "";
        }

    }

    /**
     * fullFormat gives an absolute Spanish-locale time and date; otherwise a relative string like
     * 12s, 5m or 3h, or a short date beyond one day. A non-numeric timestamp returns an empty
     * string.
     */
    public static String getDateFromTimestamp_2(String timestamp,
                                                boolean fullFormat) {

        SimpleDateFormat FULL_DATE_FORMAT_OUTPUT =
            new SimpleDateFormat("hh:mm aa - dd MMMM y", Constants.SPANISH_LOCALE);
        String mensaje = "";
        Calendar cal = Calendar.getInstance();

        long timestamp_millis;
        try {
            timestamp_millis = Long.parseLong(timestamp);
            cal.setTimeInMillis(timestamp_millis);
        } catch (Exception e) {
            Log.d("", "Unparseable date");
            return "";
        }

        if (fullFormat) {
            mensaje = FULL_DATE_FORMAT_OUTPUT.format(new Date(timestamp_millis));
        } else {
            long now = System.currentTimeMillis();
            long difference = now - timestamp_millis;

            if (difference < DateManager.DAY_MILLIS) { // less than one day
                if (difference < DateManager.HOUR_MILLIS) { // less than one hour
                    if (difference < DateManager.MINUTE_MILLIS) { // less than one minute
                        // The long division truncates before Math.ceil, so 59,999 ms gives 59s;
                        // zero or negative differences are raised to 1s.
                        int diff_sec = (int) Math.ceil(difference / 1000);
                        if (diff_sec <= 0) {
                            diff_sec = 1;
                        }
                        mensaje = String.valueOf(diff_sec) + "s"; // seconds
                    } else {
                        mensaje = String.valueOf((int) Math.ceil(difference / DateManager.MINUTE_MILLIS)) + "m"; // minutes
                    }
                } else { // less than one day
                    mensaje = String.valueOf((int) Math.ceil(difference / DateManager.HOUR_MILLIS)) + "h"; // hours
                }
            } else {
                // Over 365 days the year is shown (dd-MM-yy); between one day and a year only day
                // and month (dd/MM).
                if (difference > (DateManager.YEAR_MILLIS))
                    mensaje = new SimpleDateFormat("dd-MM-yy", Constants.SPANISH_LOCALE).format(cal.getTime());
                else
                    mensaje = new SimpleDateFormat("dd/MM", Constants.SPANISH_LOCALE).format(cal.getTime());
            }
        }

        return mensaje;

    }


    /**
     * Draws month, day number and weekday name centred in a square bitmap. A non-numeric timestamp
     * throws NumberFormatException, as nothing catches it here.
     */
    public static Bitmap getDateAsBitmap(Context context, String timestamp,
                                         int colorMonth, int colorDayNumber, int colorDayName, int colorBackground) {

        int textSizeMonth = (int) Graphics.spToPx(16, context);
        int textSizeDayNumber = (int) Graphics.spToPx(45, context);
        int textSizeDayName = (int) Graphics.spToPx(15, context);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(timestamp));

        String month = c.getDisplayName(Calendar.MONTH,
            Calendar.LONG, Locale.getDefault()).toLowerCase(); // e.g. septiembre
        String day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,
            Calendar.LONG, Locale.getDefault()).toLowerCase(); // e.g. lunes
        String day_number = String.valueOf(c.get(Calendar.DAY_OF_MONTH)); // e.g. 16

        Paint fontPaintMonth = new Paint();
        Paint fontPaintDayNumber = new Paint();
        Paint fontPaintDayName = new Paint();

        fontPaintMonth.setTextSize(textSizeMonth);
        fontPaintDayNumber.setTextSize(textSizeDayNumber);
        fontPaintDayName.setTextSize(textSizeDayName);

        fontPaintMonth.setColor(colorMonth);
        fontPaintDayNumber.setColor(colorDayNumber);
        fontPaintDayName.setColor(colorDayName);

        fontPaintMonth.setTextAlign(Paint.Align.CENTER);
        fontPaintDayNumber.setTextAlign(Paint.Align.CENTER);
        fontPaintDayName.setTextAlign(Paint.Align.CENTER);

        // SIZE (10 extra pixels)
        int length = (int) (fontPaintMonth.measureText("septiembre") + 10);

        // BITMAP
        Bitmap image = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(colorBackground);

        float middle = image.getWidth() * 0.5f;

        // MONTH
        canvas.drawText(month, middle, textSizeMonth + 5, fontPaintMonth);

        // DAY NUMBER
        canvas.drawText(day_number, middle, (textSizeDayNumber * 0.5f) + middle - 10, fontPaintDayNumber);

        // DAY NAME
        canvas.drawText(day_name, middle, length - 10, fontPaintDayName);

        return image;

    }

    /**
     * The pattern gives the two-digit day, a newline, then the abbreviated month and two-digit
     * year, so index 2 splits the day from the rest. An empty format result returns an unstyled
     * empty span.
     */
    public static SpannableString getSpannableDate(String timestamp,
                                                   int dayColor, int monthColor) {

        SimpleDateFormat TIMELINE_DATE_FORMAT =
            new SimpleDateFormat("dd\nMMM.yy");

        // 1 SPANNABLE (day, month)

        String date = formatDate(TIMELINE_DATE_FORMAT, null, timestamp);

        SpannableString spStr = new SpannableString(date);

        if (date.isEmpty())
            return spStr;

        // Characters 0 and 1 are the day: centred, in dayColor, 1.25 times larger.
        spStr.setSpan(
            new AlignmentSpan.Standard(
                Layout.Alignment.ALIGN_CENTER
            ),
            0,
            2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spStr.setSpan(
            new ForegroundColorSpan(dayColor),
            0,
            2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spStr.setSpan(
            new RelativeSizeSpan(1.25f),
            0,
            2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        // From index 2, which includes the newline, to the end is the month and year in monthColor
        // at 0.75 size.
        spStr.setSpan(
            new ForegroundColorSpan(monthColor),
            2,
            date.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        spStr.setSpan(
            new RelativeSizeSpan(0.75f),
            2,
            date.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        return spStr;

    }

    private static void error(Exception e) {
        Log.d(TAG, "", e);
    }

    /**
     * parseDate passes a null exception with getErrorMessage false; e is only dereferenced when
     * that flag is true.
     */
    private static void error(Exception e, String date, boolean getErrorMessage) {
        Log.d(TAG, "Error while processing date " + date + (getErrorMessage ? " " + e.getLocalizedMessage() : ""));
    }

}
