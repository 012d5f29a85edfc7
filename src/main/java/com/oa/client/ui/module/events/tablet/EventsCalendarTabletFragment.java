/*
 * Shows the event list on a month calendar for tablets, and opens an event when a day that has
 * events is tapped. onDataChanged groups the rows in mData by the day they start and keys each
 * group by that day's start time. onCreateView and onViewCreated build the calendar view and hand
 * it the day click listener. Data can arrive before or after the view exists, so mEventList is
 * kept and pushed to the calendar in whichever of onDataChanged or onViewCreated runs second.
 */
package com.oa.client.ui.module.events.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.view.CalendarViewWidget;

import java.util.Calendar;
import java.util.TreeMap;

public class EventsCalendarTabletFragment extends OANavigableItemBaseFragment {

	/**
	 * Only the group form of onDayClick acts; the plain date and month-change callbacks do
	 * nothing.
	 */
	CalendarViewWidget.OnCalendarClickListener onDayClick = new CalendarViewWidget.OnCalendarClickListener() {

		@Override
		public void onDayClick(int day, int month, int year) { }

		@Override
		public void onDayClick(CalendarEventGroup eventGroup) {
			if (eventGroup != null) {
				Bundle params = new Bundle();
				// Only the first event of the tapped day is sent with the GOTO call, even when
				// that day has several events.
				params.putParcelable(Navigable.Calls.GOTO.key, eventGroup.group.get(0));
				if (mNavigableListener != null) {
					mNavigableListener.notifyCall(Navigable.Calls.GOTO, params);
				}
			}
		}

		@Override
		public void onMonthChanged(int month, int year) { }
	};
	/**
	 * Day groups keyed by the start-of-day time returned by DateManager.getStartingDayDate; the
	 * TreeMap keeps the days in ascending order.
	 */
	private TreeMap<Long, CalendarEventGroup> mEventList;
	private CalendarViewWidget mCalendar;
	
	public EventsCalendarTabletFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.events_calendar, container, false);
		// The shared events_calendar layout also holds a list view; it is removed here so that the
		// calendar has the whole fragment.
		view.removeView(view.findViewById(R.id.events_list));
		
		final CalendarViewWidget calendar = (CalendarViewWidget) view.findViewById(R.id.events_calendar);
		calendar.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		calendar.setTheme(CalendarViewWidget.CalendarTheme.RIGHT);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mCalendar = (CalendarViewWidget) view.findViewById(R.id.events_calendar);
		mCalendar.setShowOtherMonthsDayNumbers(true);
		mCalendar.setDayListener(onDayClick);
		// The data may already have been grouped before the view existed.
		if (mEventList != null) {
			mCalendar.setEvents(mEventList);
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDataChanged() {
		// The map is rebuilt on every call, so an empty cursor leaves the calendar with no events
		// rather than the old ones.
		mEventList = new TreeMap<Long, CalendarEventGroup>();
		if (mData.size() != 0) {
			CalendarEventGroup events = new CalendarEventGroup();
			events.group.add(new CalendarEventGroup.Event(mData.get(0), 0));
			long current, tmp;
			// Rows are walked in cursor order and a new group starts each time the start day
			// changes, so same-day rows must be adjacent to share a group. Start days A, A, B give
			// {A: events 0 and 1, B: event 2}. A day that shows up again later replaces its
			// earlier group in the map.
			current = DateManager.getStartingDayDate(mData.get(0).getString(EventsTables.EventsData.START.fieldName));
			for (int i = 1; i < mData.size(); i++) {
				tmp = DateManager.getStartingDayDate(mData.get(i).getString(EventsTables.EventsData.START.fieldName));
				if (current != tmp) {
					mEventList.put(current, events);
					events = new CalendarEventGroup();
				}
				events.group.add(new CalendarEventGroup.Event(mData.get(i), i));
				current = tmp;
			}
			// The loop only stores a group when the day changes, so the last group is stored here.
			mEventList.put(current, events);
		}
		if (mCalendar != null) {
			mCalendar.setEvents(mEventList);
		}
	}
	
	public void goToCurrentDate() {
		if (mCalendar != null) {
			mCalendar.setDate(Calendar.getInstance().getTimeInMillis());
		}
	}
}
