/*
 * Loads, on CursorLoader's background thread, a cursor over either the options or the images of
 * one stored product. The product id is read from a Bundle, and the ProductDetail value chooses
 * which of the two queries to run.
 */
package com.oa.client.loader.ecommerce;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.fenrofen.utils.Objects;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.ECommerceTables;

public class ECommerceProductDetailsLoader extends CursorLoader
{
	private final DBManager db;
	private final int productId;
	private final ProductDetail mDetail;
	
	public ECommerceProductDetailsLoader(Context context, Bundle params,
			ProductDetail detail)
	{
		super(context);
		this.db = DBManager.getInstance(context);
		// The id is looked up under the product table's ID field name and parsed to an int when
		// the loader is built, not when it loads.
		this.productId = Objects.parse(
				params.get(ECommerceTables.ECommerceProductsData.ID.fieldName), Integer.class);
		this.mDetail = detail;
	}
	
	@Override
	public Cursor loadInBackground()
	{
		Cursor c = null;
		
		// Each of the two ProductDetail values has its own query, and a null mDetail throws at
		// this switch.
		switch (this.mDetail)
		{
			case OPTIONS:
				c = this.db.getProductOptions(this.productId);
				break;
			case IMAGES:
				c = this.db.getProductImages(this.productId);
				break;
		}
		
		return c;
	}
	
	public enum ProductDetail
	{
		IMAGES,
		OPTIONS
	}
}
