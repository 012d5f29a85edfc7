/*
 * Abstract cursor loader base whose setParams hook ignores new parameter bundles unless a subclass
 * overrides it.
 */
package com.oa.client.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

public abstract class MutableCursorLoader extends CursorLoader {
    public MutableCursorLoader(Context context) {
        super(context);
    }

    public void setParams(Bundle newParams) {
        // no-op
    }
}
