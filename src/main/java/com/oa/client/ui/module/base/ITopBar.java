package com.oa.client.ui.module.base;

import android.view.View;

/**
 * Interface for classes that implements add/remove buttons in the top bar
 */
public interface ITopBar {

    /**
     * Create a topbar toggle button
     * @param listener Click listener
     * @param contentDescription Content description for accessibility
     * @param res Drawable for the button
     * @param id Unique id for the button
     */
    void addTopbarButton(View.OnClickListener listener, String contentDescription, int res, int id);

    /**
     * Create a topbar button with custom layout
     * @param source View to add to the topbar
     * @param contentDescription Content description for accessibility
     * @param id Unique id for the button
     */
    void addTopbarButton(View source, String contentDescription, int id);

    /**
     * Remove the topbar button with the specified id
     * @param id Identifier of the button to remove
     */
    void removeTopbarButton(String id);

    /**
     * Set the topbar buttons visible
     */
    void showTopBarButtons();

    /**
     * Set the topbar buttons invisible
     */
    void hideTopBarButtons();
}
