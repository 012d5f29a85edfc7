/*
 * Phone calendar view for events. Event rows are grouped by the start of their day into a sorted
 * map, which is given to a calendar widget; when the widget reports a clicked day, that day's
 * events are listed below it. The list adapter is created on the first day click and then only has
 * its events replaced; a month change empties it. Tapping a row sends that row's Bundle to the
 * navigable host as an OPEN_DETAIL call. Orientation is locked to sensor portrait when the view is
 * created.
 */
package com.oa.client.ui.module.events.smartphone;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.view.CalendarViewWidget;

import java.text.SimpleDateFormat;
import java.util.TreeMap;

/**
 * This fragment shows a list of events that will happen on the selected date, and a calendar to help 
 * the user to move between dates.
 *
 */
public class EventsCalendarFragment extends OANavigableItemBaseFragment implements AdapterView.OnItemClickListener
{
    private CalendarViewWidget mCalendar;
    private ListView mEventsView;
    private EventsAdapter mAdapter;
    /**
     * Keys are day-start timestamps from DateManager.getStartingDayDate, and the TreeMap keeps
     * days in ascending order. The map is built in onDataChanged and is reapplied in onViewCreated
     * when the view is recreated on the same fragment.
     */
    private TreeMap<Long, CalendarEventGroup> mEventList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        return inflater.inflate(R.layout.events_calendar, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedState)
    {
        mCalendar = (CalendarViewWidget)v.findViewById(R.id.events_calendar);
        mCalendar.setShowOtherMonthsDayNumbers(true);
        mCalendar.setDayListener(onDayClick);

        mEventsView = (ListView)v.findViewById(R.id.events_list);
        mEventsView.setOnItemClickListener(this);

        // Groups built before this view existed are given to the new calendar widget, so the day
        // markers survive a view rebuild.
        if (mEventList != null)
        {
            mCalendar.setEvents(mEventList);
        }

        super.onViewCreated(v, savedState);
    }

    @Override
    public void onDataChanged()
    {
        mEventList = new TreeMap<Long, CalendarEventGroup>();
        // Empty data still gives the calendar a new empty map, which replaces any events shown
        // before.
        if (mData.size() == 0)
        {
            mCalendar.setEvents(mEventList);
            return;
        }

        CalendarEventGroup events = new CalendarEventGroup();
        // Each Event keeps its row index in mData, starting here with row 0, so it can later be
        // traced back to its row.
        events.group.add(new CalendarEventGroup.Event(mData.get(0), 0));
        long current = DateManager.getStartingDayDate(mData.get(0).getString(EventsTables.EventsData.START.fieldName));;
        long tmp;
        // Rows are grouped in consecutive runs, and a new group starts whenever the day changes.
        // Rows with days A, A, B give {A: [0, 1], B: [2]}. If rows for one day are not adjacent,
        // the later run replaces the earlier one under the same key.
        for (int i = 1; i < mData.size(); i++)
        {
            tmp = DateManager.getStartingDayDate(mData.get(i).getString(EventsTables.EventsData.START.fieldName));
            if (current != tmp)
            {
                mEventList.put(current, events);
                events = new CalendarEventGroup();
            }

            events.group.add(new CalendarEventGroup.Event(mData.get(i), i));
            current = tmp;
        }

        // the last day group
        mEventList.put(current, events);

        mCalendar.setEvents(mEventList);
    }

    /**
     * Listener for the calendar's day clicks and month changes
     */
    CalendarViewWidget.OnCalendarClickListener onDayClick = new CalendarViewWidget.OnCalendarClickListener()
    {
        // This int-based overload is ignored; this fragment uses the overload that receives the
        // day's CalendarEventGroup.
        @Override
        public void onDayClick(int day, int month, int year)
        {
            // nothing to do
        }

        @Override
        public void onMonthChanged(int oldMonth, int newMonth)
        {
            // The adapter is null until the first day click, so a month change before that has
            // nothing to clear.
            if (mAdapter != null)
            {
                mAdapter.clearEvents();
            }
        }

        @Override
        public void onDayClick(CalendarEventGroup events)
        {
            updateEvents(events);
        }
    };

    private void updateEvents(CalendarEventGroup events)
    {
        // The first day click creates the adapter and attaches it to the list. Later clicks only
        // swap the adapter's events.
        if (mAdapter == null)
        {
            mAdapter = new EventsAdapter(events);
            mEventsView.setAdapter(mAdapter);
        }
        else
        {
            // updates the adapter's events
            mAdapter.setEvents(events);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tag was set in getView, and its event field holds the Bundle of the clicked row.
        EventsAdapter.EventHolder holder = (EventsAdapter.EventHolder)view.getTag();
        if (mNavigableListener != null)
        {
            // open the detail of the clicked event
            mNavigableListener.notifyCall(Navigable.Calls.OPEN_DETAIL, holder.event);
        }
    }
    
    /**
     * A simple adapter that shows the events for the selected date
     * 
     *
     */
    private class EventsAdapter extends BaseAdapter
    {
        /**
         * A null value means no day is selected, and getCount then reports 0 rows.
         */
        CalendarEventGroup mEvents;

        /**
         * Creates a new adapter with the specific events
         * 
         * @param events The events to show
         */
        public EventsAdapter(CalendarEventGroup events)
        {
            this.mEvents = events;
        }

        /**
         * Changes the adapter's events
         * 
         * @param events The new list of events to show
         */
        public void setEvents(CalendarEventGroup events)
        {
            this.mEvents = events;
            notifyDataSetChanged();
        }

        /**
         * Removes all the elements from the adapter's list of events
         */
        public void clearEvents()
        {
            this.mEvents = null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mEvents != null ? mEvents.group.size() : 0;
        }

        @Override
        public Bundle getItem(int position)
        {
            // The list only asks for positions below getCount, so mEvents is non-null whenever
            // this is called.
            return mEvents.group.get(position).data;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            EventHolder holder;
            // A new row is inflated and themed once, and its holder is stored as the tag. Recycled
            // rows reuse that holder, so only the text changes.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        OAThemes.ListTheme.EVENT2.getLayout(false), parent, false);

                holder = new EventHolder();
                holder.text = (TextView)convertView.findViewById(R.id.row_title);
                holder.text.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
                holder.date = (TextView)convertView.findViewById(R.id.row_text);
                holder.date.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
                ((ImageView)convertView.findViewById(R.id.row_img)).setColorFilter(OAConfig.getColor(OAConfig.Color.BG), PorterDuff.Mode.MULTIPLY);
                convertView.findViewById(R.id.row_separator).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
                convertView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

                convertView.setTag(holder);
            }
            else
            {
                holder = (EventHolder)convertView.getTag();
            }

            Bundle item = getItem(position);
            holder.text.setText(item.getString(EventsTables.EventsData.SUMMARY.fieldName));
            // The start time is shown in 24-hour form with a literal h, so an event at 14:05 shows
            // as "14:05h".
            holder.date.setText(DateManager.formatDate(new SimpleDateFormat("HH:mm'h'"), null,
                    item.getString(EventsTables.EventsData.START.fieldName)));

            // The row's Bundle is stored so onItemClick can send it without looking up the
            // position.
            holder.event = item;

            return convertView;
        }
        
        public class EventHolder
        {
            public TextView date;
            public TextView text;

            public Bundle event;
        }
    }
}
