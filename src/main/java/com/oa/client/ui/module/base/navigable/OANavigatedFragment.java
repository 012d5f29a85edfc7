/*
 * Navigable module that shows one item fragment at a time in a frame, with an optional header and
 * a side menu that slides in next to it. viewCreated inflates the header, creates the initial item
 * by reflection and adds it, then starts loading. swap and swapMenu post their fragment
 * transactions to the UI thread and keep mCurrentFragment and mMenuFragment in step with what they
 * commit, telling items when they are added to or relieved from the frame. Menu data that arrives
 * before the menu exists is held in mMenuDataCursor and handed over when the menu fragment is
 * added.
 */
package com.oa.client.ui.module.base.navigable;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenrofen.utils.anim.TranslateAnimationWrapper;
import com.fenrofen.utils.anim.ViewAnimationWrapper;
import com.oa.client.R;

public abstract class OANavigatedFragment extends OANavigableBaseFragment {
    public static final String SWAP_POP_BACK_STACK = "com.octopusapps.OANavigatedFragment.swap_pop_back_stack_key";
    public static final String SWAP_ACTION = "com.octopusapps.OANavigatedFragment.swap_action_key";

    private static final String MENU_TAG = "OANavigatedFragment.menu_tag";
    private OANavigableItemBaseFragment mCurrentFragment;
    private OANavigableItemBaseFragment mMenuFragment;
    private FrameLayout mFrame;
    private FrameLayout mMenuFrame;
    private TranslateAnimationWrapper mMenuWrapper;
    private TranslateAnimationWrapper mFrameWrapper;
    private RelativeLayout.LayoutParams mFrameLP;
    private boolean mMenuOut;
    /**
     * Holds menu data until a menu fragment exists; onDestroy closes it if it is still open.
     */
    private Cursor mMenuDataCursor;
    private View mHeader;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigated_layout, container, false);
    }

    @Override
    public final void viewCreated(View view, Bundle savedInstanceState) {
        mFrame = (FrameLayout) view.findViewById(R.id.navigated_frame);
        mMenuFrame = (FrameLayout) view.findViewById(R.id.navigated_menu);
        mFrameLP = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();

        ViewStub stub = (ViewStub) view.findViewById(R.id.navigated_header);
        mHeader = inflateStub(stub, getHeaderLayout());

        onNavigableViewCreated(view, savedInstanceState);

        try {
            // The initial class is built through its public no-argument constructor; any failure,
            // including a checked reflection exception, is rethrown as an AssertionError.
            OANavigableItemBaseFragment initialFragment = getInitialFragment().newInstance();
            // Added with a null tag, so this first transaction is not on the back stack and cannot
            // be popped.
            swap(initialFragment, Action.ADD, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        restartLoader(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMenuFragment = null;
        mCurrentFragment = null;
        if (mMenuDataCursor != null && !mMenuDataCursor.isClosed())
            mMenuDataCursor.close();
    }

    /**
     * pops the back stack up to and including the entry with the given tag, or the top entry if the tag is null
     * 
     * @param tag
     * @return true if popped
     */
    public boolean popBackStack(String tag) {
        // A null tag pops only the top entry (flags 0); otherwise entries are popped up to and
        // including the named one.
        boolean ret = mFm.popBackStackImmediate(tag, tag != null ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        // Whatever fragment fills the frame after the pop becomes current and is told it was added
        // again.
        mCurrentFragment = (OANavigableItemBaseFragment) mFm.findFragmentById(mFrame.getId());
        mCurrentFragment.onFrameAdded();
        return ret;
    }

    protected final void swap(final OANavigableItemBaseFragment next, final Action action, final String tag) {
        swap(next, action, tag, null);
    }

    /**
     * swaps the current {@link OANavigableItemBaseFragment} using the given {@link Action}. The transaction is added to
     * the back stack when the tag is not null
     */
    protected final void swap(final OANavigableItemBaseFragment next, final Action action, final String tag, final Bundle args) {
        // The transaction is built and committed on the UI thread, so swap can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = mFm.beginTransaction();
                switch (action) {
                    // SOFT_REPLACE hides the current fragment and falls through to ADD, so the old
                    // fragment stays in the manager and keeps its state; REPLACE removes it.
                    case SOFT_REPLACE:
                        ft.hide(mCurrentFragment);
                    case ADD:
                        ft.add(mFrame.getId(), next, tag);
                        break;
                    case REPLACE:
                        ft.replace(mFrame.getId(), next, tag);
                        break;
                }

                if (tag != null)
                    ft.addToBackStack(tag);

                // Arguments are attached before commit, while the fragment is not yet attached.
                if (args != null)
                    next.setArguments(args);

                // Callbacks run before commit: the old item is relieved, then the new one gets
                // this fragment as its listener and is told it was added.
                if (mCurrentFragment != null)
                    mCurrentFragment.onFrameRelieved();

                mCurrentFragment = next;
                mCurrentFragment.setNavigableListener(OANavigatedFragment.this);

                next.onFrameAdded();
                ft.commit();
            }
        });
    }

    /**
     * sends the call to swap the fragment with the menu to manage
     * 
     * @param fragment the fragment to display in this layout
     * @param out is <code>true</code> if the user wants to animate the menu out or animate it in
     */
    protected void swapMenu(OANavigableItemBaseFragment fragment, boolean out) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The menu fragment is added only once, and only on a show request; later calls
                // ignore the fragment argument and only animate.
                if (mMenuFragment == null && out) {
                    FragmentTransaction ft = mFm.beginTransaction();

                    mMenuFragment = fragment;
                    ft.add(mMenuFrame.getId(), mMenuFragment, MENU_TAG);
                    mMenuFragment.setNavigableListener(OANavigatedFragment.this);

                    // Menu data that came in earlier through setMenuDataCursor is passed on now.
                    if (mMenuDataCursor != null)
                        mMenuFragment.setDataCursor(mMenuDataCursor);

                    ft.commit();
                }

                animateMenu(out);
            }
        });
    }

    /**
     * animates the menu in or out depending on the flag
     * 
     * @param out is <code>true</code> if the user wants to animate the menu out or animate it in
     */
    private void animateMenu(boolean out) {
        // The content frame and the menu both slide right by master_flow_width; each wrapper is
        // built on first use and reused after that.
        final int w = (int) getResources().getDimension(R.dimen.master_flow_width);
        if (mFrameWrapper == null)
            mFrameWrapper = new TranslateAnimationWrapper(mFrame, TranslateAnimationWrapper.Direction.RIGHT, w, true);

        if (mMenuWrapper == null) {
            mMenuWrapper = new TranslateAnimationWrapper(mMenuFrame, TranslateAnimationWrapper.Direction.RIGHT, w, false);
            mMenuWrapper.setAnimationCallback(new ViewAnimationWrapper.AnimCallback() {
                @Override
                public void onAnimationStart(Animation anim, View viewWithAnimation, boolean entering) {
                    // The menu fragment is shown or hidden with a fade at the start of each
                    // animation, so it is visible while sliding in and hidden as soon as it starts
                    // sliding out.
                    FragmentTransaction ft = mFm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    if (entering)
                        ft.show(mMenuFragment).commit();
                    else
                        ft.hide(mMenuFragment).commit();
                }

                @Override
                public void onAnimationEnd(Animation anim, View viewWithAnimation, boolean entering) {
                    // mMenuOut changes only when the menu animation ends, so during the slide it
                    // still holds the previous state; isMenuAnimating covers that window.
                    mMenuOut = entering;
                    if (mMenuOut) {
                        mMenuFragment.onFrameAdded();
                        onMenuShown();
                    } else {
                        mMenuFragment.onFrameRelieved();
                        onMenuHidden();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim, View viewWithAnimation, boolean entering) {
                }
            });
        }

        mFrameWrapper.start(out);
        mMenuWrapper.start(out);
    }

    @Override
    public OANavigableItemBaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public boolean isNavigatedMenuOut() {
        return mMenuOut;
    }

    public boolean isMenuAnimating() {
        // False until the menu has been animated once, because the frame wrapper is built lazily.
        return mFrameWrapper != null && mFrameWrapper.isAnimating();
    }

    public OANavigableItemBaseFragment getMenuFragment() {
        return mMenuFragment;
    }

    /**
     * set the data cursor for the menu managed by this fragment. The {@link #mMenuFragment} will take care of managing the
     * cursor
     * 
     * @param cur the {@link Cursor} to manage in the menu
     */
    public void setMenuDataCursor(Cursor cur) {
        // Kept for a menu fragment added later; if the menu already exists the cursor goes
        // straight to it, which closes its previous open cursor.
        mMenuDataCursor = cur;
        if (mMenuFragment != null)
            mMenuFragment.setDataCursor(mMenuDataCursor);
    }

    public abstract Class<? extends OANavigableItemBaseFragment> getInitialFragment();

    /**
     * -1 means no header: the stub stays uninflated, mHeader stays null and the header methods
     * below do nothing.
     */
    protected int getHeaderLayout() {
        return -1;
    }

    protected void setHeaderTransparent() {
        if (mHeader != null) {
            mHeader.setBackgroundColor(Color.TRANSPARENT);
            // Anchor 0 removes the BELOW rule, letting the frame extend under the now transparent
            // header.
            mFrameLP.addRule(RelativeLayout.BELOW, 0);
            mFrame.requestLayout();
        }
    }

    protected void setHeaderOpaque(int color) {
        if (mHeader != null) {
            mHeader.setBackgroundColor(color);
            // Places the frame directly below the header again.
            mFrameLP.addRule(RelativeLayout.BELOW, mHeader.getId());
            mFrame.requestLayout();
        }
    }
    
    protected void onMenuShown() {}
    protected void onMenuHidden() {}

    public static enum Action {
        ADD, REPLACE, SOFT_REPLACE
    }
}
