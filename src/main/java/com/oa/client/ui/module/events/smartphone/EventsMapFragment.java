/*
 * Map tab of the events module. Each time the event data changes, a background loader is restarted
 * to turn the rows into MapMarkers, which are then shown together with the zoom and switcher
 * controls. Each MapMarker keeps the index of its row in mData, and both click handlers use that
 * index to find the event. A marker click on a tablet sends GOTO with that event so the host
 * scrolls to it, and an info window click sends the row as OPEN_DETAIL.
 */
package com.oa.client.ui.module.events.smartphone;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.oa.client.loader.EventsLocationLoader;
import com.oa.client.model.CalendarEventGroup;
import com.oa.client.model.MapMarker;
import com.oa.client.ui.module.base.OAMapFragment;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.widget.adapter.CustomInfoWindowAdapter;

import java.util.ArrayList;

public class EventsMapFragment extends OAMapFragment implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, LoaderManager.LoaderCallbacks<ArrayList<MapMarker>>
{
    /**
     * Loader id shared by restartLoader and destroyLoader.
     */
    public static final int MARKER_LOADER = 2339658;

    private ArrayList<MapMarker> mMarkers;

    @Override
    public void onDataChanged()
    {
        // start processing the data into MapMarkers
        getLoaderManager().restartLoader(MARKER_LOADER, null, this);
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Markers whose index is outside the current data are skipped. Without a break, every
        // marker equal to the clicked one sends its own GOTO. Returning false keeps the map's
        // default marker behaviour.
        for (MapMarker mapMarker : mMarkers)
        {
            if (!mapMarker.equals(marker) || mData.size() <= mapMarker.index)
            {
                continue;
            }

            if (mNavigableListener != null && isTablet())
            {
                // we're clicking on the marker, so we have to force the tablet module to take us to the desired
                // location in the calendar
                Bundle data = new Bundle();
                data.putParcelable(Navigable.Calls.GOTO.key, new CalendarEventGroup.Event(mData.get(mapMarker.index), mapMarker.index));
                mNavigableListener.notifyCall(Navigable.Calls.GOTO, data);
            }
        }

        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        for (MapMarker mapMarker : mMarkers)
        {
            if (!mapMarker.equals(marker) || mData.size() <= mapMarker.index)
            {
                continue;
            }

            if (mNavigableListener != null)
            {
                mNavigableListener.notifyCall(Navigable.Calls.OPEN_DETAIL, mData.get(mapMarker.index));
                // Only the first matching marker with a listener present sends OPEN_DETAIL.
                break;
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The marker loader is destroyed with the view, so a new view starts from a fresh restart
        // in onDataChanged.
        getLoaderManager().destroyLoader(MARKER_LOADER);
    }

    @Override
    public Loader<ArrayList<MapMarker>> onCreateLoader(int id, Bundle args)
    {
        return new EventsLocationLoader(getOActivity(), mData, false);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<MapMarker>> loader, ArrayList<MapMarker> mapMarkers)
    {
        setZoomButtonsVisibility(true);
        setSwitcherVisibility(true);

        setOnInfoWindowClickListener(this);
        setOnMarkerClickListener(this);

        // The click handlers look markers up in this list, so it must hold the same markers that
        // were placed on the map.
        mMarkers = mapMarkers;
        setMapMarkers(mapMarkers, CustomInfoWindowAdapter.Theme.OCTOPUS);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<MapMarker>> loader)
    {
        // nothing to do
    }
}
