/*
 * Picks which main-screen fragment to build and runs the shared flow for loading a tab into it.
 * newInstance returns the tablet fragment whenever tablet compatibility is reported; otherwise it
 * picks by navigation mode. loadTabContent clears the orientation request, reads the page name,
 * icon and themes from the bundle, and works out whether the tablet theme changed. It then hands
 * the same bundle to the subclass's loadTab. Subclasses supply the view, the tab loading and the
 * current module fragment. Menu show and hide calls are passed to that module fragment, while the
 * main fragment's own orientation hooks do nothing.
 */
package com.oa.client.ui.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrofen.utils.EnumUtils;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.ui.base.OAFragment;
import com.oa.client.ui.main.smartphone.OAMainPagerFragment;
import com.oa.client.ui.main.smartphone.OAMainTabbedFragment;
import com.oa.client.ui.main.tablet.OATabletSimpleMainFragment;
import com.oa.client.ui.module.base.OAModuleFragment;

public abstract class OAMainBaseFragment extends OAFragment {
    /**
     * Title, icon and both themes are written by loadTabContent; mCurrentTab is left to subclasses
     * to set and is returned by getMainTab.
     */
    protected String mModuleTitle;
    protected String mModuleIcon;
    protected OAThemes.Layoutable mTheme;
    protected OAThemes.TabletTheme mTabletTheme;
    protected OATab mCurrentTab;

    /**
     * Factory method to generate a new instance of the fragment shown in the
     * main screen
     */
    public static OAMainBaseFragment newInstance() {
        OAMainBaseFragment mainFragment = null;

        // Tablet compatibility wins over the navigation setting, so a tablet with NAV_LATERAL
        // still gets OATabletSimpleMainFragment.
        boolean tabletCompatible = OctopusApplication.getTabletCompat().isTabletCompatible();
        if (tabletCompatible) {
            mainFragment = new OATabletSimpleMainFragment();
        } else {
            // Only NAV_LATERAL gives the pager; every other navigation value falls through to the
            // tabbed fragment.
            switch (OAConfig.getNavigation()) {
                case NAV_LATERAL:
                    mainFragment = new OAMainPagerFragment();
                    break;
                default:
                    mainFragment = new OAMainTabbedFragment();
                    break;
            }
        }

        return mainFragment;
    }

    /**
     * Final so subclasses go through createView; if createView returns null the generic module
     * layout is inflated instead, so a view is still returned.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        if (view == null) view = inflater.inflate(R.layout.generic_module_view, container, false);

        return view;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Make the magic happen, load a fragment with given parameters
     * 
     * @param params
     * @param sourcePosition
     */
    public void loadTabContent(Bundle params, int sourcePosition) {
        // Any orientation request is cleared before the new tab loads; this is skipped when
        // isAlive() is false, because getActivity() may then be null.
        if (isAlive()) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        setActivityRefreshing(false);

        String pageType = params.getString(Page.TYPE.fieldName);
        OATab tab = OATab.byName(pageType);

        mModuleTitle = params.getString(Page.NAME.fieldName);
        mModuleIcon = params.getString(Page.ICON.fieldName);
        // The tab type chooses which theme enum the bundle's THEME string is parsed against; the
        // result is cast to Layoutable.
        mTheme = (OAThemes.Layoutable) EnumUtils.safeParse(OATab.getThemeByTab(tab), params.getString(Page.THEME.fieldName));

        // The previous tablet theme is kept so the new one can be compared by identity. On the
        // first call mTabletTheme is still null, so the flag is true whenever the parse gives a
        // theme.
        OAThemes.TabletTheme currentTheme = mTabletTheme;
        mTabletTheme = parseTabletTheme(params);
        boolean changeTabletTheme = currentTheme != mTabletTheme;
        loadTab(params, sourcePosition, changeTabletTheme);
    }

    /**
     * Receives the same bundle and position, plus whether the tablet theme differs from the one
     * used for the previous tab.
     */
    protected abstract void	loadTab(Bundle params, int sourcePosition, boolean changeTabletTheme);

    public abstract OAModuleFragment getFragment();

    /**
     * Returns the theme supported on tablets for the provided bundle.
     * 
     * @param params
     */
    public static OAThemes.TabletTheme parseTabletTheme(Bundle params) {
        // Some tab types get a fixed tablet theme and ignore the bundle. RSS, photos and videos
        // use the bundle's value but swap SIMPLE for a list theme. Any other type takes the parsed
        // value as it is.
        String tabType = params.getString(Page.TYPE.fieldName);
        String tTheme = params.getString(Page.TABLET_THEME.fieldName);
        OATab tab = OATab.byName(tabType);

        OAThemes.TabletTheme tabletTheme;
        switch (tab) {
            case MAP:
            case CONTACTS:
            case EVENTS:
            case BIOGRAPHY:
            case WEB:
                tabletTheme = OAThemes.TabletTheme.SIMPLE;
                break;
            case GOOGLE_PLUS:
            case MYFAVORITETOPIC:
            case FACEBOOK:
            case TWITTER:
                tabletTheme = OAThemes.TabletTheme.LIST1;
                break;
            case RSS:
                // RSS never uses the simple theme
                tabletTheme = EnumUtils.safeParse(OAThemes.TabletTheme.class, tTheme);
                // Example: an RSS page whose tablet theme parses to SIMPLE gets LIST1; any other
                // parsed value is kept.
                tabletTheme = tabletTheme == OAThemes.TabletTheme.SIMPLE ? OAThemes.TabletTheme.LIST1 : tabletTheme;
                break;
            case PHOTOS:
            case VIDEOS:
                // Videos and photos never use the simple theme
                tabletTheme = EnumUtils.safeParse(OAThemes.TabletTheme.class, tTheme);
                // Same as RSS, but SIMPLE is replaced by LIST2 for photos and videos.
                tabletTheme = tabletTheme == OAThemes.TabletTheme.SIMPLE ? OAThemes.TabletTheme.LIST2 : tabletTheme;
                break;
            case PDF:
            case AUDIO:
                tabletTheme = OAThemes.TabletTheme.LIST2;
                break;
            default:
                tabletTheme = EnumUtils.safeParse(OAThemes.TabletTheme.class, tTheme);
                break;
        }

        return tabletTheme;
    }

    /**
     * The main fragment never releases the orientation itself.
     */
    @Override
    public final void releaseOrientation() {}

    /**
     * The main fragment never forces the orientation itself.
     */
    @Override
    public final void forceOrientation() {}

    /**
     * While the menu is open the current module's orientation lock is released, and onMenuHidden
     * asks it to force orientation again; nothing happens before a module exists.
     */
    public void onMenuShown() {
        OAModuleFragment frag = getFragment();
        if (frag != null) frag.releaseOrientation();
    }

    public void onMenuHidden() {
        OAModuleFragment frag = getFragment();
        if (frag != null) frag.forceOrientation();
    }

    public OATab getMainTab() {
        return mCurrentTab;
    }

    @Override
    public String getModuleTitle() {
        return mModuleTitle;
    }

    @Override
    public String getModuleIcon() {
        return mModuleIcon;
    }

    @Override
    public OAThemes.Layoutable getModuleTheme(boolean isTablet) {
        // TabletTheme is returned as a Layoutable, so the tablet theme and the phone theme share
        // one getter.
        return isTablet ? mTabletTheme : mTheme;
    }
}
