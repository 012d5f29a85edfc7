package com.fenrofen.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is a utility class that helps to save on disk any kind of data.
 */
@SuppressWarnings("ucd")
public final class SharedHelper {

    /**
     * To know which action to perform on {@link AsyncTaskManager}
     *
     */
    private static enum Action {
        /**
         * Selects the branch in AsyncTaskManager.doInBackground; SAVE_VALUE and SAVE_OBJECT expect
         * params as (key, value), and DELETE expects (key).
         */
        SAVE_VALUE, SAVE_OBJECT, DELETE;
    };

    private static final String DEF_SHARED_PREFERENCES_NAME = "sharedprefs";

    private static SharedHelper _INSTANCE = null;

    private static String _sharedPreferencesName = DEF_SHARED_PREFERENCES_NAME;

    /**
     * Internal shared preferences object
     */
    private SharedPreferences mPrefs;

    /**
     * A cache which allows to keep the values in memory and to reduce the
     * number of write operations on disk.
     */
    private WeakHashMap<String, String> mPrefsCache;

    /**
     * SharedHelper's private constructor. To get a new instance, consider using
     * {@link #getInstance(Context)} method.
     *
     * @param context
     *            a valid context reference
     */
    private SharedHelper(Context context) {
        mPrefs = context.getSharedPreferences(_sharedPreferencesName, Context.MODE_PRIVATE);
        mPrefsCache = new WeakHashMap<String, String>();
    }

    /**
     * Initialize or reset internal values with the specified sharedPrefsName
     *
     * @param ctx
     * @param sharedPrefsName
     */
    public static synchronized void init(Context ctx, String sharedPrefsName) {
        // Clearing the instance makes getInstance open the newly named preferences and reload the
        // cache. AsyncTaskManager objects created earlier still hold the previous instance.
        _INSTANCE = null;
        _sharedPreferencesName = sharedPrefsName;
        getInstance(ctx);
    }

    /**
     * Initialize internal values
     *
     * @param ctx
     */
    public static synchronized void init(Context ctx) {
        getInstance(ctx);
    }

