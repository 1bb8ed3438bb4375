/*
 * Sets up a WebView so that tapped links load in the same view, with the stored headers when any
 * are set, and hands a page's full-screen video to a listener. MyWebChromeClient holds at most one
 * custom view at a time. On show it asks the listener to add that view, show the video area and
 * hide the web view. On hide it reverses the last two steps and then tells WebView the view is
 * gone. inCustomView lets the host ask whether a video is currently shown.
 */
package com.branolor.woxiao_teacher.view.WebView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * WebView that keeps link navigation inside itself (sending the set HTTP headers along) and shows
 * a page's full-screen video through its listener.
 */
public class MyWebView extends WebView {

    public interface MyWebViewListener {
        void fullViewAddView(View view);

        void showVideoFullView();

        void hideVideoFullView();

        void showWebView();

        void hindWebView();
    }

    private MyWebViewListener myWebViewListener;
    private MyWebChromeClient myWebChromeClient;
    private Map<String, String> httpHeaders;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setDomStorageEnabled(true);
        myWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(myWebChromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (httpHeaders != null) {
                    view.loadUrl(url, httpHeaders);
                } else {
                    view.loadUrl(url);
                }
                // Returning true after loadUrl marks the link as handled, so WebView does not load
                // it a second time itself.
                return true;
            }
        });
    }

    public void setMyWebViewListener(MyWebViewListener myWebViewListener) {
        this.myWebViewListener = myWebViewListener;
    }

    public void addUserAgentString(String str) {
        // Appends to the current agent string, so calling it twice adds str twice.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + str);
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public MyWebChromeClient getMyWebChromeClient() {
        return myWebChromeClient;
    }

    public class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Refuses a second video while one is shown, or any video when no listener is set, by
            // telling WebView at once that the view was hidden.
            if (mCustomView != null || myWebViewListener == null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mCustomViewCallback = callback;
            myWebViewListener.fullViewAddView(view);
            myWebViewListener.showVideoFullView();
            myWebViewListener.hindWebView();
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }
            myWebViewListener.hideVideoFullView();
            myWebViewListener.showWebView();
            // The stored callback runs only after the listener has restored the web view. Both
            // fields are then cleared so the next show is accepted.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            mCustomViewCallback = null;
        }

        public boolean inCustomView() {
            return mCustomView != null;
        }
    }
}
