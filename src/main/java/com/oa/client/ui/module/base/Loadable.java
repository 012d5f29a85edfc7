package com.oa.client.ui.module.base;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

/**
 * Interface for fragments that load their data from a source
 */
public interface Loadable {

    /**
     * Obtain the source url from the given arguments
     * @param args Data from which extract the url
     * @return Parsed http url
     */
    String obtainSourceFromBundle(Bundle args);

    /**
     * Perform a query to the predefined data store
     *
     * @param context Context to give support for the cursor
     * @param table Target of the cursor
     * @param projection Projection of the query
     * @param limit Maximum number of results
     * @param args Filter arguments
     * @return Cursor resulting from the query
     */
    Cursor performQuery(Context context, String table, String projection, Integer limit, String... args);
}
