/*
 * A menu that stays attached next to the main content and lists tabs through an OATabHostAdapter.
 * initMenu either asks for a button (lateral navigation on a phone) or shows the menu at once, and
 * in both cases it forces the first tab to load. showMenu runs its work only once: it adds
 * RelativeLayout rules that place the master container relative to the menu frame, based on the
 * navigation setting, then attaches the fragment. onTabsLoaded installs the adapter and the click
 * handler. Clicking an unselected tab marks it, scrolls to it, removes the detail fragment and
 * reports the tab to the callback listener.
 */
package com.oa.client.ui.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.widget.adapter.OATabHostAdapter;
import com.oa.client.widget.view.HorizontialListView;

public class OAMenuStaticFragment extends OAMenuBaseFragment implements View.OnClickListener{

    private OATabHostAdapter mTabsAdapter;
    private AdapterView<ListAdapter> mTabsView;
    private boolean mMenuLoaded = false;

    @Override
    public void initMenu() {
        // Only lateral navigation on a device that is not tablet-compatible waits for a button.
        // Any other navigation, and any tablet, attaches the menu immediately.
        if (OAConfig.getNavigation()==OAConfig.Navigation.NAV_LATERAL && !OctopusApplication.getTabletCompat().isTabletCompatible()){
            mMenuCallbackListener.requiresButton(true);
        }else {
            showMenu();
        }

        mMenuCallbackListener.forceLoadFirstTab();

    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (OctopusApplication.getTabletCompat().isTabletCompatible()) {
            view = inflater.inflate(R.layout.menu_static_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.menu_static_smartphone, container, false);
        }

        // Both the width and height of the host frame become WRAP_CONTENT, so the menu takes only
        // the space its layout needs. The cast requires mFrameLayout to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mFrameLayout.setLayoutParams(params);

        return view;

    }


    @SuppressWarnings("unchecked")
    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        // static_list may be a ListView or a HorizontialListView depending on the inflated layout.
        // onSelectTab scrolls each type differently.
        mTabsView = (AdapterView<ListAdapter>) view.findViewById(R.id.static_list);
        view.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));

        ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
        // Checked for null because the inflated layout might have no app_icon view.
        if (appIcon!=null){
            appIcon.setImageResource(R.drawable.ic_launcher);
        }

    }

    @Override
    public void showMenu() {

        // This guard makes repeated calls do nothing, so the layout rules are added and the
        // fragment is attached only once.
        if (!mMenuLoaded) {
            mMenuLoaded = true;

            final View view = mActivity.getMainView().findViewById(R.id.master_container);
            final RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams)
                    mFrameLayout.getLayoutParams();
            final RelativeLayout.LayoutParams masterContainerLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();


            // default is listed first but applies to any navigation other than NAV_TOP and
            // NAV_LATERAL: the menu sits at the bottom with the content above it. NAV_TOP places
            // the menu under the top bar and the content under the menu.
            switch (OAConfig.getNavigation()) {
                default:
                    masterContainerLayoutParams.addRule(RelativeLayout.ABOVE, mFrameLayout.getId());
                    menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case NAV_TOP:
                    menuLayoutParams.addRule(RelativeLayout.BELOW,R.id.master_topbar);
                    masterContainerLayoutParams.addRule(RelativeLayout.BELOW,mFrameLayout.getId());
                    break;
                case NAV_LATERAL:
                    masterContainerLayoutParams.addRule(RelativeLayout.RIGHT_OF, mFrameLayout.getId());
                    break;
            }
            // The changed params are set back on both views so the new rules take effect, and then
            // the fragment is added.
            mFrameLayout.setLayoutParams(menuLayoutParams);
            view.setLayoutParams(masterContainerLayoutParams);
            addFragment(false, null);
        }

    }


    /**
     * Left empty, so the static menu stays visible once it has been shown.
     */
    @Override
    public void hideMenu() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTabsAdapter != null) {
            mTabsAdapter.changeCursor(null);
            mTabsAdapter = null;
        }
    }


    @Override
    protected void onTabsLoaded(Cursor data) {
        // Before viewCreated has run, mTabsView is null and the loaded tabs are not shown.
        if (mTabsView != null) {
            mTabsAdapter = new OATabHostAdapter(mActivity, OATabHostAdapter.Theme.NAV_STATIC, data);
            mTabsView.setAdapter(mTabsAdapter);
            mTabsView.setOnItemClickListener(onSelectTab);
        }
    }

    private AdapterView.OnItemClickListener onSelectTab = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            // Clicking the tab that is already selected does nothing. mTabsAdapter is set whenever
            // this listener is installed, because both happen in onTabsLoaded.
            if (cursor != null && mTabsAdapter.getSelectedItem() != position) {
                mTabsAdapter.setSelectedItem(position, view);

                if (mTabsView instanceof HorizontialListView) {
                    ((HorizontialListView) mTabsView).scrollToPosition(position);
                } else if (mTabsView instanceof ListView) {
                    ((ListView) mTabsView).smoothScrollToPosition(position);
                }
                // The detail fragment is removed before the new tab is reported to the listener.
                mActivity.removeDetailFragment();


                mMenuCallbackListener.onTabSelected(cursor, position, 0);

            }
        }
    };

    @Override
    public void onClick(View v) {
        // A click on any view that uses this fragment as its listener runs the share action.
        performShareAction();
    }
}
