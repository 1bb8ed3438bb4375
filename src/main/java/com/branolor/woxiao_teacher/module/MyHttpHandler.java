/*
 * Wraps the school web service for the teacher app: static builders compose request URLs from a
 * command ID plus a session key or account values, and instance methods issue asynchronous
 * requests through OkHttpClientManager and pass the results on. Start-up loading is a chain driven
 * by initData and mInitDataHandler. Each response is posted to the main-thread handler and stored
 * in the local database, and only then is the next command requested, ending with avatar downloads
 * for the user and each stored contact. The generic helpers (getHttpJson, downloadFile, postFile,
 * postHttp) return results to a caller-supplied Handler under the caller's message code, while the
 * lookup methods from getCrsClass on publish an HttpEvent on the app's UI event bus. All instance
 * methods share the database helper, one Gson instance and the current user ID read from the app's
 * shared preferences.
 */
package com.branolor.woxiao_teacher.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpHandler {
    /**
     * Used to obtain the database helper, the screen width for icon requests and the
     * MyServerHandler instance; it is the same object as myApp.
     */
    private Context mContext;
    /**
     * The application object; it supplies the shared preferences (session key, user ID, icon
     * directory, login name) and the UI event bus that the lookup methods post to.
     */
    private MyApp myApp;


    //HTTP JSON命令
    public static final int HTTP_JSON_COURSE = 1;//获取教师课程
    /**
     * These values are only the CommandID for the GetJSON endpoint; the groups below reuse the
     * same numbers (1, 2 and so on) for other endpoints, so a value has meaning only together with
     * the URL builder it is passed to.
     */
    public static final int HTTP_JSON_CONTACTS_TEACHER = 2;//获取教师通讯录
    public static final int HTTP_JSON_CONTACTS_FAMILY = 3;//获取家长通讯录
    public static final int HTTP_JSON_CONTACTS_SINGLE_TEACHER = 4;//获取教师通讯录中单个教师信息
    public static final int HTTP_JSON_CONTACTS_SINGLE_FAMILY = 5;//获取家长通讯录中单个家长信息
    public static final int HTTP_JSON_MYUSER_INFO = 6;//获取用户个人信息
    public static final int HTTP_JSON_CRSCLASS = 7;//获取用户班级信息
    public static final int HTTP_JSON_SCHSECT = 14;
    public static final int HTTP_JSON_SCHCLSCLSS = 15;

    //HTTP 图片命令
    public static final int HTTP_IMAGE_ICON=1;//获取用户头像
    /**
     * CommandID values for getImageUrl; getIcon always sends HTTP_IMAGE_ICON.
     */
    public static final int HTTP_IMAGE_CHATIMAGE=2;//获取聊天信息中的图片

    //上传UPLOAD图片命令
    public static final int HTTP_PUT_ICON=1;//上传用户头像
    /**
     * CommandID values for the upload and verify-code URL builders; they overlap numerically with
     * the JSON commands above, which is harmless because each goes to a different endpoint.
     */
    public static final int HTTP_PUT_CHATIMAGE=2;//上传消息图片
    public static final int HTTP_PUT_CHANGEMOBILE_VERIFYCODE=4;//修改手机号码获取验证码

    //POST命令
    public static final int HTTP_UPDATEINFO = 13;//更新用户信息
    /**
     * Codes in this group are independent of each other: 12 and 13 sit beside two entries that
     * both equal 1, because those belong to different endpoints (ValidateAccount and
     * ImportanceMSGremain).
     */
    public static final int HTTP_CHANGEPASSWORD = 12;//修改用户密码
    public static final int HTTP_VALIDDATEACCOUNT = 1;//用户登录验证
    public static final int HTTP_IMPORTANCEMSGRAEMAIN_COUNT = 1;//获取消息总数
    public static final int HTTP_IMPORTANCEMSGRAEMAIN_EMPOWER = 2;//获取阅后生效权限

    //UPDATE命令
    public static final int HTTP_UPDATECLSCLASS = 16;

    //GET验证码修改手机号
    public static final int HTTP_GET_VERIFYCODE=1;
    /**
     * CommandID values passed to getVerifyCodeUrl.
     */
    public static final int HTTP_PUT_VERIFYCODE = 2;
    public static final int HTTP_GET_CHANGEMOBILE_VERIFYCODE=3;

    /**
     * Zero-length arrays serve only as monitor objects. HttpFileLock guards the body of getIcon,
     * and the download methods take HttpLock around each getIcon call, so when both are held
     * HttpLock is always the outer one.
     */
    private byte[] HttpFileLock = new byte[0];
    private byte[] HttpLock = new byte[0];

    /**
     * Obtained once through the helper's getInstance and shared by every parse-and-store method
     * below.
     */
    private WoXiaoDbHelper db;
    /**
     * One Gson reused for all list parsing; the anonymous TypeToken subclasses carry the generic
     * element type that Gson needs to build a List of entities.
     */
    private Gson gson;
    /**
     * The context must be the MyApp instance, because it is cast directly; any other Context
     * throws ClassCastException here.
     */
    public MyHttpHandler(Context context) {
        mContext = context;
        myApp = (MyApp) context;

        db = WoXiaoDbHelper.getInstance(mContext);
        gson = new Gson();

    }

    /**
     * Builds a GetJSON request with UserType fixed at 1; for example command 7 and key abc end in
     * "?CommandID=7&UserType=1&Session_Key=abc". The key is appended as given.
     */
    public static String getJSONUrl(int commandID, String session_Key) {
        return "https://api.school.example/Woxiao_WebService/GetJSON?" + "CommandID=" + commandID + "&UserType=" + 1 + "&Session_Key=" + session_Key;
    }

    /**
     * Same query layout as getJSONUrl but against GetImage; getIcon adds Size and Target_ID
     * parameters to the result.
     */
    public static String getImageUrl(int commandID, String session_Key) {
        return "https://api.school.example/Woxiao_WebService/GetImage?" + "CommandID=" + commandID + "&UserType=" + 1 + "&Session_Key=" + session_Key;
    }

    /**
     * Same query layout again, against the PutImage endpoint used for uploads.
     */
    public static String getPutImageUrl(int commandID, String session_Key) {
        return "https://api.school.example/Woxiao_WebService/PutImage?" + "CommandID=" + commandID + "&UserType=" + 1 + "&Session_Key=" + session_Key;
    }
    /**
     * Uses TargetType rather than UserType, fixed at 1, and takes a mobile number in place of a
     * session key.
     */
    public static String getVerifyCodeUrl(int commandID, String mobile) {
        return "https://api.school.example/Woxiao_WebService/VerifyCode?" + "CommandID=" + commandID + "&TargetType=" + 1 + "&Mobile=" + mobile;
    }

    /**
     * Here TargetType comes from the caller; the mobile number and password are appended to the
     * query as given.
     */
    public static String getValidateAccountUrl(int targetType, String mobile, String pwd) {
        return "https://api.school.example/Woxiao_WebService/ValidateAccount?" + "TargetType=" + targetType + "&Mobile=" + mobile + "&PWD=" + pwd;
    }

    /**
     * Identifies the teacher by numeric TID instead of a session key.
     */
    public static String getImportanceMSGremainUrl(int commandID, int teacherID) {
        return "https://api.school.example/Woxiao_WebService/ImportanceMSGremain?" + "CommandID=" + commandID + "&TID=" + teacherID;
    }

    /**
     * Starts one step of the start-up chain: it fetches a GetJSON command and hands the trimmed
     * body to mInitDataHandler. Because onError falls through to onResponse, the handler receives
     * exactly one message per request, so the chain advances whether the request succeeds or
     * fails.
     */
    public void initData(String session_Key, final int commandID) {
        String url = getJSONUrl(commandID, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                onResponse(""); // 这一步按无数据处理 (init 方法跳过空串), 后面的数据照常加载
            }

            @Override
            public void onResponse(String response) {
                // msg.what carries the command ID so the handler can tell which step just finished
                // and which request to issue next.
                android.os.Message msg = new android.os.Message();
                msg.what = commandID;
                Bundle bundle = new Bundle();
                bundle.putString("JSON", response.trim());
                msg.setData(bundle);
                mInitDataHandler.sendMessage(msg);
            }
        });
    }

    //初始化数据依次加载：课程->用户信息->教师通讯录->家长通讯录->头像
    Handler mInitDataHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every parse and database write in the init methods happens
        // on the UI thread. Each case stores its data and then starts the next request, giving the
        // order course, user info, teacher contacts, family contacts, icons. A message whose what
        // is not one of these four codes is ignored, so calling initData with any other command
        // stores nothing and ends the chain.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HTTP_JSON_COURSE:
                    initCourse(msg.getData().getString("JSON"));
                    initData(myApp.getMySharedPreference().getSessionKey(), HTTP_JSON_MYUSER_INFO);
                    break;
                case HTTP_JSON_MYUSER_INFO:
                    initUserInfo(msg.getData().getString("JSON"));
                    initData(myApp.getMySharedPreference().getSessionKey(), HTTP_JSON_CONTACTS_TEACHER);
                    break;
                case HTTP_JSON_CONTACTS_TEACHER:
                    initContacts_Teacher(msg.getData().getString("JSON"));

                    // The family request is started first; the two MyServerHandler calls then run
                    // immediately, before the family contacts have arrived.
                    initData(myApp.getMySharedPreference().getSessionKey(), HTTP_JSON_CONTACTS_FAMILY);
                    MyServerHandler.getInstance(mContext).send_TerminalReadied();
                    MyServerHandler.getInstance(mContext).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_LOGIN, 0));
                    break;
                case HTTP_JSON_CONTACTS_FAMILY:
                    initContacts_Family(msg.getData().getString("JSON"));
                    // Icons are fetched only after the family contacts are stored, because
                    // downloadFamilyIcon reads that list back from the database.
                    downloadIcon(myApp.getMySharedPreference().getSessionKey());
                    break;
            }
        }
    };

    /**
     * Expects a JSON array of courses that has already been trimmed, as initData does. An empty
     * string (a failed request) or the literal null in any letter case leaves the stored courses
     * untouched.
     */
    public void initCourse(String jsonStr) {
        if (jsonStr.length() > 0) {
            LogUtil.e("HTTP", jsonStr);
            if (!"null".equals(jsonStr.toLowerCase())) {
                List<CourseEntity> courses = gson.fromJson(jsonStr, new TypeToken<List<CourseEntity>>() {
                }.getType());
                // The whole course table is cleared before inserting, so a valid response replaces
                // every stored course rather than merging with old rows.
                db.deleteCourse();

                for (int k = 0; k < courses.size(); k++) {
                    db.addCourse(courses.get(k));
                }

            }
        }
    }

    /**
     * optInt gives 0 when teacherID is missing and optString gives an empty string for missing
     * text fields, so a partial object still overwrites the stored profile. Malformed JSON is
     * caught and nothing is stored.
     */
    public void initUserInfo(String jsonStr) {
        if (jsonStr.length() > 0) {
            if (!"null".equals(jsonStr.toLowerCase())) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    db.setUserInfo(jsonObject.optInt("teacherID"),
                            jsonObject.optString("mobile"),
                            jsonObject.optString("teacherName"),
                            jsonObject.optString("sex"),
                            jsonObject.optString("personal_msg"),
                    jsonObject.optString("teacherMobileShort"));
                    // Also records the trimmed mobile number as the login name, which getUserInfo
                    // does not do.
                    myApp.getMySharedPreference().setLoginName(jsonObject.optString("mobile").trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the teacher contacts of the current user only: rows are deleted by owner ID, and
     * each parsed entry is stamped with that owner ID before it is inserted.
     */
    public void initContacts_Teacher(String jsonStr) {
        if (jsonStr.length() > 0) {
            if (!"null".equals(jsonStr.toLowerCase())) {
                List<Contacts_TeacherEntity> teachers = gson.fromJson(jsonStr, new TypeToken<List<Contacts_TeacherEntity>>() {
                }.getType());
                db.deleteConteacts_Teacher(myApp.getMySharedPreference().getUserID());
                for (int k = 0; k < teachers.size(); k++) {
                    teachers.get(k).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                    db.addContacts_Teacher(teachers.get(k));
                }

            }
        }
    }

    /**
     * Same replace-by-owner scheme as initContacts_Teacher, applied to family contacts.
     */
    public void initContacts_Family(String jsonStr) {
        if (jsonStr.length() > 0) {
            if (!"null".equals(jsonStr.toLowerCase())) {
                List<Contacts_FamilyEntity> familys = gson.fromJson(jsonStr, new TypeToken<List<Contacts_FamilyEntity>>() {
                }.getType());
                db.deleteContacts_Family(myApp.getMySharedPreference().getUserID());
                for (int k = 0; k < familys.size(); k++) {
                    familys.get(k).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                    db.addContacts_Family(familys.get(k));
                }
            }
        }
    }

    /**
     * Merges instead of replacing: an entry is inserted only when the database has no family
     * contact for the current owner with the same user ID, so existing rows are never changed or
     * removed.
     */
    public void addContacts_Family(String jsonStr) {
        if (jsonStr.length() > 0) {
            if (!"null".equals(jsonStr.toLowerCase())) {
                List<Contacts_FamilyEntity> familys = gson.fromJson(jsonStr, new TypeToken<List<Contacts_FamilyEntity>>() {
                }.getType());
                for (int k = 0; k < familys.size(); k++) {
                    familys.get(k).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                    if (db.getContacts_Family(myApp.getMySharedPreference().getUserID(), familys.get(k).getUserID()) == null) {
                        db.addContacts_Family(familys.get(k));
                    }
                }
            }
        }
    }

    /**
     * Teacher counterpart of addContacts_Family; entries are matched on owner ID plus teacher ID,
     * and only unmatched ones are inserted.
     */
    public void addContacts_Teacher(String jsonStr) {
        if (jsonStr.length() > 0) {
            if (!"null".equals(jsonStr.toLowerCase())) {
                List<Contacts_TeacherEntity> teachers = gson.fromJson(jsonStr, new TypeToken<List<Contacts_TeacherEntity>>() {
                }.getType());
                for (int k = 0; k < teachers.size(); k++) {
                    teachers.get(k).setOwn_User_ID(myApp.getMySharedPreference().getUserID());
                    if (db.getContacts_Teacher(myApp.getMySharedPreference().getUserID(), teachers.get(k).getTeacherID()) == null) {
                        db.addContacts_Teacher(teachers.get(k));
                    }
                }
            }
        }
    }

    /**
     * Requests the user's own avatar first with user type 1, then the avatar of every stored
     * teacher contact and every stored family contact.
     */
    public void downloadIcon(String session_Key) {
        synchronized (HttpLock) {
            getIcon(session_Key, 1, myApp.getMySharedPreference().getUserID());
        }
        downloadTeacherIcon(session_Key);
        downloadFamilyIcon(session_Key);
    }

    /**
     * Reads the contact list from the database, not from the last response, so it covers every
     * stored teacher of the current owner, including ones added by addContacts_Teacher.
     */
    public void downloadTeacherIcon(String session_Key) {
        final List<Contacts_TeacherEntity> teachers = db.getContacts_TeacherList(myApp.getMySharedPreference().getUserID());
        for (int i = 0; i < teachers.size(); i++) {
            synchronized (HttpLock) {
                getIcon(session_Key, 1, teachers.get(i).getTeacherID());
            }
        }
    }

    public void downloadFamilyIcon(String session_Key) {
        final List<Contacts_FamilyEntity> familys = db.getContacts_FamilyList(myApp.getMySharedPreference().getUserID());
        for (int i = 0; i < familys.size(); i++) {
            synchronized (HttpLock) {
                // Family members are requested with user type 0, whereas teachers and the user's
                // own icon use 1; the type becomes part of both the Target_ID parameter and the
                // file name.
                getIcon(session_Key, 0, familys.get(i).getUserID());
            }
        }
    }

    /**
     * Builds the icon URL and file name from the same type and ID. For example, a screen width of
     * 1080, user type 1 and user ID 42 add "&Size=1080&Target_ID=1_42" and save to icon_1_42.jpg
     * in the app icon directory. Results are only logged; no caller is notified.
     */
    public void getIcon(String session_Key, int userType,int userID) {
        synchronized (HttpFileLock) {
            String url = getImageUrl(HTTP_IMAGE_ICON, session_Key);
            url = url + "&Size=" + ToolUtils.getScreenWidth(mContext) + "&Target_ID=" + userType + "_" + userID;
            String fileName = "icon_" + userType + "_" + userID + ".jpg";
            OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, myApp.getMySharedPreference().getAppIconPath(),fileName, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtil.e("MyHttpHandler2", "getIcon:" + response);
                        }
                    }
            );
        }
    }

    /*
    * Act:获取JSON文本
     */
    public void getHttpJson(String url, final Handler handler, final int what) {
        // Sends the trimmed body to the given handler under the caller's what code, in the "JSON"
        // key. On error only the stack trace is printed, so the handler receives no message at
        // all.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                android.os.Message msg = new android.os.Message();

                msg.what = what;
                Bundle bundle = new Bundle();
                bundle.putString("JSON", response.trim());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /*
* Act:下载文件
 */
    public void downloadFile(String url, String path, String filename, final Handler handler, final int what) {
        // Notifies the handler with an empty message under the given code only after a successful
        // download; on failure nothing is sent.
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, path, filename, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        handler.sendEmptyMessage(what);
                    }
                }

                , null);

    }

    /*
* Act:上传文件
 */
    public void postFile(String url, File file, String fileKey, final Handler handler, final int what) {
        // The handler always receives one message under the given code with a "Result" string: the
        // trimmed server reply, or "-1" when the callback reports an error or postAsyn throws
        // IOException.
        try {
            OkHttpClientManager.getUploadDelegate().postAsyn(url, fileKey, file, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                    android.os.Message msg = new android.os.Message();
                                    msg.what = what;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Result", "-1");
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onResponse(String response) {
                                    android.os.Message msg = new android.os.Message();

                                    msg.what = what;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Result", response.trim());
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                            }

                    , null);
        } catch (IOException e) {
            // Reached when postAsyn throws before any callback runs; the same "-1" message is sent
            // so callers can handle both failure paths alike.
            e.printStackTrace();
            android.os.Message msg = new android.os.Message();
            msg.what = what;
            Bundle bundle = new Bundle();
            bundle.putString("Result", "-1");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    /*
    * Act:Post数据
     */
    public void postHttp(String url, OkHttpClientManager.Param[] params,final Handler handler, final int what) {

        // Same reply contract as postFile: the "Result" key holds either the trimmed response or
        // "-1" on error, so a handler cannot tell a failure from a server that literally replies
        // -1.
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();

                android.os.Message msg = new android.os.Message();
                msg.what = what;
                Bundle bundle = new Bundle();
                bundle.putString("Result", "-1");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                android.os.Message msg = new android.os.Message();
                msg.what = what;
                Bundle bundle = new Bundle();
                bundle.putString("Result", response.trim());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

        });
    }

    /*
    * Act:获取课表
     */
    public void getCourse(String session_Key) {
        // Performs the course refresh on its own without continuing the start-up chain; the
        // response is trimmed before the empty and null checks, and a valid list replaces the
        // whole course table as in initCourse.
        String url = getJSONUrl(HTTP_JSON_COURSE, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {
                    LogUtil.e("HTTP", response);
                    if (!"null".equals(response.trim().toLowerCase())) {
                        List<CourseEntity> courses = gson.fromJson(response.trim(), new TypeToken<List<CourseEntity>>() {
                        }.getType());
                        db.deleteCourse();

                        for (int k = 0; k < courses.size(); k++) {
                            db.addCourse(courses.get(k));
                        }

                    }
                }

            }
        });
    }

    /*
    * Act:获取用户信息
     */
    public void getUserInfo(String session_Key) {
        // Refreshes the stored profile outside the start-up chain. Unlike initUserInfo, it does
        // not read mobile and does not update the login name.
        String url = getJSONUrl(HTTP_JSON_MYUSER_INFO, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {
                    if (!"null".equals(response.trim().toLowerCase())) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            db.setUserInfo(jsonObject.optInt("teacherID"),
                                    jsonObject.optString("teacherName"),
                                    jsonObject.optString("sex"),
                                    jsonObject.optString("personal_msg"),
                                    jsonObject.optString("teacherMobileShort"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    /*
* Act:获取教师负责班级
*/
    public void getCrsClass(String session_Key) {
        // Posts HTTP_CRSCLASS with the parsed list, or with null when the request fails or the
        // body is the literal null. An empty body posts no event at all, so a listener cannot rely
        // on always getting an answer.
        String url = getJSONUrl(HTTP_JSON_CRSCLASS, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                //发送错误event
                myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_CRSCLASS, null));
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {

                    if (!"null".equals(response.trim().toLowerCase())) {
                        LogUtil.e("JSON",response);
                        List<CrsClassEntity> crsClassEntities = gson.fromJson(response.trim(), new TypeToken<List<CrsClassEntity>>() {
                        }.getType());
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_CRSCLASS, crsClassEntities));
                    }else{
                        //发送返回值为空的Event
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_CRSCLASS, null));
                    }
                }
            }
        });
    }

    /*
  * Act:获取本校老师列表
  */
    public void getAllTeacher(String session_Key) {
        // Requests command 8 and maps each array element to a SelectorItemsEntity using
        // memberName, memberID and the two pinyin fields. The HTTP_ALLTEACHER event carries the
        // list, or null on a request error, a parse error or a null body; an empty body posts
        // nothing.
        String url = getJSONUrl(8, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                //发送返回错误信息的Event
                myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_ALLTEACHER, null));
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {
                    if (!"null".equals(response.trim().toLowerCase())) {
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(response.trim());
                            List<SelectorItemsEntity> selectors = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                SelectorItemsEntity selectorItemsEntity = new SelectorItemsEntity();

                                // getString and getInt throw JSONException when a key is missing
                                // or cannot be converted; the catch below then discards every item
                                // built so far and posts null.
                                selectorItemsEntity.setItemsText(obj.getString("memberName"));
                                selectorItemsEntity.setItemsValue(obj.getInt("memberID"));
                                selectorItemsEntity.setItemsPinyin(obj.getString("memberName_PinYin"));
                                selectorItemsEntity.setItemsPinyinIndex(obj.getString("memberName_PinYin_Index"));
                                selectors.add(selectorItemsEntity);
                            }

                            myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_ALLTEACHER, selectors));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //发送错误event
                            myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_ALLTEACHER, null));
                        }
                    } else {
                        //发送返回值为空的Event
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_ALLTEACHER, null));
                    }
                }
            }
        });
    }

    /*
* Act:获取本校院系专业
*/
    public void getSchDepts(String session_Key) {
        // Requests command 9; each item takes groupName as text, groupID as value and
        // groupMemberCount, read as a string, as memo. Events follow the same rules as
        // getAllTeacher, under HTTP_SCHDEPTS.
        String url = getJSONUrl(9, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                //发送错误event
                myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_SCHDEPTS, null));
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {

                    if (!"null".equals(response.trim().toLowerCase())) {
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(response.trim());
                            List<SelectorItemsEntity> selectors = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                SelectorItemsEntity selectorItemsEntity = new SelectorItemsEntity();

                                selectorItemsEntity.setItemsText(obj.getString("groupName"));
                                selectorItemsEntity.setItemsValue(obj.getInt("groupID"));
                                selectorItemsEntity.setItemsMemo(obj.getString("groupMemberCount"));

                                selectors.add(selectorItemsEntity);
                            }

                            myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_SCHDEPTS, selectors));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //发送错误event
                            myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_SCHDEPTS, null));
                        }
                    } else {
                        //发送返回值为空的Event
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_SCHDEPTS, null));
                    }
                }
            }
        });
    }

    /*
       * Act:获取老师自定义分组
       */
    public void getTeacherGroup(String session_Key) {
        // Requests command 10 and maps the same three group fields as getSchDepts, posting the
        // result under HTTP_TEACHER_GROUP with the same null and empty-body rules.
        String url = getJSONUrl(10, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                //发送错误event
                myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_TEACHER_GROUP, null));
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {

                    if (!"null".equals(response.trim().toLowerCase())) {
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(response.trim());
                            List<SelectorItemsEntity> selectors = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                SelectorItemsEntity selectorItemsEntity = new SelectorItemsEntity();

                                selectorItemsEntity.setItemsText(obj.getString("groupName"));
                                selectorItemsEntity.setItemsValue(obj.getInt("groupID"));
                                selectorItemsEntity.setItemsMemo(obj.getString("groupMemberCount"));

                                selectors.add(selectorItemsEntity);
                            }
                            myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_TEACHER_GROUP, selectors));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //发送错误event
                            myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_TEACHER_GROUP, null));
                        }
                    } else {
                        //发送返回值为空的Event
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_TEACHER_GROUP, null));
                    }
                }
            }
        });
    }

    /*
* Act:校验老师是否为学校管理员
*/
    public void validateSchoolAdmin(String session_Key) {
        // Requests command 11 and posts HTTP_VALIDATE_SCHOOL_ADMIN carrying a Boolean, or null on
        // a request error or a null body; an empty body posts nothing.
        String url = getJSONUrl(11, session_Key);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                //发送错误event
                myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_VALIDATE_SCHOOL_ADMIN, null));
            }

            @Override
            public void onResponse(String response) {
                if (response.trim().length() > 0) {
                    if (!"null".equals(response.trim().toLowerCase())) {
                        // Boolean.valueOf gives true only for the text true in any letter case;
                        // any other reply, such as 1 or yes, gives false.
                        boolean bl = Boolean.valueOf(response.trim());
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_VALIDATE_SCHOOL_ADMIN, bl));
                    } else {
                        //发送返回值为空的Event
                        myApp.getUiEventBus().post(new HttpEvent(HttpEvent.HTTP_VALIDATE_SCHOOL_ADMIN, null));
                    }
                }
            }
        });
    }
}