    /**
     * Get an instance of {@link SharedHelper}
     *
     * @param context
     * @return
     */
    public static synchronized SharedHelper getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new SharedHelper(context);
            // reloadSharedValues calls getInstance again. That call returns the instance just
            // assigned, because _INSTANCE is set first and the synchronized lock is reentrant.
            reloadSharedValues(context);
        }

        return _INSTANCE;
    }

    /**
     * Remove a value from SharedPreferences
     *
     * @param ctx
     *            the context to pass through
     * @param key
     *            the key of the value to remove
     */
    static public void remove(Context ctx, String key) {
        // The cache is updated on the calling thread, so reads made right away already see the
        // removal before the background commit runs.
        getInstance(ctx).mPrefsCache.remove(key);

        // Start an asyncTask and perform removal
        new AsyncTaskManager(ctx, Action.DELETE).execute(key);
    }

    static public void save(Context ctx, String key, String value) {
        // The value is cached before the disk write is queued, so getString returns it at once.
        getInstance(ctx).mPrefsCache.put(key, value);

        new AsyncTaskManager(ctx, Action.SAVE_VALUE).execute(key, value);
    }

    static public void saveObject(Context ctx, String key, Object value) {
        // Unlike save, the cache entry is only added after the object has been serialized in the
        // background. A getObject call made before that finishes does not see the new value.
        new AsyncTaskManager(ctx, Action.SAVE_OBJECT).execute(key, value);
    }

    /**
     * Check if specified key exists (if a value has been stored for it)
     *
     * @param ctx
     * @param key
     * @return true if key exists, false otherwise
     */
    static public boolean contains(Context ctx, String key) {
        // The cache is checked first because a value saved moments ago may not be committed to
        // disk yet.
        return getInstance(ctx).mPrefsCache.containsKey(key) ||
                getInstance(ctx).mPrefs.contains(key);
    }

    /**
     * Get the object appropriate to specified key
     *
     * @param ctx
     * @param key
     * @return an {@link Object}
     */
    static public Object getObject(Context ctx, String key) {
        Object o = null;
        ObjectInputStream ois;
        try {
            // The cache is read first, then the stored preferences; both hold the Base64 text
            // written by SAVE_OBJECT. Any failure, including a missing key, is logged and null is
            // returned.
            byte[] rawObject = Base64.decode(getString(ctx, key), Base64.DEFAULT);
            ois = new ObjectInputStream(new ByteArrayInputStream(rawObject));
            o = ois.readObject();
            ois.close();
        } catch (Exception e) {
            error("getObjectForKey", e, false);
        }
        return o;
    }

    /**
     * Get the value for key. The cache is checked first and if value is not
     * there, shared prefs are checked
     *
     * @param ctx
     * @param key
     * @return a String value
     */
    static public String getString(Context ctx, String key) {
        SharedHelper shared = getInstance(ctx);
        String ret = shared.mPrefsCache.get(key);
        // On a cache miss, a value present on disk is loaded and cached. A key missing from both
        // leaves the cache unchanged and returns null.
        if (ret == null && shared.mPrefs.contains(key)) {
            ret = shared.mPrefs.getString(key, null);
            shared.mPrefsCache.put(key, ret);
        }
        return ret;
    }

    /**
     * Get the value for specified key. If key doesn't exists, or value is not found
     * then defValue is returned.
     *
     * @param ctx
     * @param key
     * @param defValue
     * @return a String value
     */
    static public String getString(Context ctx, String key, String defValue) {
        SharedHelper shared = getInstance(ctx);
        String ret = shared.mPrefsCache.get(key);
        if (ret == null && shared.mPrefs.contains(key)) {
            ret = shared.mPrefs.getString(key, null);
            shared.mPrefsCache.put(key, ret);
        }
        // A missing key and a stored null both yield defValue.
        return (ret != null) ? ret : defValue;
    }

    /**
     * Remove all the values stored in SharedPreferences whose name is set
     * internally.
     *
     * @param ctx
     */
    static public void removeAll(Context ctx) {
        SharedHelper shared = getInstance(ctx);
        shared.mPrefsCache.clear();

        SharedPreferences.Editor editor = shared.mPrefs.edit();
        editor.clear();
        // The clear is committed synchronously on the calling thread, unlike save and remove,
        // which write from AsyncTaskManager.
        editor.commit();
    }

    /**
     * Internal method to save in memory values from SharedPreferences
     *
     * @param ctx
     */
    private static void reloadSharedValues(Context ctx) {
        SharedHelper shared = getInstance(ctx);
        shared.mPrefsCache.clear();

        for (Map.Entry<String, ?> entry : shared.mPrefs.getAll().entrySet()) {
            // Every stored value is cast to String, so the file is expected to hold only strings,
            // as all the write paths here produce.
            shared.mPrefsCache.put(entry.getKey(), (String) entry.getValue());
        }
    }

    /**
     * Outputs an error message
     *
     * @param msg
     * @param e
     * @param full
     */
    static void error(String msg, Exception e, boolean full) {
        // Only the full form logs the stack trace.
        if (full) {
            Log.e(SharedHelper.class.getSimpleName(), msg, e);
        } else {
            Log.e(SharedHelper.class.getSimpleName(), msg);
        }
    }

    /**
     * A simple {@link AsyncTask} to manage add and remove methods.
     *
     */
    private static class AsyncTaskManager extends AsyncTask<Object, Integer, Void> {

        private SharedHelper mShared;

        private Action mAction;

        /**
         * The manager's constructor.
         *
         * @param ctx
         *            a valid context reference
         * @param action
         *            the action to perform
         */
        public AsyncTaskManager(Context ctx, Action action) {
            mAction = action;
            mShared = SharedHelper.getInstance(ctx);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SharedPreferences.Editor editor;
            switch (mAction) {
                case SAVE_VALUE:
                    editor = mShared.mPrefs.edit();
                    editor.putString((String) params[0], (String) params[1]);
                    editor.commit();
                    break;
                case DELETE:
                    editor = mShared.mPrefs.edit();
                    editor.remove((String) params[0]);
                    editor.commit();
                    break;
                case SAVE_OBJECT:
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        oos.writeObject(params[1]);
                        oos.close();
                        // params[1] is replaced by the Base64 text. The same Base64.DEFAULT flag
                        // is used to decode it in getObject.
                        params[1] = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        mShared.mPrefsCache.put((String) params[0], (String) params[1]);
                        editor = mShared.mPrefs.edit();
                        editor.putString((String) params[0], (String) params[1]);
                        editor.commit();
                    } catch (IOException e) {
                        // On failure nothing is cached or stored, so the key keeps any earlier
                        // value.
                        error("Error while saving object on disk", e, false);
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

}
