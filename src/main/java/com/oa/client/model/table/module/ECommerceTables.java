/*
 * Declares the database schema for a store module as nested Table subclasses. Each one holds, as
 * static fields, its table name, typed columns, primary key and any unique or foreign-key
 * constraints. The ECommerce table ties a store to a PAGE row and holds the store_key that
 * products, categories and purchase history all point to through foreign keys. Product options,
 * option values and product images are not tied to a store; they carry unique constraints instead.
 * Next to the columns sit plain JSON_TAG string keys, and two byName lookups turn text into option
 * and price types.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

import java.util.Locale;

public class ECommerceTables {

	public static final class ECommerceProductOptionsValues extends Table {

		/**
		 * Holds one price adjustment for an option value and whether it is an absolute amount or a
		 * percentage; toString renders it so it can follow a value name.
		 */
		public static class ValueType {

			public static enum Type {
				VALUE,
				PERCENT;

				public int price;

				/**
				 * Upper-cases with Locale.ENGLISH so the match does not depend on the device
				 * locale. Null is mapped to "", which matches no constant, so null and unknown
				 * names both return null; "percent" gives PERCENT.
				 */
				public static Type byName(String name) {
					String n = name == null ? "" : name.toUpperCase(Locale.ENGLISH);
					for (Type t : values()) if (t.name().equals(n)) return t;
					return null;
				}
			}

			public int price;

			public Type type;

			@Override
			public String toString() {
				// Example: price -5 with PERCENT gives " (-5%)", and price 3 with VALUE gives "
				// (+3)". Zero prints as "+0", a null type gets no suffix, the same as VALUE, and
				// the leading space lets the text be appended directly to a name.
				return String.format(" (%s%d%s)", price < 0 ? "-" : "+", Integer.valueOf(Math.abs(price)), type == Type.PERCENT ? "%" : "");
			}
		}

		public static final String JSON_TAG_LIST = "value";
		public static final String JSON_TAG_RESULT = "option_value";

		public static final String JSON_TAG_NAME = "name";
		public static final String JSON_TAG_PRICE = "price";
		public static final String JSON_TAG_TYPE = "type_price";

		public static final String _tablename = "ECOMMERCE_PRODUCT_OPTIONS_VALUES";

		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column OPTION_ID = new Column("oid", ColumnType.TEXT);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column VALUE_ID = new Column("value_id", ColumnType.TEXT);
		/**
		 * Price and its type are TEXT columns, while ValueType keeps them as an int and an enum;
		 * PRICE_TYPE reuses the "type_price" key named by JSON_TAG_TYPE.
		 */
		public static final Column PRICE = new Column("price", ColumnType.TEXT);
		public static final Column PRICE_TYPE = new Column("type_price", ColumnType.TEXT);

		protected static final PrimaryKey pk = new PrimaryKey(ID);
		/**
		 * The unique pair of option id and value name is declared with the REPLACE policy, so a
		 * repeated (oid, name) pair takes the place of the existing row instead of adding a second
		 * one.
		 */
		protected static final Unique uq = new Unique(ConflictPolicy.REPLACE, OPTION_ID, NAME);

		public static final String DEFAULT_ORDER = ID.fieldName;
	}

	public static final class ECommerceProductOptions extends Table {

		public static enum OptionType {
			RADIO,
			CHECKBOX,
			SELECT;

			/**
			 * Matches case-insensitively, the same way as ValueType.Type.byName: "select" gives
			 * SELECT, and null or an unknown name gives null.
			 */
			public static OptionType byName(String name) {
				String n = name == null ? "" : name.toUpperCase(Locale.ENGLISH);
				for (OptionType t : values()) if (t.name().equals(n)) return t;
				return null;
			}
		}

		public static final String JSON_TAG_LIST = "option";
		public static final String JSON_TAG_RESULT = "product_options";

		public static final String _tablename = "ECOMMERCE_PRODUCT_OPTIONS";

		/**
		 * Here the primary key is a TEXT id, unlike the integer _id of the option-values table,
		 * and it is distinct from the option_id column.
		 */
		public static final Column ID = new Column("id", ColumnType.TEXT);
		public static final Column PRODUCT_ID = new Column("pid", ColumnType.INTEGER);
		public static final Column OPTION_ID = new Column("option_id", ColumnType.TEXT);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column TYPE = new Column("type", ColumnType.TEXT);

		protected static final PrimaryKey pk = new PrimaryKey(ID);
		/**
		 * Within one product, option names are unique under the REPLACE policy, so reloading an
		 * option with the same pid and name overwrites it.
		 */
		protected static final Unique uq = new Unique(ConflictPolicy.REPLACE, PRODUCT_ID, NAME);

		public static final String DEFAULT_ORDER = ID.fieldName;
	}

	public static final class ECommerceProductImages extends Table {

		public static final String JSON_TAG_RESULT = "images";
		public static final String JSON_TAG_LIST = "item";

		public static final String JSON_TAG_RET_CODE = "return_code";
		public static final String JSON_TAG_RET_MESSAGE = "return_message";

		public static final String _tablename = "ECOMMERCE_PRODUCT_IMAGES";

		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column PID = new Column("pid", ColumnType.INTEGER);
		public static final Column URL = new Column("http_path", ColumnType.TEXT);
		public static final Column TYPE = new Column("type", ColumnType.TEXT);

		protected static final PrimaryKey pk = new PrimaryKey(ID);
		/**
		 * IGNORE, not REPLACE: a repeated (pid, http_path, type) triple keeps the existing image
		 * row and drops the new one.
		 */
		protected static final Unique uq = new Unique(ConflictPolicy.IGNORE, PID, URL, TYPE);

		public static final String DEFAULT_ORDER = ID.fieldName;
	}

	public static final class ECommercePurchaseHistorical extends Table {

		public static final String _tablename = "ECOMMERCE_HISTORICAL";

		public static final Column ID = new Column("id", ColumnType.INTEGER);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column IMAGE = new Column("image", ColumnType.TEXT);
		public static final Column DATE = new Column("date", ColumnType.TEXT);
		public static final Column DESC = new Column("description", ColumnType.TEXT);
		public static final Column QUANTITY = new Column("quantity", ColumnType.TEXT);
		public static final Column PRICE = new Column("price", ColumnType.TEXT);

		@ForeignField
		public static final Column SOURCE_STORE = new Column("source_store", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		/**
		 * Each purchase record must name a store, since the column is NOTNULL, and the foreign key
		 * points it at ECOMMERCE.store_key.
		 */
		protected static final ForeignKey fk_store = new ForeignKey(SOURCE_STORE).REFERENCES(ECommerce._tablename, ECommerce.STOREKEY);
	}

	public static final class ECommerceProductsData extends Table {

		/**
		 * These are String constants, not Column fields, so they name keys alongside the product
		 * rows rather than table columns.
		 */
		public static final String SELECTED_OPTIONS = "options";

		public static final String QUANTITY = "quantity";

		/**
		 * Formatting id 12 gives "|12|". Delimiting each id on both sides means "|12|" is not a
		 * substring of "|112|" in the categories_ids text.
		 */
		public static final String CATEGORIES_FORMAT = "|%s|";

		public static final String JSON_TAG_RESULT = "result";
		public static final String JSON_TAG_LIST = "product";

		public static final String JSON_TAG_RET_CODE = "return_code";
		public static final String JSON_TAG_RET_MESSAGE = "return_message";

		public static final String _tablename = "ECOMMERCE_PRODUCTS";

		public static final Column ID = new Column("id", ColumnType.INTEGER);
		public static final Column CATEGORY = new Column("categories_ids", ColumnType.TEXT);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
		public static final Column PRICE = new Column("price", ColumnType.TEXT);

		@ForeignField
		public static final Column SOURCE_STORE = new Column("source_store", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_store = new ForeignKey(SOURCE_STORE).REFERENCES(ECommerce._tablename, ECommerce.STOREKEY);

		public static final String DEFAULT_ORDER = NAME.fieldName;
	}

	public static final class ECommerceCategoriesData extends Table {

		public static final String JSON_TAG_RESULT = "result";
		public static final String JSON_TAG_LIST = "category";

		public static final String JSON_TAG_RET_CODE = "return_code";
		public static final String JSON_TAG_RET_MESSAGE = "return_message";

		public static final String _tablename = "ECOMMERCE_CATEGORIES";

		public static final Column ID = new Column("id", ColumnType.INTEGER);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
		public static final Column PARENT = new Column("parent_id", ColumnType.TEXT);

		@ForeignField
		public static final Column SOURCE_STORE = new Column("source_store", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_id = new ForeignKey(SOURCE_STORE).REFERENCES(ECommerce._tablename, ECommerce.STOREKEY);

		/**
		 * parent_id points back into this same table, so categories form a tree, with each row
		 * naming its parent category's id.
		 */
		protected static final ForeignKey fk_parent = new ForeignKey(PARENT).REFERENCES(ECommerceCategoriesData._tablename, ECommerceCategoriesData.ID);

		public static final String DEFAULT_ORDER = PARENT + "," + NAME;
	}

	public static final class ECommercePageImages extends Table {

		public static final String IMAGES_TAG = "image";

		public static final String _tablename = "ECOMMERCE_PAGE_IMAGES";

		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column URL = new Column("url", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		@ForeignField
		public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		/**
		 * The PAGE table is referenced by its literal name, together with the Page.PAGE_ID column.
		 */
		protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
	}

	public static final class ECommerce extends Table {

		public static final String _tablename = "ECOMMERCE";

		@IgnoreField
		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column CART = new Column("cart", ColumnType.TEXT);
		/**
		 * store_key is the target of the foreign keys from the products, categories and
		 * purchase-history tables.
		 */
		public static final Column STOREKEY = new Column("store_key", ColumnType.TEXT);
		public static final Column LOGO = new Column("logo", ColumnType.TEXT);

		@ForeignField
		public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
	}
}
