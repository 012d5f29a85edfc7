package com.oa.client.ui.module.base;

import android.app.Activity;
import android.os.Bundle;

import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.table.Page;
import com.oa.client.ui.base.OAInnerThemeFragment;

/**
 * Base class for new page loading. This class shouldn't be used as a final entity.
 * Get instances through the newInstance static method
 */
public abstract class OAModuleFragment extends OAInnerThemeFragment {

    /** Inflation tab */
    private OATab mTab;

    /** OA Theme */
    protected OAThemes.Layoutable mTheme;

    /** Tablet OA theme */
    protected OAThemes.TabletTheme mTabletTheme;

    /** Position of this module inside it's parents */
    protected int mModuleIndex;

    /** Module title and icon */
    protected String mModuleTitle, mModuleIcon;

    /** Module click listener */
    protected OnModuleSelected mModuleClickListener;

    /** Title of the page in which this module is nested */
    private String mSourceTitle;

    /** Page id in which this module is nested */
    private String mPageId;

    /**
     * @return Get the tab this fragment inflation
     */
    public OATab getTab() {
        return mTab;
    }

    /**
     * @return Title of the page in which this module is nested
     */
    public String getSourceTitle() {
        return mSourceTitle;
    }

    /**
     * @return Page id in which this module is nested
     */
    public String getPageId() {
        return mPageId;
    }

    /**
     * Notify the activity that this module has loaded and is now visible
     */
    public void notifyModuleLoaded() {
        // Uses the tab and page id from initModuleData, which stay null if it was never called.
        getOActivity().onModuleLoaded(mTab, mPageId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Initialize fields
        mTheme = getModuleTheme(false);
        // getModuleTheme(true) must return a TabletTheme, or this cast throws.
        mTabletTheme = (OAThemes.TabletTheme) getModuleTheme(true);
    }

    /**
     * Set a listener which is called every time a nested fragment should be placed on the screen
     * @param listener On module select listener
     */
    public final void setModuleClickListener(OnModuleSelected listener) {
        mModuleClickListener = listener;
    }

    /**
     * @return Current on module click listener
     */
    public OnModuleSelected getModuleSelectedListener() {
        return mModuleClickListener;
    }

    /**
     * Set the module index
     * @param index Index to assign to the module
     */
    public void setModuleIndex(int index) {
        mModuleIndex = index;
    }

    /**
     * @return Index the fragment has inside it's parents
     */
    public int getModuleIndex() {
        return mModuleIndex;
    }

    @Override
    public String getModuleTitle() {
        return mModuleTitle;
    }

    @Override
    public String getModuleIcon() {
        return mModuleIcon;
    }

    /**
     * Initialize this module with it's given data
     * @param arguments Arguments the fragment received upon creation
     */
    public final void initModuleData(OATab tab, Bundle arguments) {
        // Basic setup of fragment data
        setArguments(arguments);

        // Null arguments leave the icon, titles and page id as they were, null on a fresh
        // instance. The key "page_name" holds the module title, "name" the source title and "page"
        // the page id.
        if (arguments != null) {
            // Module title to interact with the activity's title toolbar
            mModuleIcon = arguments.getString(Page.ICON.fieldName);
            mModuleTitle = arguments.getString("page_name");
            mSourceTitle = arguments.getString("name");
            mPageId = arguments.getString("page");
        }
        // The tab is set even when arguments are null.
        mTab = tab;
    }

    /**
     * Get an OAModuleFragment instance
     * @param tab Tab to inflate the module into
     * @param data Dynamic data to pass to the OAModuleFragment
     * @return OAModuleFragment
     */
    public static OAModuleFragment newInstance(OATab tab, Bundle data) {
        // Returns null when the tab is null or its main fragment class cannot be instantiated or
        // cast, so callers must check. If initModuleData throws, the created instance is still
        // returned.
        OAModuleFragment newInstance = null;
        try {
            newInstance = (OAModuleFragment) tab.getMainFragment().newInstance();
            newInstance.initModuleData(tab, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newInstance;
    }

    /**
     * Interface definition for callbacks to be invoked when a module is selected
     */
    public interface OnModuleSelected {
        /**
         * Called when a module is selected
         * @param position The position of the view in the list
         */
        void onModuleSelected(int position);
    }
}
