/*
 * Shows a web page as a menu row: it sets the module title, tints the icon once it loads, and
 * configures a WebView before calling initData with the fragment arguments. The WebView consumes
 * every touch, and lifting the finger reports this row's index to the module selection listener.
 * The page itself can't be scrolled or clicked, so the whole preview acts as a tap target. Any
 * navigation the page starts stays inside the same WebView.
 */
package com.oa.client.ui.menu.madonna;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModuleWebFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaWebFragment extends ModuleWebFragment implements Madonnable {
    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_web_row, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.madonna_title)).setText(getModuleTitle());
        if (!TextUtils.isEmpty(getModuleIcon())) {
            final ImageView icon = ((ImageView) view.findViewById(R.id.madonna_icon));
            Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    icon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onError() {
                }
            });
        }

        mWebView = (WebView)view.findViewById(R.id.madonna_entry_image);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getModuleSelectedListener().onModuleSelected(getModuleIndex());
                }
                // Returning true consumes every event, including down and move, so the WebView
                // never scrolls or follows links from touches.
                return true;
            }
        });
        WebSettings st = mWebView.getSettings();
        // Cache limit is 1024*1024*8 = 8,388,608 bytes (8 MiB).
        st.setAppCacheMaxSize( 1024*1024*8 );
        st.setAppCachePath(OctopusApplication.getExternalCacheImageDir().getPath());
        st.setAppCacheEnabled( true );
        st.setCacheMode( WebSettings.LOAD_DEFAULT );
        // Together with the wide viewport below, this zooms out so the full page width fits inside
        // the row.
        st.setLoadWithOverviewMode(true);
        st.setUseWideViewPort(true);
        // Runs last, once the client, touch handler and settings are all in place.
        initData(getArguments());
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps redirects and links in this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
