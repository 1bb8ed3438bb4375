/*
 * Lists the current user's locally stored videos and uploads them to the video-on-demand service
 * with the Alibaba VOD upload client. A tap on a row does one of three things: it refuses, it
 * opens a form to fill in details, or it queues the file with its metadata and requests temporary
 * STS credentials. The STS reply comes back through the handler, which initializes and starts the
 * uploader. The upload callback then tracks progress, and on success deletes the local file, its
 * database row and its list entry. stsToken is shared state, where null means credentials must be
 * requested; onActivityCreated must run before any tap because it creates the uploader and the
 * callback.
 */
package com.branolor.woxiao_teacher.ui.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.google.gson.Gson;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.Vod_LocalListviewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.wkb.STS_TokenEntity;
import com.branolor.woxiao_teacher.entity.wkb.UserDataEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.ui.VodActivity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频管理碎片页
 */
public class Vod_LocalManagerFragment extends Fragment {
	MyApp myApp;
	Gson gson ;
	MyHttpHandler httpHandler ;
	/**
	 * Created fresh in each onActivityCreated; its file list is the upload queue that
	 * chkUploadList and the tap handler inspect.
	 */
	private VODUploadClient uploader;
	/**
	 * Not registered when created; it is handed to uploader.init only once an STS reply succeeds.
	 */
	private VODUploadCallback callback ;
	private VodInfo vodInfo ;

	private Vod_LocalListviewAdapter adapter;
	/**
	 * The adapter holds this same list, so removing an entity here and then notifying the adapter
	 * removes its row.
	 */
	private List<WKBEntity> lists;
	private ListView listview;

	/**
	 * Message codes for the handler: one refreshes the list, the other carries the STS reply under
	 * the Bundle key JSON.
	 */
	private  final int ADAPTER_UPDATE = 1010 		;		//更新UI
	private  final int STS_APP_KOTEN = 1011 		;		//获取临时授权的
	/**
	 * Each object key is vodPath plus the entity's keyID plus ".mp4", so keyID 42 becomes
	 * "weikebi_in/42.mp4".
	 */
	private String ststkUrl = "https://ststk.vod-sts.example:7080";
	private String endpoint = "http://oss-cn-shenzhen.aliyuncs.com";
	private String bucket = "xueyou-vod-in";
	private String vodPath = "weikebi_in/";
	/**
	 * A null value makes a tap with a newly queued file request credentials; the field is cleared
	 * after a failed upload and after a success that empties the queue.
	 */
	private STS_TokenEntity stsToken = null ;
	/**
	 * Scans the uploader's queue for a file whose path equals fp exactly, returning true on the
	 * first match and false for an empty queue.
	 */
	private boolean chkUploadList(String fp)
	{
		for(int i =0;i<uploader.listFiles().size();i++)
		{
			UploadFileInfo u = uploader.listFiles().get(i);
			if (fp.equals(u.getFilePath()))
			{
				return true ;
			}
		}
		return false ;
	}

