/*
 * Declares the WEB table schema. Each row has an integer _id key, a type, a url and its content,
 * and must link through the non-null page column to a Page.PAGE_ID row.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public final class WebTable extends Table {
	
	// TABLE
		public static final String _tablename = "WEB";
		
	// COLUMNS
		@IgnoreField
		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column TYPE = new Column("web_type", ColumnType.TEXT); 
		public static final Column URL = new Column("url", ColumnType.TEXT);
		public static final Column CONTENT = new Column("web_content", ColumnType.TEXT);
		@ForeignField
		public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

	// CONSTRAINTS
		protected static final PrimaryKey pk = new PrimaryKey(ID);
		/**
		 * Same page link as the other module tables, naming the PAGE table as a literal.
		 */
		protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
	
}
