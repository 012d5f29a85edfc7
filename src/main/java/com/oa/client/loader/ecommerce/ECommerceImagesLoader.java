/*
 * Loads, through CursorLoader's background thread, a cursor over the stored e-commerce images for
 * one page id, read from the shared DBManager.
 */
package com.oa.client.loader.ecommerce;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.oa.client.model.DBManager;

public class ECommerceImagesLoader extends CursorLoader
{
	private String mPageId;

	public ECommerceImagesLoader(Context context, String pageId)
	{
		super(context.getApplicationContext());
		this.mPageId = pageId;
	}

	@Override
	public Cursor loadInBackground()
	{
		return DBManager.getInstance(this.getContext()).getECommerceImages(this.mPageId);
	}
}
