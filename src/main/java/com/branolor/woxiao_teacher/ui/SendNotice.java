/*
 * Screen for composing a notice to parents: the teacher picks classes in a selector activity, a
 * signature built from the stored teacher name, up to MAX_IMAGES pictures and an "important"
 * switch. send() checks the form, then either goes straight to subSend or uploads pictures one at
 * a time: putImages posts the head of uploadFilePaths, uploadHandler appends the returned ID to
 * imageIDs and calls putImages again until the queue is empty, and then calls subSend with the
 * joined IDs. The class list and the send result come back as bus events in onEventMainThread; a
 * successful send clears the form. The images list, the check flags in classList, uploadFilePaths
 * and imageIDs are the state these steps share.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.GridView_AddImageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.AddImageItemEntity;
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
import com.branolor.woxiao_teacher.view.SwitchButton.SwitchButton;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Receives bus events only between the register call in onCreate and the unregister call in
 * onDestroy.
 */
public class SendNotice extends BaseActivity implements View.OnClickListener {
	/* 控件 · UI */
	/** 标题文字、发送按钮、返回按钮 */
	private TextView tv_title,btn_send;
	private ImageButton btn_back;
	/** 内容字数 */
	private TextView tv_content_count;
	/** 发送范围：班级、落款 */
	private RelativeLayout btn_sect,btn_sendname;
	/** 重要通知 */
	private SwitchButton btn_switch;
	/** 班级、落款 */
	private TextView tv_sect,tv_sendname;
	/** 图片 */
	private GridView grid_images;
	/** 内容 */
	private AutoSaveEditText et_content;
	/* 控件 · UI -End */

	/* 落款数据 */
	/** 选中的落款下标 */
	private int sendNameSelectIndex = 0;
	/**
	 * Three signature variants built in initData; it stays null when the stored teacher name is
	 * empty.
	 */
	private String[] sendNameItems;
	/**
	 * Classes carrying isCheck flags; getSend_Renge and the tv_sect label are both derived from
	 * the checked entries.
	 */
	private List<CrsClassEntity> classList;
	private int classID = 0;
	private String[] classItems;
	private boolean[] classCheckItems;

	/* 图片适配器数据：type=0 为添加按钮，type=1 为已选图片 */
	private GridView_AddImageAdapter imageAdapter;
	/**
	 * Backing list of the grid: picked images (type 1) come first, followed by at most one add
	 * tile (type 0) at the end, present only in add mode while fewer than MAX_IMAGES images are
	 * picked.
	 */
	private List<AddImageItemEntity> images = new ArrayList<AddImageItemEntity>();
	/**
	 * Upload queue filled by send(); uploadHandler removes index 0 after each successful upload,
	 * so putImages always sends the current head.
	 */
	private List<String> uploadFilePaths = new ArrayList<String>();

	/* 数据处理工具类，发送消息... */
	private MyApp myApp;
	private MyHttpHandler httpHandler;

	/* 选择图片Intent-Value */
	public final static int REQUST_PHOTO = 0x200;
	/**
	 * Caps the picker's selection and decides whether the add tile is appended again.
	 */
	public static final int MAX_IMAGES=5;

	/* 上传标志 */
	private final int UPLOAD_TEMPIMAGE = 999;

	/*关于设置 ACACHE*/
	private ACache mCache;
	/**
	 * The same key is given to et_content and is read back in initData to restore the saved draft.
	 */
	private final String ACACHE_KEY = "notice";

