package com.oa.client.ui.module.base.navigable;

import android.os.Bundle;

/**
 * Interface for fragments that can cross communicate, letting each other know about their status
 *
 */
public interface Navigable {
    /**
     * Call codes exchanged between navigables. FILTER, DO and GOTO carry a Bundle key for their
     * payload.
     */
    public static enum Calls {
        MODULE_LOADED,
        OPEN_DETAIL,
        FILTER("com.octopusapps_calls_filter_key"),
        DO("com.octopusapps_calls_do_key"),
        GOTO("com.octopusapps_calls_goto_key");

        public String key;

        Calls(String key) {
            this.key = key;
        }

        /**
         * Used by MODULE_LOADED and OPEN_DETAIL, whose key stays null and must not be used as a
         * Bundle key.
         */
        Calls() {}
    }

    /**
     * notifies the navigable of a call
     */
    public void notifyCall(Calls code, Bundle args);

    /**
     * 
     * @return the instance of the {@link Navigable} for cross communication
     */
    public OANavigableBaseFragment getInstance();

    /**
     * notifies the {@link Navigable} that an {@link OANavigableItemBaseFragment} has been loaded
     */
    public void onItemLoaded(OANavigableItemBaseFragment item);
}
