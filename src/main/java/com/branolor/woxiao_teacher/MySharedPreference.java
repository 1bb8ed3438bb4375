package com.branolor.woxiao_teacher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around one private preferences file; every setter commits synchronously, so values are
 * on disk when it returns.
 */
public class MySharedPreference {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private Context ctx;

    public MySharedPreference(Context ctx) {
        this.ctx = ctx;
        sp = ctx.getSharedPreferences("WoXiao_teacher_Info", Context.MODE_PRIVATE);
        // One shared editor serves all setters, so each commit also writes any pending changes
        // made through it.
        editor = sp.edit();

    }

    public int getUserID() {
        return sp.getInt("User_ID", 0);
    }

    public void setUserID(int userid) {
        editor.putInt("User_ID", userid);
        editor.commit();
    }

    public String getLoginName() {
        return sp.getString("LoginName", "");
    }

    public void setLoginName(String loginName) {
        // Trimmed before storing, so a null argument throws instead of being saved.
        editor.putString("LoginName", loginName.trim());
        editor.commit();
    }

    /**
     * An empty string means no session, and callers check for that.
     */
    public String getSessionKey() {
        return sp.getString("Session_Key", "");
    }

    public void setSessionKey(String sessionKey) {
        editor.putString("Session_Key", sessionKey.trim());
        editor.commit();
    }

    public String getAppSDCardPath() {
        return sp.getString("AppSDCardPath", "");
    }

    public void setAppSDCardPath(String appSDCardPath) {
        editor.putString("AppSDCardPath", appSDCardPath.trim());
        editor.commit();
    }

    public String getAppIconPath() {
        return sp.getString("AppIconPath", "");
    }

    public void setAppIconPath(String appIconPath) {
        editor.putString("AppIconPath", appIconPath);
        editor.commit();
    }

    public String getLastMessageTime() {
        return sp.getString("LastMessageTime", "");
    }

    /**
     * Expected in the form "yyyy-MM-dd HH:mm:ss", because the alarm handler parses it with that
     * pattern.
     */
    public void setLastMessageTime(String sdate) {
        editor.putString("LastMessageTime", sdate);
        editor.commit();
    }

    public boolean getUpdateContactsFamily() {
        return sp.getBoolean("UpdateContactsFamily", false);
    }

    public void setUpdateContactsFamily(boolean UpdateContactsFamily) {
        editor.putBoolean("UpdateContactsFamily", UpdateContactsFamily);
        editor.commit();
    }

    public int getLastAppVersion() {
        return sp.getInt("LastAppversion", 0);
    }

    public void setLastAppVersion(int appVersion) {
        editor.putInt("LastAppversion", appVersion);
        editor.commit();
    }

    public String getAdPath(){
        return sp.getString("ADPath","");
    }

    public void setAdPath(String adPath){
        editor.putString("ADPath",adPath);
        editor.commit();
    }

    /**
     * Missing values come back as 0, an empty string or 0L, so a SessionTime of 0 means nothing
     * was saved.
     */
    public Map<String,Object> getHomeWorkSession(){
        Map<String,Object> map=new HashMap<String, Object>();
        map.put("CourseID",sp.getInt("HW_CourseID",0));
        map.put("CourseName",sp.getString("HW_CourseName",""));
        map.put("ClassID",sp.getInt("HW_ClassID",0));
        map.put("ClassName",sp.getString("HW_ClassName",""));
        map.put("SessionTime",sp.getLong("HW_SessionTime",0));

        return map;
    }

    /**
     * A null sessionTime throws on unboxing before commit runs, so none of the earlier puts are
     * saved.
     */
    public void setHomeWorkSession(int courseID,String courseName,int classID,String className,Long sessionTime){
        editor.putInt("HW_CourseID",courseID);
        editor.putString("HW_CourseName",courseName);
        editor.putInt("HW_ClassID",classID);
        editor.putString("HW_ClassName",className);
        editor.putLong("HW_SessionTime",sessionTime);
        editor.commit();
    }

    public String getServerAddress() {
        return sp.getString("Server_Address", "203.0.113.10:9000");
    }

    public void setServerAddress(String serverAddress) {
        editor.putString("Server_Address", serverAddress.trim());
        editor.commit();
    }

    /**
     * The URL unchanged while the server setting is the default; otherwise its scheme and
     * authority are replaced by http://&lt;Server_Address&gt;.
     */
    public String toServerUrl(String url) {
        String address = getServerAddress();
        int start = url.indexOf("://");
        if ("203.0.113.10:9000".equals(address) || start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return "http://" + address + url.substring(end);
    }
}
