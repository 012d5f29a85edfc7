/*
 * Shared base for navigable modules: it keeps item fragments in a child fragment manager, derives
 * a pair of loader ids from the page id and class name, and runs data loading through one callback
 * object. Subclasses supply getDataLoader, onDataLoaded, onErrorLoadingData and
 * getCurrentFragment. restartLoader starts the offline loader at LOADER_ID, the online one at
 * LOADER_ID + 1, or both, depending on the load mode. onCreate must run before any loader call
 * because it sets the id. Orientation and visibility changes are passed on to the current item
 * fragment, and a filter box can send its text through notifyCall.
 */
package com.oa.client.ui.module.base.navigable;

import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.fenrofen.utils.graphics.CustomViewCompat;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.Loadable;
import com.oa.client.ui.module.base.OAModuleFragment;

/**
 * Base class of the navigable modules. It keeps the {@link OANavigableItemBaseFragment}s through a child
 * {@link FragmentManager}
 * 
 */
public abstract class OANavigableBaseFragment extends OAModuleFragment implements Loadable, Navigable {
    protected FragmentManager mFm;

    private LoadMode mLoadMode = LoadMode.BOTH;
    /**
     * Base id of the loader pair; the online loader uses this plus one. It is set in onCreate from
     * the hash of page id plus canonical class name, so a hash of 1000 gives ids 1000 and 1001,
     * and a hash of Integer.MAX_VALUE makes the online id wrap to Integer.MIN_VALUE.
     */
    private int LOADER_ID;
    private String mSource;

    /**
     * One callback serves both loaders; only the loader id tells which of them is the online one.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCursorDataLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID + 1 counts as online; any other id, including LOADER_ID, gets an
            // offline loader from getDataLoader.
            boolean online = false;
            if (id == LOADER_ID + 1)
                online = true;

            if (online) {
                // The activity refresh indicator is turned on only for the online loader, and
                // onLoadFinished turns it off again for the same id.
                setActivityRefreshing(true);
            }
            return getDataLoader(online, args);
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
            // A null or closed cursor is treated as a failed load; the refresh indicator below is
            // cleared either way.
            if (data == null || data.isClosed()) {
                onErrorLoadingData();
            } else
                onDataLoaded(data);

            if (loader.getId() == LOADER_ID + 1)
                setActivityRefreshing(false);
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Item fragments live in this child manager, apart from the activity's own fragment
        // manager.
        mFm = getChildFragmentManager();
        mSource = obtainSourceFromBundle(getArguments());
        // Page id and class name together make the id, so different module classes on the same
        // page get different loader ids.
        LOADER_ID = (getPageId() + this.getClass().getCanonicalName()).hashCode();
    }

    @Override
    public void forceOrientation() {
        super.forceOrientation();
        // The orientation request is passed on to the displayed item, if there is one yet.
        OANavigableItemBaseFragment current = getCurrentFragment();
        if (current != null)
            current.forceOrientation();
    }

    @Override
    public void releaseOrientation() {
        super.releaseOrientation();
        OANavigableItemBaseFragment current = getCurrentFragment();
        if (current != null)
            current.releaseOrientation();
    }

    /**
     * 
     * @return the current {@link OANavigableItemBaseFragment} being opened/displayed
     */
    public abstract OANavigableItemBaseFragment getCurrentFragment();

    /**
     * @return the source received in {@link #onCreate(Bundle)}
     */
    public String getSource() {
        return mSource;
    }

    /**
     * sets the mode in which the content is loaded. Default: BOTH (from offline and online)
     * 
     * @param mode
     */
    public void setLoadMode(LoadMode mode) {
        mLoadMode = mode;
    }

