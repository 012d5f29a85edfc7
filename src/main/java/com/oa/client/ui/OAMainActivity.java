/*
 * Main activity built on OABaseActivity. It wires the menu button, shows and hides the side menu,
 * and loads tab content. Selecting a tab copies the cursor row into a Bundle and posts work to the
 * main fragment's view, which toggles the menu, drops any detail fragment and loads the tab.
 * onMenuShown and onMenuHidden keep menuOut, main-view clickability and top-bar buttons in step.
 * Back-key handling depends on whether the navigation mode is NAV_MADONNA.
 */
package com.oa.client.ui;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.base.OABaseActivity;
import com.oa.client.ui.menu.OAMenuBaseFragment;
import com.oa.client.widget.view.MagicButton;

public class OAMainActivity extends OABaseActivity {
    
    protected View mMenuButton;
    
    @Override
    public synchronized void onTabSelected(Cursor cursor, int position, int page) {
	
	// Reads the row now, while the cursor is on it, because the runnable runs later.
	final Bundle data = Misc.getBundleFromCursor(cursor);
	mCurrentTabIndex = position;
	// Posting defers the UI work to the view's message queue instead of running it inside this
	// callback.
	mMainFragment.getView().post(new Runnable() {
	    public void run() {
		switchMenuVisibility();
		removeDetailFragment();
		mMainFragment.loadTabContent(data, page);
	    }
	});
    }
    
    public void setMenuButtonVisibility(int visibility) {
	mMenuButton.setVisibility(visibility);
    }
    
    @Override
    protected boolean onCustomKeyUp(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // With the menu out, NAV_MADONNA leaves back unhandled; other modes close the menu and
	    // consume it.
	    if (menuOut) {
		if (OAConfig.getNavigation() == OAConfig.Navigation.NAV_MADONNA)
		    return false;
		switchMenuVisibility();
		return true;
	    } else {
		
		// With the menu hidden in NAV_MADONNA, the base handler goes first; if it declines, back
		// opens the menu unless a live detail fragment exists, in which case it is left unhandled.
		if (OAConfig.getNavigation() == OAConfig.Navigation.NAV_MADONNA) {
		    boolean handled = super.onCustomKeyUp(keyCode, event);
		    if (handled)
			return true;
		    if (mDetailFragment == null || !mDetailFragment.isAlive()) {
			switchMenuVisibility();
		    } else
			return false;
		    return true;
		}
	    }
	}
	// Other keys, and back in other modes with the menu hidden, fall through to the base class.
	return super.onCustomKeyUp(keyCode, event);
    }

    @Override
    public void onMenuShown() {
        setRefreshing(false);
	if (mMenuButton instanceof MagicButton)
	    ((MagicButton) mMenuButton).setIconOrientation(2);
	// The main view stops taking clicks while the menu covers it; onMenuHidden restores this.
	mMainView.setClickable(false);
	hideTopBarButtons();
	menuOut = true;
	mMainFragment.onMenuShown();
    }

    @Override
    public void onMenuHidden() {
	if (mMenuButton instanceof MagicButton)
	    ((MagicButton) mMenuButton).setIconOrientation(0);
	mMainView.setClickable(true);
	showTopBarButtons();
	menuOut = false;
	mMainFragment.onMenuHidden();
    }

    @Override
    public void forceLoadFirstTab() {
	// The index is reset before the loader restarts so the first tab is the current one.
	mCurrentTabIndex = 0;
	// loader id of the tab content loader
	getSupportLoaderManager().restartLoader(4895433, null, this);
    }
    
    private View.OnClickListener mOnMenuButtonClicked = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    // The menu fragment is created on the first click and reused afterwards.
	    if (mMenuFragment == null)
		mMenuFragment = OAMenuBaseFragment.newInstance(OAMainActivity.this, mMenuContainer, mFm, OAMainActivity.this);
	    switchMenuVisibility();
	}
    };

    @Override
    public void requiresButton(boolean magicButton) {
	// Picks the plain or magic button by id; if the layout lacks it, the view is null and no
	// listener is attached.
	mMenuButton = findViewById(magicButton ? R.id.magic_menu_button : R.id.menu_button);
	if (mMenuButton != null) {
	    // A plain ImageView is tinted with the heading color, while a MagicButton takes the
	    // heading color for its body and the main color for its icon.
	    if (mMenuButton instanceof ImageView)
		((ImageView) mMenuButton).setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
	    else if (mMenuButton instanceof MagicButton) {
		MagicButton magic = (MagicButton) mMenuButton;
		magic.setAdjustEdges(true, false);
		magic.setColor(OAConfig.getColor(OAConfig.Color.HEADING));
		magic.setIconColor(OAConfig.getColor(OAConfig.Color.MAIN));
	    }
	    mMenuButton.setVisibility(View.VISIBLE);
	    mMenuButton.setOnClickListener(mOnMenuButtonClicked);
	}
    }

    @Override
    public void performExit() {
	finish();
    }
}
