/*
 * List of events, backed by a pull-to-refresh grid whose adapter wraps the cursor handed over by
 * the host. On tablets it also shows a header with the module title and a search box. The grid
 * shows a refresh indicator until onDataChanged completes it and either creates the adapter or
 * swaps its cursor. An item click moves the cursor to that row and sends it as a Bundle with
 * OPEN_DETAIL, and scrollToEvent selects the first row with a matching start time. When
 * isRtmActivity is true, a timer sends MODULE_LOADED ten seconds after the view is created, and
 * onDestroyView cancels it.
 */
package com.oa.client.ui.module.events.smartphone;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.adapter.types.ListTypeAdapter;
import com.oa.client.widget.view.twowaygridview.TwoWayAdapterView;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The list fragment in the Events module, displaying a list of events
 *
 *
 */
public class EventsListFragment extends OANavigableItemBaseFragment implements TwoWayAdapterView.OnItemClickListener
{
    private PullToRefreshBase mList;
    private ListTypeAdapter mAdapter;
    /**
     * The column count is stored so that a setNumRows call made before the view exists still takes
     * effect in onViewCreated.
     */
    private int mNumColums = 1;
    private Timer mRtmTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pullable_grid_layout, container, false);

        if (isTablet())
        {
            // set the header if we're on a tablet
            ViewGroup root = (ViewGroup)view.findViewById(R.id.pullable_root_view);
            // The header is inserted at index 0, so it sits above the grid in the root view.
            root.addView(inflater.inflate(R.layout.event_tablet_header, root, false), 0);
        }

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedState)
    {
        if (isTablet())
        {
            // set the colors on the header and the search
            v.findViewById(R.id.event_tablet_header).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
            TextView title = (TextView)v.findViewById(R.id.event_title);
            title.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
            title.setText(getModuleTitle());

            // set the search field
            mNavigableListener.getInstance().initSearchFilterBox((EditText)v.findViewById(R.id.event_search), true);
        }

        mList = (PullToRefreshBase)v.findViewById(R.id.pullableView);
        // The refresh indicator stays visible until onDataChanged calls onRefreshComplete.
        mList.setRefreshing();

        ((TwoWayGridView)mList.getRefreshableView()).setNumColumns(mNumColums);

        View gridView = mList.getRefreshableView();
        // Only a TwoWayAdapterView gets this fragment as its click listener; any other grid type
        // gets no click handling here.
        if (gridView instanceof TwoWayAdapterView<?>)
        {
            ((TwoWayAdapterView)gridView).setOnItemClickListener(this);
        }

        super.onViewCreated(v, savedState);

        if (isRtmActivity())
        {
            mRtmTimer = new Timer();
            // The task runs on the Timer's own thread, not the UI thread, 10000 ms (10 s) after
            // scheduling.
            mRtmTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // after the delay, notify the parent that
                    // the module has been loaded
                    mNavigableListener.notifyCall(Navigable.Calls.MODULE_LOADED, null);
                }

            }, 10000);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Cancelling drops the MODULE_LOADED call if the view is destroyed before the 10 seconds
        // pass.
        if (mRtmTimer != null)
        {
            mRtmTimer.cancel();
        }
    }

    @Override
    public void onDataChanged()
    {
        mList.onRefreshComplete();
        // The adapter is created on the first data delivery; later deliveries swap the cursor
        // instead. The adapter is then set on the grid again each time.
        if (mAdapter == null)
        {
            // create the adapter if it's null
            mAdapter = new ListTypeAdapter(getOActivity(), OATab.EVENTS, OAThemes.ListTheme.EVENT1,
                    OAThemes.TabletTheme.SIMPLE, mCursor);
        }
        else
        {
            // change the adapter's cursor if it's not
            mAdapter.changeCursor(mCursor);
        }

        View gridView = mList.getRefreshableView();
        if (gridView instanceof TwoWayAdapterView<?>)
        {
            ((TwoWayAdapterView)gridView).setAdapter(mAdapter);
        }
        else
        {
            ((AdapterView)gridView).setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
    {
        // moveToPosition returns false for a position outside the cursor, and in that case nothing
        // is sent.
        if (mCursor.moveToPosition(position) && mNavigableListener != null)
        {
            mNavigableListener.notifyCall(Navigable.Calls.OPEN_DETAIL, Misc.getBundleFromCursor(mCursor));
        }
    }

    /**
     * Specify the number of columns to show on the list of events.
     *
     * @param rows The number of columns
     */
    public void setNumRows(int rows)
    {
        mNumColums = rows;
        if (mList != null)
        {
            ((TwoWayGridView)mList.getRefreshableView()).setNumColumns(mNumColums);
        }
    }

    /**
     * Scrolls to a specific event if it appears in the Event list
     * 
     * @param event The event we're interested in
     */
    public void scrollToEvent(CalendarEventGroup.Event event)
    {
        // The adapter's cursor is scanned from its first row. Each row's START column, read as a
        // long, is compared with the event's START string parsed as a long, and the first match
        // wins. The original position is restored afterwards. For starts 100, 200, 200 and an
        // event start of 200, scrollTo becomes 1.
        Cursor c = mAdapter.getCursor();
        int lastPosition = c.getPosition();
        int scrollTo = -1;
        c.moveToFirst();
        while (scrollTo == -1 && !c.isAfterLast())
        {
            if (Table.getLongWithNull(c, EventsTables.EventsData.START.fieldName).longValue() == Long.parseLong(event.data
                    .getString(EventsTables.EventsData.START.fieldName)))
            {
                scrollTo = c.getPosition();
            }
            c.moveToNext();
        }

        c.moveToPosition(lastPosition);

        // When no row matches, scrollTo stays -1 and the grid selection is left unchanged.
        if (mList != null && scrollTo != -1)
        {
            ((TwoWayGridView)mList.getRefreshableView()).setSelection(scrollTo);
        }
    }
}