	/**
	 * 通过handler来更新界面
	 * */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ADAPTER_UPDATE)
				adapter.notifyDataSetChanged();
			else if (msg.what ==STS_APP_KOTEN)
			{
				// The STS reply is JSON and only a status of "200" counts as success; anything
				// else leaves the uploader uninitialized and drops the token and the queued file,
				// so the next tap asks again.
				stsToken = gson.fromJson(msg.getData().getString("JSON"),STS_TokenEntity.class);
				if ("200".equals(stsToken.getStatus()))
				{
					// Credentials must be set through init before start; the callback registered
					// here receives every upload event.
					uploader.init(stsToken.getAccessKeyId(),stsToken.getAccessKeySecret(),
							stsToken.getSecurityToken(),stsToken.getExpiration(),callback);
					uploader.start();

				}
				else
				{
					stsToken = null ;
					// A tap only queues a file when the queue was empty, so the first entry is the
					// file that triggered this request.
					uploader.deleteFile(uploader.listFiles().get(0).getFilePath());
					DialogUitls.showToast(getActivity(),"请求STS服务失败");
				}

			}
		}
	};




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp)getActivity().getApplication();
		gson = new Gson();
		httpHandler = new MyHttpHandler(myApp);


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vod_localmanager, container, false);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The ListView is looked up through the activity rather than the inflated fragment view,
		// so it must already be attached when this runs.
		listview = (ListView) getActivity().findViewById(R.id.id_vod_localmanager_listview);
		uploader = new VODUploadClientImpl(getActivity());
		callback = new VODUploadCallback() {
			@Override
			public void onUploadSucceed(UploadFileInfo info) {
				OSSLog.logD("onsucceed ------------------" + info.getFilePath());
				LogUtil.e("onUploadVideo", "已经"+uploader.getStatus());
				WKBEntity item = null ;

				// Finds the row whose file path matches the finished upload; the match is by path
				// because the queue knows only paths.
				for (int i = 0; i < adapter.getCount(); i++) {
					item = (WKBEntity)adapter.getItem(i);
					if (item.getFilePath().equals(info.getFilePath()))
					{

						LogUtil.e("xxxxx",info.getVodInfo().getUserData().trim());
						//删除队列中的数据
						uploader.deleteFile(info.getFilePath());
						//如果队列空了，就清理一下stsToken
						if(uploader.listFiles().size()<=0)
						{
							LogUtil.e("xxxxx","没有队列了");
							stsToken = null ;
						}
						// The queue entry is removed before its size is checked, so finishing the
						// only queued file clears the token.
						ToolUtils.delteFile(item.getFilePath());
						WoXiaoDbHelper.getInstance(getActivity()).deleteWKB(item.getKeyID());
						lists.remove(item);
						//刷新数据状态
						handler.sendEmptyMessage(ADAPTER_UPDATE);
						DialogUitls.showToast(getActivity(),item.getTitle().trim()+"上传完毕");
						break ;
					}
				}
			}

			@Override
			public void onUploadFailed(UploadFileInfo info, String code, String message) {
				OSSLog.logE("onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
				// The failed file leaves the queue and the token is dropped, as after a success, so
				// the next upload is taken and asks for fresh credentials.
				uploader.deleteFile(info.getFilePath());
				stsToken = null ;
			}

			@Override
			public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
				OSSLog.logD("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
				WKBEntity item =null ;
				for(int i =0;i<adapter.getCount();i++)
				{
					item = (WKBEntity)adapter.getItem(i);
					if (item.getFilePath().equals(info.getFilePath())){
						// Integer percentage computed with the multiplication first, so 3 of 8
						// bytes gives 300 / 8 = 37 instead of 0.
						item.setProgress(100*uploadedSize/totalSize);
						handler.sendEmptyMessage(ADAPTER_UPDATE);
						break ;
					}
				}
			}

			@Override
			public void onUploadTokenExpired() {
				// Expiry, retry and resume are only logged; no new credentials are requested from
				// these callbacks.
				OSSLog.logE("onExpired ------------- ");
			}

			@Override
			public void onUploadRetry(String code, String message) {
				OSSLog.logE("onUploadRetry ------------- ");
			}

			@Override
			public void onUploadRetryResume() {
				OSSLog.logE("onUploadRetryResume ------------- ");
			}
		};
		initData();
	}

	/**
	 * Reloads the current user's videos from the database and attaches a new adapter carrying the
	 * tap logic; it is called both at start and from onRefresh.
	 */
	void initData()
	{


		lists = WoXiaoDbHelper.getInstance(myApp.getApplicationContext())
				.getWKBList(myApp.getMySharedPreference().getUserID());
		adapter = new Vod_LocalListviewAdapter(lists,getActivity());
		adapter.setOnClickListener(new Vod_LocalListviewAdapter.MyClickListener() {
			@Override
			public void onUploadVideo(BaseAdapter adapter, View vew, int position) {
				WKBEntity entity = (WKBEntity)adapter.getItem(position);
				// Checked in order: already queued, another file queued, details missing,
				// otherwise upload.
				if(chkUploadList(entity.getFilePath())){
					LogUtil.e("onUploadVideo","已经存在队列了！"+uploader.getStatus());
				}else if(uploader.listFiles().size()>0)
				{
					/**
					 * 暂时仅支持一个文件上传：
					 * 操作逻辑:
					 * 若当前队列>0条
					 * 		若事件未完成---提示队列中文件
					 */
					DialogUitls.showToast(getActivity(),"只支持一个文件上传，请待上传中的文件上完毕再重试");
				}else if ("".equals(entity.getAuther().toString().trim()) && entity.getSectID()<=0
						&& entity.getCourseID()<=0)
				{
					/**
					 * 若当前队列==0条；
					 * 判断当前上传文件是否有完善信息；
					 * 若没有，跳转到信息页面
					 */
					DialogUitls.showToast(getActivity(),"完善视频详细内容后再尝试上传");
					Intent cbIntent = new Intent(getActivity(),Vod_WKBCallbackActivity.class);
					cbIntent.putExtra("path",entity.getFilePath());
					cbIntent.putExtra("keyID",entity.getKeyID());
					cbIntent.putExtra("title",entity.getTitle());
					// Passes the file's path, keyID and title to the detail form under request
					// code VodActivity.VOD_CALLBACK.
					startActivityForResult(cbIntent,VodActivity.VOD_CALLBACK);
				}else {
					/**
					 * 若当前队列==0条；
					 * 判断当前上传文件是否有完善信息；
					 * 若有，则直接上传
					 */
					vodInfo = new VodInfo();
					vodInfo.setTitle(entity.getTitle());
					vodInfo.setDesc(entity.getDescription());
					// The category ID is set to the row's position in the list.
					vodInfo.setCateId(position);
					vodInfo.setIsProcess(true);
					//创建UserDataEntity对象并转成json格式进行注入
					UserDataEntity userDataEntity = new UserDataEntity();
					userDataEntity.setTeacherID(entity.getOwn_User_ID());
					userDataEntity.setAuther(entity.getAuther());
					userDataEntity.setTitle(entity.getTitle());
					userDataEntity.setSectID(entity.getSectID());
					userDataEntity.setCourseID(entity.getCourseID());
					userDataEntity.setDescription(entity.getDescription());
					userDataEntity.setPrice(entity.getPrice());
					userDataEntity.setVodType("微课");
					userDataEntity.setFileIndex(entity.getKeyID());
					// The lesson fields are serialized with Gson into the VodInfo user data, which
					// the success callback logs back.
					vodInfo.setUserData(gson.toJson(userDataEntity));
					List<String> tags = new ArrayList<String>();
					tags.add("微课");
					vodInfo.setTags(tags);


					// Adding the file only queues it; the upload begins when the STS handler calls
					// init and start.
					uploader.addFile(entity.getFilePath(),endpoint,bucket,vodPath+entity.getKeyID()+".mp4",vodInfo);
					//获取一个临时授权数据.
					if (null == stsToken)
					{
						httpHandler.getHttpJson(ststkUrl,handler,STS_APP_KOTEN);
					}

				}
			}
		});
		listview.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Rebuilds the list and the adapter from the database, discarding the old adapter and its
	 * list.
	 */
	public void onRefresh() {
		initData();

	}
}