	/**
	 * Binds views and listeners; initData relies on et_content already having its cache key and on
	 * grid_images already being bound.
	 */
	void initView() {
		btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
		btn_send.setOnClickListener(this);
		btn_send.setText("发送");

		tv_title = (TextView) findViewById(R.id.id_action_bar_title);
		tv_title.setText("通知家长");

		tv_content_count = (TextView) findViewById(R.id.id_sendnotice_tv_content_count);

		et_content = (AutoSaveEditText) findViewById(R.id.id_sendnotice_et_content);
		et_content.setKey(ACACHE_KEY);
		et_content.setTextView(tv_content_count);
		et_content.setOnTextChangerListener(new AutoSaveEditText.onTextChangerListener() {
			@Override
			public void onTextChanger(String text) {
				et_content.AutoEditTextSetText(text);
			}
		});

		btn_sect = (RelativeLayout) findViewById(R.id.id_sendnotice_btn_sect);
		btn_sect.setOnClickListener(this);

		tv_sect = (TextView) findViewById(R.id.id_sendnotice_tv_sect);
		tv_sect.setText("");
		/* 老师的落款 */
		btn_sendname = (RelativeLayout) findViewById(R.id.id_sendnotice_btn_sendname);
		btn_sendname.setOnClickListener(this);
		tv_sendname = (TextView) findViewById(R.id.id_sendnotice_tv_sendname);

		btn_switch = (SwitchButton) findViewById(R.id.id_sendnotice_btn_switch);
		btn_switch.setChecked(false);
		btn_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/* 选择为重要通知且已选择班级时，检查发送权限 */
				if (!(tv_sect.getText().equals("")) && isChecked) {
					chkEmpower();
				}
			}
		});

		/* 图片功能相关界面和响应 */
		grid_images=(GridView) findViewById(R.id.id_sendnotice_gridview);
		grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddImageItemEntity data=(AddImageItemEntity) parent.getAdapter().getItem(position);
				// Only the add tile in add mode opens the picker; image tiles and delete mode
				// ignore the tap.
				if(data.getImageType()==0&&imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_ADD) {//点击了添加图片
					Intent intent = new Intent(SendNotice.this, MultiImageSelectorActivity.class);
					// whether show camera
					intent.putExtra("show_camera", true);
					// select mode and max select image amount
					intent.putExtra("select_count_mode", 1);
					intent.putExtra("max_select_count", MAX_IMAGES);
					// default select images (support array list)
					if(images.size()>1) {
						List<String> image_result=new ArrayList<String>();
						for(int i=0;i<images.size()-1;i++) {
							image_result.add(images.get(i).getImagePath());
						}
						intent.putExtra("default_list", (Serializable) image_result);
					}
					startActivityForResult(intent, REQUST_PHOTO);
				}
			}
		});
		grid_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AddImageItemEntity data=(AddImageItemEntity) parent.getAdapter().getItem(position);
			     // Long-pressing an image toggles delete mode. Entering it removes the add tile;
			     // leaving it re-appends the tile when there is room. Returning false leaves the
			     // press unconsumed.
			     if(data.getImageType()==1&&imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_ADD) {//长按图片进入删除模式，移除添加按钮
			    	 imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_DELETE);
			    	 for(int i=0;i<images.size();i++) {
			    		 if(images.get(i).getImageType()==0) {
			    			 images.remove(i);
			    		 }
			    	 }
			    	 imageAdapter.notifyDataSetChanged();
			     }else if(data.getImageType()==1&&imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_DELETE){//再次长按退出删除模式，恢复添加按钮
			    	 imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
			    	 if(images.size()<MAX_IMAGES) {
						 // Example: three images on leaving delete mode give [a, b, c, add]; with
						 // five images no tile is added.
						 setAddImageItem("",0);
			    	 }
			    	 imageAdapter.notifyDataSetChanged();
			     }
				return false;
			}
		});

	}

	/**
	 * Restores the cached draft and puts the cursor at its end, builds the signature choices, and
	 * creates the grid adapter over images.
	 */
	void initData() {
		et_content.AutoEditTextSetText(mCache.getAsString(ACACHE_KEY) != null
				? mCache.getAsString(ACACHE_KEY) : "");
		et_content.setSelection(et_content.getText().toString().length());
		WoXiaoDbHelper db = new WoXiaoDbHelper(this);
		/* 取教师姓名 */
		String teacherName = db.getUserName(myApp.getMySharedPreference().getUserID());
		if(!"".equals(teacherName)) {
			sendNameItems = new String[3];
			// Example: for a three-character name, the items are the first character plus the
			// suffix, the full name plus the suffix, and the bare name; index 0 is shown by
			// default, matching sendNameSelectIndex.
			sendNameItems[0] = teacherName.substring(0, 1) + "老师";
			sendNameItems[1] = teacherName + "老师";
			sendNameItems[2] = teacherName;
			tv_sendname.setText(sendNameItems[0].trim());
		}else {
			tv_sendname.setText("");
		}

		/* 初始化images list */
		setAddImageItem("", 0);//添加按钮
		imageAdapter = new GridView_AddImageAdapter(SendNotice.this, images);
		grid_images.setAdapter(imageAdapter);
	}

	

	/**
	 * Asks the server whether an important notice may go to the checked classes; the reply reaches
	 * handler with what 999, and handler also dismisses the loading dialog shown here.
	 */
	private void chkEmpower() {
		LoadingDialog.showLoadingDialog(SendNotice.this);
		String url = MyHttpHandler.getImportanceMSGremainUrl(MyHttpHandler.HTTP_IMPORTANCEMSGRAEMAIN_EMPOWER,myApp.getMySharedPreference().getUserID());
		url = url + "&Send_Mode=2" + "&Ranges=" + getSend_Renge();
		httpHandler.getHttpJson(url, handler, 999);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		myApp = (MyApp) getApplicationContext();
		httpHandler = new MyHttpHandler(myApp);

		// 把当前界面注册到接收中心
		myApp.getUiEventBus().register(this);

		// The cache must exist before initData, which reads the draft from it.
		mCache = ACache.get(SendNotice.this);

		initView();
		initData();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_sendnotice4;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送范围
		case R.id.id_sendnotice_btn_sect:
			/* 已有班级列表时直接使用，否则从服务器获取 */
			if(classList!=null&&classList.size()>0) {
				showClassSelector(classList);
			}else {
				LoadingDialog.showLoadingDialog(this);
				httpHandler.getCrsClass(myApp.getMySharedPreference().getSessionKey());
			}
			break;
		case R.id.id_sendnotice_btn_sendname:
			AlertDialog.Builder sendNameBuilder = new AlertDialog.Builder(SendNotice.this);
			sendNameBuilder.setTitle("选择落款");
			// sendNameSelectIndex keeps the previous choice preselected the next time the dialog
			// opens.
			sendNameBuilder.setSingleChoiceItems(sendNameItems, sendNameSelectIndex,
					new DialogInterface.OnClickListener() {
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
			finish();
			break;
		case R.id.id_action_bar_right_tvbutton:
			send();
			break;
		default:
			break;
		}
	}

	/* 通过intent传班级列表 */
	private void showClassSelector(List<CrsClassEntity> list) {
		Intent intentSelector = new Intent(SendNotice.this, MyClsClassSelectorActivity.class);
		intentSelector.putExtra("VIEWTYPE", MyClsClassSelectorActivity.SELECTOR_MULTI);
		intentSelector.putExtra("CRSCLASS", (Serializable) list);
		// The selector is told apart in onActivityResult by its resultCode, which must equal
		// SELECTOR_MULTI, not by this request code.
		startActivityForResult(intentSelector, MyClsClassSelectorActivity.SELECTOR_MULTI);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker result is matched by requestCode, while the class selector is matched by
		// resultCode in the else-branch.
		if (requestCode == REQUST_PHOTO) {
			if (resultCode == RESULT_OK) {
				// 处理选中的图片
				List<String> paths = data.getStringArrayListExtra("select_result");
				// The list is rebuilt from scratch because the picker received the current
				// selection as default_list. Example: two paths give [p1, p2, add]; five paths
				// give five images and no add tile.
				images.clear();
				for(int i=0;i<paths.size();i++) {
					setAddImageItem(paths.get(i).toString().trim(), 1);
				}
				if(paths.size()<MAX_IMAGES) {
					setAddImageItem("",0);
				}
				imageAdapter.notifyDataSetChanged();
			}
		} else if(resultCode==MyClsClassSelectorActivity.SELECTOR_MULTI) {
			// The label shows the first checked class, converted from the combined value of
			// getAppSectID() and getClassID() and its name, followed by "…" when another checked
			// class exists. Example: three checked classes show "FirstName…". With none checked
			// the label is emptied, which send() treats as no class.
			classList=(List<CrsClassEntity>) data.getSerializableExtra("CRSCLASS");
			if (classList != null) {
				String str = "";
				int num = 0;
				for (int i = 0; i < classList.size(); i++) {
					if (classList.get(i).isCheck()) {
						if (num < 1) {
							str += ToolUtils.convertClassName(Integer.valueOf(classList.get(i).getAppSectID()
									+ classList.get(i).getClassID()), classList.get(i)
									.getCu_ClassName().trim());
						} else if (num >= 1) {
							str += "…";
							break;
						}
						num++;
					}
				}
				if (str.equals("")) {
					tv_sect.setText("");
				} else {
					tv_sect.setText(str);
				}
			}
		}
	}

	/**
	 * 获取选择的班级接收范围
	 * 
	 * @return 结构为：1,2,3,4,5,6
	 */
	public String getSend_Renge() {
		String send_renge = "";
		for (int i = 0; i < classList.size(); i++) {
			if (classList.get(i).isCheck()) {
				send_renge += classList.get(i).getAppSectID() + classList.get(i).getClassID()
						+ ",";
			}
		}
		return send_renge.substring(0, send_renge.length() - 1);
	}

	/**
	 * 发送请求
	 */
	public void send() {
		// Class first, then non-blank content; the loading dialog is shown only when both checks
		// pass.
		if (tv_sect.getText().equals("")) {
			DialogUitls.showToast(this, "请选择班级...");
		} else if ("".equals(et_content.getText().toString().trim())) {
			DialogUitls.showToast(this, "请输入通知内容...");
		} else {
			LoadingDialog.showLoadingDialog(SendNotice.this, "发送中...");
			// Both are reset here because the upload loop appends to them across several
			// uploadHandler callbacks.
			uploadFilePaths.clear();
			imageIDs = "";
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i).getImageType() == 1) {
					uploadFilePaths.add(images.get(i).getImagePath());
				}
			}
			// 有 选择的相片，则进行上传 相片，否则 不上传
			if (uploadFilePaths.size() > 0) {
				putImages();
			} /*提示输入了图片，没有插入图片*/
			else if(et_content.getText().toString().trim().indexOf("图片")>=0) {
				haveImageWordInTextContent("图片");
			}else if(et_content.getText().toString().trim().indexOf("照片")>=0){
				haveImageWordInTextContent("照片");
			}else if(et_content.getText().toString().trim().indexOf("相片")>=0){
				haveImageWordInTextContent("相片");
			}else if(et_content.getText().toString().trim().indexOf("像片")>=0){
				haveImageWordInTextContent("像片");
			}else if(et_content.getText().toString().trim().indexOf("圖片")>=0){
				// A traditional-script spelling is matched, but the simplified word is shown in
				// the dialog.
				haveImageWordInTextContent("图片");
			}else if(et_content.getText().toString().trim().indexOf("看圖")>=0){
				haveImageWordInTextContent("看图");
			}else {//提交发送
				subSend(null);
			}
		}
	}

	/*
	 * 提交发送，是否带图片的提交
	 * imagesID的组成 id1|id2
	 */
	private void subSend(String imageIDs){
		/* 提交后台发送 */
		String reserve="";
		if (btn_switch.isChecked()) {
			reserve = "999";
		}
		WoXiaoDbHelper.getInstance(SendNotice.this);
		if(imageIDs==null){//未发送图片时
			MyServerHandler.getInstance(this).send_Notice(myApp.getMySharedPreference()
					.getSessionKey(), myApp.getMySharedPreference().getUserID(), tv_sendname
					.getText().toString().trim(), getSend_Renge(), et_content.getText().toString()
					.trim(), DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), reserve);
		}else {//发送时带有图片时
			MyServerHandler.getInstance(this).send_Notice(myApp.getMySharedPreference()
					.getSessionKey(), myApp.getMySharedPreference().getUserID(), tv_sendname
					.getText().toString().trim(), getSend_Renge(), et_content.getText().toString()
					.trim(), DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),imageIDs,reserve);
		}
	}
	/** 内容中包含了图片、照片、相片、像片等文字，但是却没插入图片 */
	private void haveImageWordInTextContent(String txt) {
		AlertDialog.Builder alert=new AlertDialog.Builder(SendNotice.this);
		alert.setMessage("通知内容中您提到了"+txt+",\r\n是不是忘了添加呢?");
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
				subSend(null);
			}
		});
		alert.show();
	}

	/** 保存图片并提交
	 * 
	 * --- 上传第一张图片，结果在uploadHandler里面处理 */
	private void putImages() {
			try {
				/* 先上传第一张图片 */
				String url = MyHttpHandler.getPutImageUrl(4,myApp.getMySharedPreference().getSessionKey());
				LogUtil.e("URL", url);
				Bitmap smallBitmap = ToolUtils.cropBitmap(uploadFilePaths.get(0), SendNotice.this);
				int degree = ToolUtils.readPictureDegree(uploadFilePaths.get(0));
				// 如果图片被旋转了，则生成本地图片时，需要把图片的角度纠正过来
				if(degree != 0) {
					ToolUtils.SaveImageToJPEG(ToolUtils.rotaingImageView(degree,smallBitmap), myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg",60);
				}else {// 图片没有旋转，则不发生改变，直接生成本地图片
					ToolUtils.SaveImageToJPEG(smallBitmap, myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg",60);
				}
				smallBitmap.recycle();
				httpHandler.postFile(url, new File(myApp.getMySharedPreference().getAppSDCardPath(), "upload_temp.jpg"), "temp_upload",uploadHandler,UPLOAD_TEMPIMAGE);
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissLoadingDialog();
				DialogUitls.showToast(SendNotice.this, "上传失败");
			}
	}
	/**
	 * Collects the server's image IDs as "id|" pieces; the last separator is cut before the final
	 * send.
	 */
	private String imageIDs="";
	public void onEventMainThread(MyServerEvent event) {
		if (event instanceof HttpEvent) {
			HttpEvent httpEvent=(HttpEvent) event;
			LogUtil.e("SendHomework", "onEventMainThread what is :"+httpEvent.getWhat());
			switch (httpEvent.getWhat()) {
				// A null result clears the cached list so that the next tap on the class row
				// fetches it again.
				case HttpEvent.HTTP_CRSCLASS:
					if(httpEvent.getObj()!=null) {
						classList = (List<CrsClassEntity>) httpEvent.getObj();
					}else {
						if(classList!=null&&classList.size()>0) {
							classList.clear();
						}
						classList=null;
					}
					showClassSelector(classList);
					LoadingDialog.dismissLoadingDialog();
					break;
			}
		}else if(event instanceof ServerEvent){
			ServerEvent serverEvent=(ServerEvent) event;
			switch (serverEvent.getWhat()) {
				case ServerEvent.SERVER_SENDNOTICE:
					LoadingDialog.dismissLoadingDialog();
					// The server reply "0" means success; on success the checks, the label, the
					// switch, the text and the images are reset so the next notice starts empty.
					if(Integer.valueOf(serverEvent.getObj().toString())==0) {
						
						classID = 0;
						for (int i = 0; i < classList.size(); i++) {
							classList.get(i).setIsCheck(false);
						}

						/* 清空界面 */
						tv_sect.setText("");
						btn_switch.setChecked(false);
						et_content.setText("");
						MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());

						// 清除已有的图片信息 (in delete mode the add tile is gone: one image counts too)
						if(images.size()>1 || imageAdapter.getAdapter_type()==GridView_AddImageAdapter.TYPE_DELETE) {
							imageAdapter.setAdapter_Type(GridView_AddImageAdapter.TYPE_ADD);
							images.clear();
							setAddImageItem("",0);
							imageAdapter.notifyDataSetChanged();
						}
						imageIDs="";
						DialogUitls.showAlertDialog(this, "家长通知", "发送成功");
					}else {
						DialogUitls.showAlertDialog(this, "家长通知", "发送失败...");
					}
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// More than one entry means at least one picked image beside the add tile, for example [a,
		// add]; leaving then needs confirmation.
		if ((images.size() - 1) > 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(SendNotice.this);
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
					SendNotice.super.onBackPressed();
				}
			});
			alert.show();
		} else {
			super.onBackPressed();
		}
	}

	/* 处理重要通知权限检查的结果 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissLoadingDialog();
			// 重要通知数据返回
			if (msg.what == 999) {
				if ("0".equals(msg.getData().getString("JSON"))) {//发送判断后，验证通过，可以发送重要通知，此情况跳过，直接发送
					
				} else if ("3".equals(msg.getData().getString("JSON"))) {//通不过验证，提示无权限
					DialogUitls.showAlertDialog(SendNotice.this, "温馨提示", "老师您好，系统检测到您尝试发送“重要通知”"
							+ "，因为您不是“管理员”身分或您不是发送班的班主任，您没有此权限发送，请改为“普通通知”发送。");
					btn_switch.setChecked(false);
				} else {//通不过验证，提示余额不足
					DialogUitls.showAlertDialog(SendNotice.this, "温馨提示", "老师您好，系统检测到您" + "尝试发送“重要通知”"
							+ "，因为您的当月的配额已用完，所以该次所有消息均未发送出去，请改为“普通通知”发送。下一个自然月系统会自动为您重新配额");
					btn_switch.setChecked(false);
				}
			}

		}

	};

	/**
	 * Continues the upload chain. Example with two images whose results are 11 and 12: imageIDs
	 * becomes "11|" and putImages runs again, then "11|12|", and subSend receives "11|12".
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPLOAD_TEMPIMAGE) {//上传临时图片返回
				LogUtil.e("uploadHandler", msg.getData().getString("Result"));
				// A result of "0" (refused) or "-1" (no answer) means the upload failed. The loop
				// stops; the next send() starts imageIDs afresh.
				if("0".equals(msg.getData().getString("Result").trim()) || "-1".equals(msg.getData().getString("Result").trim())) {
					LoadingDialog.dismissLoadingDialog();
					DialogUitls.showToast(SendNotice.this, "上传失败");
				}else {
					//循环上传图片，根据上传的结果，然后发送提交事件
					imageIDs+=msg.getData().getString("Result").trim()+"|";
					LogUtil.e("imageIDs", imageIDs.substring(0,imageIDs.length()-1));
					uploadFilePaths.remove(0);
					if(uploadFilePaths.size()>0) {
						putImages();
					}else {
						LogUtil.e("imageIDs", imageIDs.substring(0,imageIDs.length()-1));
						//最终发送数据 
						subSend(imageIDs.substring(0,imageIDs.length()-1));
					}
				}
			}
		}
	};
	
	/** 添加一个图片条目 */
	private void setAddImageItem(String path,int image_type) {
		AddImageItemEntity addImage = new AddImageItemEntity();
		addImage.setImagePath(path);
		addImage.setImageType(image_type);
		images.add(addImage);
	}
}
