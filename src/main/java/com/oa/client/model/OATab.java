/*
 * Enumerates every kind of tab or content module and, for each, the data table class it reads, the
 * module fragment that shows it, an optional detail fragment and an optional custom row layout.
 * Static helpers map a tab to whether it counts as a group, to the theme enum offering its
 * layouts, and to a freshly created Madonna-variant fragment, while byName turns a stored name
 * string into a constant. Each helper switches over the constants, so a tab not listed in a switch
 * falls to that switch's default branch.
 */
package com.oa.client.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.model.table.module.AudioTables;
import com.oa.client.model.table.module.BiographyTables;
import com.oa.client.model.table.module.ContactTable;
import com.oa.client.model.table.module.CouponsTable;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.model.table.module.GplusTables;
import com.oa.client.model.table.module.LiveStream;
import com.oa.client.model.table.module.LoyaltyTable;
import com.oa.client.model.table.module.MapTable;
import com.oa.client.model.table.module.PdfTable;
import com.oa.client.model.table.module.PictureTables;
import com.oa.client.model.table.module.RadioTables;
import com.oa.client.model.table.module.RssTables;
import com.oa.client.model.table.module.TwitterTables;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.model.table.module.WebTable;
import com.oa.client.ui.base.OAFragment;
import com.oa.client.ui.detail.DetailAudioFragment;
import com.oa.client.ui.detail.DetailEventsFragment;
import com.oa.client.ui.detail.DetailFacebookFragment;
import com.oa.client.ui.detail.DetailGplusFragment;
import com.oa.client.ui.detail.DetailLoyaltyFragment;
import com.oa.client.ui.detail.DetailPictureFragment;
import com.oa.client.ui.detail.DetailRssFragment;
import com.oa.client.ui.detail.DetailTwitterFragment;
import com.oa.client.ui.detail.DetailVideoFragment;
import com.oa.client.ui.menu.madonna.MadonnaAudioFragment;
import com.oa.client.ui.menu.madonna.MadonnaBiographyFragment;
import com.oa.client.ui.menu.madonna.MadonnaContactFragment;
import com.oa.client.ui.menu.madonna.MadonnaCouponsFragment;
import com.oa.client.ui.menu.madonna.MadonnaECommerceFragment;
import com.oa.client.ui.menu.madonna.MadonnaEmptyFragment;
import com.oa.client.ui.menu.madonna.MadonnaEventsFragment;
import com.oa.client.ui.menu.madonna.MadonnaFacebookFragment;
import com.oa.client.ui.menu.madonna.MadonnaGplusFragment;
import com.oa.client.ui.menu.madonna.MadonnaLoyaltyCardsFragment;
import com.oa.client.ui.menu.madonna.MadonnaMapFragment;
import com.oa.client.ui.menu.madonna.MadonnaPdfFragment;
import com.oa.client.ui.menu.madonna.MadonnaPicturesFragment;
import com.oa.client.ui.menu.madonna.MadonnaRadioFragment;
import com.oa.client.ui.menu.madonna.MadonnaRssFragment;
import com.oa.client.ui.menu.madonna.MadonnaTwitterFragment;
import com.oa.client.ui.menu.madonna.MadonnaVideoFragment;
import com.oa.client.ui.menu.madonna.MadonnaWebFragment;
import com.oa.client.ui.module.ModuleAudioFragment;
import com.oa.client.ui.module.ModuleBiographyFragment;
import com.oa.client.ui.module.ModuleContactFragment;
import com.oa.client.ui.module.ModuleEmptyFragment;
import com.oa.client.ui.module.ModuleFacebookFragment;
import com.oa.client.ui.module.ModuleGplusFragment;
import com.oa.client.ui.module.ModuleMapFragment;
import com.oa.client.ui.module.ModulePdfFragment;
import com.oa.client.ui.module.ModulePicturesFragment;
import com.oa.client.ui.module.ModuleRssFragment;
import com.oa.client.ui.module.ModuleTwitterFragment;
import com.oa.client.ui.module.ModuleVideoFragment;
import com.oa.client.ui.module.ModuleWebFragment;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.ui.module.coupons.ModuleCouponsFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.events.ModuleEventsFragment;
import com.oa.client.ui.module.loyalty.ModuleLoyaltyFragment;
import com.oa.client.ui.module.radio.ModuleRadioFragment;

import java.util.Locale;

