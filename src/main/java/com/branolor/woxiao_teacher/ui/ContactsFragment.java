/*
 * Shows the teacher and parent contact lists as two pages of a ViewPager and keeps a radio group
 * in step with them. Both lists are read from the local database, and a header button can refresh
 * them from the server. The server replies pass through a chain of handler messages: what 2
 * handles teachers, what 3 handles parents. When the stored "update family" flag is set, only the
 * parent list is fetched again, through familyHandler. The search box, side letter bar and list
 * clicks each act on whichever list's radio button is checked. onActivityCreated must run first,
 * because it wires every view and fills the teachers and familys lists that the other methods
 * read.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.Contacts_FamilyAdapter;
import com.branolor.woxiao_teacher.adapter.Contacts_TeacherAdapter;
import com.branolor.woxiao_teacher.adapter.MyPagerAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.event.ContactsFragmentListener;
import com.branolor.woxiao_teacher.event.MyFragmentTouchListener;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements ContactsFragmentListener,View.OnTouchListener{

    /**
     * 列表触摸事件回调
     */
    public MyFragmentTouchListener myFragmentTouchListener;

    /**
     * Must be set before the user touches either list, because onTouch forwards every event to
     * this listener directly.
     */
    public void setMyFragmentTouchListener(MyFragmentTouchListener myFragmentTouchListener) {
        this.myFragmentTouchListener = myFragmentTouchListener;
    }

    private MyApp myApp;

    private RadioGroup mRadionGroup;
    private RadioButton rb_Family;
    private RadioButton rb_Teacher;
    private Button btn_right;

    private List<View> listViews;
    private ViewPager viewPager;
    private MyHttpHandler myHttpHandler;
    /**
     * Assigned in onActivityCreated. Both data loaders read their lists from it by the current
     * user ID.
     */
    WoXiaoDbHelper db;

    private ListView mListView_Teacher;
    private Contacts_TeacherAdapter teacherAdapter;

    private ListView mListView_Family;
    private Contacts_FamilyAdapter familyAdapter;

    private SideBar mSideBar;
    private TextView mDialog;
    private ClearEditText mClearEditText;
    private TextView tv_TeacherTotal, tv_FamilyTotal;
    /**
     * nColor is the text colour of the unchecked tab and pColor the colour of the checked tab.
     * Both are read from resources in onActivityCreated.
     */
    int nColor, pColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept here because onAttach runs before onActivityCreated, which, like the handlers,
        // needs the application for preferences and context.
        myApp = (MyApp) activity.getApplication();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setContactsFragmentListener(this);

        db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
        myHttpHandler = new MyHttpHandler(myApp.getApplicationContext());

        nColor = getResources().getColor(R.color.white);
        pColor = getResources().getColor(R.color.color_bottom_text_press);

        // The tab bar views belong to the activity's layout rather than this fragment's, so they
        // are found through getActivity() and depend on the activity containing these ids.
        View view = getActivity().findViewById(R.id.id_top_bar_include_rb);
        mRadionGroup = (RadioGroup) view.findViewById(R.id.id_contacts_rbg);
        rb_Family = (RadioButton) view.findViewById(R.id.id_contacts_rb_family);
        rb_Teacher = (RadioButton) view.findViewById(R.id.id_contacts_rb_teacher);
        btn_right = (Button) view.findViewById(R.id.id_contacts_btn_right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showLoadingDialog(getActivity(),"数据加载中...");
                // Message code 2 sends the teacher reply to handler's case 2. That case then
                // requests the parent list, so one click refreshes both lists.
                myHttpHandler.getHttpJson(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_TEACHER, myApp.getMySharedPreference().getSessionKey()),
                        handler, 2);//加载老师列表
            }
        });

        viewPager = (ViewPager) getActivity().findViewById(R.id.id_contacts_viewpager);
        // Page 0 holds teachers and page 1 holds parents. That order comes from InitViewPager, and
        // both this listener and MyOnPageChangeListener depend on it.
        mRadionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.id_contacts_rb_teacher://教师
                        viewPager.setCurrentItem(0);
                        rb_Family.setTextColor(nColor);
                        rb_Teacher.setTextColor(pColor);
                        break;
                    case R.id.id_contacts_rb_family://亲友
                        viewPager.setCurrentItem(1);
                        rb_Family.setTextColor(pColor);
                        rb_Teacher.setTextColor(nColor);
                        break;
                }
            }
        });


        mDialog = (TextView) getActivity().findViewById(R.id.id_contacts_index_dialog);
        mSideBar = (SideBar) getActivity().findViewById(R.id.id_contacts_sidrbar);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {//为SideBar设置触摸事件监听
            @Override
            public void onTouchingLetterChanged(String s) {
                int position;
                if(rb_Teacher.isChecked())//老师
                {
                    // Only the first character of the touched letter is used. A result of -1 means
                    // no entry starts with it, and the list is then left where it is.
                    position = teacherAdapter.getPositionForSection(s.charAt(0));//根据右侧触摸得到的字母获取这个字母在列表中首次出现的位置
                    if (position != -1) {//如果该字母列表中存在，那么设置该列表选中该字母
                        mListView_Teacher.setSelection(position);
                    }
                } else //家长
                {
                    position = familyAdapter.getPositionForSection(s.charAt(0));//根据右侧触摸得到的字母获取这个字母在列表中首次出现的位置
                    if (position != -1) {//如果该字母列表中存在，那么设置该列表选中该字母
                        mListView_Family.setSelection(position);
                    }
                }


            }
        });
        // Every keystroke refilters the list on the currently checked tab only. The other tab's
        // list keeps whatever it showed before.
        mClearEditText = (ClearEditText) getActivity().findViewById(R.id.id_contacts_tv_filter);
        // 设置搜索文本监听
        mClearEditText.addTextChangedListener(new TextWatcher() {
            // 当搜索框中文本变化时就会调用
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入框中的值来过滤数据并更新ListView
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Must run before the two loaders, because it creates the ListViews they attach adapters
        // to.
        InitViewPager();//初始化 viewPager

        initContacts_TeacherData();//加载老师列表
        initContacts_FamilyData();//加载亲友列表
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Matching is a case-insensitive substring search over pinyin and name joined together.
        // For example, a teacher with pinyin "ZHANGSAN" and name "张三" gives "ZHANGSAN张三", and the
        // filter "san" becomes "SAN", found at index 5, so the teacher is kept. For parents the
        // text is the parent's pinyin followed by the student's name. An empty filter hands the
        // adapter the full list object itself.
        if(rb_Teacher.isChecked()){
            List<Contacts_TeacherEntity> filterDateList = new ArrayList<>();
            if (TextUtils.isEmpty(filterStr)) {//空白
                filterDateList = teachers;
            } else {
                filterDateList.clear();
                for (Contacts_TeacherEntity teacher : teachers) {//查找姓名
                    String name = teacher.getTeacherName_PinYin().toUpperCase()+teacher.getTeacherName().toUpperCase();
                    if (name.indexOf(filterStr.toUpperCase().toString()) != - 1) {//搜索关键字匹配到
                        filterDateList.add(teacher);
                    }
                }
            }
            teacherAdapter.updateListView(filterDateList);
        }else{
            List<Contacts_FamilyEntity> filterDateList = new ArrayList<>();
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = familys;
            } else {
                filterDateList.clear();
                for (Contacts_FamilyEntity family : familys) {
                    String name1 = family.getUserName_PinYin().toUpperCase()+family.getStudName().toUpperCase();
                    if (name1.indexOf(filterStr.toUpperCase().toString()) != -1) {
                        filterDateList.add(family);
                    }
                }
            }
            familyAdapter.updateListView(filterDateList);
        }

    }

    /**
     * Keeps the radio buttons in step when the user swipes between pages instead of tapping a tab.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A filter typed on one page is cleared when the page changes. Both adapters are put
            // back on their full lists so neither page stays filtered.
            if (!TextUtils.isEmpty(mClearEditText.getText().toString().trim())) {
                mClearEditText.setText("");
                teacherAdapter.updateListView(teachers);
                familyAdapter.updateListView(familys);
            }

            switch (position){
                case 0:
                    rb_Teacher.setChecked(true);
                    rb_Family.setChecked(false);
                   break;
                case 1:
                    rb_Teacher.setChecked(false);
                    rb_Family.setChecked(true);
                    // Parents are refetched on arrival at page 1 only when the shared flag is set.
                    // updateContactsFamily clears the flag, so each setting of it triggers one
                    // fetch.
                    if(myApp.getMySharedPreference().getUpdateContactsFamily()){
                        updateContactsFamily();//update更新
                    }
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Both pages inflate the same layout. Each ListView is therefore looked up inside its own page
     * view, since a lookup through the activity could not tell the two apart.
     */
    private void InitViewPager() {
        //把需要滑动的页卡添加到Viewpager中
        listViews = new ArrayList<>();
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View view_ContactsTeacher = mInflater.inflate(R.layout.listview_contacts, null);
        listViews.add(view_ContactsTeacher);

        View view_ContactsFamily = mInflater.inflate(R.layout.listview_contacts, null);
        listViews.add(view_ContactsFamily);

        viewPager.setAdapter(new MyPagerAdapter(listViews));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mListView_Teacher = (ListView) view_ContactsTeacher.findViewById(R.id.id_contacts_listview);
        // Touches on either list go to onTouch and from there to myFragmentTouchListener.
        mListView_Teacher.setOnTouchListener(this);
        mListView_Family = (ListView) view_ContactsFamily.findViewById(R.id.id_contacts_listview);
        mListView_Family.setOnTouchListener(this);

        //家长详细信息
        mListView_Family.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contacts_FamilyEntity entity = (Contacts_FamilyEntity) parent.getAdapter().getItem(position);
                if(entity!=null){
                    Intent intent = new Intent(getActivity(), FamilyDetail_Activity.class);
                    intent.putExtra("Entity", entity);
                    // onActivityResult tells teacher and parent results apart by resultCode 98 or
                    // 97, not by these request codes.
                    startActivityForResult(intent, 97);
                }
            }
        });
        //教师详细信息
        mListView_Teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contacts_TeacherEntity entity = (Contacts_TeacherEntity) parent.getAdapter().getItem(position);
                if(entity!=null){
                    Intent intent = new Intent(getActivity(), TeacherDetail_Activity.class);
                    intent.putExtra("Entity", entity);
                    startActivityForResult(intent, 98);
                }
            }
        });
    }

    /**
     * 接受详细信息页面返回的 Contacts_TeacherEntity / Contacts_FamilyEntity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every entry whose ID equals the returned entity's ID is updated in place, and the
        // adapter is then refreshed. The teacher branch also copies the pinyin fields, so search
        // and the letter index follow an edited name.
        if(resultCode == 98){//教师
            if(data != null){
                Contacts_TeacherEntity entity = (Contacts_TeacherEntity) data.getSerializableExtra("TeacherEntity");
                for(int i = 0; i < teachers.size(); i++){
                    if(teachers.get(i).getTeacherID() == entity.getTeacherID()){
                        teachers.get(i).setTeacherName(entity.getTeacherName());
                        teachers.get(i).setTeacherMobile(entity.getTeacherMobile());
                        teachers.get(i).setSex(entity.getSex());
                        teachers.get(i).setPersonal_MSG(entity.getPersonal_MSG());

                        teachers.get(i).setTeacherName_PinYin(entity.getTeacherName_PinYin());
                        teachers.get(i).setTeacherName_PinYin_Index(entity.getTeacherName_PinYin_Index());
                        teachers.get(i).setSchoolID(entity.getSchoolID());
                        teachers.get(i).setSchoolName(entity.getSchoolName());
                        teachers.get(i).setTeacherMobileShort(entity.getTeacherMobileShort());
                    }
                }
                teacherAdapter.updateListView(teachers);//updateList
            }
        } else if(resultCode == 97){//家长
            if(data != null){
                Contacts_FamilyEntity entity = (Contacts_FamilyEntity) data.getSerializableExtra("FamilyEntity");
                for(int i = 0; i < familys.size(); i++){
                    if(familys.get(i).getUserID()==entity.getUserID()){
                        familys.get(i).setMobile(entity.getMobile());
                        familys.get(i).setUserName(entity.getUserName());
                        familys.get(i).setSex(entity.getSex());
                        familys.get(i).setPersonal_MSG(entity.getPersonal_MSG());
                    }
                }
                familyAdapter.updateListView(familys);//updateList
            }
        }
    }

    /**
     * 更新家长列表
     */
    void updateContactsFamily(){
        LoadingDialog.showLoadingDialog(getActivity(),"数据加载中...");
        myApp.getMySharedPreference().setUpdateContactsFamily(false);//重置状态为FALSE
        myHttpHandler.getHttpJson(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY, myApp.getMySharedPreference().getSessionKey()), familyHandler, 3);//加载家长列表
    }

    /**
     * 加载老师列表
     */
    private void initContacts_TeacherData(){
        // A new adapter is built on each call, so any active filter is dropped and the full list
        // is shown again.
        teachers = db.getContacts_TeacherList(myApp.getMySharedPreference().getUserID());
        teacherAdapter = new Contacts_TeacherAdapter(myApp.getApplicationContext(), teachers);
        mListView_Teacher.setAdapter(teacherAdapter);
        // The footer is added only once; its "共N人" count is set again on every reload.
        if(mListView_Teacher.getFooterViewsCount() == 0){
            View v = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.listview_foot, null);
            tv_TeacherTotal = (TextView) v.findViewById(R.id.tv_total);
            mListView_Teacher.addFooterView(v);
        }
        // The total counts the full list, not a filtered view. For example, 12 stored teachers
        // gives "共12人".
        tv_TeacherTotal.setText("共" + teachers.size() + "人");
    }

    /**
     * 加载家长列表
     */
    private void initContacts_FamilyData(){
        // Same steps as the teacher loader. Its footer is added only on the first call, and only
        // its count text is refreshed after that.
        familys = db.getContacts_FamilyList(myApp.getMySharedPreference().getUserID());
        familyAdapter = new Contacts_FamilyAdapter(myApp.getApplicationContext(), familys);
        mListView_Family.setAdapter(familyAdapter);
        if(mListView_Family.getFooterViewsCount() == 0){
            View v = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.listview_foot, null);
            tv_FamilyTotal = (TextView) v.findViewById(R.id.tv_total);
            mListView_Family.addFooterView(v);
        }
        tv_FamilyTotal.setText("共" + familys.size() + "人");
    }

    /**
     * Full, unfiltered lists, replaced on every reload. filterData, page changes and
     * onActivityResult all read from or write to these.
     */
    private List<Contacts_FamilyEntity> familys;
    private List<Contacts_TeacherEntity> teachers;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    /**
     * Reloads both lists from the local database only, without contacting the server.
     */
    @Override
    public void onRefresh() {
        initContacts_TeacherData();
        initContacts_FamilyData();
    }

    /**
     * Refreshes parents from the server only while the parent tab is showing and the update flag
     * is set. Otherwise the page-change listener does this when the user opens that tab.
     */
    @Override
    public void onActivityView() {
        if(rb_Family.isChecked() && myApp.getMySharedPreference().getUpdateContactsFamily()){
            updateContactsFamily();//update更新
        }
    }

    /**
     * Created with no Looper argument, so it runs messages on the thread that constructs the
     * fragment. The list views are therefore updated from that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2://teacher
                    myHttpHandler.initContacts_Teacher(msg.getData().getString("JSON"));//初始化老师列表
                    // Chains the parent request to the same handler. Both replies are then handled
                    // before case 3 dismisses the loading dialog opened by the header button.
                    myHttpHandler.getHttpJson(MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_FAMILY, myApp.getMySharedPreference().getSessionKey()), handler, 3);//加载家长列表
                    break;
                case 3://family
                    myHttpHandler.initContacts_Family(msg.getData().getString("JSON"));//初始化家长列表
                    myHttpHandler.downloadIcon(myApp.getMySharedPreference().getSessionKey());//头像下载
                    // Both lists are reloaded from the database after the JSON replies have been
                    // handed to myHttpHandler.
                    initContacts_TeacherData();//加载老师列表
                    initContacts_FamilyData();//加载亲友列表
                    LoadingDialog.dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * Used only by updateContactsFamily. It handles parents alone and downloads the parent icons,
     * not the full icon set.
     */
    Handler familyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3://family
                    myHttpHandler.initContacts_Family(msg.getData().getString("JSON"));//初始化家长列表
                    myHttpHandler.downloadFamilyIcon(myApp.getMySharedPreference().getSessionKey());//头像下载
                    initContacts_FamilyData();//加载亲友列表
                    LoadingDialog.dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the listener's answer, so a true result consumes the touch before the ListView
        // scrolls or handles the click.
        return myFragmentTouchListener.onFragmentTouchEvent(event);
    }
}
