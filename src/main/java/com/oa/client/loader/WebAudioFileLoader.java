/*
 * Resolves a playlist URL to a single stream URL in the background. The URL and Extension come
 * from the construction Bundle, and verifyLoad requires both. loadInBackground fetches the text
 * and takes the first stream according to the type; any failure is logged and gives null.
 */
package com.oa.client.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebAudioFileLoader extends GenericLoader<String> {
    private String mUrl;
    private Extension mExt;

    public WebAudioFileLoader(Context context, Bundle data) {
        super(context);
        if (data != null) {
            mUrl = data.getString("webmodulefragment_url_key");
            mExt = (Extension) data.getSerializable("webmodulefragment_extension_key");
        }
    }

    @Override protected boolean verifyLoad() {
        return !TextUtils.isEmpty(mUrl) && mExt != null;
    }

    @Override public String loadInBackground() {
        String ret = null;
        try {
            String fetch = Net.get(mUrl);
            switch (mExt) {
                case PLS:
                    ret = parsePLS(fetch);
                    break;
                case M3U:
                    ret = parseM3U(fetch);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(getClass().getCanonicalName(), "Error while parsing " + mExt.name() + " file", e);
        }
        return ret;
    }

    private static String parsePLS(String content) {
        // Takes the text after the first FileN= up to a line break or the end of input; for
        // example, File1=abc followed by a newline gives abc.
        Pattern stream = Pattern.compile("File\\d+=(.*?)(\n|\r|$)");
        Matcher ts = stream.matcher(content);
        //if there is any pattern matching the file at line x=<pattern>
        return ts.find() ? ts.group(1) : null;
    }

    private static String parseM3U(String content) {
        String s = null;
        String tag;
        String[] aux = new String[0];
        // https is tried before http. Splitting on the tag makes piece 1 the text between its
        // first and second occurrences; that piece, with newlines removed, is prefixed with the
        // tag. With neither tag, the first line is returned.
        if (content.contains(tag = "https")) {
            aux = content.split(tag);
        } else if (content.contains(tag = "http")) {
            aux = content.split(tag);
        }
        if (aux.length > 0) {
            s = tag + aux[1].replace("\n", "");
        } else {
            Pattern stream = Pattern.compile("^(.*?)(\n|\r|$)");
            Matcher ts = stream.matcher(content);
            s = ts.find() ? ts.group(1) : null;
        }
        return s;
    }

    public static enum Extension {
        PLS,
        M3U;

        /**
         * Checks case-insensitively for .pls, or for m3u anywhere without a dot.
         */
        public static boolean needToParse(String url) {
            return url.toLowerCase().contains(".pls") ||
                    url.toLowerCase().contains("m3u");
        }

        /**
         * .pls takes priority over .m3u, and the result is null when neither occurs, ignoring
         * case.
         */
        public static Extension fromUrl(String url) {
            return
                    url.toLowerCase().contains(".pls") ? PLS :
                            url.toLowerCase().contains(".m3u") ? M3U :
                                    null;
        }
    }
}