public enum OATab {
	/**
	 * MENU and UNKNOWN use the no-argument constructor, so their table and detail fragment are
	 * null, customLayout is 0 and the main fragment keeps the ModuleEmptyFragment field default.
	 */
	MENU,
	UNKNOWN,
	/**
	 * Constants built without a fourth argument leave customLayout at 0, as for RSS, EVENTS and
	 * the other three-argument entries.
	 */
	RSS(RssTables.Rss.class, ModuleRssFragment.class, DetailRssFragment.class),
	TWITTER(TwitterTables.Twitter.class, ModuleTwitterFragment.class, DetailTwitterFragment.class, R.layout.custom_module_row_twitter),
	FACEBOOK(FacebookTables.Facebook.class, ModuleFacebookFragment.class, DetailFacebookFragment.class, R.layout.custom_module_row_facebook),
	PHOTOS(PictureTables.Picture.class, ModulePicturesFragment.class, DetailPictureFragment.class, R.layout.custom_module_row_photos),
	VIDEOS(VideoTables.Video.class, ModuleVideoFragment.class, DetailVideoFragment.class, R.layout.custom_module_row_videos),
	WEB(WebTable.class, ModuleWebFragment.class, null),
	MAP(MapTable.class, ModuleMapFragment.class, null),
	CONTACTS(ContactTable.class, ModuleContactFragment.class, null),
	AUDIO(AudioTables.Audio.class, ModuleAudioFragment.class, DetailAudioFragment.class, R.layout.custom_module_row_audio),
	BIOGRAPHY(BiographyTables.Biography.class, ModuleBiographyFragment.class, null),
	GOOGLE_PLUS(GplusTables.Gplus.class, ModuleGplusFragment.class, DetailGplusFragment.class, R.layout.custom_module_row_gplus),
	/**
	 * Shares TWITTER's fragments and row layout but reads a different table, so the two differ
	 * only in data source.
	 */
	MYFAVORITETOPIC(TwitterTables.FavTopic.class, ModuleTwitterFragment.class, DetailTwitterFragment.class, R.layout.custom_module_row_twitter),
	PDF(PdfTable.class, ModulePdfFragment.class, null),
	EVENTS(EventsTables.Events.class, ModuleEventsFragment.class, DetailEventsFragment.class),
	/**
	 * Passes a null main fragment, which the constructor replaces with ModuleEmptyFragment; only
	 * its table is set.
	 */
	LIVESTREAM(LiveStream.class, null, null),
	RADIO(RadioTables.Radio.class, ModuleRadioFragment.class, null),
	ECOMMERCE(ECommerceTables.ECommerce.class, ModuleECommerceFragment.class, null),
	LOYALTYCARDS(LoyaltyTable.class, ModuleLoyaltyFragment.class, DetailLoyaltyFragment.class),
	COUPONS(CouponsTable.class, ModuleCouponsFragment.class, null);

	private Class<? extends Table> table;

	private Class<? extends OAFragment> detailFragment;
	
	/**
	 * The field initializer runs before any constructor body, so the no-argument constructor keeps
	 * this default while the others overwrite it.
	 */
	private Class<? extends OAModuleFragment> mainFragment = ModuleEmptyFragment.class;
	
	public int customLayout;

	private OATab(){}
	
	private OATab(Class<? extends Table> tableClass, Class<? extends OAModuleFragment> mainFragmentClass, Class<? extends OAFragment> detailFragmentClass)
	{
		this.table = tableClass;
		// The null check keeps getMainFragment non-null for every constant, e.g. LIVESTREAM yields
		// ModuleEmptyFragment; detailFragment, by contrast, stays null for WEB, MAP and similar
		// tabs.
		this.mainFragment = mainFragmentClass != null ? mainFragmentClass : ModuleEmptyFragment.class;
		this.detailFragment = detailFragmentClass;
	}
	
	private OATab(Class<? extends Table> tableClass, Class<? extends OAModuleFragment> mainFragmentClass, Class<? extends OAFragment> detailFragmentClass, int customLayout)
	{
		// Delegates first so the null handling above applies, then records the row layout resource
		// id.
		this(tableClass, mainFragmentClass, detailFragmentClass);
		this.customLayout = customLayout;
	}

	public Class<? extends Table> getReferencedTable() {
		return table;
	}

	public Class<? extends OAFragment> getDetailFragment() {
		return detailFragment;
	}
	
	public Class<? extends OAModuleFragment> getMainFragment() {
		return mainFragment;
	}
	
