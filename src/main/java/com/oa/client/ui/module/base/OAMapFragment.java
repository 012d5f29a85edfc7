package com.oa.client.ui.module.base;

import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gag.annotation.disclaimer.ProbablyIllegalIn;
import com.google.gag.enumeration.RegionType;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.oa.client.R;
import com.oa.client.model.MapMarker;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.adapter.CustomInfoWindowAdapter;

import java.util.ArrayList;

/**
 * Module fragment for just display maps and markers
 */
@ProbablyIllegalIn(number = 33, region = RegionType.COUNTRIES)
public class OAMapFragment extends OANavigableItemBaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Google maps link for poi */
    private static final String GMAPS_POI_URL = "https://maps.google.es/maps?q=%s&ll=%s,%s";

    /** Padding around the markers when fitting the map bounds */
    private static final int MAP_BOUNDS_PADDING = 45;

    /** Container view of the ugly scroll fix */
    private View mUglyScrollFix;

    /** Visibility state of the ugly scroll fix */
    private boolean mUglyFixVisibility;

    /** List of markers to represent in the map view */
    private ArrayList<MapMarker>  mMarkerList;

    /** Bounds builder used to calculate how should the map be set */
    private LatLngBounds.Builder mBoundsBuilder;

    /** Custom info window adapter to set to the gmap */
    private CustomInfoWindowAdapter.Theme mMarkTheme;

    /** Reference to the gmap */
    private GoogleMap mGMap;

    /** Reference to the map component */
    private SupportMapFragment mMapView;

    /** Initialization points map used to determine if initialization should occur */
    private volatile boolean[] mInitializationPoints;

    /** Onmarker click listener for map markers */
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;

    /** Oninfowwindow click listener for map markers */
    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener;

    /** View which detects taps on the map */
    private View mMapClicker;

    /** Onclick listener to attach to the map clicker */
    private View.OnClickListener mMapClickListener;

    /** Button which switches the map type */
    private ImageView mSwitcher;

    /** Visible my location button */
    private boolean mLocationVisibility;

    /** Scrollable map */
    private boolean mScrollable;

    /** Show zoom buttons into the map */
    private boolean mZoomControls;

    /** Show map type switcher button */
    private boolean mSwitcherVisibility;

    /**
     * Set on the first global layout of the map view, so that markers arriving after layout can
     * still fit the camera.
     */
    private boolean mMapViewLoaded;

    /** Map initial zoom level */
    private float mInitZoom = -1f;

    public OAMapFragment() {
        // Enabling scroll by default
        mScrollable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 is set once the child map fragment is committed, index 1 once the synchronous
        // part of onViewCreated ends. Markers are drawn only when both are true and a marker list
        // is set.
        mInitializationPoints = new boolean[] {false, false};
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.map_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mMapClicker = view.findViewById(R.id.mapfragment_clicker);
        setMapClickListener(mMapClickListener);

        mUglyScrollFix = view.findViewById(R.id.ugly_scroll_fix);
        setViewFixVisibility(mUglyFixVisibility);
        // Down and move are not consumed, so they reach the map drawn beneath. Meanwhile the
        // parent is told not to intercept, so dragging the map does not scroll the parent. Up
        // releases the parent, and every other action is consumed.
        mUglyScrollFix.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean consumed = false;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        // falls through
                    default:
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });

        mSwitcher = (ImageView) view.findViewById(R.id.maptype_switcher);
        setSwitcherVisibility(mSwitcherVisibility);
        mSwitcher.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
        mSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGMap != null) {
                    // Only normal and hybrid alternate; any other map type is left as it is.
                    switch (mGMap.getMapType()) {
                        case GoogleMap.MAP_TYPE_NORMAL:
                            mGMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        case GoogleMap.MAP_TYPE_HYBRID:
                            mGMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                    }
                }
            }
        });

        // The container id comes from the current time truncated to int, because the child map
        // fragment needs a view id to be placed into.
        final int id = Math.abs((int)System.currentTimeMillis());
        FrameLayout frame = new FrameLayout(getOActivity());
        frame.setId(id);
        ((ViewGroup) view).addView(frame, 0);

        // Posted so the child transaction runs after onViewCreated returns.
        // executePendingTransactions makes the map fragment's view exist before the layout
        // listener is attached.
        new Handler().post(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    getChildFragmentManager().beginTransaction().replace(id, mMapView = new SupportMapFragment()).commit();
                    getChildFragmentManager().executePendingTransactions();
                    // The first layout of the map view triggers onGlobalLayout, which fits the
                    // camera to the markers.
                    mMapView.getView().getViewTreeObserver().addOnGlobalLayoutListener(OAMapFragment.this);
                    mInitializationPoints[0] = true;
                    checkInitialization();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mInitializationPoints[1] = true;
        checkInitialization();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDataChanged() {}

    /**
     * Set a click listener on the top of the map fragment
     * @param listener Click listener
     */
    public void setMapClickListener(View.OnClickListener listener) {
        this.mMapClickListener = listener;

        if (mMapClicker != null) {
            // Hidden when there is no listener, so taps reach the map instead of an empty overlay.
            mMapClicker.setVisibility(listener != null ? View.VISIBLE : View.GONE);
            mMapClicker.setOnClickListener(mMapClickListener);
        }
    }

    /**
     * Set the visibility of the view that fix the ugly scroll things that the map does
     * @param visible Visibility
     */
    public void setViewFixVisibility(boolean visible) {
        mUglyFixVisibility = visible;
        if (mUglyScrollFix != null) {
            mUglyScrollFix.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the visibility of the google maps switcher button
     * @param visible Visibility
     */
    public void setSwitcherVisibility(boolean visible) {
        mSwitcherVisibility = visible;
        if (mSwitcher != null) {
          mSwitcher.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the map scrollability
     * @param scrollable Map scrollability enabled
     */
    public void setScrollEnabled(boolean scrollable) {
        mScrollable = scrollable;
        if (mGMap != null) {
            mGMap.getUiSettings().setScrollGesturesEnabled(mScrollable);
        }
    }

    public void setZoomButtonsVisibility(boolean visible) {
        mZoomControls = visible;
        if (mGMap != null) {
            mGMap.getUiSettings().setZoomControlsEnabled(mZoomControls);
        }
    }

    public void setMyLocationButtonVisibility(boolean visible) {
        mLocationVisibility = visible;
        if (mGMap != null) {
            mGMap.getUiSettings().setMyLocationButtonEnabled(mLocationVisibility);
        }
    }

    /**
     * Set the initial zoom level of the map
     * @param value Zoom level
     */
    public void setInitZoom(float value) {
        mInitZoom = value;
        if (mGMap != null) {
            // Applied here as a relative zoom step; after the initial bounds animation the same
            // value is used as an absolute level.
            mGMap.animateCamera(CameraUpdateFactory.zoomBy(mInitZoom));
        }
    }

    /**
     * Set the map markers to represent
     * @param markers List of markers to show
     * @param theme Theme for the map info window
     */
    public void setMapMarkers(ArrayList<MapMarker> markers, CustomInfoWindowAdapter.Theme theme) {
        this.mMarkTheme = theme;
        this.mMarkerList = markers;
        checkInitialization();
    }

    /**
     * Set an info window click listener
     * @param listener Info window click listener
     */
    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;

        // The listener is kept in a field, so updateMapMarkers applies it if the map is not ready
        // yet.
        if (mMapView != null && mMapView.getMap() != null) {
            mMapView.getMap().setOnInfoWindowClickListener(mOnInfoWindowClickListener);
        }
    }

    /**
     * Set a marker click listener. NOTE: The default behaviour of showing the info window is overwritten by this method
     * @param listener Marker click listener
     */
    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;

        if (mMapView != null && mMapView.getMap() != null) {
            mMapView.getMap().setOnMarkerClickListener(mOnMarkerClickListener);
        }
    }

    /**
     * Method for generating a google maps url for point of interest queries.
     * There is no need to encode the title as all white spaces will be replaced with pluses (+)
     *
     * @param title Point of interest name
     * @param lat Latitude where the google maps is centered
     * @param lon Longitude where the google maps is centered
     * @return Google maps poi url
     */
    public static String generateGmapLink(String title, String lat, String lon) {
        // For example, ("Town Hall", "40.1", "-3.7") gives ...maps?q=Town+Hall&ll=40.1,-3.7. A
        // null title gives an empty q, and only spaces are replaced.
        return String.format(GMAPS_POI_URL, title != null ? title.replace(" ", "+"): "", lat, lon);
    }

    /**
     * Check if the map is ready for showing the markers
     */
    private void checkInitialization() {
        // Nothing happens until a marker list is set, and every call repeats the check, whichever
        // of the three steps comes last.
        if (mMarkerList != null) {
            for (int i = 0; i < mInitializationPoints.length; i++) {
                if (!mInitializationPoints[i]) return;
            }
            updateMapMarkers();
        }
    }

    /**
     * Load the GMap data
     */
    private void updateMapMarkers() {
        GoogleMap gmap = mMapView.getMap();
        if (gmap == null) return;

        // A new builder on each update, so bounds only cover the current list. Markers with a null
        // position are neither drawn nor included.
        mBoundsBuilder = LatLngBounds.builder();
        gmap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity(), mMarkTheme));
        gmap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
        gmap.setOnMarkerClickListener(mOnMarkerClickListener);
        gmap.getUiSettings().setCompassEnabled(true);
        gmap.getUiSettings().setZoomControlsEnabled(mZoomControls);
        gmap.getUiSettings().setScrollGesturesEnabled(mScrollable);
        gmap.getUiSettings().setMyLocationButtonEnabled(mLocationVisibility);
        gmap.setMyLocationEnabled(true);

        boolean hasPoints = false;
        for (MapMarker markerData : mMarkerList) {
            if (markerData.latLng != null) {
                hasPoints = true;
                mBoundsBuilder.include(markerData.latLng);
                gmap.addMarker(new MarkerOptions()
                        .position(markerData.latLng)
                        .title(markerData.title)
                        .snippet(markerData.address));
            }
        }
        if (!hasPoints) {
            mBoundsBuilder = null;
        }

        // If layout already happened but the camera was never fitted (mGMap is still null), fit it
        // now, since the layout listener may not fire again.
        if (mMapViewLoaded && mGMap == null) {
            onGlobalLayout();
        }
    }

    @Override
    public void onGlobalLayout() {
        mMapViewLoaded = true;

        // Waits for built bounds, a non-empty list and the map view. mGMap is assigned only here,
        // so it marks that the camera has been fitted.
        if (mBoundsBuilder != null && mMarkerList.size() > 0 && mMapView != null) {
            CustomViewCompat.removeOnGlobalLayoutListener(getView().getViewTreeObserver(), this);
            mGMap = mMapView.getMap();

            int
                w = getView().getWidth(),
                h = getView().getHeight();

            // The padding is in pixels and is used only when the smaller side is at least 90. For
            // example, an 80x200 view gets 0 and a 300x500 view gets 45.
            mGMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBoundsBuilder.build(), w, h, Math.min(w, h) - MAP_BOUNDS_PADDING >= MAP_BOUNDS_PADDING ? MAP_BOUNDS_PADDING : 0), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // -1 means no initial zoom was set, so the bounds fit is kept.
                    if (mInitZoom != -1f) {
                        mGMap.animateCamera(CameraUpdateFactory.zoomTo(mInitZoom));
                    }
                    if (mNavigableListener != null) {
                        mNavigableListener.notifyCall(Navigable.Calls.MODULE_LOADED, null);
                    }
                }

                @Override
                public void onCancel() {
                    // Loading is reported on cancel too, so an interrupted animation still signals
                    // MODULE_LOADED.
                    if (mNavigableListener != null) {
                        mNavigableListener.notifyCall(Navigable.Calls.MODULE_LOADED, null);
                    }
                }
            });
        }
    }

    /**
     * Center the google maps at my location
     */
    public void centerToLocation() {
        if (mGMap != null) {
            Location loc = mGMap.getMyLocation();
            if (loc != null) {
                // Does nothing until the map has a location fix; zoom level 15 is fixed.
                mGMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15f));
            }
        }
    }
}
