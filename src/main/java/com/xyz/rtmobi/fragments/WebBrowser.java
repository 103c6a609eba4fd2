/*
 * Shows a web page in an embedded WebView with a loading indicator. The URL comes from the "url"
 * fragment argument and is loaded once the activity exists. The custom client keeps each
 * navigation inside the same WebView and shows the indicator at page start and hides it at page
 * finish. Options-menu callbacks are turned on so the menu's first item can be hidden.
 */
package com.xyz.rtmobi.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;

public class WebBrowser extends Fragment {
    WebView myWebView;
    AVLoadingIndicatorView loading;
    MainActivity parent;
    private static final String TAG = "WebBrowser";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_browser, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu.size() > 0) {
            menu.getItem(0).setVisible(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The views are looked up here, after onCreateView has returned, so getView() already
            // holds the inflated layout.
            myWebView = (WebView) getView().findViewById(R.id.myWebView);
            loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
            parent = (MainActivity) getActivity();
            myWebView.setWebViewClient(new myWebClient());
            // JavaScript is off by default in a WebView, so it is switched on before the first
            // load for the page's scripts to run.
            myWebView.getSettings().setJavaScriptEnabled(true);

            String url = getArguments().getString("url");
            myWebView.loadUrl(url);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading.setVisibility(View.GONE);

        }

    }
}