    protected void onNavigableViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * initializes the layout stub passed as parameter
     * 
     * @param st the stub
     * @param layout the inner view layout
     * @return the {@link View} inflated
     */
    protected static View inflateStub(ViewStub st, int layout) {
        // -1 is the value the default header and inner-layout hooks return, so for -1 the stub
        // stays uninflated and null comes back.
        if (st != null && layout != -1) {
            st.setLayoutResource(layout);
            return st.inflate();
        }
        return null;
    }

    /**
     * creates the loader for the data
     * 
     * @param online true if the data is loaded online, false if it is loaded offline
     * @param loadParams
     * @return the {@link Loader<Cursor>} implementation
     */
    public abstract Loader<Cursor> getDataLoader(boolean online, Bundle loadParams);

    /**
     * called when the data was loaded
     * 
     * @param c
     */
    protected abstract void onDataLoaded(Cursor c);

    /**
     * called when the loaded data is missing or already closed
     */
    protected abstract void onErrorLoadingData();

    /**
     * Initializes the Filter Box
     */
    public void initSearchFilterBox(EditText box, boolean sendUpdates) {
        box.setVisibility(View.VISIBLE);

        // Setting a background drawable can replace the view's padding, so the four values are
        // saved here and restored once the background is set.
        int pl = box.getPaddingLeft();
        int pt = box.getPaddingTop();
        int pr = box.getPaddingRight();
        int pb = box.getPaddingBottom();

        ShapeDrawable bg = new ShapeDrawable(new RectShape());
        bg.getPaint().setColor(OAConfig.getColor(OAConfig.Color.MAIN));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        Paint paint = border.getPaint();
        paint.setColor(OAConfig.getColor(OAConfig.Color.HEADING));
        paint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel, converted to pixels for this screen, for the border
        // stroke.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics()));

        // The fill is drawn first and the border is stroked over it.
        LayerDrawable ld = new LayerDrawable(new Drawable[] { bg, border });
        CustomViewCompat.setBackground(box, ld);

        box.setPadding(pl, pt, pr, pb);

        box.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        box.setHintTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        Drawable[] drawables = box.getCompoundDrawables();
        
        // Index 0 of the compound drawables is the left one; only that one is tinted, and only if
        // it is present.
        if (drawables[0] != null) {
            drawables[0].setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
        }

        // With sendUpdates set, every text change calls this fragment's own notifyCall with FILTER
        // and the whole current text under Calls.FILTER.key.
        if (sendUpdates) {
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    Bundle data = new Bundle();
                    data.putString(Calls.FILTER.key, c.toString());
                    notifyCall(Calls.FILTER, data);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    protected void restartLoader(Bundle args) {
        switch (mLoadMode) {
            case OFFLINE:
                getLoaderManager().restartLoader(LOADER_ID, args, mCursorDataLoader);
                break;
            case ONLINE:
                getLoaderManager().restartLoader(LOADER_ID + 1, args, mCursorDataLoader);
                break;
            case BOTH:
            // BOTH, and any mode not listed, restarts both loaders with the same args; each one
            // reports to onDataLoaded when it finishes.
            default:
                getLoaderManager().restartLoader(LOADER_ID, args, mCursorDataLoader);
                getLoaderManager().restartLoader(LOADER_ID + 1, args, mCursorDataLoader);
                break;
        }
    }

    /**
     * Restarts only the offline loader, whatever the load mode is.
     */
    public final void reloadData(Bundle args) {
        getLoaderManager().restartLoader(LOADER_ID, args, mCursorDataLoader);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both ids are destroyed regardless of the load mode, so neither loader outlives the view.
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().destroyLoader(LOADER_ID + 1);
    }

    @Override
    public OANavigableBaseFragment getInstance() {
        return this;
    }

    /*
     * LoadMode
     */
    public static enum LoadMode {
        ONLINE, OFFLINE, BOTH
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden state is forwarded to the displayed item, if any, which does not get this
        // callback itself.
        OANavigableItemBaseFragment f = getCurrentFragment();
        if (f != null)
            f.onHiddenChanged(hidden);
    }
}