	/**
	 * True only for COUPONS, RADIO, MAP and LOYALTYCARDS; tab must be non-null, as a switch on a
	 * null enum throws NullPointerException.
	 */
	public static boolean isGroup(OATab tab)
	{
		switch (tab) {
		case COUPONS:
		case RADIO:
		case MAP:
		case LOYALTYCARDS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A null result marks tabs with no selectable theme (MAP, WEB, BIOGRAPHY, PDF); PHOTOS and
	 * VIDEOS share ImageTheme, and every tab not named here, MENU and UNKNOWN included, gets
	 * ListTheme. tab must be non-null.
	 */
	public static Class<? extends Enum> getThemeByTab(OATab tab)
	{
		switch (tab) {
		case MAP:
		case WEB:
		case BIOGRAPHY:
		case PDF:
			return null;
		case PHOTOS:
		case VIDEOS:
			return OAThemes.ImageTheme.class;
		case CONTACTS:
			return OAThemes.ContactTheme.class;
		case AUDIO:
			return OAThemes.AudioTheme.class;
		default:
			return OAThemes.ListTheme.class;
		}
	}

	public static OAModuleFragment getMadonnaInstanceByTab(OATab tab, Bundle bundle)
	{
		Class<? extends OAModuleFragment> clazz;

		// With no bundle the tab is ignored and a ModuleEmptyFragment is built, which still
		// receives the tab and a null bundle through initModuleData.
		if(bundle==null) {
			clazz = ModuleEmptyFragment.class;
		} else {
			switch (tab) {
			case COUPONS:
				clazz = MadonnaCouponsFragment.class;
				break;

			case RADIO:
				clazz = MadonnaRadioFragment.class;
				break;

			case MAP:
				clazz = MadonnaMapFragment.class;
				break;

			case LOYALTYCARDS:
				clazz = MadonnaLoyaltyCardsFragment.class;
				break;

			case PHOTOS:
				clazz = MadonnaPicturesFragment.class;
				break;

			case VIDEOS:
				clazz = MadonnaVideoFragment.class;
				break;

			case CONTACTS:
				clazz = MadonnaContactFragment.class;
				break;

			case AUDIO:
				clazz = MadonnaAudioFragment.class;
				break;

			case GOOGLE_PLUS:
				clazz = MadonnaGplusFragment.class;
				break;

			case EVENTS:
				clazz = MadonnaEventsFragment.class;
				break;

			case RSS:
				clazz = MadonnaRssFragment.class;
				break;

			case TWITTER:
			case MYFAVORITETOPIC:
				clazz = MadonnaTwitterFragment.class;
				break;

			case FACEBOOK:
				clazz = MadonnaFacebookFragment.class;
				break;

			case WEB:
				clazz = MadonnaWebFragment.class;
				break;

			case BIOGRAPHY:
				clazz = MadonnaBiographyFragment.class;
				break;

			case PDF:
				clazz = MadonnaPdfFragment.class;
				break;

			case ECOMMERCE:
				clazz = MadonnaECommerceFragment.class;
				break;

			// MENU, UNKNOWN and LIVESTREAM are the tabs that land here and get
			// MadonnaEmptyFragment.
			default:
				clazz = MadonnaEmptyFragment.class;
				break;
			}
		}

		OAModuleFragment instance = null;
		try {
			// newInstance needs an accessible no-argument constructor. Any exception is swallowed:
			// if creation fails the method returns null, and if initModuleData throws, the new
			// instance is returned without its setup finished, so callers have to handle a null
			// result.
			instance = clazz.newInstance();
            instance.initModuleData(tab, bundle);
		} catch (Exception e) {
		}
		return instance;
	}

	/**
	 * Retrieves an {@link OATab} if its name matches the given argument
	 * 
	 * @param name
	 *            if null or empty, an {@link OATab#UNKNOWN} is returned
	 * @return the {@link OATab} object
	 */
	public static OATab byName(final String name) {
		if (TextUtils.isEmpty(name)) {
			return UNKNOWN;
		}

		for (int i = 0; i < OATab.values().length; i++) {
			// Upper-casing with Locale.ENGLISH makes the match case-insensitive whatever the
			// device locale, e.g. "twitter" matches TWITTER; a name with spaces or other wording,
			// like "Google Plus", falls through to UNKNOWN.
			if (OATab.values()[i].name().equals(name.toUpperCase(Locale.ENGLISH))) {
				return OATab.values()[i];
			}
		}
		return UNKNOWN;
	}
}
