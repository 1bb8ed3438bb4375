/*
 * Screen for composing a notice to fellow teachers. The user picks a recipient range, types text
 * that is cached under a fixed key, attaches up to five pictures and can mark the notice as
 * important. A range choice goes from a single-choice dialog, through cached or freshly loaded
 * option lists delivered to onEventMainThread, to a selector screen whose result fills
 * selectorItems, the range label and the member drawer. Sending checks the range and text, then
 * uploads pictures one at a time through putImages and uploadHandler, collecting server ids before
 * subSend passes everything to the server handler. The outcome returns as a ServerEvent, which
 * only reaches the screen while it is registered on the UI event bus between onCreate and
 * onDestroy.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.GridView_AddImageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.ACache;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.AutoSaveEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SwitchButton.SwitchButton;
import com.branolor.woxiao_teacher.view.flowlayout.FlowLayout;
import com.branolor.woxiao_teacher.view.flowlayout.TagAdapter;
import com.branolor.woxiao_teacher.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The activity is its own click listener, so onClick dispatches by view id for the range row, the
 * member drawer, and the action bar's back and send buttons.
 */
public class SendTeacherNotice extends BaseActivity implements
        View.OnClickListener {
    private ACache mCache;
    private Gson gson;
    private ImageButton btn_back;
    private TextView btn_send;

    private TextView tv_title;
    private RelativeLayout btn_range;
    private TextView tv_range;
    private AutoSaveEditText et_content;
    private TextView tv_content_count;
    private RelativeLayout drawer_rl;
    private TextView drawer_tv;

    private ImageView drawer_imag;
    private TagFlowLayout mFlowLayout;
    private RelativeLayout range_detail_rl;
    private LayoutInflater mInflater;
    private SwitchButton btn_switch;
    /**
     * Message code shared by putImages and uploadHandler so the handler can recognize upload
     * replies.
     */
    private final int UPLOAD_TEMPIMAGE = 888;
    /**
     * Cache key used by et_content to save typed text and by initData to restore it when the
     * screen opens.
     */
    private final String ACACHE_KEY = "teacher_notice";


    /**
     * Mode values equal the positions of send_Mode_Items, so the dialog's checked index can be
     * stored directly; position 0, whole school, has no constant. The same values are used as
     * request codes for the selector screen and are matched against its result codes.
     */
    public final static int SEND_MODE_SCHDEPTS = 1;
    public final static int SEND_MODE_GROUP = 2;
    public final static int SEND_MODE_TEACHER = 3;
    private String[] send_Mode_Items = new String[]{"发全校同事", "按部门", "按分组",
            "具体对象"};

    /**
     * -1 means no range is chosen; send() stops with a toast and the switch listener skips the
     * importance check in this state.
     */
    private int send_Mode = -1;

    /**
     * Entries checked in the selector for the current mode; their item values become the
     * comma-joined target ids and the GroupID of each member lookup.
     */
    private List<SelectorItemsEntity> selectorItems = new ArrayList<SelectorItemsEntity>();
    /**
     * Option lists cached per mode after the first load; they also keep the check marks of the
     * last selection until initItemsCheckBox clears them.
     */
    private List<SelectorItemsEntity> teacherItems = null;
    private List<SelectorItemsEntity> schdeptItems = null;
    private List<SelectorItemsEntity> teaGroupItems = null;

    /**
     * Names shown in the member drawer; filled directly for specific teachers, otherwise loaded on
     * demand per selected department or group.
     */
    private List<String> members = new ArrayList<String>();


    private GridView grid_images;
    private GridView_AddImageAdapter imageAdapter;
    /**
     * Grid cells: type 1 is a chosen picture, type 0 is the trailing add cell, present only while
     * fewer than MAX_IMAGES pictures are chosen and the adapter is in add mode.
     */
    private List<AddImageItemEntity> images = new ArrayList<AddImageItemEntity>();


    /**
     * Request code for the picture picker; onActivityResult treats any other request code as a
     * return from the range selector.
     */
    public static final int REQUST_PHOTO = 512;// 从相册选取图片
    public static final int MAX_IMAGES = 5;// 最多添加图片数量


    // 网络通信对象
    private MyHttpHandler httpHandler;
    private MyApp myApp;
    /**
     * Queue of picture paths still to upload; putImages takes the head and uploadHandler removes
     * it after each successful upload.
     */
    private List<String> uploadFilePaths = new ArrayList<String>();
    /**
     * Server ids of uploaded pictures, each followed by '|', e.g. ids 41 and 42 give "41|42|"; the
     * trailing separator is cut before sending.
     */
    private String imageIDs = "";

    /**
     * Appends a cell to the end of images; the grid shows it only after notifyDataSetChanged.
     */
    private void setAddImageItem(String path, int image_type) {
        AddImageItemEntity addImage = new AddImageItemEntity();
        addImage.setImagePath(path);
        addImage.setImageType(image_type);
        images.add(addImage);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sendteachernotice4;
    }

    /**
     * Registration on the event bus comes before any request whose reply arrives as an event, and
     * initView runs before initData because initData fills views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 输入法始终隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        myApp = (MyApp) getApplicationContext();
        myApp.getUiEventBus().register(this);// 注册事件处理
        httpHandler = new MyHttpHandler(myApp);

        gson = new Gson();
        mInflater = LayoutInflater.from(this);
        mCache = ACache.get(this);
        initView();
        initData();
    }

    /**
     * Restores the draft saved under ACACHE_KEY, or an empty string when nothing is cached, puts
     * the cursor at its end, and seeds images with only the add cell so the grid offers picture
     * selection from the start.
     */
    void initData() {
        // 获取缓存信息
        et_content.AutoEditTextSetText(mCache.getAsString(ACACHE_KEY) != null ? mCache.getAsString(ACACHE_KEY) : "");
        //将光标移到最后
        et_content.setSelection(et_content.getText().toString().length());
        //初始化添加图片
        setAddImageItem("", 0);
        imageAdapter = new GridView_AddImageAdapter(this, images);
        grid_images.setAdapter(imageAdapter);
    }


    /**
     * Unregistering pairs with the registration in onCreate so bus events stop reaching a finished
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_send.setOnClickListener(this);
        btn_send.setText("发送");
        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_title.setText("通知同事");

        tv_content_count = (TextView) findViewById(R.id.id_sendteachernotice_tv_content_count);
        et_content = (AutoSaveEditText) findViewById(R.id.id_sendteachernotice_et_content);
        et_content.setKey(ACACHE_KEY);
        et_content.setTextView(tv_content_count);
        et_content.setOnTextChangerListener(new AutoSaveEditText.onTextChangerListener() {
            @Override
            public void onTextChanger(String text) {
                et_content.AutoEditTextSetText(text);
            }
        });

        btn_range = (RelativeLayout) findViewById(R.id.id_sendteachernotice_btn_range);
        btn_range.setOnClickListener(this);
        tv_range = (TextView) findViewById(R.id.id_sendteachernotice_tv_range);
        tv_range.setText("");
        // 查看成员的布局
        drawer_rl = (RelativeLayout) findViewById(R.id.id_sendteachernotice_btn_drawer);
        drawer_rl.setOnClickListener(this);
        drawer_tv = (TextView) findViewById(R.id.id_sendteachernotice_drawer_tv);
        drawer_imag = (ImageView) findViewById(R.id.id_sendteachernotice_drawer_image);

        range_detail_rl = (RelativeLayout) findViewById(R.id.id_sendteachernotice_rl_range_detail);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_sendteachernotice_TagFlowLayout);

        // The drawer starts hidden with an empty member list because no range is chosen yet.
        initDrawerView();

        btn_switch = (SwitchButton) findViewById(R.id.id_sendteacher_btn_switch);
        // Only turning the switch on while a range is chosen asks the server whether an important
        // notice is allowed; turning it off needs no check.
        btn_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (send_Mode != -1) {
                    if (isChecked) {
                        chkEmpower();
                    }
                }
            }
        });

        // 选择图片的控制器
        grid_images = (GridView) findViewById(R.id.id_sendteachernotice_gridview);
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AddImageItemEntity item = (AddImageItemEntity) parent
                        .getAdapter().getItem(position);
                // Only the add cell opens the picker, and only in add mode; taps on picture cells
                // do nothing here.
                if (item.getImageType() == 0
                        && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {
                    Intent intent = new Intent(SendTeacherNotice.this,
                            MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    // 选择模式
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                    // 最大可选择图片数量
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_IMAGES);

                    // More than one entry means pictures exist besides the add cell. The loop
                    // stops one short of the end because the add cell is last, so only real paths
                    // are preselected; onActivityResult replaces images with whatever the picker
                    // returns, so preselecting keeps earlier choices.
                    if (images.size() > 1) {

                        List<String> image_result = new ArrayList<String>();
                        for (int i = 0; i < images.size() - 1; i++) {
                            image_result.add(images.get(i).getImagePath());
                        }
                        // 预选好的图片集合
                        intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, (Serializable) image_result);

                    }
                    startActivityForResult(intent, REQUST_PHOTO);

                }
            }
        });
        grid_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                AddImageItemEntity item = (AddImageItemEntity) parent
                        .getAdapter().getItem(position);
                // A long press on a picture toggles modes: entering delete mode drops the add
                // cell, leaving it restores the add cell when there is room. Long presses on the
                // add cell are ignored.
                if (item.getImageType() == 1
                        && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) {

                    imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_DELETE);
                    // 移出挂载的添加图片。
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i).getImageType() == 0) {
                            images.remove(i);
                        }
                    }
                    imageAdapter.notifyDataSetChanged();

                } else if (item.getImageType() == 1
                        && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {

                    imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                    // Example: with 5 pictures the add cell is not restored, matching the
                    // five-picture limit.
                    if (images.size() < MAX_IMAGES) {
                        setAddImageItem("", 0);
                    }
                    imageAdapter.notifyDataSetChanged();

                }
                // Returning false leaves the long press unconsumed, so a normal item click may
                // also be delivered.
                return false;
            }

        });

    }

    /**
     * Asks the server whether this user may send an important notice to the current targets; the
     * loading dialog stays up until handler gets message 999. The range is the same comma-joined
     * id string that subSend later sends.
     */
    private void chkEmpower() {
        LoadingDialog.showLoadingDialog(this);
        String url = MyHttpHandler.getImportanceMSGremainUrl(MyHttpHandler.HTTP_IMPORTANCEMSGRAEMAIN_EMPOWER, myApp.getMySharedPreference().getUserID());
        url += "&Send_Mode=1&Ranges=" + getSend_TargetIDs();
        httpHandler.getHttpJson(url, handler, 999);

    }

    /**
     * Reply "0" means the important notice is allowed and nothing changes; "3" means the user
     * lacks the administrator role, and any other value means the monthly quota is used up. Both
     * refusals turn the switch back off, which does not start another check because the listener
     * acts only when the switch is turned on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == 999) {
                if (!"0".equals(msg.getData().getString("JSON"))) {
                    if ("3".equals(msg.getData().getString("JSON"))) {
                        DialogUitls.showAlertDialog(SendTeacherNotice.this, "温馨提示", "老师您好，系统检测到您尝试发送“重要通知”，因为您不是“管理员”身份，所以请改为“普通通知”发送。");
                        btn_switch.setChecked(false);
                    } else {
                        DialogUitls.showAlertDialog(SendTeacherNotice.this, "温馨提示", "老师您好，系统检测到您尝试发送“重要通知”，因为您的当月的配额已用完，所以该次所有消息均未发送出去，请改为“普通通知”发送。下一个自然月系统会自动为您重新配额");
                        btn_switch.setChecked(false);
                    }

                }

            }

        }

    };


    /**
     * Resets the drawer to its hidden, empty state with a collapsed arrow; used when no range is
     * active or the range is the whole school, which has no member count.
     */
    void initDrawerView() {
        // 成员视图不可视
        drawer_rl.setVisibility(View.GONE);
        // 成员布局不可视
        range_detail_rl.setVisibility(View.GONE);
        // 设置成员图标
        setDrawerImageView(270);

        drawer_tv.setText("共发送0人");

        members.clear();
    }

    /**
     * Shows the drawer row with the recipient count but keeps the member list collapsed, e.g. num
     * 20 shows "共发送20人".
     */
    void setDrawerView(int num) {
        // 成员视图可视
        drawer_rl.setVisibility(View.VISIBLE);
        // 成员布局不可视
        range_detail_rl.setVisibility(View.GONE);
        // 设置成员图标
        setDrawerImageView(270);
        drawer_tv.setText("共发送" + num + "人");

    }

    /**
     * Rebuilds the flow layout from members on every call, so names appended by later responses
     * appear when it is called again.
     */
    void initMemberView() {
        mFlowLayout.setAdapter(new TagAdapter<String>(members) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_tagflow, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * One arrow icon is rotated instead of using separate images: 270 degrees marks the collapsed
     * drawer and 90 the expanded one.
     */
    private void setDrawerImageView(int angle) {
        Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.all_icon_back_pressed_light);
        drawer_imag.setImageBitmap(ToolUtils.rotaingImageView(angle, tmpBitmap));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_sendteachernotice_btn_range:
                // 选择发送范围
                selectorSendMode();
                break;
            // Toggles the member list; when members is still empty, a network load runs and its
            // reply in memberHandler expands the list instead.
            case R.id.id_sendteachernotice_btn_drawer:
                // 查看成员列表
                if (range_detail_rl.getVisibility() == View.VISIBLE) {
                    setDrawerImageView(270);
                    range_detail_rl.setVisibility(View.GONE);
                    range_detail_rl.startAnimation(AnimationUtils.loadAnimation(SendTeacherNotice.this, R.anim.footer_disappear));
                } else {
                    if (members.size() > 0) {
                        setDrawerImageView(90);
                        range_detail_rl.setVisibility(View.VISIBLE);
                        range_detail_rl.startAnimation(AnimationUtils.loadAnimation(SendTeacherNotice.this, R.anim.footer_appear));
                    } else {
                        LoadingDialog.showLoadingDialog(this);
                        loadMembers();
                    }
                }
                break;
            case R.id.id_action_bar_left_imgbutton:
                //结束
                this.finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                send();
                break;
        }
    }

    /**
     * Sends one request per selected department or group, each tagged with message code 100; every
     * reply appends its members, so the list ends up as their union in arrival order.
     */
    private void loadMembers() {
        for (int i = 0; i < selectorItems.size(); i++) {
            String url = "";
            if (send_Mode == 1) {
                //sendmode==1 专用于“通知同事”。 按部门
                url = MyHttpHandler.getJSONUrl(9, myApp.getMySharedPreference().getSessionKey().trim());
            } else if (send_Mode == 2) {
                //sendmode==2 专用于“通知同事”。 按分组
                url = MyHttpHandler.getJSONUrl(10, myApp.getMySharedPreference().getSessionKey().trim());
            }
            url += "&GroupID=" + selectorItems.get(i).getItemsValue();
            httpHandler.getHttpJson(url, memberHandler, 100);
        }
    }

    Handler memberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is dismissed and the list expanded on the first reply; later
            // replies only add names. A body of "null", compared after trimming and lowercasing,
            // adds no names and leaves the flow layout as it was.
            if (msg.what == 100) {
                LoadingDialog.dismissLoadingDialog();
                setDrawerImageView(90);
                range_detail_rl.setVisibility(View.VISIBLE);
                range_detail_rl.startAnimation(AnimationUtils.loadAnimation(SendTeacherNotice.this, R.anim.footer_appear));

                if (!"null".equals(msg.getData().getString("JSON").trim().toLowerCase())) {
                    List<GroupMemberEntity> mList = gson.fromJson(msg.getData().getString("JSON").trim(),
                            new TypeToken<List<GroupMemberEntity>>() {
                            }.getType());
                    for (int i = 0; i < mList.size(); i++) {
                        members.add(mList.get(i).getMemberName().trim());
                    }
                    initMemberView();
                }
            }
        }
    };

    /**
     * The chosen index lives in a one-element array because anonymous listeners can only capture
     * effectively final locals. send_Mode sets the initially checked row, and -1 shows no row
     * checked.
     */
    private void selectorSendMode() {
        final int[] picked = {send_Mode};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择发送范围");
        builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The entry tapped in the single-choice list becomes send_Mode only here, so
                // cancel keeps the earlier mode. Pressing confirm without tapping keeps it too.
                send_Mode = picked[0];
                // Whole school needs no selector, so its state is cleared at once. Each other mode
                // loads its option list on first use and opens the selector when the reply event
                // arrives, or opens it right away from the cached list.
                switch (send_Mode) {
                    case 0:
                        tv_range.setText("发全校同事");
                        initDrawerView();
                        clearSelectorItems();
                        break;
                    case SEND_MODE_SCHDEPTS:
                        tv_range.setText("按部门");
                        if (schdeptItems == null || schdeptItems.size() <= 0) {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);

                            httpHandler.getSchDepts(myApp.getMySharedPreference().getSessionKey());
                        } else {
                            intentSelectItemsView();
                        }
                        break;
                    case SEND_MODE_GROUP:
                        tv_range.setText("按分组");
                        if (teaGroupItems == null || teaGroupItems.size() <= 0) {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);

                            httpHandler.getTeacherGroup(myApp.getMySharedPreference().getSessionKey());
                        } else {
                            intentSelectItemsView();
                        }
                        break;
                    // tv_range is not set here for specific teachers; onActivityResult writes the
                    // chosen names instead.
                    case SEND_MODE_TEACHER:
                        if (teacherItems == null || teacherItems.size() <= 0) {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);

                            httpHandler.getAllTeacher(myApp.getMySharedPreference().getSessionKey());
                        } else {
                            intentSelectItemsView();
                        }
                        break;
                }
            }
        });

        builder.setSingleChoiceItems(send_Mode_Items, send_Mode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                picked[0] = which;
            }
        });
        builder.show();
    }

    /**
     * Checks run in order: a range must be chosen, then the text must be non-blank. Only then does
     * the loading dialog appear, and every later path has to dismiss it.
     */
    void send() {
        if (send_Mode == -1) {
            DialogUitls.showToast(this, "请选择发送范围");
            return;
        }
        if ("".equals(et_content.getText().toString().trim())) {
            DialogUitls.showToast(this, "请输入通知内容...");
            return;
        }
        LoadingDialog.showLoadingDialog(this, "发送中...");
        // 获取图片路径
        uploadFilePaths.clear();
        // The queue and the collected ids are rebuilt on each send, so leftovers from an earlier
        // failed upload are discarded.
        imageIDs = "";
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getImageType() == 1) {
                uploadFilePaths.add(images.get(i).getImagePath());
            }
        }

        // With pictures, the send continues asynchronously through putImages and uploadHandler;
        // without them, the text is first scanned for words about pictures.
        if (uploadFilePaths.size() > 0) {
            putImages();
        } else {
            // Each match shows a reminder dialog and returns, so only the first matching word is
            // reported. Example: text mentioning 照片 with no attachment shows the reminder naming
            // 照片, and confirming it calls subSend(null).
            if (et_content.getText().toString().trim().indexOf("图片") >= 0) {
                haveImageWordInTextContent("图片");
                return;
            }
            if (et_content.getText().toString().trim().indexOf("照片") >= 0) {
                haveImageWordInTextContent("照片");
                return;
            }
            if (et_content.getText().toString().trim().indexOf("相片") >= 0) {
                haveImageWordInTextContent("相片");
                return;
            }
            if (et_content.getText().toString().trim().indexOf("像片") >= 0) {
                haveImageWordInTextContent("像片");
                return;
            }
            if (et_content.getText().toString().trim().indexOf("圖片") >= 0) {
                haveImageWordInTextContent("图片");
                return;
            }
            if (et_content.getText().toString().trim().indexOf("看圖") >= 0) {
                haveImageWordInTextContent("看图");
                return;
            }
            // No pictures and no matching word: send at once with no image ids.
            subSend(null);
        }

    }

    /**
     * A null imageIDs selects the overload without pictures; otherwise it holds the '|'-joined
     * server ids. reserve is "999" when the important switch is on and empty otherwise. The sender
     * name comes from the local database by user id, the time is formatted as yyyyMMdd HH:mm:ss,
     * and the outcome arrives later as a ServerEvent.
     */
    private void subSend(String imageIDs) {

        String reserve = "";
        if (btn_switch.isChecked()) {
            reserve = "999";
        }
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(SendTeacherNotice.this);
        if (imageIDs == null) {
            //发送不带照片
            MyServerHandler.getInstance(this).send_TeacherNotice(
                    myApp
                            .getMySharedPreference()
                            .getSessionKey(),
                    myApp
                            .getMySharedPreference()
                            .getUserID(),
                    db
                            .getUserName(myApp
                                    .getMySharedPreference()
                                    .getUserID()),
                    send_Mode,
                    getSend_TargetIDs(),
                    et_content.getText()
                            .toString().trim(),
                    DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), reserve);

        } else {
            //发送带照片
            MyServerHandler.getInstance(this).send_TeacherNotice(
                    myApp
                            .getMySharedPreference()
                            .getSessionKey(),
                    myApp
                            .getMySharedPreference()
                            .getUserID(),
                    db
                            .getUserName(myApp
                                    .getMySharedPreference()
                                    .getUserID()),
                    send_Mode,
                    getSend_TargetIDs(),
                    et_content.getText()
                            .toString().trim(),
                    DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), imageIDs, reserve);

        }
    }

    /**
     * Joins item values with commas, e.g. values 3 and 7 give "3,7"; with nothing selected, as in
     * whole-school mode, it returns "0".
     */
    String getSend_TargetIDs() {
        String tempStr = "0";
        if (selectorItems.size() > 0) {
            String str = "";
            for (int i = 0; i < selectorItems.size(); i++) {
                str += selectorItems.get(i).getItemsValue() + ",";
            }
            tempStr = str.substring(0, str.length() - 1);
        }

        return tempStr;
    }

    /**
     * Opens the selector with the current mode's cached option list; departments and groups use
     * the group selector screen, specific teachers the item selector.
     */
    void intentSelectItemsView() {
        Intent intent = null;
        switch (send_Mode) {
            case SEND_MODE_SCHDEPTS:
                intent = new Intent(SendTeacherNotice.this,
                        PublicSelectorGroupItems.class);
                intent.putExtra("SEND_MODE", "" + send_Mode);
                tv_range.setText("按部门");
                intent.putExtra("Title", "按部门");
                intent.putExtra("SelectorItems",
                        (Serializable) schdeptItems);
                break;
            case SEND_MODE_GROUP:
                intent = new Intent(SendTeacherNotice.this,
                        PublicSelectorGroupItems.class);
                intent.putExtra("SEND_MODE", "" + send_Mode);
                tv_range.setText("按分组");
                intent.putExtra("Title", "按分组");
                intent.putExtra("SelectorItems",
                        (Serializable) teaGroupItems);
                break;
            case SEND_MODE_TEACHER:
                intent = new Intent(SendTeacherNotice.this,
                        PublicSelectorItems.class);
                intent.putExtra("SEND_MODE", "" + send_Mode);
                intent.putExtra("Title", "具体对象");
                intent.putExtra("SelectorItems",
                        (Serializable) teacherItems);
                break;
            default:
                break;

        }
        // Using send_Mode as the request code keeps it apart from REQUST_PHOTO, so the result
        // reaches the selector branch of onActivityResult.
        startActivityForResult(intent, send_Mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: the grid is rebuilt from the returned paths as picture cells, plus the
        // add cell when fewer than five were chosen; a cancelled pick leaves the grid unchanged.
        if (requestCode == REQUST_PHOTO) {
            if (resultCode == RESULT_OK) {
                List<String> paths = data
                        .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                images.clear();
                for (int i = 0; i < paths.size(); i++) {
                    setAddImageItem(paths.get(i).toString().trim(), 1);
                }
                if (paths.size() < MAX_IMAGES) {
                    setAddImageItem("", 0);
                }
                imageAdapter.notifyDataSetChanged();

            }

        } else {
            // The selector reports the mode through the result code. A selection whose string form
            // is empty means the user cleared it, so range label, check marks, drawer and members
            // are reset and send_Mode returns to -1.
            switch (resultCode) {
                case SEND_MODE_SCHDEPTS:
                    if ("".equals(data.getSerializableExtra("SelectorItems")
                            .toString())) {
                        tv_range.setText("");
                        // initItemsCheckBox runs before send_Mode is reset because it picks the
                        // list to clear by the current mode.
                        initItemsCheckBox();
                        clearSelectorItems();
                        members.clear();
                        send_Mode = -1;
                        initDrawerView();
                        return;
                    }
                    // The returned list replaces the cache, keeping its check marks for the next
                    // time the selector opens.
                    schdeptItems = (List<SelectorItemsEntity>) data
                            .getSerializableExtra("SelectorItems");
                    String names = "";
                    int num = 0;
                    selectorItems.clear();
                    members.clear();
                    if (schdeptItems.size() > 0) {

                        for (int i = 0; i < schdeptItems.size(); i++) {
                            if (schdeptItems.get(i).getItemsCheck()) {
                                // Each checked department's memo is parsed as an integer and
                                // summed into the recipient count, e.g. memos 12 and 8 give 20.
                                num += Integer.valueOf(schdeptItems.get(i)
                                        .getItemsMemo());
                                selectorItems.add(schdeptItems.get(i));
                                // Only the first two checked names go into the label; e.g. A, B
                                // and C become "A,B等3个部门".
                                if (selectorItems.size() <= 2) {
                                    names += schdeptItems.get(i).getItemsText()
                                            + ",";
                                }
                            }
                        }
                        // Drops the trailing comma left by the loop.
                        names = names.substring(0, names.length() - 1);
                        if (selectorItems.size() > 2) {
                            names += "等" + selectorItems.size() + "个部门";
                        }
                    }
                    tv_range.setText(names);
                    // members stays empty here, so opening the drawer later triggers loadMembers
                    // for the selected departments.
                    setDrawerView(num);
                    break;
                case SEND_MODE_GROUP:
                    if ("".equals(data.getSerializableExtra("SelectorItems")
                            .toString())) {
                        tv_range.setText("");
                        initItemsCheckBox();
                        clearSelectorItems();
                        members.clear();
                        initDrawerView();
                        send_Mode = -1;
                        return;
                    }
                    teaGroupItems = (List<SelectorItemsEntity>) data
                            .getSerializableExtra("SelectorItems");
                    names = "";
                    num = 0;
                    selectorItems.clear();
                    members.clear();
                    if (teaGroupItems.size() > 0) {
                        for (int i = 0; i < teaGroupItems.size(); i++) {
                            if (teaGroupItems.get(i).getItemsCheck()) {
                                num += Integer.valueOf(teaGroupItems.get(i)
                                        .getItemsMemo());
                                selectorItems.add(teaGroupItems.get(i));
                                if (selectorItems.size() <= 2) {
                                    names += teaGroupItems.get(i).getItemsText()
                                            + ",";
                                }
                            }
                        }
                        names = names.substring(0, names.length() - 1);
                        if (selectorItems.size() > 2) {
                            names += "等" + selectorItems.size() + "个分组";
                        }
                    }
                    tv_range.setText(names);
                    setDrawerView(num);
                    break;
                case SEND_MODE_TEACHER:
                    if ("".equals(data.getSerializableExtra("SelectorItems")
                            .toString())) {
                        tv_range.setText("");
                        initItemsCheckBox();
                        clearSelectorItems();
                        members.clear();
                        initDrawerView();
                        send_Mode = -1;
                        return;
                    }
                    teacherItems = (List<SelectorItemsEntity>) data
                            .getSerializableExtra("SelectorItems");
                    names = "";
                    num = 0;
                    selectorItems.clear();
                    members.clear();
                    if (teacherItems.size() > 0) {
                        for (int i = 0; i < teacherItems.size(); i++) {
                            if (teacherItems.get(i).getItemsCheck()) {
                                // Specific teachers fill members directly and count one each, so
                                // the drawer list needs no network load.
                                selectorItems.add(teacherItems.get(i));
                                members.add(teacherItems.get(i).getItemsText().trim());
                                num++;
                                if (selectorItems.size() <= 2) {
                                    names += teacherItems.get(i).getItemsText()
                                            + ",";
                                }
                            }
                        }
                        names = names.substring(0, names.length() - 1);
                        if (selectorItems.size() > 2) {
                            names += "等" + selectorItems.size() + "人";
                        }
                    }
                    tv_range.setText(names);
                    setDrawerView(num);
                    initMemberView();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Unchecks every entry in the current mode's cached list; with mode 0 or -1 nothing is
     * touched.
     */
    void initItemsCheckBox() {
        switch (send_Mode) {
            case SEND_MODE_SCHDEPTS:
                for (int i = 0; i < schdeptItems.size(); i++) {
                    schdeptItems.get(i).setItemsCheck(false);
                }
                break;
            case SEND_MODE_GROUP:
                for (int i = 0; i < teaGroupItems.size(); i++) {
                    teaGroupItems.get(i).setItemsCheck(false);
                }
                break;
            case SEND_MODE_TEACHER:
                for (int i = 0; i < teacherItems.size(); i++) {
                    teacherItems.get(i).setItemsCheck(false);
                }
                break;
            default:
                break;
        }
    }

    private void clearSelectorItems() {
        selectorItems.clear();
    }

    /**
     * 通知内容提到图片却未添加图片时的提醒
     */
    private void haveImageWordInTextContent(String txt) {
        // Cancel dismisses the loading dialog that send() showed; continuing sends without
        // pictures.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("通知内容中您提到了" + txt + ",\r\n是不是忘了添加呢?");
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingDialog.dismissLoadingDialog();
            }
        });
        alert.setPositiveButton("继续发送",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        subSend(null);
                    }
                });
        alert.show();
    }

    /**
     * Description 调用服务器上传图片
     */

    private void putImages() {
        // Any exception while preparing or posting ends the send with a failure toast and no
        // retry.
        try {
            String url = MyHttpHandler.getPutImageUrl(4,
                    myApp.getMySharedPreference().getSessionKey());
            LogUtil.e("URL", url);

            // Only the first pending path is processed. The file is reduced, turned upright by its
            // stored orientation, and written at quality 60 to one shared temporary file.
            Bitmap smallBitmap = ToolUtils.cropBitmap(
                    uploadFilePaths.get(0), this);
            int degree = ToolUtils.readPictureDegree(uploadFilePaths.get(0));
            if (degree != 0) {
                ToolUtils.SaveImageToJPEG(
                        ToolUtils.rotaingImageView(degree, smallBitmap),
                        myApp.getMySharedPreference().getAppSDCardPath(),
                        "upload_temp.jpg", 60);

            } else {
                ToolUtils.SaveImageToJPEG(smallBitmap,
                        myApp.getMySharedPreference().getAppSDCardPath(),
                        "upload_temp.jpg", 60);
            }
            smallBitmap.recycle();

            // Every upload posts the same temporary file, so the next putImages may only overwrite
            // it after a reply; uploadHandler ensures this by starting the next upload only from
            // that reply.
            httpHandler.postFile(
                    url,
                    new File(myApp.getMySharedPreference().getAppSDCardPath(),
                            "upload_temp.jpg"), "temp_upload", uploadHandler,
                    UPLOAD_TEMPIMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismissLoadingDialog();
            DialogUitls.showToast(this, "上传失败");
        }
    }

    Handler uploadHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_TEMPIMAGE) {
                LogUtil.e("uploadHandler", msg.getData().getString("Result"));
                // A result of "0" (refused) or "-1" (no answer) means the upload failed. The send
                // then stops, and the ids gathered so far are kept until the next send() resets them.
                if ("0".equals(msg.getData().getString("Result").trim()) || "-1".equals(msg.getData().getString("Result").trim())) {
                    LoadingDialog.dismissLoadingDialog();
                    DialogUitls.showToast(SendTeacherNotice.this, "上传失败");

                } else {

                    // Each success records the id and dequeues the uploaded path; with paths left
                    // the next upload starts, otherwise the ids without their final separator go
                    // to subSend.
                    imageIDs += msg.getData().getString("Result").trim() + "|";
                    LogUtil.e("imageIDs", imageIDs.substring(0,
                            (imageIDs.length() - 1)));
                    // 依次上传照片

                    uploadFilePaths.remove(0);

                    if (uploadFilePaths.size() > 0) {
                        putImages();
                    } else
                    // 发送通知操作
                    {
                        LogUtil.e("imageIDs", imageIDs.substring(0,
                                (imageIDs.length() - 1)));
                        subSend(imageIDs.substring(0,
                                (imageIDs.length() - 1)));
                    }
                }
            }
        }

    };

    /**
     * Called on the main thread by the UI event bus. HttpEvents carry the option lists requested
     * by selectorSendMode: a list is cached and the selector opened, while a missing list shows a
     * toast, or for groups clears the range and opens the group screen. The loading dialog is
     * dismissed after every HttpEvent, including unhandled codes.
     */
    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof HttpEvent) {
            HttpEvent httpEvent = (HttpEvent) event;
            LogUtil.e("Send", "onEventMainThread what is :"
                    + httpEvent.getWhat());
            switch (httpEvent.getWhat()) {
                case HttpEvent.HTTP_ALLTEACHER:
                    if (httpEvent.getObj() != null) {
                        teacherItems = (List<SelectorItemsEntity>) httpEvent
                                .getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(SendTeacherNotice.this,
                                "加载失败...");
                    }
                    break;
                case HttpEvent.HTTP_SCHDEPTS:
                    if (httpEvent.getObj() != null) {
                        schdeptItems = (List<SelectorItemsEntity>) httpEvent
                                .getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(SendTeacherNotice.this,
                                "没有部门可选");
                    }
                    break;
                case HttpEvent.HTTP_TEACHER_GROUP:
                    if (httpEvent.getObj() != null) {
                        teaGroupItems = (List<SelectorItemsEntity>) httpEvent
                                .getObj();
                        intentSelectItemsView();
                    } else {
                        tv_range.setText("");
                        send_Mode = -1;
                        Intent intent = new Intent(SendTeacherNotice.this,
                                MyGroupActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;

            }
            LoadingDialog.dismissLoadingDialog();
        } else if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            // Result 0 means success: a status report is added with the sent text, then range,
            // check marks, drawer, mode, switch, text, pictures and ids are reset. Any other value
            // leaves the draft as it was so it can be sent again.
            if (serverEvent.getWhat() == ServerEvent.SERVER_SENDTEACHERNOTICE) {
                LoadingDialog.dismissLoadingDialog();
                if (Integer.valueOf(serverEvent.getObj().toString()) == 0) {
                    MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());
                    tv_range.setText("");
                    clearSelectorItems();
                    initItemsCheckBox();
                    initDrawerView();
                    send_Mode = -1;
                    btn_switch.setChecked(false);
                    et_content.setText("");
                    // More than one entry means at least one picture besides the "add" cell; in
                    // delete mode the cell is gone, so a single picture counts too.
                    if (images.size() > 1 || imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_DELETE) {
                        imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                        images.clear();
                        setAddImageItem("", 0);
                        imageAdapter.notifyDataSetChanged();
                    }
                    imageIDs = "";
                    DialogUitls.showAlertDialog(SendTeacherNotice.this, "同事通知", "发送成功");
                } else {
                    DialogUitls.showAlertDialog(SendTeacherNotice.this, "同事通知", "发送失败...");
                }
            }
        }
    }

    /**
     * Asks for confirmation only when images holds more than one entry, that is, at least one
     * picture besides the add cell; otherwise back closes at once, and typed text alone does not
     * trigger the prompt.
     */
    @Override
    public void onBackPressed() {
        if (images.size() - 1 > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("退出此次编辑?");
            alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    SendTeacherNotice.super.onBackPressed();
                }
            });
            alert.show();
        } else {
            super.onBackPressed();
        }

    }
}
