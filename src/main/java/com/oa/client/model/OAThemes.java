/*
 * Defines the theme enums selectable per screen type, each constant tying a layout resource id to
 * a column count through the shared Layoutable interface. getValues hands back the enum's own
 * constants, so a caller holding one theme can list its alternatives. @DefaultValue names one of
 * the enum's constants by its exact name.
 */
package com.oa.client.model;

import com.fenrofen.utils.DefaultValue;
import com.oa.client.R;
import com.oa.client.ui.main.tablet.OATabletMainBaseFragment;
import com.oa.client.ui.main.tablet.OATabletMasterTabbedMainFragment;
import com.oa.client.ui.main.tablet.OATabletMultiViewPagerMainFragment;
import com.oa.client.ui.main.tablet.OATabletOrientableMainFragment;
import com.oa.client.ui.main.tablet.OATabletSimpleMainFragment;
import com.oa.client.ui.main.tablet.OATabletTwoColumnsTabbedMainFragment;

import java.io.Serializable;

public class OAThemes {
	
	@DefaultValue("SIMPLE")
	public static enum TabletTheme implements Layoutable {
		/**
		 * DEFAULT and SIMPLE carry layout 0, which is not a valid resource id; they differ only in
		 * the main fragment class.
		 */
		DEFAULT(0, OATabletMasterTabbedMainFragment.class, 1),
		SIMPLE(0, OATabletSimpleMainFragment.class, 1),
		LIST1(R.layout.tablet_list1_item_row, OATabletMultiViewPagerMainFragment.class, 1),
		/**
		 * LIST2 is the only tablet theme with two columns.
		 */
		LIST2(R.layout.tablet_list2_item_row, OATabletTwoColumnsTabbedMainFragment.class, 2),
		BOX1(R.layout.box_item_row, OATabletOrientableMainFragment.class, 1);
		
		int layout;
		int numColumns;
		
		Class<? extends OATabletMainBaseFragment> mainFragment;

		TabletTheme(int layout, Class<? extends OATabletMainBaseFragment> clazz, int numColumns) {
			this.mainFragment = clazz;
			this.layout = layout;
			this.numColumns = numColumns;
		}

		public Class<? extends OATabletMainBaseFragment> getMainFragment() {
			return mainFragment;
		}
		
		@Override
		public int getLayout(boolean isLand) {
			return layout;
		}
		
		@Override
		public int getNumColumns() {
			return numColumns;
		}
		
		@Override
		public Enum[] getValues() {
			return values();
		}
	}

	@DefaultValue("LIST1")
	public static enum ListTheme implements Layoutable {
		/**
		 * Every list theme is single-column; EVENT1 and EVENT2 sit beside the plain list layouts
		 * in the same choice set.
		 */
		LIST1(R.layout.list1_item_row), LIST2(R.layout.list2_item_row), LIST3(R.layout.list3_item_row), LIST4(R.layout.list4_item_row), LIST5(R.layout.list5_item_row), EVENT1(R.layout.event1_item_row), EVENT2(R.layout.event2_item_row);

		int layout;

		ListTheme(int layout) {
			this.layout = layout;
		}

		@Override
		public int getLayout(boolean isLand) {
			return layout;
		}

		@Override
		public int getNumColumns() {
			return 1;
		}
		
		@Override
		public Enum[] getValues() {
			return values();
		}
	}

	@DefaultValue("IMAGE1")
	public static enum ImageTheme implements Layoutable {
		IMAGE1(R.layout.image1_item_row, 2),
		IMAGE2(R.layout.image2_item_row, 3),
		/**
		 * IMAGE3 repeats IMAGE1's layout and column count, so code reading only getLayout and
		 * getNumColumns cannot tell the two apart.
		 */
		IMAGE3(R.layout.image1_item_row, 2),
		IMAGE4(R.layout.image4_item_row, 1);

		int layout;
		int numColumns;

		ImageTheme(int layout, int numColumns) {
			this.layout = layout;
			this.numColumns = numColumns;
		}

		@Override
		public int getLayout(boolean isLand) {
			return layout;
		}
		
		@Override
		public int getNumColumns() {
			return numColumns;
		}
		
		@Override
		public Enum[] getValues() {
			return values();
		}
	}

	@DefaultValue("CONTACT1")
	public static enum ContactTheme implements Layoutable {
		CONTACT1(R.layout.contact1_module_layout, R.layout.contact1_module_layout_land),
		CONTACT2(R.layout.contact2_module_layout, R.layout.contact2_module_layout_land),
		CONTACT3(R.layout.contact3_module_layout, R.layout.contact3_module_layout_land);

		int layout, layout_land;

		ContactTheme(int layout, int layout_land) {
			this.layout = layout;
			this.layout_land = layout_land;
		}

		@Override
		public int getLayout(boolean isLand) {
			// Example: CONTACT2 in landscape returns contact2_module_layout_land, in portrait
			// contact2_module_layout.
			return isLand ? layout_land : layout;
		}
		
		@Override
		public int getNumColumns() {
			return 1;
		}
		
		@Override
		public Enum[] getValues() {
			return values();
		}
	}

	@DefaultValue("AUDIO1")
	public static enum AudioTheme implements Layoutable {
		AUDIO1(R.layout.audio1_item_row), AUDIO2(R.layout.audio2_item_row);

		int layout;

		AudioTheme(int layout) {
			this.layout = layout;
		}

		@Override
		public int getLayout(boolean isLand) {
			return layout;
		}

		@Override
		public int getNumColumns() {
			return 1;
		}

		@Override
		public Enum[] getValues() {
			return values();
		}
	}

	/**
	 * Returns layout 0, 0 columns and an empty getValues, so it offers no layout and no
	 * alternatives to list.
	 */
	public static enum BadIdea implements Layoutable {
		TOOBADIDEA;

		@Override
		public int getLayout(boolean isLand) {
			return 0;
		}

		@Override
		public int getNumColumns() {
			return 0;
		}

		@Override
		public Enum[] getValues() {
			return new Enum[] {};
		}
	}

	/**
	 * Extends Serializable so a theme value can be stored wherever a Serializable is accepted;
	 * enum constants serialize by name.
	 */
	public static interface Layoutable extends Serializable {
		public int getLayout(boolean isLand);

		public int getNumColumns();
		
		public Enum[] getValues();
	}
}
