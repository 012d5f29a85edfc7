/*
 * Draws a month calendar by building its own child views: a header inflated from the theme's
 * layout (month title plus previous and next arrows), thin dividers, and one CalendarDayView per
 * cell of a 7-column grid laid out by MonthDisplayHelper. Setters and arrow clicks update the
 * displayed date, set mForceLayout and request layout; onMeasure then sizes the cells, and
 * onLayout throws away every child and rebuilds the header and grid. Events given to setEvents are
 * sorted by loadEvents into the displayed month's days, which get a dot and are passed to the
 * listener on a tap. Months are 0-based as in Calendar.MONTH.
 */
package com.oa.client.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.EventsTables;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

public class CalendarViewWidget extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

	private ImageView mPrevButton, mNextButton;
	/**
	 * Pixel sizes: the header height comes from the theme's dimension, and the cell sizes are
	 * recomputed on each onMeasure.
	 */
	private int mHeaderHeight, mDayHeight, mDayWidth;
	private LayoutInflater mInflater;
	/**
	 * The last tapped cell. Cells are recreated on every rebuild, so the new cell equal to it
	 * (same day, month and year) is checked again.
	 */
	private CalendarDayView mDaySelected;

	private String[] mMonthNames;
	private static final boolean SHOW_HORIZ_DIVIDERS = true;
	private static final boolean SHOW_VERT_DIVIDERS = false;
	/**
	 * One dp in pixels (e.g. 2 px at density 2). Cells are inset by it on every side so the
	 * dividers behind show through.
	 */
	private int mDividerSize;

	public interface OnCalendarClickListener {
		public void onDayClick(CalendarEventGroup event);

		public void onDayClick(int day, int month, int year);

		void onMonthChanged(int displayedMonth, int currentMonth);
	}

	/**
	 * Month is 0-based (11 is December); init overwrites all three with today's date.
	 */
	int currentDay = 1, currentYear = 2013, currentMonth = 11;
	private int today = 1;
	private int mPadding;

	private float density;

	/**
	 * onLayout rebuilds children only when the size changed or this flag is set; every state
	 * change that must show sets it.
	 */
	boolean mForceLayout = false;
	private MonthDisplayHelper mHelper;
	OnCalendarClickListener mListener;
	private boolean showOtherMonthsDayNumbers = false;
	/**
	 * Text size for the day numbers: a share of the cell's pixel size divided by density, since
	 * TextView.setTextSize takes scaled pixels.
	 */
	private int mDaySize;

	/**
	 * Enum constants are single shared instances, so daySize written through one widget is seen by
	 * every widget using the same theme.
	 */
	public enum CalendarTheme {
		FULL(R.layout.calendarview_header, R.dimen.calendar_header_right), RIGHT(R.layout.calendarview_header_right,
				R.dimen.calendar_header_right);

		int daySize = 30;
		int headerLayout;
		int headerDimen;

		CalendarTheme(int layoutId, int dimenId) {
			headerLayout = layoutId;
			headerDimen = dimenId;
		}

		public float getHeaderHeight(Context c) {
			return c.getResources().getDimension(headerDimen);
		}

		public int getHeaderLayout() {
			return headerLayout;
		}
	}

	/**
	 * mEvents maps a day of the displayed month to the events touching it and is rebuilt by
	 * loadEvents; mAllEvents holds everything from setEvents, of which only the values are read.
	 */
	private Map<Integer, CalendarEventGroup> mEvents;
	private Map<Long, CalendarEventGroup> mAllEvents;
	private CalendarTheme mTheme;

	public CalendarViewWidget(Context context) {
		this(context, null);
	}

	public CalendarViewWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setDayListener(OnCalendarClickListener listener) {
		mListener = listener;
	}

	public void setTextSize(int size) {
		mTheme.daySize = size;
		mForceLayout = true;
		requestLayout();
	}

	/**
	 * init also resets the displayed date to today and rereads the header height for the new
	 * theme.
	 */
	public void setTheme(CalendarTheme theme) {
		if (mTheme != theme) {
			mTheme = theme;
			init(getContext());
			requestLayout();
		}
	}

	/**
	 * Week start 2 is Calendar.MONDAY, so column 0 is Monday. Only the helper is replaced;
	 * currentMonth and currentYear are left as they are.
	 */
	public void changeMonth(int year, int month) {
		mHelper = new MonthDisplayHelper(year, month, 2);
	}

	/**
	 * Reloads events for the new month and reports the date to the listener as if it had been
	 * tapped; mDaySelected is not changed.
	 */
	public void setDate(int day, int month, int year) {
		currentDay = day;
		currentMonth = month;
		currentYear = year;
		changeMonth(year, month);
		refresh();
		if (mListener != null) {
			mListener.onDayClick(currentDay, currentMonth, currentYear);
		}
	}

	public void setDate(long timeMillis) {
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(timeMillis);
		setDate(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
	}

	protected void setCurrentDay(int day) {
		currentDay = day;
		requestLayout();
		if (mListener != null) {
			mListener.onDayClick(currentDay, currentMonth, currentYear);
		}
	}

	protected void setCurrentYear(int year) {
		currentYear = year;
		mForceLayout = true;
		requestLayout();
	}

	protected void setCurrentMonth(int month) {
		currentMonth = month;
		mForceLayout = true;
		requestLayout();
	}

	protected int getCurrentMonthDay() {
		return currentDay;
	}

	/**
	 * Unlike the field, this returns a 1-based month.
	 */
	protected int getCurrentMonth() {
		return currentMonth + 1;
	}

	protected int getCurrentYear() {
		return currentYear;
	}

	/**
	 * The maps and theme must exist before init, which reads mTheme.
	 */
	public CalendarViewWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mEvents = new TreeMap<Integer, CalendarEventGroup>();
		mAllEvents = new TreeMap<Long, CalendarEventGroup>();
		mTheme = CalendarTheme.FULL;
		init(context);
	}

	private void init(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Calendar cal = Calendar.getInstance();
		currentMonth = cal.get(Calendar.MONTH);
		currentDay = cal.get(Calendar.DAY_OF_MONTH);
		currentYear = cal.get(Calendar.YEAR);

		if (!isInEditMode()) {
			mMonthNames = context.getResources().getStringArray(R.array.months);
			density = context.getResources().getDisplayMetrics().density;
			// Zero only if both divider flags are false.
			mDividerSize = (int) (SHOW_VERT_DIVIDERS || SHOW_HORIZ_DIVIDERS ? 1 * density : 0);
			try {
				// The dimension in pixels, e.g. 96 px at density 2 stays 96.
				mHeaderHeight = (int) mTheme.getHeaderHeight(getContext());
				changeMonth(currentYear, currentMonth);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * lastRow is the number of grid rows the month needs: with Monday-first weeks, a 31-day month
	 * starting on a Sunday puts day 31 at row 5, giving 6 rows. At 1080 px wide, cells are 154 px
	 * and the 2 px remainder becomes mPadding 1. A MATCH_PARENT height is shared out among the
	 * rows; otherwise cells are square and the measured height is forced to fit them. Text is 0.37
	 * of the smaller cell side, e.g. 154 * 0.37 / 3 = 18 at density 3.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int lastRow = (mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1);
		mDayWidth = w / 7;
		mPadding = (w % 7) / 2;
		if (getLayoutParams().height == LayoutParams.MATCH_PARENT) {
			mDayHeight = (h - mHeaderHeight) / lastRow;
		} else {
			h = mDayWidth * lastRow + mHeaderHeight;
			mDayHeight = mDayWidth;
		}
		float fontScale = 0.37f;
		mDaySize = (int) ((Math.min(mDayWidth, mDayHeight) * fontScale) / density);
		setMeasuredDimension(w, h);
	}

	/**
	 * Children are laid out by hand in createHeader and refreshCalendar, so nothing happens here
	 * unless a rebuild is due; the header is added first.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int r, int t, int b) {
		if (changed || mForceLayout) {
			removeAllViews();
			createHeader(currentMonth);
			refreshCalendar(currentMonth, currentYear);
			mForceLayout = false;
		}
	}

	/**
	 * The header is measured and laid out explicitly at the top, as tall as the theme's dimension
	 * and as wide as the widget. Its arrows report clicks to this widget's onClick.
	 */
	private void createHeader(int month) {
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);

		View header = mInflater.inflate(mTheme.getHeaderLayout(), this, false);
		header.measure(widthMeasureSpec, heightMeasureSpec);
		header.layout(0, 0, getWidth(), mHeaderHeight);
		addView(header);

		LinearLayout week = (LinearLayout) header.findViewById(R.id.weekLabels);
		for (int i = 0; i < week.getChildCount(); i++) {
			((TextView) week.getChildAt(i)).setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		}

		setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

		TextView txtDate = ((TextView) header.findViewById(R.id.txtDateTitle));
		if (!isInEditMode()) {
			txtDate.setText(String.format("%s %s", mMonthNames[month].toLowerCase(), currentYear));
		}
		txtDate.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

		mPrevButton = (ImageView) header.findViewById(R.id.prevMonth);
		mNextButton = (ImageView) header.findViewById(R.id.nextMonth);

		mPrevButton.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
		mNextButton.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);

		mPrevButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
	}

	/**
	 * The helper is rebuilt from currentMonth and currentYear so the grid always matches them.
	 * Each row gets a horizontal divider at its top, and the first row also adds one vertical
	 * divider per column.
	 */
	private void refreshCalendar(int month, int year) {
		changeMonth(year, month);

		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
		today = c.get(Calendar.DAY_OF_MONTH);
		int toMonth = c.get(Calendar.MONTH);
		int toYear = c.get(Calendar.YEAR);

		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mDayWidth, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDayHeight, MeasureSpec.EXACTLY);
		int lastRow = (mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1);
		LayoutParams day_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		CalendarDayView t;
		for (int i = 0; i < lastRow; i++) {
			int top = mHeaderHeight + mDayHeight * i;
			addDivider(false, i == lastRow - 1, top);

			int left = 0;
			for (int j = 0; j < 7; j++) {
				// the leftover width is given to the first and last columns
				int width = (j == 0 || j == 7 - 1 ? mDayWidth + mPadding : mDayWidth);

				if (i == 0) {
					addDivider(true, j == 7 - 1, left);
				}

				int curDay = mHelper.getDayAt(i, j);
				t = new CalendarDayView(getContext(), mDaySize);
				t.setLayoutParams(day_lp);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				t.setTextSize(mDaySize);
				t.setTypeface(null, Typeface.BOLD);
				t.measure(widthMeasureSpec, heightMeasureSpec);

				// Example: the first column with mDayWidth 154, mPadding 1 and mDividerSize 2
				// spans x 2 to 153 inside a 155 px slot.
				t.layout(mDividerSize + left, mDividerSize + top, left + width - mDividerSize, top + mDayHeight
						- mDividerSize);
				addView(t);

				if (!mHelper.isWithinCurrentMonth(i, j)) {
					// Out-of-month cells on the grid's edges hold either trailing days of the
					// previous month (above 20) or leading days of the next (below 10). This tells
					// onTouch which arrow a tap on them stands for.
					t.setOuterMonth(curDay > 20, curDay < 10);
					if (showOtherMonthsDayNumbers) {
						t.setText(String.valueOf(curDay));
					}
				} else {
					t.setMarker(mEvents.containsKey(curDay));
					// The today marker is shown only while the real current month and year are
					// displayed.
					if (curDay == today && currentMonth == toMonth && currentYear == toYear) {
						t.setCurrentDay(true);
					}
					t.setText(String.valueOf(curDay));
				}

				t.setOnTouchListener(this);
				t.day = mHelper.getDayAt(i, j);
				t.month = currentMonth;
				t.year = currentYear;

				left += width;

				// Views are recreated on every rebuild, so the check is restored by value through
				// CalendarDayView.equals.
				if (t.equals(mDaySelected)) {
					t.setChecked(true);
				}
				t.refreshDrawableState();

			}
		}
	}

	/**
	 * With side set, a second divider is first added at the far edge (right or bottom, minus its
	 * thickness) by one non-recursive call. A vertical divider is given bounds only when
	 * SHOW_VERT_DIVIDERS is set; otherwise it is added without any.
	 */
	private void addDivider(boolean vertical, boolean side, int offset) {
		if (side) {
			addDivider(vertical, false, (vertical ? getWidth() : getHeight()) - mDividerSize);
		}
		View divider = new View(getContext());

		if (vertical & SHOW_VERT_DIVIDERS) {
			divider.layout(offset, mHeaderHeight, mDividerSize + offset, getHeight());
		}
		if ((!vertical & SHOW_HORIZ_DIVIDERS)) {
			divider.layout(0, offset, getWidth(), mDividerSize + offset);
		}

		divider.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		addView(divider);

	}

	private final boolean isWeekend(int monthDay) {
		int weekDay = (((mHelper.getOffset() + monthDay) % 7) + Calendar.SUNDAY);
		return (Calendar.SATURDAY == weekDay || Calendar.SUNDAY == weekDay);
	}

	/**
	 * Header and divider children are skipped; exactly the given cell ends up checked.
	 */
	void checkDay(CalendarDayView day) {
		View v;
		CalendarDayView d;

		for (int i = 0, count = getChildCount(); i < count; i++) {
			v = getChildAt(i);
			if (!(v instanceof CalendarDayView))
				continue;
			d = (CalendarDayView) v;

			if (d == day) {
				d.setChecked(true);
			} else {
				d.setChecked(false);
			}
		}
	}

	/**
	 * Each day of the displayed month spans local 00:00:00 to 23:59:59. An event marks the day if
	 * it starts inside it, ends inside it or spans it, so an event from 22:00 on the 10th to 02:00
	 * on the 11th marks both days. Start and end are read as millisecond strings from the event
	 * data, and an unparseable value counts as 0. One event can be added to several days' groups.
	 */
	void loadEvents() {
		mEvents.clear();
		for (int d = 1; d <= mHelper.getNumberOfDaysInMonth(); d++) {

			long dayStart = new GregorianCalendar(currentYear, currentMonth, d, 0, 0, 0).getTimeInMillis();
			long dayEnd = new GregorianCalendar(currentYear, currentMonth, d, 23, 59, 59).getTimeInMillis();

			for (Map.Entry<Long, CalendarEventGroup> entry : mAllEvents.entrySet()) {
				for (CalendarEventGroup.Event event : entry.getValue().group) {
					long startTime = 0;
					try {
						startTime = Long.parseLong(event.data.getString(EventsTables.EventsData.START.fieldName));
					} catch (NumberFormatException e) {
					}
					long endTime = 0;
					try {
						endTime = Long.parseLong(event.data.getString(EventsTables.EventsData.END.fieldName));
					} catch (NumberFormatException e) {
					}
					// An end at the day's first instant is exclusive (an all-day event's end is the
					// next midnight), so it does not mark that day.
					if ((startTime >= dayStart && startTime <= dayEnd) || (endTime > dayStart && endTime <= dayEnd)
							|| (startTime <= dayStart && endTime >= dayEnd)) {
						CalendarEventGroup group;
						if (!mEvents.containsKey(d)) {
							group = new CalendarEventGroup();
							mEvents.put(d, group);
						} else {
							group = mEvents.get(d);
						}
						group.group.add(event);
					}
				}
			}
		}
	}

	/**
	 * The caller's map is copied, so later changes to it are not seen until setEvents is called
	 * again.
	 */
	public void setEvents(Map<Long, CalendarEventGroup> events) {
		mAllEvents.clear();
		mAllEvents.putAll(events);
		refresh();
	}

	/**
	 * loadEvents reads currentMonth, currentYear and the helper's day count, so those must already
	 * hold the month to show.
	 */
	public final void refresh() {
		loadEvents();
		mForceLayout = true;
		requestLayout();
	}

	/**
	 * The helper and the month field are stepped together, with the year wrapping. The listener
	 * gets the month shown before the click and the new one, both 0-based: going back from January
	 * gives (0, 11) with the year lowered.
	 */
	@Override
	public void onClick(View v) {
		final int i = v.getId();
		if (i == R.id.prevMonth) {
			mHelper.previousMonth();
			currentMonth--;
			if (currentMonth < 0) {
				currentMonth = 11;
				currentYear--;
			}
			refresh();
			if (mListener != null) {
				mListener.onMonthChanged((currentMonth + 1) % 12, currentMonth);
			}
		} else if (i == R.id.nextMonth) {
			mHelper.nextMonth();
			currentMonth++;
			if (currentMonth > 11) {
				currentMonth = 0;
				currentYear++;
			}
			refresh();
			if (mListener != null) {
				mListener.onMonthChanged((currentMonth + 11) % 12, currentMonth);
			}
		}
	}

	/**
	 * Only ACTION_DOWN is handled and consumed. A tap on another month's cell clicks the matching
	 * arrow. Any other tap selects the day and also passes the listener that day's event group,
	 * which is null when the day has no events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean consumed = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				CalendarDayView d = (CalendarDayView) v;
				if (d.isOuterMonthPrev) {
					mPrevButton.performClick();
				} else if (d.isOuterMonthNext) {
					mNextButton.performClick();
				} else {
					currentDay = d.day;
					checkDay(d);
					mDaySelected = d;
					if (mListener != null) {
						mListener.onDayClick(currentDay, currentMonth, currentYear);
						mListener.onDayClick(mEvents.get(currentDay));
					}
				}
				consumed = true;
				break;
			}
		}
		return consumed;
	}

	/**
	 * A day cell whose look depends on four flags: out-of-month, checked, today and has-event.
	 * Colors, background, padding and the event dot are all applied in refreshDrawableState.
	 */
	private static class CalendarDayView extends TextView implements Checkable {

		private static final int INNER_PADDING = 5;
		private int month;
		private int day;
		private int year;

		private boolean isOuterMonthPrev;
		private boolean isOuterMonthNext;

		private GradientDrawable mEventMark;
		private GradientDrawable mSelectedDrawable;
		private Drawable mCurrentDrawable;

		private boolean mHasEvent;
		private boolean mCurrentDay;
		private boolean mChecked = false;
		private final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
		private int mDaySize;
		private int mPadding;

		/**
		 * The colors are read from OAConfig once, when the enum is first used, and stay fixed
		 * afterwards.
		 */
		private enum DayColors {
			DEFAULT(OAConfig.getColor(OAConfig.Color.HEADING), OAConfig.getColor(OAConfig.Color.SECONDARY)), SELECTED(
					OAConfig.getColor(OAConfig.Color.TEXT), OAConfig.getColor(OAConfig.Color.TEXT)), CURRENT(
					OAConfig.getColor(OAConfig.Color.SECONDARY), OAConfig.getColor(OAConfig.Color.SECONDARY)), OUT(
					OAConfig.getColor(OAConfig.Color.MAIN), OAConfig.getColor(OAConfig.Color.SECONDARY));

			public int numColor;
			public int dotColor;
			public int bgColor;

			DayColors(int numColor, int dotColor) {
				this.numColor = numColor;
				this.dotColor = dotColor;
				bgColor = OAConfig.getColor(OAConfig.Color.TEXT);
			}
		}

		public CalendarDayView(Context context, int daySize) {
			super(context);
			mDaySize = daySize;
			// 5 dp in pixels, e.g. 10 px at density 2.
			mPadding = (int) ((INNER_PADDING * context.getResources().getDisplayMetrics().density));
			init();
		}

		private void setOuterMonth(boolean prev, boolean next) {
			isOuterMonthPrev = prev;
			isOuterMonthNext = next;
		}

		private void init() {
			mEventMark = new GradientDrawable();
			mEventMark.setShape(GradientDrawable.OVAL);
			// The event dot's diameter is half of mDaySize, e.g. 9 for a size of 18.
			int s = (int) (mDaySize * 0.5);
			mEventMark.setSize(s, s);
			mEventMark.setColor(Color.WHITE);

			mSelectedDrawable = new GradientDrawable();
			mSelectedDrawable.setShape(GradientDrawable.RECTANGLE);
			mSelectedDrawable.setSize(mDaySize, mDaySize);
			mSelectedDrawable.setColor(DayColors.DEFAULT.dotColor);

			mCurrentDrawable = getResources().getDrawable(R.drawable.calendar_selector);
			// mutate gives this cell its own drawable state, so the color filter does not tint
			// other users of the same resource.
			mCurrentDrawable = mCurrentDrawable.mutate();
			mCurrentDrawable.setColorFilter(DayColors.DEFAULT.dotColor, PorterDuff.Mode.MULTIPLY);

		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void setChecked(boolean checked) {
			mChecked = checked;
			refreshDrawableState();
		}

		public void setCurrentDay(boolean doit) {
			mCurrentDay = doit;
		}

		@Override
		public void toggle() {
			setChecked(mChecked = !mChecked);
		}

		public void setMarker(boolean has) {
			mHasEvent = has;
		}

		@Override
		protected int[] onCreateDrawableState(int extraSpace) {
			// One extra slot is reserved so state_checked can be merged in.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			if (isChecked()) {
				mergeDrawableStates(drawableState, CHECKED_STATE_SET);
			}
			return drawableState;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void refreshDrawableState() {
			if (isOuterMonthNext || isOuterMonthPrev) {
				setTextColor(DayColors.OUT.numColor);
			} else {
				DayColors color = mChecked ? DayColors.SELECTED : mCurrentDay ? DayColors.CURRENT : DayColors.DEFAULT;
				setTextColor(color.numColor);
				setBackgroundColor(color.bgColor);
				setBackground(this, mChecked ? mSelectedDrawable : mCurrentDay ? mCurrentDrawable : null);

				mEventMark.setColorFilter(color.dotColor, PorterDuff.Mode.MULTIPLY);

				int padding = mCurrentDay ? mPadding * 2 : mPadding;
				setPadding(padding, padding, padding, padding);

				// days with events get a dot below the number
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, mHasEvent ? mEventMark : null);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof CalendarDayView)) {
				return false;
			}
			return ((CalendarDayView) o).day == day && ((CalendarDayView) o).month == month && ((CalendarDayView) o).year == year;
		}

		@TargetApi(16)
		private static final void setBackground(View v, Drawable d) {
			if (Build.VERSION.SDK_INT >= 16)
				v.setBackground(d);
			else
				// noinspection deprecation
				v.setBackgroundDrawable(d);
		}
	}

	/**
	 * Only affects the out-of-month cells of the next rebuild, which it forces.
	 */
	public void setShowOtherMonthsDayNumbers(boolean showOtherMonthsDayNumbers) {
		this.showOtherMonthsDayNumbers = showOtherMonthsDayNumbers;
		mForceLayout = true;
		requestLayout();
	}

}
