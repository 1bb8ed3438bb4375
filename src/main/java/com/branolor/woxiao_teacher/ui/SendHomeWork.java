/*
 * A teacher uses this screen to write homework text, choose a course, class and signature, attach
 * up to five photos and submit it. send() checks the form and then takes one of two paths. With
 * photos, putImages and uploadHandler upload them one at a time, collect the returned IDs and
 * submit those IDs with the text. Without photos, the text is checked for picture words and the
 * teacher confirms before it is sent. Server replies arrive through onEventMainThread on the UI
 * bus registered in onCreate. The images list is shared by the grid adapter, the image selector
 * launch and send(); a type-0 add tile sits at its end while there is room.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.GridView_AddImageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发送作业
 */

public class SendHomeWork extends BaseActivity implements View.OnClickListener{

    /**
     * Cache from which initData restores the unsent homework draft stored under ACACHE_KEY.
     */
    private ACache mCache;

    /**
     * The same key is given to AutoSaveEditText for saving and used by initData for reading, so
     * the two must stay equal.
     */
    private final String ACACHE_KEY = "homework";

    private ImageButton btn_back;
    private TextView btn_send;
    private TextView tv_title;//标题
    private TextView tv_content_count;//内容字符数
    private AutoSaveEditText et_content;//内容字符
    private RelativeLayout btn_course;//科目
    private RelativeLayout btn_class;//班级
    private RelativeLayout btn_sendname;//发送人称呼
    private TextView tv_course;//科目
    private TextView tv_class;//班级
    private TextView tv_sendname;//发送人称呼
    /**
     * Passed to the image selector as its limit; the long-click and result handlers use the
     * literal 5 for the same bound.
     */
    public static final int MAX_IMAGES = 5;
    private GridView grid_images;
    /**
     * Request code for the image selector; onActivityResult matches it together with RESULT_OK.
     */
    public static final int REQUST_PHOTO = 0x200;
    private GridView_AddImageAdapter imageAdapter;//图片gridview的适配器
    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private List<CourseEntity> courses;
    private String[] sendNameItems;
    private List<CrsClassEntity> classList;
    /**
     * Both IDs stay 0 until a course or class is picked, restored from the session or matched from
     * the text; they are sent with the homework.
     */
    private int courseID = 0;
    private int classID = 0;
    /**
     * Backing list of the grid adapter, which holds this same list. Photo entries are type 1. In
     * add mode with fewer than five photos a type-0 add tile is kept last.
     */
    private List<AddImageItemEntity> images = new ArrayList<>();
    /**
     * Set only when the text watcher auto-picks a course.
     */
    private int courseSelectIndex = 0;
    /**
     * Pre-checked row of the signature dialog, starting at the short "X老师" form.
     */
    private int sendNameSelectIndex = 0;

    /**
     * 设置gridview要显示的图片
     *
     * @param path 图片路径
     * @param image_type  图片类型:0--添加按扭 ；1--显示图片
     */
    private void setAddImageItem(String path,int image_type){
        // Always appends to the end; callers add the add tile after the photos so it stays last.
        AddImageItemEntity addImage = new AddImageItemEntity();
        addImage.setImagePath(path);
        addImage.setImageType(image_type);
        images.add(addImage);
    }

    /**
     * The what code handed to postFile and tested by uploadHandler to recognise upload replies.
     */
    private final int UPLOAD_TEMPIMAGE = 777;

