/*
 * Syncs a user's subscription accounts from the server in the background. onHandleIntent reads the
 * user id and starts an asynchronous fetch of that user's subscription packages. On a usable
 * response, formateEntity parses them, requests base info for each subscription not yet stored,
 * saves each package, sends the clear request and writes one chat-list entry. Base info arrives
 * through getBaseSubInfo and formateBaseEntity, which add or update the stored subscription. The
 * gson field is set per intent and read by both parsing steps.
 */
package com.branolor.woxiao_teacher;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticleEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.util.Date;
import java.util.List;

public class TaskService extends IntentService {
	/**
	 * Created in onHandleIntent before any request starts, so the parsing callbacks see a non-null
	 * instance.
	 */
	private Gson gson ;  
	public TaskService() {
		super("TaskService");

	}

	

	@Override
	public void onCreate() {
		super.onCreate();
	}   

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			gson = new Gson();  
			//取得参数
			int userId = intent.getIntExtra("userId", 0);
			Log.i("LoginMan", userId+"");
			// A missing extra yields 0, which getMpInfo treats as no user and skips.
			getMpInfo(userId);
		}
	}
	//取得用户的所有公众号信息
	private void getMpInfo(final int userId){
		if(userId > 0){
			String url = "https://mp.service.example/GetJSON?t=3&uid="+userId+"&ut=1";
			OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>()
			{
				@Override
				public void onError(Request request, Exception e)
				{
					
					e.printStackTrace();
					
				}

				@Override
				public void onResponse(String response)
				{	
					// Accepts only a body that is not null, not empty and not the text null in any
					// letter case, so an absent result never reaches the JSON parser.
					if(response != null && !"".equals(response)&&!TextUtils.isEmpty(response)&& !("null".equals(response.toLowerCase()))){
						formateEntity(response,userId);
					}

				}
			});
		}
	}
	/**
	 * 
	 * @param response
	 * @param userId    不包括公众号的封面图片的下载
	 */
	private void formateEntity(String response,int userId){
		try{
			// The body must be a JSON array of packages; a parse failure or any runtime error
			// below lands in the catch, which only prints it and skips the remaining steps.
			List<SubscriptionPackageEntity> loadEntity = gson.fromJson(response,  new TypeToken<List<SubscriptionPackageEntity>>(){}.getType());
			for(SubscriptionPackageEntity pentity:loadEntity){
				WoXiaoDbHelper.getInstance(MyApp.getInstance());
				// Looks up with the same constant 1 that addSubScription and saveSubMessages store
				// as target id, so a subscription saved earlier is found here.
				SubScriptionEntity sunEntity = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscription(userId,1,pentity.getSubscriptionID());
				if(sunEntity == null){//没有关注的公众号则新增关注
					getBaseSubInfo(pentity.getSubscriptionID());
				}
				saveSubMessages(pentity);
			}
			delSubInfo();//请求成功后，删除新的推送信息
			// Only the first package feeds the chat list; an empty array still triggers
			// delSubInfo, then get(0) throws into the catch, so no chat entry is written.
			addChatList(userId,loadEntity.get(0));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		Log.i("LoginMan", response);

	}
	/**
	 * 
	 * @param userId
	 * 最新消息表单
	 */
	private void addChatList(int userId,SubscriptionPackageEntity entity ){
		Chat_ListEntity chatEntity = new Chat_ListEntity();
		chatEntity.setHaveNew(1);
		chatEntity.setOwn_User_ID(userId);
		chatEntity.setTarget_User_ID(userId);
		chatEntity.setTargetType(5);
		SubScriptionEntity subScription = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscription(userId,1,entity.getSubscriptionID());
		if(subScription != null ){
			// Preview uses the first article of the last package, e.g. name News and title " Exam
			// " give News:Exam; an empty package or article list throws here.
			chatEntity.setPreviewMSG(subScription.getName()+":"+ entity.getPackages().get(entity.getPackages().size() - 1).getArticles().get(0).getTitle().trim());
		}
		else{
			chatEntity.setPreviewMSG( entity.getPackages().get(entity.getPackages().size() - 1).getArticles().get(0).getTitle().trim());
		}
		// Time comes from the first package while the preview came from the last one; the
		// millisecond form set next is the value the list sorts on.
		chatEntity.setLastDateTime(entity.getPackages().get(0).getPublishTime());//构造日期
		chatEntity.setsDate2(DateUtils.getStringToDate(entity.getPackages().get(0).getPublishTime(), "yyyy-MM-dd HH:mm:ss").getTime());//数字型用于排序
		
		// Keeps one chat row per user for type 5: updated if CheckChat_List finds one, otherwise
		// inserted.
		if(WoXiaoDbHelper.getInstance(MyApp.getInstance()).CheckChat_List(userId, userId, 5)>0){
			WoXiaoDbHelper.getInstance(MyApp.getInstance()).updateChat_List(chatEntity);
		}
		else{
			WoXiaoDbHelper.getInstance(MyApp.getInstance()).addChat_List(chatEntity);
		}
		MyApp.getInstance().getUiEventBus().post(new ServerEvent(ServerEvent.SERVER_SUBSCRIPTION, null));
		
	}

	/**
	 * 保存公众号的最新推送包
	 */
	private void saveSubMessages(SubscriptionPackageEntity subPackage){
		if(subPackage != null){
			// Owner comes from preferences, not from the intent's userId, so both must be the same
			// logged-in user for lookups to match.
			int userId = MyApp.getInstance().getMySharedPreference().getUserID();
			subPackage.setOwn_User_ID(userId);
			subPackage.setTarget_User_ID(1);
			// Parsed with the yyyy-MM-dd HH:mm:ss pattern, so the server must send publish times
			// in that format.
			subPackage.setPublishTime(DateUtils.getStringToDate(subPackage.getPackages().get(subPackage.getPackages().size() -1).getPublishTime(), "yyyy-MM-dd HH:mm:ss").getTime());
			// At most one newest-package row per owner and subscription: an existing row is
			// overwritten, otherwise one is added.
			SubscriptionPackageEntity subPackageDB = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscriptionNewPackage(userId, 1, subPackage.getSubscriptionID());
			if(subPackageDB == null){
				WoXiaoDbHelper.getInstance(MyApp.getInstance()).addSubscriptionNewPackage(subPackage);
			}
			else{
				WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscriptionNewPackage(subPackage);
			}
		}

	}
    //获取公众号的基本信息
	private void getBaseSubInfo(final String sid){
		if(sid != null){
			String url = "https://mp.service.example/GetJSON?t=2&sid="+sid;
			OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>()
			{
				@Override
				public void onError(Request request, Exception e)
				{
				}

				@Override
				public void onResponse(String response)
				{
					if(response != null && !TextUtils.isEmpty(response)&& !("null".equals(response.toLowerCase()))){
						Log.i("LoginMan", "    ddd  "+sid);
						Log.i("LoginMan", "    ddd  "+response);
						formateBaseEntity(response);
					}
				}
			});
		}
	}
	/**
	 * Add or update is chosen by looking the subscription up under the preference user id and
	 * constant 1, the same keys the two save methods write.
	 */
	private void formateBaseEntity(String response){
		SubScriptionEntity sunEntity = gson.fromJson(response,  new TypeToken<SubScriptionEntity>(){}.getType());
		if(sunEntity != null){
			WoXiaoDbHelper.getInstance(MyApp.getInstance());
			SubScriptionEntity sunEntity2 = WoXiaoDbHelper.getInstance(MyApp.getInstance()).getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(),1,sunEntity.getSubscriptionID());
			if(sunEntity2 == null){//没有关注的公众号则新增关注
				addSubScription(sunEntity);
			}
			else{
				updateSubScription(sunEntity);
			}
			Log.i("LoginMan", "size  "+sunEntity.getName());
		}
	}
	/**
	 * Stamps owner, target 1 and the current time in milliseconds before inserting, so later
	 * lookups by owner and id find it.
	 */
	private void addSubScription(SubScriptionEntity entity){
		if(entity != null){
			entity.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
			entity.setTarget_User_ID(1);
			entity.setLastUpdateInfo(new Date().getTime());//存更新的毫秒数
			WoXiaoDbHelper.getInstance(MyApp.getInstance()).addSubscription(entity);
		}
	}
	/**
	 * 只更新信息，不更新打开次数
	 * @param entity
	 */
	private void updateSubScription(SubScriptionEntity entity){
		if(entity != null){
			try{
				entity.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
				entity.setTarget_User_ID(1);
				entity.setLastUpdateInfo(new Date().getTime());
				WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscription(entity);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		
		}
	}
	//请求成功后，删除新的推送信息
	private void delSubInfo(){
		// Uses the session key and user id from preferences; the reply is not read, so this is a
		// one-way notice sent after each parsed response.
		String url = "https://mp.service.example/GetJSON?t=5&sek="+MyApp.getInstance().getMySharedPreference().getSessionKey()+"&uid="+MyApp.getInstance().getMySharedPreference().getUserID()+"&ut=1";
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>()
		{
			@Override
			public void onError(Request request, Exception e)
			{
			}

			@Override
			public void onResponse(String response)
			{	
				
			}
		});
	}

}
