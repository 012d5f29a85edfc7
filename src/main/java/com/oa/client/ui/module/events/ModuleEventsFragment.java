/*
 * Host fragment for the events module. It loads event rows in online mode through an EventsLoader
 * and hands the resulting cursor to whichever child fragment is current. On tablets the only child
 * is EventsTabletFragment. On phones the list comes first, and each press of the top bar button
 * cycles list → calendar → map → list, rewinding the shared cursor before each swap. Children
 * report back through notifyCall to open a detail, refilter, jump to an event or signal that the
 * module has loaded. mDataSource is set only in obtainSourceFromBundle and is passed unchanged to
 * the loader.
 */
package com.oa.client.ui.module.events;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import com.fenrofen.utils.DefaultValue;
import com.fenrofen.utils.EnumUtils;
import com.oa.client.R;
import com.oa.client.loader.EventsLoader;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.ui.base.OAFragment;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigatedFragment;
import com.oa.client.ui.module.events.smartphone.EventsCalendarFragment;
import com.oa.client.ui.module.events.smartphone.EventsListFragment;
import com.oa.client.ui.module.events.smartphone.EventsMapFragment;
import com.oa.client.ui.module.events.tablet.EventsTabletFragment;

/**
 * Entry point for the Events module
 *
 */
public class ModuleEventsFragment extends OANavigatedFragment implements View.OnClickListener
{
    /**
     * Runtime class name, used both as the log tag and as the key that adds and removes the top
     * bar button in onResume and onPause.
     */
    private final String className = getClass().getCanonicalName();

    /**
     * The last cursor delivered by onDataLoaded. It is kept so onClick can rewind it and give it
     * to the new child, and so onDestroy can close it.
     */
    private Cursor mCursor;

    private DataSource mDataSource;

    /**
     * The declaration order of these constants is the phone cycling order used by getNextFragment,
     * and the first constant is the initial fragment.
     */
    enum EventFragments
    {
        LIST(EventsListFragment.class), CALENDAR(EventsCalendarFragment.class), MAP(EventsMapFragment.class);

        public Class<? extends OANavigableItemBaseFragment> clazz;

        private EventFragments(Class<? extends OANavigableItemBaseFragment> clazz)
        {
            this.clazz = clazz;
        }

        public static Class<? extends OANavigableItemBaseFragment> getNextFragment(OAFragment current)
        {
            // The loop stops one short of the last constant so that i + 1 stays in range. A
            // current MAP fragment, or any unmatched class, falls through to the first constant.
            // For example, a calendar fragment matches at i = 1 and gets MAP's class, and the map
            // fragment gets LIST's class.
            for (int i = 0; i < values().length - 1; i++)
            {
                if (values()[i].clazz.equals(current.getClass()))
                {
                    return values()[i + 1].clazz; 
                }
            }

            return values()[0].clazz;
        }
    }

    /**
     * The annotation names GOOGLE_CALENDAR as this enum's default constant.
     */
    @DefaultValue(value = "GOOGLE_CALENDAR")
    public static enum DataSource
    {
        GOOGLE_CALENDAR, FACEBOOK
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setLoadMode(OANavigableBaseFragment.LoadMode.ONLINE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mCursor != null && !mCursor.isClosed())
        {
            mCursor.close();
        }
    }

    @Override
    public void onItemLoaded(OANavigableItemBaseFragment fragment)
    {
        // nothing to do
    }

    @Override
    public Class<? extends OANavigableItemBaseFragment> getInitialFragment()
    {
        // On phones, values()[0] is LIST, so EventsListFragment is shown first.
        return isTablet() ? EventsTabletFragment.class : EventFragments.values()[0].clazz;
    }

    @Override
    protected void onDataLoaded(Cursor data)
    {
        mCursor = data;
        // The current child receives the same cursor instance this fragment keeps, so both share
        // one cursor position.
        getCurrentFragment().setDataCursor(data);
    }

    @Override
    protected void onErrorLoadingData()
    {
        // nothing to do
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // show top bar button
        addTopbarButton(this, className, R.drawable.down_arrow);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // hide top bar button
        removeTopbarButton(className);
    }

    @Override
    public void onClick(View v)
    {
        // close the detail if it's open
        hideDetail();
        
        // rewind the cursor now, so we're ready to go with the new
        // fragment.
        if (mCursor != null && !mCursor.isClosed())
        {
            // Moving to the first row lets the next child start reading from the beginning, even
            // if the previous child left the cursor elsewhere.
            mCursor.moveToFirst();
        }

        // load the next fragment
        try
        {
            // The next fragment is created reflectively. Any exception from instantiation, the
            // swap or the cursor hand-off is only logged.
            swap((OANavigableItemBaseFragment)EventFragments.getNextFragment(getCurrentFragment()).newInstance(),
                    OANavigatedFragment.Action.REPLACE, null);
            // The kept cursor is passed to the fragment now reported as current, so the new child
            // can show data without a reload.
            getCurrentFragment().setDataCursor(mCursor);
        }
        catch (Exception e)
        {
            Log.e(className, "", e);
        }
    }

    @Override
    public void notifyCall(Navigable.Calls call, Bundle params)
    {
        switch (call)
        {
            case MODULE_LOADED:
                // notify that the module has finished loading
                notifyModuleLoaded();
                break;
            case OPEN_DETAIL:
                // show the item's detail
                showDetail(getTab(), params, true);
                break;
            case FILTER:
                // perform another query to load the data
                reloadData(params);
                break;
            // Only the tablet fragment can scroll to an event. The Event is read from params under
            // GOTO's own key, which is where EventsMapFragment puts it. This case falls into
            // default, which only breaks.
            case GOTO:
                // scroll to the event represented by this bundle
                if (getCurrentFragment() instanceof EventsTabletFragment)
                {
                    ((EventsTabletFragment)getCurrentFragment()).doScrollToEvent((CalendarEventGroup.Event)params.getParcelable(call.key));
                }
            default:
                break;
        }
    }

    @Override
    public String obtainSourceFromBundle(Bundle data)
    {
        // The SOURCE field is parsed into a DataSource with EnumUtils.safeParse. The URL field
        // becomes the value returned as the loader's source.
        mDataSource = EnumUtils.safeParse(DataSource.class, data.getString(EventsTables.Events.SOURCE.fieldName));
        return data.getString(EventsTables.Events.URL.fieldName);
    }

    @Override
    public Loader<Cursor> getDataLoader(boolean onlineMode, Bundle params)
    {
        // The filter text is read under the FILTER key when params are given; without params the
        // loader gets a null filter.
        return new EventsLoader(this, getOActivity(), getSource(), mDataSource,
                (params != null) ? params.getString(Navigable.Calls.FILTER.key) : null, onlineMode);
    }

    @Override
    public Cursor performQuery(Context context, String source, String filter, Integer limit, String... args)
    {
        // Context and args are ignored; the query uses only the source URL, the filter and the
        // limit.
        return DBManager.getInstance(getOActivity()).getEventsDataFromUrl(source, filter, limit);
    }
}
