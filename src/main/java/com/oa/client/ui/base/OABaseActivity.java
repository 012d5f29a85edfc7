/*
 * Base activity that builds the master screen: it picks the tablet or smartphone layout, applies
 * the configured background, top bar colours and title, then installs a main fragment, a menu
 * fragment and, when a banner container and an ad unit id both exist, an ad banner. Detail screens
 * are passed to the main fragment when it implements Detailable; otherwise this class manages them
 * in the detail container, using the tab name as the fragment tag and back stack name. Tab content
 * comes from a cursor loader, and its first row is handed to the main fragment as tab 0. Once a
 * banner ad loads, two timers hide it and later reload it. The lifecycle pauses, resumes and
 * destroys the banner. onCreate must complete before any other method is used, because it sets the
 * fragment manager, the containers and the main fragment.
 */
package com.oa.client.ui.base;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenrofen.utils.Misc;
import com.fenrofen.utils.app.DoubleBackToExitActivity;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.hardware.Device;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.loader.TabCursorLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.OASplashActivity;
import com.oa.client.ui.detail.Reloadable;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.main.OAMainBaseFragment;
import com.oa.client.ui.menu.MenuCallback;
import com.oa.client.ui.menu.OAMenuBaseFragment;
import com.oa.client.ui.module.base.Detailable;
import com.oa.client.ui.module.base.IAdsController;
import com.oa.client.ui.module.base.ITopBar;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.view.scrollables.ScrollableImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the loader callback for tab data and as the menu callback, detail host, top bar and ads
 * controller for the fragments it hosts.
 */
public abstract class OABaseActivity extends DoubleBackToExitActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        MenuCallback, Detailable, ITopBar, IAdsController {


    /**
     * Id under which the tab loader is registered with the support LoaderManager; onDestroy
     * destroys the loader with this same id.
     */
    public static final int TABS_LOADER = 4895433;
    protected OAMainBaseFragment mMainFragment;
    protected OAMenuBaseFragment mMenuFragment;
    /**
     * Last detail fragment created or reused here; it is only set when the main fragment does not
     * implement Detailable.
     */
    protected OAFragment mDetailFragment;
    protected FrameLayout mMainContainer;
    protected FrameLayout mMenuContainer;
    protected FrameLayout mDetailContainer;
    protected View mMainView;

    /**
     * Set in onCreate before setMainView runs; every fragment transaction in this class goes
     * through it.
     */
    protected FragmentManager mFm;

    /**
     * -1 stands for no tab; this class only reads it through getCurrentTabIndex.
     */
    protected int mCurrentTabIndex = -1;

    /**
     * switchMenuVisibility reads this to choose between hiding and showing the menu; nothing in
     * this class assigns it.
     */
    protected boolean menuOut = false;

    // AUXILIAR INTERFAZ
    private ViewGroup mTopBarButtons;
    /**
     * Stays null when the layout has no share button, which turns switchShareButton into a no-op.
     */
    private View mShareButton;

    private View mBannerContainer;
    private AdView mAdBanner;
    /**
     * Cancelled and reset to null by stopAdTimers; it is created again on every successful ad
     * load.
     */
    private Timer mAdBannerReloaderTimer;
    private Timer mAdBannerZipperTimer;

    private ImageView mBackground;

    private View mMasterContainerView;
    /**
     * Loading overlay toggled by setRefreshing.
     */
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config checker
        checkConfiguration();
        if (isFinishing())
            return;

        // Set the appropriate layout, Tablet or Smartphone.
        if (OctopusApplication.getTabletCompat().isTabletCompatible())
            setContentView(R.layout.master_layout_tablet);
        else
            setContentView(R.layout.master_layout_smartphone);

        // Fragment Manager
        mFm = getSupportFragmentManager();

        // Refresh layer
        mLoadingView = findViewById(R.id.loading_container);

        // App main view
        mMainView = findViewById(R.id.master_content);
        // Looked up inside the main content view rather than the whole window.
        mMasterContainerView = mMainView.findViewById(R.id.master_container);

        // Background
        mBackground = (ImageView) findViewById(R.id.master_bg);
        // The background bitmap is requested at the screen's pixel size, for example 1080 by 1920
        // on such a display.
        DisplayMetrics dm = Device.getDisplayMetrics(this);
        Bitmap bg = OAConfig.getBackgroundBitmap(dm.widthPixels, dm.heightPixels, true);
        if (bg != null) {
            mBackground.setImageBitmap(bg);
            // The cast works only if the layout declares master_bg as a ScrollableImageView;
            // init() runs only for this navigation style.
            if (OAConfig.getNavigation() == OAConfig.Navigation.NAV_MADONNA) {
                ScrollableImageView scrollBg = (ScrollableImageView) mBackground;
                scrollBg.init();
            }
        } else {
            // With no configured bitmap, the plain background colour from the configuration is
            // used.
            mBackground.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
        }