    //上传的返回值会在这里
    Handler uploadHandler = new Handler() {
        // Runs once per upload reply. On success it appends the returned ID plus "|" to imageIDs,
        // drops the finished path and uploads the next. When the queue is empty it submits the
        // homework. For example, replies "11" then "12" build "11|12|" and submit "11|12".
        @Override
        public void handleMessage (Message msg){
            super.handleMessage(msg);
            if (msg.what == UPLOAD_TEMPIMAGE) {
                LogUtil.e("uploadHandler", msg.getData().getString("Result"));
                // The upload reply is a single string: "0" (refused) or "-1" (no answer) means the
                // upload failed. Only that branch hides the loading dialog. The remaining paths stay queued, so pressing
                // send again starts over from the first image.
                if("0".equals(msg.getData().getString("Result").trim()) || "-1".equals(msg.getData().getString("Result").trim())){
                    LoadingDialog.dismissLoadingDialog();
                    DialogUitls.showToast(SendHomeWork.this, "上传失败");
                }else{
                    imageIDs += msg.getData().getString("Result").trim() + "|";
                    // The substring drops the trailing separator only for the log; imageIDs keeps
                    // it until the final submit strips it.
                    LogUtil.e("imageIDs",imageIDs.substring(0,imageIDs.length()-1));
                    // The head of the queue is the file that was just uploaded, because putImages
                    // always reads index 0.
                    uploadFilePaths.remove(0);
                    if(uploadFilePaths.size()>0){
                        putImages();
                    }else{
                        LogUtil.e("imageIDs",imageIDs.substring(0,imageIDs.length()-1));
                        // The body sent is the text, a ".", then the signature, e.g. "Read page 5"
                        // and "AB老师" give "Read page 5.AB老师". The time is stamped at submit, not
                        // at upload.
                        MyServerHandler.getInstance(SendHomeWork.this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(),
                                myApp.getMySharedPreference().getUserID(),
                                classID,
                                courseID,
                                et_content.getText().toString().trim() + "."+tv_sendname.getText().toString().trim(),
                                DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                                imageIDs.substring(0,imageIDs.length()-1),
                                "");
                    }
                }
            }

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_send_homework3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        myApp = ((MyApp) getApplicationContext());
        httpHandler = new MyHttpHandler(getApplicationContext());
        // Subscribes this activity for onEventMainThread; onDestroy unsubscribes it.
        myApp.getUiEventBus().register(this);

        // 创建ACache对象
        mCache = ACache.get(this);

        // initView must come first: initData writes to the labels, edit box and grid that initView
        // looks up.
        initView();
        initData();
    }

    void initView(){
        btn_back = (ImageButton)findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_send = (TextView)findViewById(R.id.id_action_bar_right_tvbutton);
        btn_send.setOnClickListener(this);
        btn_send.setText("发送");
        tv_title = (TextView)findViewById(R.id.id_action_bar_title);
        tv_title.setText("作业发送");
        tv_content_count = (TextView)findViewById(R.id.id_sendhomework_tv_content_count);
        et_content = (AutoSaveEditText)findViewById(R.id.id_sendhomework_et_content);
        // Ties the edit box's autosave to the cache key that initData later reads the draft from.
        et_content.setKey(ACACHE_KEY);
        et_content.setTextView(tv_content_count);
        // While no course is shown, each text change scans courses in order and picks the first
        // whose name appears in the text. With courses [数学, 语文] and text "今天语文作业", it picks 语文 at
        // index 1. Once a course label is set, no more matching happens.
        et_content.addTextChangedListener(new TextWatcher(){//选择科目
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if ("".equals(tv_course.getText().toString().trim())){
                    // Relies on courses having been loaded by initData; the list comes from the
                    // local database.
                    for(int k=0;k<courses.size();k++){
                        if(s.toString().indexOf(courses.get(k).getCourseName().toString().trim())>=0){
                            tv_course.setText(courses.get(k).getCourseName().toString().trim());
                            courseSelectIndex = k;
                            courseID = courses.get(courseSelectIndex).getCourseID();
                            break;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_content.setOnTextChangerListener(new AutoSaveEditText.onTextChangerListener() {
            @Override
            public void onTextChanger(String txt) {
                et_content.AutoEditTextSetText(txt);
            }
        });

        btn_course = (RelativeLayout)findViewById(R.id.id_sendhomework_btn_course);
        btn_course.setOnClickListener(this);
        btn_class = (RelativeLayout)findViewById(R.id.id_sendhomework_btn_class);
        btn_class.setOnClickListener(this);
        btn_sendname = (RelativeLayout)findViewById(R.id.id_sendhomework_btn_sendname);
        btn_sendname.setOnClickListener(this);
        tv_course = (TextView)findViewById(R.id.id_sendhomework_tv_course);
        // The labels are cleared to "" because send() and the text watcher treat an empty label as
        // "not chosen".
        tv_course.setText("");
        tv_class = (TextView)findViewById(R.id.id_sendhomework_tv_class);
        tv_class.setText("");
        tv_sendname = (TextView)findViewById(R.id.id_sendhomework_tv_sendname);
        grid_images = (GridView)findViewById(R.id.id_sendhomework_gridview);
        // Only tapping the add tile in add mode opens the selector; tapping a photo does nothing.
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddImageItemEntity item = (AddImageItemEntity)parent.getAdapter().getItem(position);//选择第position项数据

                if (item.getImageType() == 0 && imageAdapter.getAdapter_type() == GridView_AddImageAdapter.TYPE_ADD) { //选择添加按扭
                    Intent intent = new Intent(SendHomeWork.this, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", true);
                    intent.putExtra("select_count_mode", 1);
                    intent.putExtra("max_select_count", MAX_IMAGES);
                    // Photos already attached are handed over as default_list so the selector
                    // shows them pre-selected. The loop stops one short to skip the trailing add
                    // tile, so [p1, p2, add] passes [p1, p2].
                    if(images.size()>1){
                        List<String> image_result = new ArrayList<>();
                        for(int i=0;i<images.size()-1;i++){
                            image_result.add(images.get(i).getImagePath());
                        }
                        intent.putExtra("default_list", (Serializable)image_result);
                    }
                    startActivityForResult(intent, REQUST_PHOTO);
                }
            }
        });

        // A long press on a photo toggles between add and delete mode. Entering delete mode
        // removes the add tile; leaving it puts the tile back at the end if there is room.
        grid_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AddImageItemEntity item = (AddImageItemEntity)parent.getAdapter().getItem(position);//选择第position项数据
                if(item.getImageType()==1 && imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_ADD){
                    imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_DELETE);
                    for(int i=0;i<images.size();i++){
                        if(images.get(i).getImageType()==0){
                            images.remove(i);
                        }
                    }
                    imageAdapter.notifyDataSetChanged();
                }else if(item.getImageType()==1 && imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_DELETE){
                    imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                    // At this point images holds only photos, so fewer than five means another may
                    // be added.
                    if(images.size()<5){
                        setAddImageItem("",0);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * Loads courses from the database, restores the last course and class if that session is
     * recent, builds the signature choices, restores the draft text and seeds the grid.
     */
    void initData(){

        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
        courses = db.getCourseList();

        MySharedPreference sp = new MySharedPreference(this);
        Map<String, Object> hwSession = sp.getHomeWorkSession();
        // A stored time of 0 means no session; the expiry branch below writes exactly that to
        // clear it.
        if(Long.valueOf( hwSession.get("SessionTime").toString() )>0){
            Date sessionTime = new Date(Long.valueOf( hwSession.get("SessionTime").toString()));
            // A session counted by hasDays as seven days old or less restores both the course and
            // the class; otherwise the stored session is wiped.
            if(DateUtils.hasDays(sessionTime,DateUtils.getNowDate())<=7){
                courseID = Integer.valueOf( hwSession.get("CourseID").toString());
                tv_course.setText( hwSession.get("CourseName").toString().trim() );
                classID = Integer.valueOf( hwSession.get("ClassID").toString());
                tv_class.setText( hwSession.get("ClassName").toString().trim() );
            }else{
                sp.setHomeWorkSession(0,"",0,"",0L);
            }
        }


        String teacherName = db.getUserName(myApp.getMySharedPreference().getUserID());
        if(!"".equals(teacherName)){
            // For a name "AB" the choices are "A老师", "AB老师" and "AB", and the first is shown. An
            // empty name leaves the signature blank and sendNameItems unset.
            sendNameItems = new String[3];
            sendNameItems[0] = teacherName.substring(0,1)+"老师";// "A老师";
            sendNameItems[1] = teacherName+"老师";// "AB老师";
            sendNameItems[2] = teacherName;// "AB";
            tv_sendname.setText(sendNameItems[0].trim());
        }else{
            tv_sendname.setText("");
        }

        // Restores the cached draft, using "" when nothing was saved.
        et_content.AutoEditTextSetText(mCache.getAsString(ACACHE_KEY)==null?"":mCache.getAsString(ACACHE_KEY));

        // The grid starts with only the add tile. The adapter keeps this list, so later edits show
        // after notifyDataSetChanged.
        setAddImageItem("",0);
        imageAdapter = new GridView_AddImageAdapter(this, images);
        grid_images.setAdapter(imageAdapter);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no events reach a destroyed screen.
        myApp.getUiEventBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_sendhomework_btn_course://点击科目按扭
                // Passes the whole course list; the chosen course comes back in onActivityResult,
                // matched by result code.
                Intent selectorIntent = new Intent(this, CourseSelectorActivity.class);
                selectorIntent.putExtra("COURSE", (Serializable) courses);
                startActivityForResult(selectorIntent,CourseSelectorActivity.SELECTOR_COURSE);
                break;
            case R.id.id_sendhomework_btn_class://点击班级按扭
                // The class list is fetched from the server only once and cached. The reply
                // arrives as an HTTP_CRSCLASS event, which opens the selector and hides this
                // loading dialog.
                if(classList!=null && classList.size()>0){
                    showClassSelector(classList);
                }else{
                    LoadingDialog.showLoadingDialog(this);
                    MyHttpHandler http = new MyHttpHandler(myApp.getApplicationContext());
                    http.getCrsClass(myApp.getMySharedPreference().getSessionKey());
                }
                break;
            case R.id.id_sendhomework_btn_sendname://选择教师称呼
                AlertDialog.Builder sendNameBuilder = new AlertDialog.Builder(this);
                sendNameBuilder.setTitle("选择落款");
                // The dialog opens on the last chosen signature; picking a row updates the label
                // and closes it.
                sendNameBuilder.setSingleChoiceItems(sendNameItems,sendNameSelectIndex,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendNameSelectIndex = i;
                        tv_sendname.setText(sendNameItems[i].trim());
                        dialogInterface.dismiss();
                    }
                });
                sendNameBuilder.show();
                break;
            case R.id.id_action_bar_left_imgbutton:
                // The toolbar back button finishes directly, without the photo-discard prompt in
                // onBackPressed.
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                send();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the single-choice class picker. The list may be null when the server returned none,
     * and it is passed on as it is.
     */
    private void showClassSelector(List<CrsClassEntity> list){
        Intent selectorIntent = new Intent(this, MyClsClassSelectorActivity.class);
        selectorIntent.putExtra("VIEWTYPE", MyClsClassSelectorActivity.SELECTOR_RADIO);
        selectorIntent.putExtra("CRSCLASS", (Serializable)list);
        startActivityForResult(selectorIntent,MyClsClassSelectorActivity.SELECTOR_RADIO);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // The two pickers are told apart by result code, which reuses their request-code
        // constants; only the photo branch checks requestCode and RESULT_OK.
        if (resultCode == MyClsClassSelectorActivity.SELECTOR_RADIO) {//班级选择
            tv_class.setText(data.getCharSequenceExtra("CLASSNAME"));
            classID = data.getIntExtra("CLASSID",0);
        } else if (resultCode == CourseSelectorActivity.SELECTOR_COURSE){//选择科目
            tv_course.setText(data.getCharSequenceExtra("COURSENAME"));
            courseID = data.getIntExtra("COURSEID",0);
        } else if (requestCode == REQUST_PHOTO && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("select_result");//得到选定图片的路径，集合中的每一个字符串为一个照片的路径
            // The selector returns the full selection, including the pre-selected photos, so the
            // list is rebuilt from scratch. Two paths give [p1, p2, add]; five give five photos
            // and no add tile.
            images.clear();
            for(int i=0;i<paths.size();i++){
                setAddImageItem(paths.get(i).toString().trim(),1);
            }
            if(paths.size()<5){
                setAddImageItem("",0);
            }
            imageAdapter.notifyDataSetChanged();//更新gridview
        }
    }

    /**
     * Queue of photo paths for the send in progress; index 0 is the one being uploaded.
     */
    private List<String> uploadFilePaths = new ArrayList<>();

    /*
    发送作业
     */
    public void send(){
        // Checks course, then class, then text, and stops at the first missing one with a toast.
        if(tv_course.getText().equals("")){
            DialogUitls.showToast(this,"请选择科目...");
        }else if(tv_class.getText().equals("")){
            DialogUitls.showToast(this,"请选择班级...");
        }else if("".equals(et_content.getText().toString())){
            DialogUitls.showToast(this,"请输入作业内容...");
        }else{
            LoadingDialog.showLoadingDialog(this,"发送中...");
            // Resets the queue and the IDs so each press re-uploads every photo, including a retry
            // after a failed upload.
            uploadFilePaths.clear();
            imageIDs = "";
            // Only type-1 entries are queued, so the add tile is never uploaded.
            for(int i=0;i< images.size();i++){
                if( images.get(i).getImageType()==1 ){
                    uploadFilePaths.add(images.get(i).getImagePath());
                }
            }
            if(uploadFilePaths.size()>0){
                putImages();
            }else{
                // With no photos, text that mentions a picture word asks for confirmation. The
                // first word found in this order is quoted, and the traditional forms are quoted
                // in simplified form.
                if(et_content.getText().toString().trim().indexOf("图片")>=0){
                    haveImageWordInTextContent("图片");
                }else if(et_content.getText().toString().trim().indexOf("照片")>=0){
                    haveImageWordInTextContent("照片");
                }else if(et_content.getText().toString().trim().indexOf("相片")>=0){
                    haveImageWordInTextContent("相片");
                }else if(et_content.getText().toString().trim().indexOf("像片")>=0){
                    haveImageWordInTextContent("像片");
                }else if(et_content.getText().toString().trim().indexOf("圖片")>=0){
                    haveImageWordInTextContent("图片");
                }else if(et_content.getText().toString().trim().indexOf("看圖")>=0){
                    haveImageWordInTextContent("看图");
                }else{
                    // This call has no image ID argument, unlike the one in uploadHandler.
                    MyServerHandler.getInstance(this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(),
                            myApp.getMySharedPreference().getUserID(),
                            classID,
                            courseID,
                            et_content.getText().toString().trim() + "."+tv_sendname.getText().toString().trim(),
                            DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                            "");
                }
            }
        }
    }

    /**
     * The loading dialog shown by send() stays up behind this prompt. Cancel hides it; continue
     * submits and leaves the hiding to the send reply event.
     */
    private void haveImageWordInTextContent(String txt){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(SendHomeWork.this);
        alert.setMessage("作业内容中您提到了"+txt+",\r\n是不是忘了添加呢?");
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingDialog.dismissLoadingDialog();
            }
        });
        alert.setPositiveButton("继续发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyServerHandler.getInstance(SendHomeWork.this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(),
                        myApp.getMySharedPreference().getUserID(),
                        classID,
                        courseID,
                        et_content.getText().toString().trim() + "."+tv_sendname.getText().toString().trim(),
                        DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                        "");
            }
        });
        alert.show();
    }

    /**
     * Holds the IDs returned so far, each followed by "|"; it is emptied by send() and after a
     * successful send.
     */
    private String imageIDs = "";

    /**
     * Uploads the queue head: it crops the photo, fixes its orientation, writes it as
     * upload_temp.jpg at JPEG quality 60 and posts it. The reply goes to uploadHandler. Every
     * upload reuses this one temp file, so the handler's one-at-a-time chain keeps files from
     * overwriting each other.
     */
    private void putImages(){
        try
        {
            String url = MyHttpHandler.getPutImageUrl(4, myApp.getMySharedPreference().getSessionKey());
            LogUtil.e("URL", url);
            Bitmap smallBitmap = ToolUtils.cropBitmap(uploadFilePaths.get(0),this);
            int degree = ToolUtils.readPictureDegree(uploadFilePaths.get(0));
            // A turned EXIF orientation (90, 180 or 270) is rotated upright here. Any other value
            // is saved exactly as decoded.
            if(degree!=0){
                ToolUtils.SaveImageToJPEG(ToolUtils.rotaingImageView(degree, smallBitmap), myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg", 60);
            }else{
                ToolUtils.SaveImageToJPEG( smallBitmap, myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg", 60);
            }
            // The cropped bitmap is recycled once written, because the saved file is what gets
            // posted.
            smallBitmap.recycle();
            httpHandler.postFile(url, new File(myApp.getMySharedPreference().getAppSDCardPath(),"upload_temp.jpg"), "temp_upload", uploadHandler, UPLOAD_TEMPIMAGE);
        }catch(Exception e){
            e.printStackTrace();
            LoadingDialog.dismissLoadingDialog();
            DialogUitls.showToast(SendHomeWork.this, "上传失败");
        }
    }

    /**
     * Called for events posted to the UI bus. Class list replies open the class picker; homework
     * replies end the send and report the result.
     */
    public void onEventMainThread(MyServerEvent event) {

        if(event instanceof HttpEvent) {
            HttpEvent httpEvent = (HttpEvent) event;
            LogUtil.e("SendHomework","onEventMainThread what is :"+httpEvent.getWhat());
            switch (httpEvent.getWhat()){
                case HttpEvent.HTTP_CRSCLASS:
                    // A null result drops the cached list, so the next tap on the class row
                    // fetches it again.
                    if(httpEvent.getObj()!=null){
                        classList = (List<CrsClassEntity>)httpEvent.getObj();
                    }else{
                        if(classList != null && classList.size() > 0) {
                            classList.clear();
                        }
                        classList = null;
                    }
                    //加载班级列表
                    showClassSelector(classList);
                    LoadingDialog.dismissLoadingDialog();

                    break;
            }
        }else if(event instanceof ServerEvent){
            ServerEvent serverEvent = (ServerEvent)event;
            if(serverEvent.getWhat() == ServerEvent.SERVER_SENDHOMEWORK){//发送作业
                LoadingDialog.dismissLoadingDialog();
                // A server result of 0 means success; any other number is reported as failure.
                if(Integer.valueOf(serverEvent.getObj().toString()) == 0){
                    // On success the text is also posted as a status report. The course and class
                    // are saved with the current time so the next visit within seven days reuses
                    // them.
                    MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());//发到动态
                    MySharedPreference sp = new MySharedPreference(this);
                    sp.setHomeWorkSession(courseID,
                            tv_course.getText().toString().trim(),
                            classID,
                            tv_class.getText().toString().trim(),
                            DateUtils.getNowDate().getTime());
                    // The image grid is reset only when it holds more than just the add tile (in
                    // delete mode the tile is gone, so one photo counts too), and leaves delete mode.
                    if(images.size()>1 || imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_DELETE){
                        imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
                        images.clear();
                        setAddImageItem("",0);
                        imageAdapter.notifyDataSetChanged();//更新gridview
                    }
                    // Clears the leftover IDs and the text so the next homework starts from an
                    // empty form.
                    imageIDs = "";
                    et_content.setText("");
                    DialogUitls.showAlertDialog(this,"家长通知","发送成功");
                }else{
                    DialogUitls.showAlertDialog(this,"家长通知","发送失败");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Asks before leaving only when the grid holds more than one entry, such as a photo next
        // to the add tile. Typed text alone, or a single photo in delete mode, leaves without
        // asking.
        if(images.size()-1>0){
            AlertDialog.Builder alert = new AlertDialog.Builder(SendHomeWork.this);
            alert.setMessage("退出此次编辑?");
            alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SendHomeWork.super.onBackPressed();
                }
            });
            alert.show();
        }else{
            super.onBackPressed();
        }

    }
}
