/*
 * Runs the main four-tab screen. Fragments are created lazily and swapped by hiding all of them
 * and showing one. position records the visible tab and survives recreation through the saved
 * state. At startup the activity requests permissions, starts CoreService and TaskService, checks
 * for updates, and may reconnect the server socket. Server events arriving on the UI bus are
 * routed to listeners that the fragments register, and the unread count is refreshed on the tab
 * label and the launcher badge.
 */
package com.branolor.woxiao_teacher.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.CoreService;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.event.ContactsFragmentListener;
import com.branolor.woxiao_teacher.event.MessagesFragmentListener;
import com.branolor.woxiao_teacher.event.MyFragmentTouchListener;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.NetworkEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ServiceStatesManager;
import com.branolor.woxiao_teacher.util.UpdateManager;
import com.branolor.woxiao_teacher.view.Notifier;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class MainActivity extends BaseActionBarActivity implements View.OnClickListener,MyFragmentTouchListener {

    private LinearLayout mTabMessages;
    private LinearLayout mTabContacts;
    private LinearLayout mTabFound;
    private LinearLayout mTabSettings;
    private ImageButton mImgMessages;
    private ImageButton mImgContacts;
    private ImageButton mImgFound;
    private ImageButton mImgSettings;
    private TextView mTvMessages_Notify;
    private TextView mTvMessages;
    private TextView mTvContacts;
    private TextView mTvFound;
    private TextView mTvSettings;

    /**
     * Each fragment stays null until its tab is first selected. setTab then adds it once and only
     * shows or hides it afterwards.
     */
    MessagesFragment messagesFragment;
    ContactsFragment contactsFragment;
    FoundFragment foundFragment;
    SettingsFragment settingsFragment;
    /**
     * Index of the visible tab: 0 messages, 1 found, 2 settings, 3 contacts. It is saved and
     * restored across recreation.
     */
    private int position = 0 ;
    private MyApp myApp;

    /**
     * Supplies the target for the message refresh calls in onEventMainThread. Those calls assume
     * it has been set before a chat, notice, homework, status or subscription event arrives.
     */
    public void setMessagesFragmentListener(MessagesFragmentListener messagesFragmentListener) {
        this.messagesFragmentListener = messagesFragmentListener;
    }

    public MessagesFragmentListener messagesFragmentListener;


    /**
     * Optional listener. Every use is null-checked, so contacts events before it is set are simply
     * dropped.
     */
    public void setContactsFragmentListener(ContactsFragmentListener contactsFragmentListener) {
        this.contactsFragmentListener = contactsFragmentListener;
    }

    public ContactsFragmentListener contactsFragmentListener;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=(MyApp) getApplication();
        // Registers for server and network events; onDestroy unregisters.
        myApp.getUiEventBus().register(this);

        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.CAMERA, "拍照", R.drawable.permission_ic_camera));
        permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        permissions.add(new PermissionItem(Manifest.permission.CALL_PHONE, "电话", R.drawable.permission_ic_phone));
        permissions.add(new PermissionItem(Manifest.permission.READ_SMS, "信息", R.drawable.permission_ic_sms));
        permissions.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "麦克风", R.drawable.permission_ic_micro_phone));
        // Asks for the five permissions above in one dialog. Only closing the dialog gets a
        // response, a toast warning that some features may not work; deny and grant callbacks do
        // nothing.
        HiPermission.create(myApp)
                .title("敬爱的老师^_^")
                .msg("为了保证所有功能的正常使用，请您允许学优使用以下手机权限！")
                .permissions(permissions)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        DialogUitls.showToast(myApp, "你未允许学优的手机权限申请，会导致部分功能不能正常使用！");
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onDeny(String permisson, int position) {

                    }

                    @Override
                    public void onGuarantee(String permisson, int position) {
                    }
                });

        Intent myintent = new Intent(this, CoreService.class);
        startService(myintent);

        // The views must be bound before selectTab, which restyles the tab icons and labels.
        initView();

        Intent intent=getIntent();
        selectTab(position);

        // Taken together, the two checks connect only when the action is "WELCOME_ACTIVITY" and
        // the handler is not already in use. A launch from LoginActivity already has the
        // connection in use.
        if (!"LOGIN_ACTIVITY".equals(intent.getAction().toString())
                &&"WELCOME_ACTIVITY".equals(intent.getAction().toString())){
            if(!MyServerHandler.getInstance(getApplicationContext()).onUse) {
                MyServerHandler.getInstance(getApplicationContext()).connectToServer();
            }
        }

        Intent taskIntent=new Intent(this, TaskService.class);
        // TaskService receives the stored user id of the signed-in account.
        taskIntent.putExtra("userId", MyApp.getInstance().getMySharedPreference().getUserID());
        startService(taskIntent);

        UpdateManager updateManager=new UpdateManager(this);
        updateManager.checkUpdateInfo();
        // Update events are received but ignored.
        updateManager.setUpEventHandler(new UpdateManager.UpdateEventHandler() {
            @Override
            public void onUpdateHandler(int ActionKeys) {
            }
        });

    }

    /**
     * Reads the unread chat count for the current user, shows it on the messages tab and sets the
     * launcher badge. For example, 3 shows "3" with badge 3, while 0 hides the label and sets
     * badge 0.
     */
    private void refresh_ChatNotily(){
        int numNotily = WoXiaoDbHelper.getInstance(this).getChat_ListNotifyNum(myApp.getMySharedPreference().getUserID());
        mTvMessages_Notify.setText("" + numNotily);
        if(numNotily>0) {
            mTvMessages_Notify.setVisibility(View.VISIBLE);
        }else{
            mTvMessages_Notify.setVisibility(View.GONE);
        }
        ShortcutBadger.applyCount(this,numNotily);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts CoreService whenever the activity becomes visible and the service is reported
        // as not running.
        if (!ServiceStatesManager.isServiceRunning(this)) ServiceStatesManager.startService(this, CoreService.class);

        LogUtil.e("MainActivity", "onStart");
        // Reconnects only if a session key is stored (non-blank after trimming) and the socket
        // reports offline. This covers returning to the app after the connection dropped.
        if(!"".equals(myApp.getMySharedPreference().getSessionKey().trim())
                &&!MyServerHandler.getInstance(getApplicationContext()).socketClient.isOnLine) {
            LogUtil.e("MainActivity", "connect socket");
            MyServerHandler.getInstance(getApplicationContext()).connectToServer();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the tab saved in onSaveInstanceState, then selects it.
        position = savedInstanceState.getInt("position");
        selectTab(position);
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only the tab index.
        outState.putInt("position", position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the current chat target id and type to 0 while this screen is in front, before
        // clearing notifications and refreshing the unread count.
        myApp.setCurrent_Chat_TargetID(0);
        myApp.setCurrent_Chat_TargetType(0);
        Notifier.clear();
        refresh_ChatNotily();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    private void initView(){
        mTabMessages=(LinearLayout)findViewById(R.id.id_tab_messages);
        mTabMessages.setOnClickListener(this);

        mTabSettings=(LinearLayout)findViewById(R.id.id_tab_settings);
        mTabSettings.setOnClickListener(this);

        mTabFound=(LinearLayout)findViewById(R.id.id_tab_found);
        mTabFound.setOnClickListener(this);

        mTabContacts=(LinearLayout)findViewById(R.id.id_tab_contacts);
        mTabContacts.setOnClickListener(this);

        mImgMessages=(ImageButton)findViewById(R.id.id_tab_messages_img);
        mImgSettings=(ImageButton)findViewById(R.id.id_tab_settings_img);
        mImgFound=(ImageButton)findViewById(R.id.id_tab_found_img);
        mImgContacts=(ImageButton)findViewById(R.id.id_tab_contacts_img);

        mTvMessages=(TextView)findViewById(R.id.id_tab_messages_tv);
        mTvSettings=(TextView)findViewById(R.id.id_tab_settings_tv);
        mTvFound=(TextView)findViewById(R.id.id_tab_found_tv);
        mTvContacts=(TextView)findViewById(R.id.id_tab_contacts_tv);

        mTvMessages_Notify=(TextView)findViewById(R.id.id_tab_messages_notify);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_tab_messages:
                selectTab(0);
                break;
            case R.id.id_tab_contacts:
                // The click mapping follows the position scheme, not the on-screen order; contacts
                // is index 3.
                selectTab(3);
                break;
            case R.id.id_tab_found:
                selectTab(1);
                break;
            case R.id.id_tab_settings:
                selectTab(2);
                break;
        }
    }

    /**
     * Single entry point for switching tabs; the work is done in setTab.
     */
    private void selectTab(int index){
        setTab(index);
    }
    /**
     * Hides every fragment created so far. Skipping the null ones covers tabs never opened.
     */
    private void hideFragment(FragmentTransaction transaction){
        if(messagesFragment!=null){transaction.hide(messagesFragment);}
        if(contactsFragment!=null){
            transaction.hide(contactsFragment);
        }
        if(foundFragment!=null){
            transaction.hide(foundFragment);
        }
        if(settingsFragment!=null){
            transaction.hide(settingsFragment);
        }
    }

    /**
     * Builds one transaction per switch. It hides all fragments, resets styling, then adds the
     * chosen fragment on first use or shows it otherwise, highlights its tab and commits. An index
     * outside 0–3 hides everything and leaves position unchanged.
     */
    private void setTab(int index){
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        hideFragment(transaction);
        resetTabs();
        int color= getResources().getColor(R.color.color_bottom_text_press);
        switch (index){
            case 0:
                if(messagesFragment==null){
                    messagesFragment=new MessagesFragment();
                    transaction.add(R.id.id_main_framelayout, messagesFragment);
                }else{
                    transaction.show(messagesFragment);
                }
                position=0;
                mImgMessages.setImageResource(R.mipmap.icon_message_press);
                mTvMessages.setTextColor(color);
                break;
            case 1:
                if(foundFragment==null){
                    foundFragment=new FoundFragment();
                    transaction.add(R.id.id_main_framelayout, foundFragment);
                }else{
                    transaction.show(foundFragment);
                }
                position=1;
                mImgFound.setImageResource(R.mipmap.icon_favorite_press);
                mTvFound.setTextColor(color);
                break;
            case 2:
                if(settingsFragment==null){
                    settingsFragment=new SettingsFragment();
                    transaction.add(R.id.id_main_framelayout, settingsFragment);
                }else{
                    transaction.show(settingsFragment);
                }
                position=2;
                mImgSettings.setImageResource(R.mipmap.icon_set_press);
                mTvSettings.setTextColor(color);
                break;
            case 3:
                if(contactsFragment==null){
                    contactsFragment=new ContactsFragment();
                    // Only the contacts fragment reports touches back, so onFragmentTouchEvent can
                    // close the keyboard.
                    contactsFragment.setMyFragmentTouchListener(this);
                    transaction.add(R.id.id_main_framelayout, contactsFragment);
                }else{
                    transaction.show(contactsFragment);
                }
                position=3;
                mImgContacts.setImageResource(R.mipmap.icon_contact_press);
                mTvContacts.setTextColor(color);
                // Tells contacts it became visible, but only if it has registered its listener.
                if(contactsFragmentListener!=null)
                    contactsFragmentListener.onActivityView();
                break;
        }
        transaction.commit();
    }

    private void resetTabs(){
        // Puts all four tabs back to the normal icon and color, so exactly one tab is highlighted
        // after setTab.
        int color= getResources().getColor(R.color.color_bottom_text_normal);
        mImgMessages.setImageResource(R.mipmap.icon_message_normal);
        mImgFound.setImageResource(R.mipmap.icon_favorite_normal);
        mImgSettings.setImageResource(R.mipmap.icon_set_normal);
        mImgContacts.setImageResource(R.mipmap.icon_contact_normal);

        mTvMessages.setTextColor(color);
        mTvFound.setTextColor(color);
        mTvSettings.setTextColor(color);
        mTvContacts.setTextColor(color);
    }

    /**
     * Routes bus events. SERVER_EXIT returns to login in a cleared task. Message-type events
     * refresh the messages list, and all of them except status reports also refresh the unread
     * badge. Contacts events go to the contacts listener, and network events go to the messages
     * fragment.
     */
    public void onEventMainThread(MyServerEvent event){
        if(event instanceof ServerEvent){
            ServerEvent serverEvent=(ServerEvent)event;
            LogUtil.d("MainAcitivity", "onEventMainThread:" + serverEvent.getWhat());
            switch (serverEvent.getWhat()){
                case ServerEvent.SERVER_EXIT:
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case ServerEvent.SERVER_HOMEWORK:
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;
                case ServerEvent.SERVER_NOTICE:
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;

                case ServerEvent.SERVER_CHAT:
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;
                case ServerEvent.SERVER_CONTACTS:
                    if(contactsFragmentListener!=null)
                        contactsFragmentListener.onRefresh();
                    break;
                case ServerEvent.SERVER_STATUS_REPORT:
                    messagesFragmentListener.onRefresh();
                    break;
                case ServerEvent.SERVER_SUBSCRIPTION:
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;
            }
        }else if(event instanceof NetworkEvent){
            // Passes the network state code to the messages fragment. This assumes the messages
            // tab has been created, which happens at startup because position starts at 0.
            messagesFragment.onNetWorkStatus(event.getWhat());
        }
    }

    @Override
    public boolean onFragmentTouchEvent(MotionEvent event) {
        // Closes the soft keyboard only when some view has focus. This guard is needed because
        // CloseInput reads the focused view's window token.
        if(getCurrentFocus()!=null){
            CloseInput();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Precondition: getCurrentFocus() must be non-null, since its window token is used to hide the
     * keyboard.
     */
    public void CloseInput(){
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService( Context.INPUT_METHOD_SERVICE );
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

}