        // Custom topbar
        View headerView = findViewById(R.id.master_topbar);
        // A null check is needed because a layout may have no top bar stub; in that case
        // mTopBarButtons stays null and every top bar method does nothing.
        if (headerView != null) {
            // inflate() replaces the stub in the hierarchy and returns the inflated view, so it
            // can run only once per stub.
            View internalHeaderView = ((ViewStub) headerView).inflate();
            internalHeaderView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
            TextView headerTitleTextView = (TextView)internalHeaderView.findViewById(R.id.header_title);
            Bitmap navigationImageBitmap = OAConfig.getNavigationBitmap();
            // A configured navigation image stands in for the title; only without one is the app
            // name shown in the heading colour.
            if(navigationImageBitmap != null) {
                ImageView mNavigationImage = (ImageView) internalHeaderView.findViewById(R.id.master_topbar_nav_image);
                mNavigationImage.setImageBitmap(navigationImageBitmap);
            } else {
                headerTitleTextView.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
                headerTitleTextView.setText(OAConfig.getApplicationName());
            }
            // Parent of the buttons managed by addTopbarButton and removeTopbarButton.
            mTopBarButtons = (ViewGroup) internalHeaderView.findViewById(R.id.ecommerce_navigated_header_buttons);
        }

        mShareButton = findViewById(R.id.share_button);
        if (mShareButton != null) {
            ((ImageView) mShareButton).setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), android.graphics.PorterDuff.Mode.MULTIPLY);
            mShareButton.setOnClickListener(mShareListener);
        }

        // Main, menu & detail containers
        mMainContainer = (FrameLayout) findViewById(R.id.master_main_container);
        mDetailContainer = (FrameLayout) findViewById(R.id.master_detail_container);
        mMenuContainer = ((FrameLayout) findViewById(R.id.master_menu_container));


        // Set OT Main Fragment
        setMainView(null);

        // Set OT Menu Fragment
        mMenuFragment = OAMenuBaseFragment.newInstance(this, mMenuContainer, mFm, this);

        // Banner
        View banner = findViewById(R.id.banner_container);
        mBannerContainer = banner;
        String admob_id = OAConfig.getAdMobId();
        // The banner is built only when the layout has a banner container and the configured ad
        // unit id is not empty; otherwise mAdBanner stays null and every ad method skips it.
        if (banner != null && !TextUtils.isEmpty(admob_id)) {
            // Black with alpha 80 out of 255 gives a translucent strip behind the ad.
            banner.setBackgroundColor(Colors.applyAlphaToColor(Color.BLACK, 80));
            // Create the adView.
            mAdBanner = new AdView(this);
            // Hide by default
            mAdBanner.setVisibility(View.GONE);

            // Set the adUnitId
            mAdBanner.setAdUnitId(admob_id);
            // Set the adSize
            final AdSize size = OctopusApplication.getTabletCompat().isTabletCompatible()
                    ?
                    AdSize.LEADERBOARD
                    :
                    AdSize.SMART_BANNER;
            mAdBanner.setAdSize(size);
            // Fills the width and is centred vertically, so the banner container must be a
            // RelativeLayout for the rule to apply.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBanner.setLayoutParams(lp);

            // Creates the AdListener
            mAdBanner.setAdListener(mAdListener);

            // Add the banner
            ((ViewGroup) banner).addView(mAdBanner);
        }

    }

    /**
     * When the configuration data is missing, it opens the splash activity and finishes this one;
     * callers must check isFinishing() afterwards.
     */
    public void checkConfiguration() {

        // finish() only schedules the close, and the caller keeps running; onCreate() returns
        // when the activity is finishing.
        if (!OAConfig.isDataLoaded()) {
            Log.d("OABaseActivity", "config not loaded");
            Intent i = new Intent(this, OASplashActivity.class);
            startActivity(i);
            finish();
        }
        Log.d("OABaseActivity", "config loaded");
    }

    /**
     * The ad view is paused before the superclass pauses the activity.
     */
    @Override
    protected void onPause() {
        if (mAdBanner != null)
            mAdBanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The configuration is checked again on every resume, not only at creation.
        checkConfiguration();
        if (mAdBanner != null)
            mAdBanner.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment and container references and removes the tab loader before the ads
        // are destroyed.
        mMainContainer = null;
        mMenuFragment = null;
        mDetailFragment = null;
        getSupportLoaderManager().destroyLoader(TABS_LOADER);
        destroyAds();
        super.onDestroy();
    }

    /*
     * FRAGMENT RELATED
     */
    private void setMainView(OAMainBaseFragment newFragment) {
        // A null argument creates a fresh default main fragment; whatever sits in the main
        // container is replaced, and the commit runs asynchronously.
        mMainFragment = newFragment == null ? OAMainBaseFragment.newInstance() : newFragment;
        mFm.beginTransaction().replace(mMainContainer.getId(), mMainFragment).commit();
    }

    public void updateMainView(OAMainBaseFragment newFragment, Bundle bundle, int tabIndex) {
        // The bundle and tab index are passed to the new main fragment right after its transaction
        // is committed.
        setMainView(newFragment);
        mMainFragment.loadTabContent(bundle, tabIndex);
    }

    @Override
    public OAFragment addDetailFragment(OATab menuTab, Bundle bundle, boolean bar) {
        // A main fragment that handles details itself receives the whole request, and this class
        // keeps no record of the result.
        if (mMainFragment instanceof Detailable) {
            return ((Detailable) mMainFragment).addDetailFragment(menuTab, bundle, bar);
        } else {
            // The tag is the tab name, so at most one detail fragment per tab is found here.
            mDetailFragment = (OAFragment) mFm.findFragmentByTag(menuTab.name());
            if (mDetailFragment != null) { // dupes check
                // A Reloadable duplicate is kept and given the new bundle; any other duplicate is
                // removed and then built again.
                if (mDetailFragment instanceof Reloadable) {
                    // If it is reloadable to keep it
                    ((Reloadable) mDetailFragment).reload(bundle);
                    return mDetailFragment;
                } else {
                    //Else remove it
                    removeFragment(mDetailFragment);
                }
            }

            // The detail class is created by reflection; any failure leaves the field null,
            // nothing is added and null is returned.
            try {
                mDetailFragment = (OAFragment) menuTab
                        .getDetailFragment().newInstance();
            } catch (Exception e) {
                mDetailFragment = null;
            }

            if (mDetailFragment != null) {
                mDetailFragment.setArguments(bundle);
                FragmentTransaction ft = mFm.beginTransaction();
                // With bar set, the transaction goes on the back stack under the tab name. On
                // phones a visible main fragment is hidden under the detail; on tablets, or when
                // the main fragment is already hidden, a fade transition is used instead.
                if (bar) {

                    ft.addToBackStack(menuTab.name());

                    if (!OctopusApplication.getTabletCompat().isTabletCompatible()
                            && !mMainFragment.isHidden()) {
                        ft.hide(mMainFragment);
                    } else {
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    }
                    ft.replace(mDetailContainer.getId(), mDetailFragment, menuTab.name());
                } else {
                    // Without bar, the fragment is added over the container with no back stack
                    // entry, so only removeFragment can take it away.
                    ft.add(mDetailContainer.getId(), mDetailFragment, menuTab.name());
                }
                ft.commit();
            }

            return mDetailFragment;
        }
    }

    @Override
    public void removeDetailFragment() {

        if (mMainFragment instanceof Detailable) {
            ((Detailable) mMainFragment).removeDetailFragment();
        } else {
            // Each pop shrinks the back stack, so take its size first
            int entryCount = mFm.getBackStackEntryCount();
            // Pops every entry, including entries not added here; with 2 entries the loop runs
            // twice and leaves the stack empty.
            for (int k = 0; k < entryCount; k++) {
                mFm.popBackStackImmediate();
            }
            // Removes whatever fragment is still in the detail container, such as one added
            // without a back stack entry.
            removeFragment(mFm.findFragmentById(mDetailContainer.getId()));
        }
    }

    /**
     * Null is accepted and ignored.
     */
    private void removeFragment(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = mFm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    /*
    * GETTERS & SETTERS
    */

    public ImageView getAppBackground() {
        return mBackground;
    }

    /**
     * With no main fragment, a fixed fallback theme is returned, and isSomethingWrong finishes the
     * activity.
     */
    public OAThemes.Layoutable getModuleTheme(boolean tablet) {
        return !isSomethingWrong()
                ?
                mMainFragment.getModuleTheme(tablet)
                :
                (OAThemes.Layoutable) (tablet ? OAThemes.TabletTheme.SIMPLE : OAThemes.BadIdea.TOOBADIDEA);
    }

    /**
     * Returns null when there is no main fragment; that check also finishes the activity.
     */
    public String getModuleTitle() {
        return !isSomethingWrong() ? mMainFragment.getModuleTitle() : null;
    }

    public String getModuleIcon() {
        return !isSomethingWrong() ? mMainFragment.getModuleIcon() : null;
    }

    /**
     * Hook for subclasses; the base implementation does nothing.
     */
    public void onModuleLoaded(OATab menuTab, String title) {
        // Nothing to do here by default if it is not overriden
    }

    public OATab getMainTab() {
        // Falls back to OATab.UNKNOWN without finishing the activity, unlike the other module
        // getters.
        return mMainFragment != null ? mMainFragment.getMainTab() : OATab.UNKNOWN;
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    /**
     * The layout must contain loading_container, or mLoadingView is null here.
     */
    public void setRefreshing(boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    // ERROR CHECKERS
    private boolean isSomethingWrong() {
        // Besides reporting a missing main fragment, the check finishes the activity, so any
        // getter that calls it can close the screen.
        boolean ret = (mMainFragment == null);
        if (ret) {
            finish();
            Log.e("DEBUG", "SOMETHING WAS WRONG. CLOSING...");
        }
        return ret;
    }


    /*
     * LOADER RELATED
     */
    public View getMainView() {
        return mMainView;
    }

    public View getMasterContainer() {
        return mMasterContainerView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The id is ignored; every loader created here queries the MENU tab with the given bundle.
        return new TabCursorLoader(this, OATab.MENU, bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // A cursor with rows has its first row turned into a bundle and loaded as tab 0, inside a
        // runnable posted to the main view, and is closed only afterwards. An empty cursor is
        // closed at once.
        if (data != null) {
            if (data.moveToFirst()) {
                getMainView().post(new Runnable() {
                    @Override
                    public void run() {
                        mMainFragment.loadTabContent(Misc.getBundleFromCursor(data), 0);
                        if (!data.isClosed()) {
                            data.close();
                        }
                    }
                });
            } else {
                if (!data.isClosed()) {
                    data.close();
                }
            }
        }
    }

    /**
     * Nothing is held between loads, because every delivered cursor is closed in onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /*
     * MENU
     */
    protected void switchMenuVisibility() {
        // Only the menu fragment is called here; menuOut is not toggled in this class.
        if (menuOut) {
            // close menu
            mMenuFragment.hideMenu();
        } else {
            // show menu
            mMenuFragment.showMenu();
        }
    }

    
    //CUSTOM KEY LISTENER

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The custom listener gets the key first; if it returns true, super.onKeyUp is skipped.
        // The method is final, so subclasses change key handling through setCustomKeyListener or
        // onCustomKeyUp.
        return onCustomKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    protected boolean onCustomKeyUp(int keyCode, KeyEvent event) {
        return mCustomKeyUp != null && mCustomKeyUp.onKeyUp(keyCode, event);
    }

    /**
     * Null when no listener is set; onCustomKeyUp then reports the key as not handled.
     */
    private CustomOnKeyUp mCustomKeyUp;

    public interface CustomOnKeyUp {
        boolean onKeyUp(int keyCode, KeyEvent event);
    }

    public void setCustomKeyListener(CustomOnKeyUp customOnKeyUp) {
        mCustomKeyUp = customOnKeyUp;
    }

    /**
     * Restores the default key handling.
     */
    public void disableCustomKeyListener() {
        mCustomKeyUp = null;
    }

    //ADS

    @Override
    public void loadAdBanner(boolean clean) {
        // Requires both the application's permission to show adverts and an existing banner; a
        // clean load first hides the banner and cancels both timers.
        if (OctopusApplication.canShowAdverts() && mAdBanner != null) {
            if ((clean)) {
                removeAdBanner();
            }
            if (OAConfig.hasAdverts()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                // Debug builds register a test device with the request.
                if (OctopusApplication.isDebug()) {
                    builder.addTestDevice("YOUR_TEST_DEVICE_ID");
                }
                mAdBanner.loadAd(builder.build());
            }
        }
    }

    @Override
    public void removeAdBanner() {
        // Hides the view but keeps it for later loads; cancelling the timers stops any pending
        // hide or reload.
        if (mAdBanner != null) {
            mAdBanner.setVisibility(View.GONE);
        }
        stopAdTimers();
    }

    @Override
    public void destroyAds() {
        // Destroys the ad view without nulling mAdBanner.
        if (mAdBanner != null)
            mAdBanner.destroy();
        stopAdTimers();
    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the fields are nulled and
     * onAdLoaded creates new timers.
     */
    private void stopAdTimers() {
        if (mAdBannerReloaderTimer != null) {
            mAdBannerReloaderTimer.cancel();
            mAdBannerReloaderTimer = null;
        }
        if (mAdBannerZipperTimer != null) {
            mAdBannerZipperTimer.cancel();
            mAdBannerZipperTimer = null;
        }
    }

    private final AdListener mAdListener = new AdListener() {

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdLoaded() {

            // Each load shows the banner, hides it after 12000 ms and reloads it after 30000 ms.
            // Loaded at second 0, it is hidden at second 12, reloaded at second 30 and shown again
            // when that load completes. Timer tasks run on a background thread, so each one posts
            // its work to the banner view.
            mAdBanner.setVisibility(View.VISIBLE);
            // Hide the banner again after a while
            mAdBannerZipperTimer = new Timer();
            mAdBannerZipperTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mAdBanner.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdBanner.setVisibility(View.GONE);
                        }
                    });
                }
            }, 12000);

            // Reload the banner later
            mAdBannerReloaderTimer = new Timer();
            mAdBannerReloaderTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mAdBanner.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAdBanner(false);
                        }
                    });
                }
            }, 30000);

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load only hides the banner; it schedules no reload, so ads stop until
            // loadAdBanner is called again.
            mAdBanner.setVisibility(View.GONE);

        }

        @Override
        public void onAdLeftApplication() {
        }
    };


    /**
     * Inserts at position 0, the first slot of the button bar.
     */
    public void addTopbarButton(View.OnClickListener listener, String tag, int resId) {
        addTopbarButton(listener, tag, resId, 0);
    }

    /**
     * Also inserts at position 0.
     */
    public void addTopbarButton(View buttonToAdd, String tag) {
        addTopbarButton(buttonToAdd, tag, 0);
    }

    @Override
    public void addTopbarButton(View.OnClickListener listener, String tag, int resId, int positionInTopBar) {

        // The drawable resource id is also used as the view id, and the button gets 7.5 dp of
        // horizontal padding on each side.
        ImageView button = new ImageView(this);
        button.setId(resId);
        int padding = (int) Graphics.dpToPx(7.5f, OABaseActivity.this);
        button.setPadding(padding, 0, padding, 0);
        button.setImageResource(resId);
        // Multiplies the icon by the heading colour so it matches the title text.
        button.getDrawable().setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
        button.setOnClickListener(listener);

        addTopbarButton(button, tag, positionInTopBar);
    }

    @Override
    public void addTopbarButton(View buttonToAdd, String tag, int positionInTopBar) {
        // The tag is set even when the button is not added. A view with the same tag blocks the
        // insert, and the position must lie between 0 and the bar's current child count.
        buttonToAdd.setTag(tag);
        if (mTopBarButtons != null && mTopBarButtons.findViewWithTag(tag) == null)
            mTopBarButtons.addView(buttonToAdd, positionInTopBar);
    }

    @Override
    public void removeTopbarButton(String tag) {
        // Removes only the first view found with the tag.
        if (mTopBarButtons != null) {
            View v = mTopBarButtons.findViewWithTag(tag);
            if (v != null)
                mTopBarButtons.removeView(v);
        }
    }

    @Override
    public void hideTopBarButtons() {
        // INVISIBLE keeps the bar's space in the layout, where GONE would collapse it.
        if (mTopBarButtons != null)
            mTopBarButtons.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTopBarButtons() {
        if (mTopBarButtons != null)
            mTopBarButtons.setVisibility(View.VISIBLE);
    }


    /**
     * The main fragment's current fragment must be an OAModuleFragment. A Shareable detail
     * fragment found under that module's tab name takes priority; otherwise the module fragment
     * shares if it is Shareable.
     */
    private final View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share something if detail
            Fragment fragment = mMainFragment != null ? mMainFragment.getFragment() : null;
            if (fragment != null) {
                OATab tab = ((OAModuleFragment) fragment).getTab();
                Fragment detail = mFm.findFragmentByTag(tab.name());
                if (detail != null && detail instanceof Shareable) {
                    ((Shareable) detail).share();
                } else if (fragment instanceof Shareable) {
                    ((Shareable) fragment).share();
                }
            }
        }
    };

    /**
     * The listener never reads its view argument, so null is accepted.
     */
    public void performShare(){
        mShareListener.onClick(null);
    }

    /**
     * Does nothing when the layout has no share button.
     */
    public void switchShareButton(boolean visible) {
        if (mShareButton != null)
            mShareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
