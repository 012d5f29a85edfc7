package com.fenrofen.utils.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.stream.entity.HttpPost;
import com.fenrofen.utils.stream.entity.HttpPostData;
import com.fenrofen.utils.task.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Net {

    public static final String _ENDLINE = "\r\n";
    /**
     * Sent in the Content-Type header of multipart requests.
     */
    public static final String _BOUNDARY = "*4a4142454c4c414e*";

    /**
     * Parse the xml stream from specified url using specified handler
     */
    public static void parseXmlFromUrl(String url, DefaultHandler handler)
            throws IOException, SAXException, ParserConfigurationException {
        InputStream w_stream = fetch(url, null, null);
        // The body is decoded as UTF-8 whatever the document declares.
        Reader reader = new InputStreamReader(w_stream, "UTF-8");
        InputSource inputSource = new InputSource(reader);
        inputSource.setEncoding("UTF-8");

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();

        // Refuse external entities
        try {
            // Stops the parser from resolving external entities. A parser that rejects these
            // features throws SAXException; that is ignored and parsing goes ahead with its
            // defaults.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // Feature not supported by this parser
        }

        xr.setContentHandler(handler);
        xr.parse(inputSource);
        w_stream.close();
    }

    /**
     * Encode the parameters in an URL according to UTF-8
     */
    public static String encodeUrlParams(String url) {
        final String[] urlParts = url.split("\\?", 2);
        // A URL without '?' is returned unchanged.
        if (urlParts.length >= 2 && urlParts[1].length() > 0) {
            url = urlParts[0] + "?";

            url = url.replace("ñ", "%C3%B1");
            url = url.replace("Ñ", "%C3%91");

            final String query = urlParts[1];

            final String[] params = query.split("&");
            for (int i = 0; i < params.length; i++) {
                final String[] temp = params[i].split("=", 2);

                try {
                    // Decoding before encoding keeps already-escaped values from being escaped
                    // twice: "a%20b" and "a b" both become "a+b". A parameter without '=' becomes
                    // "key=". Keys are never encoded.
                    final String value = temp.length > 1 ? URLEncoder.encode(URLDecoder.decode(temp[1], "UTF-8"), "UTF-8") : "";
                    // '&' goes between parameters only, never after the last.
                    url += temp[0] + '=' + value + (i != params.length - 1 ? '&' : "");
                } catch (UnsupportedEncodingException e) {
                    // Can't happen
                }
            }
        }
        return url;
    }

    /**
     * Simple method to get content of an HTTP Get request to a specified url
     *
     * @param url
     *            the url to fetch
     * @return a string representing result of request
     */
    public static String get(String url) throws IOException {
        return get(url, null);
    }

    /**
     * Simple method to get content of an HTTP Get request to a specified url
     *
     * @param url
     *            the url to fetch
     * @param requestProperties
     * @return a string representing result of request
     */
    public static String get(String url, SortedMap<String, String> requestProperties) throws IOException {
        return IO.readString(fetch(url, requestProperties, null));
    }

    /**
     * Perform HTTP Post and get the response
     *
     * @param url
     * @param requestProperties
     * @param params Map of params that can ether be [String, HttpPost] or
     *               [String, Object] depending on whenever it is a multi_part or not
     * @return a string representing result of request
     * @throws IOException
     */
    public static String post(String url, SortedMap<String, String> requestProperties, Map<String, Object> params)
            throws IOException, IllegalArgumentException {
        // getStream sends empty or null params as a GET, so a POST needs at least one parameter.
        if (params == null || params.isEmpty())
            throw new IllegalArgumentException("a POST should have request properties");

        return IO.readString(fetch(url, requestProperties, params));
    }

    /**
     * Open a connection to the specified url with providen params as request properties
     * in order to POST or GET data
     *
     * @param url
     * @param requestProperties
     * @param params
     * @return an InputStream object.
     * @throws IOException
     */
    public static InputStream fetch(String url, SortedMap<String, String> requestProperties, Map<String, Object> params)
            throws IOException {
        URL w_url = new URL(encodeUrlParams(url));

        // The request becomes multipart as soon as any value is an HttpPost.
        return getStream(w_url, requestProperties, params, isMultipart(params));
    }

    /*
     * Asynchronous GET requests
     */
    public static class AsyncGetRequest extends AsyncTask<String, Void, String[]> {

        private OnRequestResult mOnRequestResult;

        public AsyncGetRequest() {
        }

        public AsyncGetRequest(OnRequestResult listener) {
            mOnRequestResult = listener;
        }

        @Override
        protected String[] doInBackground(String... params) {
            if (params.length == 0)
                throw new IllegalArgumentException("Url cannot be empty");

            String[] ret = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                try {
                    ret[i] = Net.get(params[i]);
                } catch (IOException e) {
                    Log.w("AsyncGetRequest", "There was an error fetching url");
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Without a listener the results are discarded.
            if (mOnRequestResult != null) {
                mOnRequestResult.onRequestResult(result);
            }
        }

        public void setOnRequestResult(OnRequestResult listener) {
            mOnRequestResult = listener;
        }

        public interface OnRequestResult {
            public void onRequestResult(String[] result);
        }
    }

    /**
     * Method to get HTTP Stream and manage POST or GET requests and responses
     *
     * @param url
     * @param multi_part
     * @return an InputStream object
     * @throws IOException
     */
    private static InputStream getStream(URL url, SortedMap<String, String> requestProperties, Map<String, Object> params, boolean multi_part)
            throws IOException {
        if (Build.VERSION.SDK_INT < 8) {
            // Sets a process-wide property that disables connection reuse for all later
            // HttpURLConnection use. It is applied only below API level 8.
            System.setProperty("http.keepAlive", "false");
        }
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            // Only connecting is bounded (15000 ms = 15 s); reads use the connection's default
            // timeout.
            conn.setConnectTimeout(15000);

            if (requestProperties != null) {
                for (String reqKey : requestProperties.keySet()) {
                    // Properties are set in key order. For multipart requests, any caller-supplied
                    // Content-Type and Cache-Control are overwritten below.
                    conn.setRequestProperty(reqKey, requestProperties.get(reqKey));
                }
            }

            if (params != null && !params.isEmpty()) {
                /* HTTP request is POST */
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                final DataOutputStream wr;

                if (multi_part) {
                    /* Multipart */
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + _BOUNDARY);
                    conn.setRequestProperty("Cache-Control", "no-cache");

                    wr = new DataOutputStream(conn.getOutputStream());

                    for (String key : params.keySet()) {
                        final Object value = params.get(key);

                        // In multipart mode every value that is not an HttpPost is cast to String,
                        // so any other type throws ClassCastException.
                        if (value instanceof HttpPost) {
                            ((HttpPost) value).write(wr);
                        } else {
                            new HttpPostData(key, (String) value).write(wr);
                        }
                    }
                } else {
                    /* Url encoded */
                    wr = new DataOutputStream(conn.getOutputStream());

                    Iterator<String> it = params.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Keys and values are written as they are, without URL encoding.
                        // writeBytes keeps only the low eight bits of each char, so values must
                        // already be escaped ASCII.
                        wr.writeBytes(String.format("%s=%s", key, params.get(key)));

                        if (it.hasNext()) {
                            wr.write((int) '&');
                        }
                    }
                }

                wr.flush();
                wr.close();
            } else {
                /* HTTP request is GET */
                conn.setRequestMethod("GET");
            }

            // On success the connection is left open and handed to the returned stream together
            // with the response.
            return new IO.FlushedInputStream(conn);
        } catch (IOException e) {
            // On failure the connection is released and the exception is rethrown after logging.
            if (conn != null) {
                conn.disconnect();
            }
            Log.e("Net.getStream", "", e);
            throw e;
        }
    }

    private static boolean isMultipart(Map<String, Object> params) {
        boolean isMultiPart = false;
        if (params != null) {
            for (Object value : params.values()) {
                if (value instanceof HttpPost) {
                    isMultiPart = true;
                    break;
                }
            }
        }
        return isMultiPart;
    }

    /**
     * Simple method to get a bitmap from the specified url
     *
     * @param imageUrl
     * @return
     */
    public static Bitmap getBitmapFromUrl(String imageUrl) {
        return getBitmapFromUrl(null, imageUrl);
    }

    /**
     * Simple method to get a bitmap from the specified url
     *
     * @param destFile
     * @param imageUrl
     * @return
     */
    public static Bitmap getBitmapFromUrl(File destFile, String imageUrl) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                // The file name is the absolute value of the URL's hashCode.
                // Math.abs(Integer.MIN_VALUE) stays negative, so a name can start with '-', and
                // two URLs with equal hashes share one file.
                String name = String.valueOf(Math.abs(imageUrl.hashCode()));
                if (destFile != null) {
                    destFile = new File(destFile, name);
                    downloadFile(destFile, imageUrl);

                    // If the download failed, downloadFile has only logged it; decodeFile then
                    // returns null when the file is absent or not an image.
                    bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
                } else {
                    InputStream is = fetch(imageUrl, null, null);
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                Log.e("getBitmap", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
            }
        }
        return bitmap;
    }

    /**
     * Save on disk a file from specified server's url
     *
     * @param dest
     * @param fileUrl
     */
    public static void downloadFile(File dest, String fileUrl) {
        try {
            BufferedInputStream is = new BufferedInputStream(fetch(fileUrl, null, null));
            // An IOException is logged and swallowed, so callers cannot tell whether dest was
            // written.
            IO.write(is, dest);
        } catch (IOException e) {
            Log.e("saveToDisk", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
        }
    }
}
