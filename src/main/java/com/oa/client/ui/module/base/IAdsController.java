package com.oa.client.ui.module.base;

/**
 * Timing values shared by every implementer; a banner stays up for less than one reload period.
 */
public interface IAdsController {

    /**
     * How long the banners are show
     */
    long BANNER_DURATION     = 12000L;

    /**
     * How often the banners are reloaded
     */
    long BANNER_RELOAD_TIME = 30000L;

    /**
     * Load a new ad
     * @param forceLoad Force load the ad even if there is one loaded
     */
    void loadAdBanner(boolean forceLoad);

    /**
     * Remove the banner view
     */
    void removeAdBanner();

    /**
     * Destroy the ads components
     */
    void destroyAds();
}
