package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The teacher picker, the in-app browser and the avatar viewer. */
@RunWith(RobolectricTestRunner.class)
public class SelectorAndViewerTest {

    private static SelectorItemsEntity teacher(int id, String name, String pinyin) {
        SelectorItemsEntity e = new SelectorItemsEntity();
        e.setItemsValue(id);
        e.setItemsText(name);
        e.setItemsPinyin(pinyin);
        e.setItemsPinyinIndex(pinyin.substring(0, 1).toUpperCase());
        return e;
    }

    @Test
    public void teacherPickerFiltersTicksAndReturnsTheList() {
        List<SelectorItemsEntity> items = new ArrayList<SelectorItemsEntity>();
        items.add(teacher(1002, "李强", "liqiang"));
        items.add(teacher(1004, "陈刚", "chengang"));
        items.add(teacher(1003, "张敏", "zhangmin"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicSelectorItems.class)
                .putExtra("SEND_MODE", "3").putExtra("Title", "具体对象").putExtra("SelectorItems", (Serializable) items);
        PublicSelectorItems activity = Robolectric.buildActivity(PublicSelectorItems.class, intent).setup().get();
        assertEquals("具体对象", ((TextView) activity.findViewById(R.id.id_action_bar_title)).getText().toString());
        activity.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        assertEquals("至少选择一个发送对象", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) activity.findViewById(R.id.id_publicselectoritems_listview);
        ((ClearEditText) activity.findViewById(R.id.id_publicselectoritems_tv_filter)).setText("chen");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.id_view_selector_itme_rl).performClick();
        activity.findViewById(R.id.id_action_bar_right_tvbutton).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(3, shadow.getResultCode());
        List<SelectorItemsEntity> result = (List<SelectorItemsEntity>) shadow.getResultIntent().getSerializableExtra("SelectorItems");
        assertEquals(3, result.size());
        assertTrue(result.get(1).getItemsCheck());
        assertFalse(result.get(0).getItemsCheck());
    }

    @Test
    public void teacherPickerBackReturnsEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicSelectorItems.class)
                .putExtra("SEND_MODE", "3").putExtra("Title", "具体对象")
                .putExtra("SelectorItems", (Serializable) new ArrayList<SelectorItemsEntity>());
        PublicSelectorItems activity = Robolectric.buildActivity(PublicSelectorItems.class, intent).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getSerializableExtra("SelectorItems"));
    }

    @Test
    public void browserSendsTheSessionHeaderOnlyToOwnSites() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.getMySharedPreference().setSessionKey("SESSION-1");
        Intent intent = new Intent(app, WebAppActivity.class).putExtra("OPEN_URL", "http://v.portal-two.example/report/1")
                .putExtra("TITLE", "应用情况");
        WebAppActivity own = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        assertEquals("应用情况", ((TextView) own.findViewById(R.id.id_action_bar_title)).getText().toString());
        WebView webView = (WebView) own.findViewById(R.id.id_webapp_webview);
        assertEquals("http://v.portal-two.example/report/1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("usertype"));
        assertNotNull(shadowOf(webView).getLastAdditionalHttpHeaders().get("sessionkey"));

        intent.putExtra("OPEN_URL", "https://mp.campus-news.example/article/1/2").putExtra("ISZOME", true);
        WebAppActivity other = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        webView = (WebView) other.findViewById(R.id.id_webapp_webview);
        assertEquals("https://mp.campus-news.example/article/1/2", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
        assertTrue(webView.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void avatarViewerShowsTheDownloadedIcon() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "icon");
        dir.mkdirs();
        app.getMySharedPreference().setAppIconPath(dir.getPath());
        ToolUtils.SaveImageToJPEG(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), dir.getPath(), "icon_0_2001.jpg", 100);
        Intent intent = new Intent(app, ZoomImageActivity.class).setAction("HEAD").putExtra("targetType", 0).putExtra("targetID", 2001);
        ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.id_zoom_image_iv);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticePictureViewerPagesFromTheTappedOne() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.getMySharedPreference().setServerAddress("127.0.0.1:9");
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) urls.add("https://webapi.example/Woxiao_WebService/NIMG?t=1&i=" + i);
        Intent intent = new Intent(app, ViewPegerZomeImageActivity.class).putExtra("IMAGES_URI", urls).putExtra("IMAGE_INDEX", 1);
        ViewPegerZomeImageActivity activity = Robolectric.buildActivity(ViewPegerZomeImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_viewpager_zoom_viewpager);
        TextView index = (TextView) activity.findViewById(R.id.id_viewpager_zoom_tv_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        pager.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
