/*
 * Hosts MyWebView for one URL taken from the intent and handles its full-screen video callbacks.
 * onCreate configures JavaScript, zoom and the user agent, then loads the URL. Session headers are
 * added when the host matches one of the listed sites and a session key exists. MyWebView reports
 * full-screen video through the listener methods: fullViewAddView must run before
 * showVideoFullView, and hideVideoFullView undoes it. The activity also forwards its pause, resume
 * and destroy to the WebView.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.WebView.FullscreenHolder;
import com.branolor.woxiao_teacher.view.WebView.MyWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app browser: opens "OPEN_URL" under the title "TITLE" ("ISZOME": pinch zoom). The app's own
 * sites get the encrypted session key as a header, as in the video list. Back leaves full-screen
 * video first, then the page history.
 */
public class WebAppActivity extends BaseActivity implements MyWebView.MyWebViewListener {
    private MyWebView webView;
    private FrameLayout videoFullView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_webapp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View bar = findViewById(R.id.id_webapp_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText(getIntent().getStringExtra("TITLE"));
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (MyWebView) findViewById(R.id.id_webapp_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        boolean zoom = getIntent().getBooleanExtra("ISZOME", false);
        // Zoom follows "ISZOME", which defaults to off. The on-screen zoom buttons stay hidden, so
        // zooming is by pinch only.
        webView.getSettings().setSupportZoom(zoom);
        webView.getSettings().setBuiltInZoomControls(zoom);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setMyWebViewListener(this);
        // Appends a tag with the app's version name to the WebView's user agent.
        webView.addUserAgentString(" acmeTH/" + ToolUtils.getAPPVersionName(this));

        String url = getIntent().getStringExtra("OPEN_URL");
        String sessionKey = MyApp.getInstance().getMySharedPreference().getSessionKey();
        // Headers are added only when the URL contains one of three host names and a session key
        // is stored. Every other URL loads without them.
        if ((url.indexOf("portal-one.example") > -1 || url.indexOf("portal-two.example") > -1 || url.indexOf("portal-three.example") > -1) && !TextUtils.isEmpty(sessionKey)) {
            Map<String, String> map = new HashMap<String, String>();
            // If encryption throws, the trace is printed and the map keeps whatever was put before
            // the throw, possibly nothing.
            try {
                map.put("sessionkey", DesUtils.encryptDES(sessionKey.trim()));
                map.put("usertype", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The headers are handed to the view as well as to this first load.
            webView.setHttpHeaders(map);
            webView.loadUrl(url, map);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void fullViewAddView(View view) {
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The video view is wrapped in a FullscreenHolder on the window's decor view, so it covers
        // the whole activity. Landscape is forced while it shows.
        videoFullView = new FullscreenHolder(this);
        videoFullView.addView(view);
        decor.addView(videoFullView);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoFullView() {
        ((ViewGroup) getWindow().getDecorView()).removeView(videoFullView);
        // The screen returns to portrait once the video view has been removed from the decor view.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves full-screen video, then walks the page history. Only when neither
            // applies does the activity handle the key.
            if (webView.getMyWebChromeClient().inCustomView()) {
                webView.getMyWebChromeClient().onHideCustomView();
                return true;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // After the activity's own teardown, the WebView is detached from its layout and then
        // destroyed.
        super.onDestroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
