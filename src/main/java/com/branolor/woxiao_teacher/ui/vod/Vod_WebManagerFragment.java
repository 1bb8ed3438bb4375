/*
 * Hosts a `MyWebView` that shows a fixed video portal page and relays the web view's full-screen
 * video callbacks to the hosting activity. `onActivityCreated` finds the web view and the
 * full-screen container in the activity layout, enables JavaScript, tags the user agent with the
 * app version, registers this fragment as the listener, and loads the page. When the user has a
 * session key, the key is DES-encrypted and sent as a request header. `fullViewAddView` wraps the
 * playing video in a `FullscreenHolder` on the window's decor view, and the show/hide methods
 * toggle it. Lifecycle callbacks pause, resume and finally destroy the web view.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.WebView.FullscreenHolder;
import com.branolor.woxiao_teacher.view.WebView.MyWebView;

import java.util.HashMap;
import java.util.Map;

public class Vod_WebManagerFragment extends Fragment implements MyWebView.MyWebViewListener {
    public WebView getWebView() {
        return webView;
    }

    /**
     * Set in `onAttach`, which runs before `onActivityCreated` uses it to read the app version
     * name.
     */
    public Activity mContext;

    MyApp myApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_webmanager, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are found in the activity's layout, not in the fragment's own inflated view.
        videoFullView = (FrameLayout) getActivity().findViewById(R.id.video_fullView);
        webView = (MyWebView) getActivity().findViewById(R.id.id_vod_webmanager_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setMyWebViewListener(this);
        // The leading space keeps the version tag separate from the existing user agent text.
        webView.addUserAgentString(" acmeTH/" + ToolUtils.getAPPVersionName(mContext));
        initData();
    }

    @Override
    public void fullViewAddView(View view) {
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        // Replaces the layout's container reference, so later show, hide and `onDestroy` calls act
        // on this holder instead.
        videoFullView = new FullscreenHolder(getActivity());
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    private FrameLayout videoFullView;

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        // `INVISIBLE` keeps the web view's layout space, unlike the `GONE` used for the
        // full-screen container.
        webView.setVisibility(View.INVISIBLE);
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    /**
     * 退出全屏
     */
    public void hideCustomView() {
        // Lets the chrome client close its custom view, then forces the activity back to portrait.
        webView.getMyWebChromeClient().onHideCustomView();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 是否是全屏
     */
    public boolean getCustomView() {
        // True while the chrome client reports that a custom full-screen view is showing.
        return (webView.getMyWebChromeClient().inCustomView());
    }

    public void initData() {
        final String url = "http://v.portal-two.example/myvod";
        // 自家站点且已登录时，带上加密后的 sessionkey 请求头
        if ((url.indexOf("portal-one.example") > -1 || url.indexOf("portal-two.example") > -1 || url.indexOf("portal-three.example") > -1) && !TextUtils.isEmpty(MyApp.getInstance().getMySharedPreference().getSessionKey())) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                // If encryption throws, neither entry is added, because `usertype` follows
                // `sessionkey`; the possibly empty map is still passed on below.
                map.put("sessionkey", DesUtils.encryptDES(MyApp.getInstance().getMySharedPreference().getSessionKey().trim()));
                map.put("usertype", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same map is given to the web view through `setHttpHeaders` and also used for
            // this first load.
            webView.setHttpHeaders(map);
            webView.loadUrl(url, map);
        } else {
            webView.loadUrl(url);
        }
    }

    private MyWebView webView;

    /**
     * Deals with the situation when the fragment has been attached to an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // `resumeTimers` restarts JavaScript timers for every `WebView` in the process, not just
        // this one.
        webView.resumeTimers();
        // Unless landscape was explicitly requested, resuming puts the activity back in portrait.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    final private String url = "http://v.portal-two.example/myvod";

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoFullView.removeAllViews();
        if (webView != null) {
            // The web view is detached from its parent before `destroy`, and its clients are
            // cleared so no callbacks reach this fragment afterwards; nulling the field releases
            // the reference.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (null != parent)
                parent.removeView(webView);
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
}
