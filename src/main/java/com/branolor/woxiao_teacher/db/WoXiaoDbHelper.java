/*
 * Provides the app's local SQLite storage for courses, users, homework, notices, chat summaries
 * and history, contacts, custom module JSON, ads, subscriptions and WKB records, and maps each row
 * to an entity object by column position. Every method that touches the database synchronizes on
 * the per-instance dbLock and gets a handle from
 * DBHelper.getInstance(mContext).getWritableDatabase(). It then runs one statement or a short
 * series of them and copies cursor columns into entity setters. Most queries filter on an
 * own_user_id column, so each account's rows stay apart in the shared tables. Chat_List holds
 * summary rows keyed by owner, target user and target type. The message-list queries join these
 * rows to contacts and courses, and their HaveNew values feed the unread counts. Gson turns the
 * subscription function menus and article packages into JSON text columns and parses them back on
 * read.
 */
package com.branolor.woxiao_teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.entity.ADListEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.entity.subscription.FunctionMenuEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao_teacher.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every database method repeats the same steps: take dbLock, open the writable database, run SQL,
 * copy the columns, close. A new method should follow that order so it stays serialized with the
 * others on the same instance.
 */
public class WoXiaoDbHelper {

    /**
     * The context given to the constructor; it is passed to DBHelper.getInstance on each database
     * call. Through getInstance, the context of the first caller is the one kept for the life of
     * the shared instance.
     */
    private Context mContext;
    /**
     * A zero-length array used only as a monitor. It costs almost nothing, and every database
     * method synchronizes on it, so two threads using the same WoXiaoDbHelper never run SQL at the
     * same time. Instances built directly with the public constructor each get their own lock and
     * are not serialized against each other.
     */
    private byte[] dbLock = new byte[0];
    /**
     * The shared instance created lazily by getInstance. It stays null until the first call and is
     * never reset in this class.
     */
    public static WoXiaoDbHelper instance = null;

    /**
     * A single Gson object reused by all subscription methods. It turns FunctionMenu and
     * ArticlePackage lists into JSON text for storage and parses them back on read.
     */
    Gson gson;

    public WoXiaoDbHelper(Context mContext) {
        this.mContext = mContext;
        gson = new Gson();
    }

    /**
     * Double-checked creation. The outer null test skips the class lock once the instance exists.
     * The inner test stops a second thread that also saw null from building another helper. The
     * mContext of later calls is ignored after the first instance is made.
     */
    public static WoXiaoDbHelper getInstance(Context mContext) {
        if (instance == null) {
            synchronized (WoXiaoDbHelper.class) {
                if (instance == null) {
                    instance = new WoXiaoDbHelper(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * 课程表操作
     */

    /**
     * 添加课程列表
     */
    public void addCourse(CourseEntity api) {
        // Inserts one course row with its ID and name. The name is trimmed first, so getCourseName
        // must not return null or the call throws before any SQL runs.
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            String sql = "insert into Course (courseid,courseName) values (?,?)";
            db.execSQL(sql, new Object[]{api.getCourseID(), api.getCourseName().trim()});
            db.close();
        }
    }

    /**
     * 清空表
     */
    public void deleteCourse() {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Removes every course row, with no owner filter. The homework and message-list
            // queries inner-join on course, so their homework rows disappear from results until
            // the courses are inserted again.
            String sql = "delete from course";
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * 获取课程列表
     *
     * @return
     */
    public List<CourseEntity> getCourseList() {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Reads every course with no ORDER BY, so the list order is whatever SQLite returns.
            // An empty table gives an empty list, never null.
            String sql = "select courseid,coursename from course";
            List<CourseEntity> ga = new ArrayList<CourseEntity>();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CourseEntity entity = new CourseEntity();
                entity.setCourseID(cursor.getInt(0));
                entity.setCourseName(cursor.getString(1));
                ga.add(entity);
            }
            return ga;
        }
    }

    /**
     * 根据ID获取课程的名字
     *
     * @param courseID
     * @return
     */
    public CourseEntity getCourse(int courseID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Looks up one course by ID. The ID is bound as text, and SQLite compares it against
            // the integer column by its numeric value.
            String sql = "select courseid,coursename from course where courseID=?";
            Cursor cursor = db.rawQuery(sql, new String[]{courseID + ""});
            CourseEntity entity = new CourseEntity();
            // No match returns null rather than an empty CourseEntity, so callers must null-check.
            // This differs from getHomeWork and getNotice, which return a blank entity instead.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    entity.setCourseID(cursor.getInt(0));
                    entity.setCourseName(cursor.getString(1));
                }
                db.close();
                cursor.close();
            } else {
                db.close();
                cursor.close();
                entity = null;
            }
            return entity;
        }
    }

    /**
     * 用户表操作
     */

    /**
     * 添加用户
     *
     * @param users
     */
    public void addUsers(UserEntity users) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Creates the user row. LastLoginTime is not taken from the entity; it is stamped with
            // the current time from DateUtils.getCurrentDateTime in the yyyy-MM-dd HH:mm:ss
            // pattern.
            String sql = "insert into users (User_ID,Session_Key,Mobile,Password,LoginStatus,LastLoginTime)values (?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{users.getUserID(), users.getSession_Key(), users.getMobile(), users.getPassword(), users.getLoginStatus(),
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss")});
            db.close();
        }
    }


    /**
     * 根据用户ID设置用户信息
     *
     * @param userID
     */
    public void setUserInfo(int userID, String teacherName, String sex, String pMsg, String teacherMobileShort) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Updates only the profile columns (name, sex, personal message, short mobile) for one
            // user. Login fields and mobile stay as they were, and if no row has this User_ID
            // nothing changes.
            String sql = "update users set teacherName=?, sex=?,Personal_MSG=?,teachermobileShort=? Where User_ID=?";
            db.execSQL(sql, new Object[]{teacherName, sex, pMsg, teacherMobileShort, userID});
            db.close();
        }

    }

    /**
     * 根据用户ID设置用户信息
     *
     * @param userID
     */
    public void setUserInfo(int userID, String mobile, String teacherName, String sex, String pMsg, String teacherMobileShort) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Same as the five-argument overload but also overwrites the mobile column. The bound
            // values follow the placeholder order: mobile, name, sex, message, short mobile, then
            // the ID.
            String sql = "update users set mobile=?, teacherName=?, sex=?,Personal_MSG=?,teachermobileShort=? Where User_ID=?";
            db.execSQL(sql, new Object[]{mobile, teacherName, sex, pMsg, teacherMobileShort, userID});
            db.close();
        }
    }

    /**
     * 重新更新用户
     *
     * @param user
     */
    public void setUsers(UserEntity user) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Rewrites the login fields (session key, mobile, password, status) from the entity
            // and stamps lastLoginTime with the current time. Profile columns such as teacherName
            // are left untouched.
            String sql = "update users set Session_Key=?,mobile=?,password=?,loginstatus=?,lastLoginTime=? Where User_ID=?";
            db.execSQL(sql, new Object[]{user.getSession_Key(), user.getMobile(), user.getPassword(), user.getLoginStatus(),
                    DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), user.getUserID()});
            db.close();
        }
    }

    /**
     * 各字段更新
     *
     * @param userID
     * @param colName
     * @param value
     */
    public void setUsers(int userID, String colName, String value) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // colName is spliced straight into the SQL text while the value and ID are bound.
            // colName must therefore be an exact column name of users, or execSQL fails with an
            // SQL error.
            String sql = "update users set " + colName + "=? Where User_ID=?";
            db.execSQL(sql, new Object[]{value, userID});
            db.close();
        }
    }

    /**
     * 取用户名字
     *
     * @param userID
     * @return
     */
    public String getUserName(int userID) {
        // Runs outside dbLock itself; getUsers takes the lock. A missing user or a null
        // teacherName both give an empty string, and any other name is returned trimmed.
        UserEntity entity = getUsers(userID);
        if (entity == null) {
            return "";
        } else {
            if (entity.getTeacherName() != null) {
                return entity.getTeacherName().trim();
            } else {
                return "";
            }
        }
    }

    /**
     * 获取当前登录用户
     *
     * @param user_ID
     * @return
     */
    public UserEntity getUsers(int user_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Selects the full profile for one user. The setters below read by these column
            // positions, so a column added to the select list must keep the later indexes in step.
            String sql = "select User_ID,Mobile,password,teacherName,Session_Key,sex,LoginStatus,LastLoginTime,GPS_X,GPS_Y,Personal_MSG,teacherMobileShort from users where User_ID=?";
            Cursor cursor = db.rawQuery(sql, new String[]{user_ID + ""});
            UserEntity users = null;

            // When no row matches, the database and cursor are closed and null is returned.
            // Callers such as getUserName rely on that null to mean the user does not exist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    users = new UserEntity();
                    users.setUserID(cursor.getInt(0));
                    users.setMobile((cursor.getString(1) != "") ? cursor.getString(1) : "");
                    users.setPassword((cursor.getString(2) != "") ? cursor.getString(2) : "");
                    users.setTeacherName((cursor.getString(3) != "") ? cursor.getString(3) : "");
                    users.setSession_Key((cursor.getString(4) != "") ? cursor.getString(4) : "");
                    users.setSex((cursor.getString(5) != "") ? cursor.getString(5) : "");
                    users.setLoginStatus(cursor.getInt(6));
                    users.setGps_X(cursor.getFloat(8));
                    users.setGps_Y(cursor.getFloat(9));
                    users.setPersonal_MSG((cursor.getString(10) != "") ? cursor.getString(10) : "");
                    users.setTeacherMobileShort((cursor.getString(11) != "") ? cursor.getString(11) : "");
                }
                db.close();
                cursor.close();
            } else {
                db.close();
                cursor.close();
                users = null;
            }

            return users;
        }
    }

    /**
     * 作业列表操作
     */

    /**
     * 添加作业
     *
     * @param homeWord
     */
    public void addHomeWork(HomeWorkEntity homeWord) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Stores one homework message. The eleven values are bound in the same order as the
            // column list, and the caller supplies the readed flag. The homework rowid becomes the
            // ID used by getHomeWork, updateHomeWork and deleteHomeWork.
            db.execSQL("insert into HomeWork (own_user_id,schoolname,sectid,courseid,studname,content,sdate,readed,teacherid,msg_id,sdate2) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                    homeWord.getOwn_User_ID(), homeWord.getSchoolName(), homeWord.getSectID(), homeWord.getCourseID(), homeWord.getStudName(), homeWord.getContent(),
                    homeWord.getsDate(), homeWord.getReaded(), homeWord.getTeacherID(), homeWord.getMsg_ID(), homeWord.getsDate2()});
            db.close();
        }
    }

    /**
     * 得到作业列表
     *
     * @param Own_User_ID
     * @return
     */
    public List<HomeWorkEntity> getHomeWorkList(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<HomeWorkEntity> list = new ArrayList<HomeWorkEntity>();
            // Joins homework to course to get the course name. Homework whose courseid has no
            // Course row is left out of the list. The newest rows by sdate2 come first.
            Cursor c = db.rawQuery("select homework.rowid,homework.own_user_id,homework.schoolname,homework.sectid,homework.courseid,homework.studname,homework.content,"
                    + "homework.sdate,homework.readed,homework.teacherid ,course.coursename,homework.msg_id,homework.sdate2 from homework ,course where homework.courseid=course.courseid and homework.own_user_id=? order by homework.sdate2 desc ", new String[]{
                    Own_User_ID + ""});
            while (c.moveToNext()) {
                HomeWorkEntity homeWord = new HomeWorkEntity();
                homeWord.setID(c.getInt(0));
                homeWord.setOwn_User_ID(c.getInt(1));
                homeWord.setSchoolName(c.getString(2));
                homeWord.setSectID(c.getInt(3));
                homeWord.setCourseID(c.getInt(4));
                homeWord.setStudName(c.getString(5));
                homeWord.setContent(c.getString(6));
                homeWord.setsDate(c.getString(7));
                homeWord.setReaded(c.getInt(8));
                homeWord.setTeacherID(c.getInt(9));
                homeWord.setCourseName(c.getString(10));
                homeWord.setMsg_ID(c.getLong(11));
                homeWord.setsDate2(c.getLong(12));
                list.add(homeWord);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 取作业数量
     *
     * @param Own_User_ID
     * @param courseID
     * @return
     */
    public int getHomeWork_Count(int Own_User_ID, int courseID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Counts one owner's homework in one course. count(*) always yields a row, so the
            // result is 0 when there is none.
            Cursor c = db.rawQuery("select count(*) from Homework where own_user_id=? and courseid=?", new String[]{Own_User_ID + "", courseID + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            db.close();
            return count;
        }
    }

    /**
     * 取作业列表，带索引
     *
     * @param Own_User_ID
     * @param courseID
     * @return
     */
    public List<HomeWorkEntity> getHomeWorkList(int Own_User_ID, int courseID, int RowIndex) {
        synchronized (dbLock) {
            // Pages from the newest end while keeping ascending order inside a page. RowIndex is
            // how many of the newest rows are already loaded. The count call takes dbLock again,
            // which works because Java monitors are re-entrant.
            int count = getHomeWork_Count(Own_User_ID, courseID);
            String strsql = "";
            // Worked example with 35 rows. RowIndex 0 gives 35-10=25, so the clause is "limit
            // 25,10": rows 26 to 35, the newest ten. RowIndex 10 gives "limit 15,10". RowIndex 30
            // gives -5, so the else branch uses "limit 0,5" for the oldest five.
            if ((count - (RowIndex + 10)) >= 0) {
                strsql = "limit " + (count - (RowIndex + 10)) + ",10";
            } else {
                strsql = "limit 0," + (count - RowIndex);
            }
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<HomeWorkEntity> list = new ArrayList<HomeWorkEntity>();
            // Sorted by sdate2 ascending, unlike the unpaged list. The offset computed above
            // counts from the oldest row, which is what makes each page the next-older block.
            Cursor c = db
                    .rawQuery(
                            "select homework.rowid,homework.own_user_id,homework.schoolname,homework.sectid,homework.courseid,homework.studname,homework.content,"
                                    + "homework.sdate,homework.readed,homework.teacherid ,course.coursename,homework.msg_id,homework.sdate2 from homework ,course where homework.courseid=course.courseid and homework.own_user_id=? and course.courseid=? order by homework.sdate2 asc "
                                    + strsql, new String[]{Own_User_ID + "", courseID + ""});
            while (c.moveToNext()) {
                HomeWorkEntity homeWord = new HomeWorkEntity();
                homeWord.setID(c.getInt(0));
                homeWord.setOwn_User_ID(c.getInt(1));
                homeWord.setSchoolName(c.getString(2));
                homeWord.setSectID(c.getInt(3));
                homeWord.setCourseID(c.getInt(4));
                homeWord.setStudName(c.getString(5));
                homeWord.setContent(c.getString(6));
                homeWord.setsDate(c.getString(7));
                homeWord.setReaded(c.getInt(8));
                homeWord.setTeacherID(c.getInt(9));
                homeWord.setCourseName(c.getString(10));
                homeWord.setMsg_ID(c.getLong(11));
                homeWord.setsDate2(c.getLong(12));
                list.add(homeWord);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 取作业
     *
     * @param id
     * @return
     */
    public HomeWorkEntity getHomeWork(int id) {
        // The entity is created before the lock and returned even when no row matches. A missing
        // ID gives a blank HomeWorkEntity, not null, so callers cannot use null to detect absence.
        HomeWorkEntity homeWord = new HomeWorkEntity();
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            Cursor c = db.rawQuery("select homework.rowid,homework.own_user_id,homework.schoolname,homework.sectid,homework.courseid,homework.studname,homework.content,"
                    + "homework.sdate,homework.readed,homework.teacherid ,course.coursename,homework.msg_id,homework.sdate2 from homework ,course where homework.courseid=course.courseid and homework.rowid=?", new String[]{id
                    + ""});
            if (c.moveToFirst()) {
                homeWord.setID(c.getInt(0));
                homeWord.setOwn_User_ID(c.getInt(1));
                homeWord.setSchoolName(c.getString(2));
                homeWord.setSectID(c.getInt(3));
                homeWord.setCourseID(c.getInt(4));
                homeWord.setStudName(c.getString(5));
                homeWord.setContent(c.getString(6));
                homeWord.setsDate(c.getString(7));
                homeWord.setReaded(c.getInt(8));
                homeWord.setTeacherID(c.getInt(9));
                homeWord.setCourseName(c.getString(10));
                homeWord.setMsg_ID(c.getLong(11));
                homeWord.setsDate2(c.getLong(12));
            }
            c.close();
            db.close();
            return homeWord;
        }
    }

    /**
     * 通知消息中心：取未读数
     *
     * @param Own_User_ID
     * @return
     */
    public int getHomeWorkNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Counts this owner's homework still at readed=0. updateHomeWork is what moves a row
            // to 1, so the number falls as items are opened.
            Cursor c = db.rawQuery("select count(*) from homework where own_user_id=? and readed=0 ", new String[]{Own_User_ID + ""});
            int num = 0;
            if (c.moveToFirst()) {
                num = c.getInt(0);
            }
            c.close();
            db.close();
            return num;
        }
    }

    /**
     * 删除作业
     *
     * @param own_user_id
     * @param courseID
     */
    public void deleteHomeWork(int own_user_id, int courseID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // The two ints are concatenated into the SQL rather than bound. Because they are ints,
            // the text can only hold digits and a sign.
            db.execSQL("delete from homework where own_user_id=" + own_user_id + " and courseid=" + courseID);// 删除作业信息
            db.close();
        }
    }

    /**
     * 删除作业
     *
     * @param ID
     */
    public void deleteHomeWork(int ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes one homework row by its rowid, the same ID that getHomeWorkList and
            // getHomeWork put into setID.
            db.execSQL("delete from homework where rowid=" + ID);// 删除作业信息
            db.close();
        }
    }

    /**
     * 更新作业
     *
     * @param ID
     */
    public void updateHomeWork(int ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Marks one homework row as read by rowid. Calling it again is harmless because the
            // value is simply set to 1 again.
            db.execSQL("update homework set readed=1 where rowid=" + ID);// 更新作业信息
            db.close();
        }
    }

    /**
     * 通知消息中心：取通知数量
     *
     * @param Own_User_ID
     * @return
     */
    public int getNoticeNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Counts this owner's unread notices; a notice is unread from the moment addNotice
            // inserts it with readed 0.
            Cursor c = db.rawQuery("select count(*) from Notice where own_user_id=? and readed=0 ", new String[]{Own_User_ID + ""});
            int num = 0;
            if (c.moveToFirst()) {
                num = c.getInt(0);
            }
            c.close();
            db.close();
            return num;
        }
    }

    /**
     * 通知表操作
     */

    /**
     * 添加通知
     *
     * @param notice
     */
    public void addNotice(NoticeEntity notice) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Readed is always bound as 0 here, whatever the entity holds, so every new notice
            // starts unread. Send_UserName is trimmed first, so it must not be null.
            db.execSQL("insert into Notice (own_user_id,Send_UserName,content,SDate,Readed,msg_id,sdate2,imageIds) values(?,?,?,?,?,?,?,?)", new Object[]{
                    notice.getOwn_User_ID(), notice.getSend_UserName().trim(), notice.getContent(), notice.getsDate(), 0, notice.getMsg_ID(), notice.getsDate2(),
                    notice.getImageIDs()});// 插入通知信息
            db.close();
        }
    }

    /**
     * 得到通知列表
     *
     * @param Own_User_ID
     * @return
     */
    public List<NoticeEntity> getNoticesList(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<NoticeEntity> list = new ArrayList<NoticeEntity>();
            // Lists all of one owner's notices, newest sdate2 first. The rowid is returned as the
            // ID for later get, update and delete calls.
            Cursor c = db.rawQuery("select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds from Notice where own_user_id=? order by sdate2 desc ",
                    new String[]{Own_User_ID + ""});
            while (c.moveToNext()) {
                NoticeEntity notice = new NoticeEntity();
                notice.setID(c.getInt(0));
                notice.setOwn_User_ID(c.getInt(1));
                notice.setSend_UserName(c.getString(2));
                notice.setContent(c.getString(3));
                notice.setsDate(c.getString(4));
                notice.setReaded(c.getInt(5));
                notice.setMsg_ID(c.getLong(6));
                notice.setsDate2(c.getLong(7));
                notice.setImageIDs(c.getString(8));
                list.add(notice);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 得到通知记录数
     *
     * @param Own_User_ID
     * @return
     */
    public int getNotice_Count(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            Cursor c = db.rawQuery("select count(*) from Notice where own_user_id=?", new String[]{Own_User_ID + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            db.close();
            return count;
        }
    }

    /**
     * 取通知分页列表，每页10条
     *
     * @param Own_User_ID
     * @param RowIndex
     * @return
     */
    public List<NoticeEntity> getNoticesList(int Own_User_ID, int RowIndex) {
        synchronized (dbLock) {
            // Same paging rule as homework, ten rows per page counted from the newest end.
            // Example: 23 notices and RowIndex 10 give 23-20=3, so "limit 3,10" returns rows 4 to
            // 13 in ascending order. RowIndex 20 gives "limit 0,3".
            int count = getNotice_Count(Own_User_ID);
            String strsql = "";
            if ((count - (RowIndex + 10)) >= 0) {
                strsql = "limit " + (count - (RowIndex + 10)) + ",10";
            } else {
                strsql = "limit 0," + (count - RowIndex);
            }
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<NoticeEntity> list = new ArrayList<NoticeEntity>();
            // Ascending sdate2 order is required for the offset above to select the next-older
            // block of ten.
            Cursor c = db.rawQuery("select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds from Notice where own_user_id=? order by sdate2 asc "
                    + strsql, new String[]{Own_User_ID + ""});
            while (c.moveToNext()) {
                NoticeEntity notice = new NoticeEntity();
                notice.setID(c.getInt(0));
                notice.setOwn_User_ID(c.getInt(1));
                notice.setSend_UserName(c.getString(2));
                notice.setContent(c.getString(3));
                notice.setsDate(c.getString(4));
                notice.setReaded(c.getInt(5));
                notice.setMsg_ID(c.getLong(6));
                notice.setsDate2(c.getLong(7));
                notice.setImageIDs(c.getString(8));
                list.add(notice);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 取通知信息
     *
     * @param id
     * @return
     */
    public NoticeEntity getNotice(int id) {
        // Like getHomeWork, an unknown rowid returns a blank NoticeEntity rather than null.
        NoticeEntity notice = new NoticeEntity();
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            Cursor c = db.rawQuery("select rowid,own_user_id,send_username,content,sdate,readed,msg_id,sdate2,imageIds from notice where rowid=?", new String[]{id + ""});
            if (c.moveToFirst()) {
                notice.setID(c.getInt(0));
                notice.setOwn_User_ID(c.getInt(1));
                notice.setSend_UserName(c.getString(2));
                notice.setContent(c.getString(3));
                notice.setsDate(c.getString(4));
                notice.setReaded(c.getInt(5));
                notice.setMsg_ID(c.getLong(6));
                notice.setsDate2(c.getLong(7));
                notice.setImageIDs(c.getString(8));
            }
            c.close();
            db.close();
            return notice;
        }
    }

    /**
     * 删除所有通知
     *
     * @param own_user_id
     */
    public void deleteAllNotice(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Removes every notice of one owner in a single statement. The int is concatenated
            // into the SQL text.
            db.execSQL("delete from Notice where own_user_id=" + own_user_id);// 删除通知信息
            db.close();
        }
    }

    /**
     * 删除通知
     *
     * @param ID
     */
    public void deleteNotice(int ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            db.execSQL("delete from Notice where rowid=" + ID);// 删除通知信息
            db.close();
        }
    }

    /**
     * 更新通知
     *
     * @param ID
     */
    public void updateNotice(int ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Sets one notice as read, which lowers getNoticeNotifyNum and getSchoolNotifyNum for
            // its owner.
            db.execSQL("update Notice set readed=1 where rowid=" + ID);// 更新通知信息
            db.close();
        }
    }

    /**
     * 得到消息列表(使用)
     *
     * @param own_user_id
     * @return
     */
    public List<MessagesEntity> getMessageList(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<MessagesEntity> list = new ArrayList<MessagesEntity>();
            // Builds one list from four sources with a fixed msgtype per branch: 2 notices, 3
            // homework (titled by course name), 0 chats with family contacts, 1 chats with teacher
            // contacts. UNION also drops rows that are identical in every selected column.
            String tmpSql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum from ( ";
            tmpSql += "select rowid,own_user_id,send_username as title,content,sdate,readed, 2 as msgtype,0 as icon_id ,1 as noticeNum ,sdate2 from Notice where own_user_id=?  ";
            tmpSql += "union  ";
            // The homework branch joins course, so the icon_id slot carries the courseid and the
            // title is the course name.
            tmpSql += "select homework.rowid,homework.own_user_id,course.coursename as title,homework.content as content,homework.sdate,homework.readed, 3 as msgtype,homework.courseid as icon_id ,1 as noticeNum,sdate2 from homework,course where homework.courseid=course.courseid and own_user_id=?  ";
            tmpSql += "union  ";
            tmpSql += "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum,sdate2 ";
            // Family chats need a matching contacts_family row for the same owner and a UserID
            // equal to the target. A chat whose contact was deleted drops out of this list.
            tmpSql += "from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0  ";
            tmpSql += "union  ";
            tmpSql += "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum,sdate2 ";
            tmpSql += "from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            tmpSql += ") ";
            tmpSql += "messages order by sdate2 desc";// 用sdate2排列

            // Four placeholders, one per UNION branch, and each gets the same owner ID. Adding a
            // branch with a ? means adding one more array entry.
            Cursor cursor = db.rawQuery(tmpSql, new String[]{own_user_id + "", own_user_id + "", own_user_id + "", own_user_id + ""});

            while (cursor.moveToNext()) {
                MessagesEntity messages = new MessagesEntity();
                // The outer select drops sdate2, so the rows arrive sorted but the sort key itself
                // is not kept in MessagesEntity.
                messages.setID(cursor.getInt(0));
                messages.setOwn_User_ID(cursor.getInt(1));
                messages.setTitle(cursor.getString(2));
                messages.setContent(cursor.getString(3));
                messages.setsDate(cursor.getString(4));
                messages.setReaded(cursor.getInt(5));
                messages.setMsg_Type(cursor.getInt(6));
                messages.setMsg_Icon_ID(cursor.getInt(7));
                messages.setNoticeNum(cursor.getInt(8));
                list.add(messages);
            }
            cursor.close();
            db.close();
            return list;
        }
    }

    /***
     * 得到消息列表(使用)
     *
     * @param own_user_id
     * @return
     */
    public List<MessagesEntity> getMessageList2(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<MessagesEntity> list = new ArrayList<MessagesEntity>();
            // Reads everything from Chat_List summary rows, unlike getMessageList. The targettype
            // decides the branch and msgtype: 2 notices, 3 homework, 0 family, 1 teachers, 4 sent,
            // 5 info accounts. Branches 2, 4 and 5 use fixed literal titles instead of a joined
            // name.
            String tmpSql = "select rowid,own_user_id,title,content,sdate,readed, msgtype,icon_id,noticeNum from ( ";

            /**
             * 系统消息
             */
            tmpSql += "select rowid,own_user_id,'通知' as title,previewmsg as content, lastchatdate as sdate,0 as readed,2 as msgtype,0 as icon_id,"
                    + "havenew as noticeNum ,sdate2  from chat_list where own_user_id=? and targettype=2 ";
            tmpSql += "union  ";

            /**
             * 作业
             */
            tmpSql += "select chat_list.rowid,chat_list.own_user_id,course.coursename as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,3 as msgtype,course.courseid as icon_id,"
                    + "chat_list.havenew as noticeNum,chat_list.sdate2 "
                    + "from chat_list ,course where chat_list.target_user_id=course.courseid and chat_list.own_user_id=? and chat_list.targettype=3 ";
            tmpSql += "union  ";

            /**
             * 家长
             */
            tmpSql += "select chat_list.rowid,chat_list.own_user_id,contacts_family.username as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,0 as msgtype,"
                    + "chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 "
                    + "from chat_list,contacts_family where chat_list.own_user_id=? and chat_list.own_user_id=contacts_family.own_user_id and chat_list.target_user_id=contacts_family.UserID and chat_list.targettype=0  ";
            tmpSql += "union  ";

            /**
             * 老师
             */
            tmpSql += "select chat_list.rowid,chat_list.own_user_id,contacts_teacher.teachername as title,chat_list.previewmsg as content,chat_list.lastchatdate as sdate,0 as readed,1 as msgtype,"
                    + "chat_list.target_user_id as icon_id,chat_list.havenew as noticeNum ,sdate2 "
                    + "from chat_list,contacts_teacher where chat_list.own_user_id=? and chat_list.own_user_id=contacts_teacher.own_user_id and chat_list.target_user_id=contacts_teacher.teacherid and chat_list.targettype=1 ";
            tmpSql += "union  ";

            /**
             * 已发送和资讯号
             */
            tmpSql += "select rowid,own_user_id,'已发送' as title,previewmsg as content, lastchatdate as sdate,0 as readed,4 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2  from chat_list where own_user_id=? and targettype=4 ";
            tmpSql += "union  ";
            tmpSql += "select rowid,own_user_id,'资讯号' as title,previewmsg as content, lastchatdate as sdate,0 as readed,5 as msgtype,0 as icon_id,havenew as noticeNum ,sdate2  from chat_list where own_user_id=? and targettype=5 ";

            tmpSql += ") ";
            tmpSql += "messages order by sdate2 desc";// 用sdate2排列

            // Six placeholders for six UNION branches, all bound to the same owner ID. The array
            // length must match the number of ? marks or the query fails.
            Cursor cursor = db.rawQuery(tmpSql, new String[]{own_user_id + "", own_user_id + "", own_user_id + "", own_user_id + "", own_user_id + "", own_user_id + ""});

            while (cursor.moveToNext()) {
                MessagesEntity messages = new MessagesEntity();
                // Column positions follow the outer select. The noticeNum slot is the Chat_List
                // HaveNew value in every branch here, so it can be more than 1.
                messages.setID(cursor.getInt(0));
                messages.setOwn_User_ID(cursor.getInt(1));
                messages.setTitle(cursor.getString(2));
                messages.setContent(cursor.getString(3));
                messages.setsDate(cursor.getString(4));
                messages.setReaded(cursor.getInt(5));
                messages.setMsg_Type(cursor.getInt(6));
                messages.setMsg_Icon_ID(cursor.getInt(7));
                messages.setNoticeNum(cursor.getInt(8));
                list.add(messages);
            }
            cursor.close();
            db.close();
            return list;
        }
    }


    /**
     * 教师通讯录表操作
     */

    /**
     * 添加老师
     *
     * @param teacherEntity
     */
    public void addContacts_Teacher(Contacts_TeacherEntity teacherEntity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            String sql = "insert into Contacts_Teacher (own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,teachername_pinyin_index,teachername_pinyin,teacherMobileShort) ";
            sql += "values (?,?,?,?,?,?,?,?,?,?,?)";
            // All values are bound as strings, with the int IDs turned into text by concatenation.
            // SQLite column affinity decides how they are stored.
            db.execSQL(sql, new String[]{teacherEntity.getOwn_User_ID() + "", teacherEntity.getTeacherID() + "", teacherEntity.getTeacherName(), teacherEntity.getTeacherMobile(),
                    teacherEntity.getSex(), teacherEntity.getPersonal_MSG(), teacherEntity.getSchoolID() + "", teacherEntity.getSchoolName(), teacherEntity.getTeacherName_PinYin_Index(),
                    teacherEntity.getTeacherName_PinYin(), teacherEntity.getTeacherMobileShort()});
            db.close();
        }
    }

    /**
     * 更新老师
     *
     * @param own_user_id
     * @param entity
     */
    public void updateConteacts_Teacher(int own_user_id, Contacts_TeacherEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Overwrites the contact's profile fields for one owner and teacher ID. The owner
            // comes from the parameter, not from the entity, and the teacher ID comes from the
            // entity.
            String sql = "UPDATE Contacts_Teacher SET TeacherName=?,TeacherMobile=?,Sex=?,Personal_MSG=?,SchoolID=?,SchoolName=?,TeacherName_PinYin_Index=?,"
                    + "TeacherName_PinYin=?,TeacherMobileShort=? WHERE Own_User_ID=? and TeacherID=?";
            db.execSQL(sql, new Object[]{entity.getTeacherName(), entity.getTeacherMobile(), entity.getSex(), entity.getPersonal_MSG(), entity.getSchoolID(),
                    entity.getSchoolName(), entity.getTeacherName_PinYin_Index(), entity.getTeacherName_PinYin(), entity.getTeacherMobileShort(), own_user_id, entity.getTeacherID()});
            db.close();
        }
    }

    /**
     * 删除老师通讯录(删除own_user_id所有老师)
     *
     * @param own_user_id
     */
    public void deleteConteacts_Teacher(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Clears the whole teacher contact list of one owner, for example before it is loaded
            // again with addContacts_Teacher.
            String sql = "delete from Contacts_Teacher where own_user_id=" + own_user_id;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * 删除老师通讯录（删除指定ID老师）
     *
     * @param own_user_id
     * @param teacherID
     */
    public void deleteConteacts_Teacher(int own_user_id, int teacherID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Removes one teacher contact. getMessageList and getMessageList2 join on
            // contacts_teacher, so chats with that teacher no longer appear there.
            String sql = "delete from Contacts_Teacher where own_user_id=" + own_user_id + " and teacherid=" + teacherID;
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * 获取老师的名字
     *
     * @param own_user_id
     * @param teacherid
     * @return
     */
    public String getTeacherName(int own_user_id, int teacherid) {
        // Works outside the lock and relies on getContacts_Teacher returning null for a missing
        // contact. A found contact must have a non-null name, because trim is called on it.
        Contacts_TeacherEntity entity = getContacts_Teacher(own_user_id, teacherid);
        if (entity != null) {
            return entity.getTeacherName().trim();
        } else {
            return "";
        }
    }

    /**
     * 得到老师信息
     *
     * @param own_user_id
     * @param teacherid
     * @return
     */
    public Contacts_TeacherEntity getContacts_Teacher(int own_user_id, int teacherid) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Returns null when no row matches. When several rows match, only the first cursor row
            // is used.
            String sql = "select own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,teachername_pinyin_index,teachername_pinyin,teacherMobileShort from contacts_teacher where own_user_id=? and teacherid=?";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + "", teacherid + ""});
            Contacts_TeacherEntity teacherEntity = null;
            if (c.moveToFirst()) {
                teacherEntity = new Contacts_TeacherEntity();
                teacherEntity.setOwn_User_ID(c.getInt(0));
                teacherEntity.setTeacherID(c.getInt(1));
                teacherEntity.setTeacherName(c.getString(2));
                teacherEntity.setTeacherMobile(c.getString(3));
                teacherEntity.setSex(c.getString(4));
                teacherEntity.setPersonal_MSG(c.getString(5));
                teacherEntity.setSchoolID(c.getInt(6));
                teacherEntity.setSchoolName(c.getString(7));
                teacherEntity.setTeacherName_PinYin_Index(c.getString(8));
                teacherEntity.setTeacherName_PinYin(c.getString(9));
                teacherEntity.setTeacherMobileShort(c.getString(10));
            }
            return teacherEntity;
        }
    }

    /**
     * 得到老师列表
     *
     * @param own_user_id
     * @return
     */
    public List<Contacts_TeacherEntity> getContacts_TeacherList(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Sorted by the stored pinyin string, so the list order is alphabetical by romanized
            // name, not by Chinese characters.
            String sql = "select own_user_id,teacherid,teachername,teachermobile,sex,personal_MSG,schoolid,schoolname,teachername_pinyin_index,teachername_pinyin,teacherMobileShort from contacts_teacher where own_user_id=? order by teachername_pinyin asc";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + ""});
            List<Contacts_TeacherEntity> list = new ArrayList<Contacts_TeacherEntity>();
            while (c.moveToNext()) {
                Contacts_TeacherEntity teacherEntity = new Contacts_TeacherEntity();
                teacherEntity.setOwn_User_ID(c.getInt(0));
                teacherEntity.setTeacherID(c.getInt(1));
                teacherEntity.setTeacherName(c.getString(2));
                teacherEntity.setTeacherMobile(c.getString(3));
                teacherEntity.setSex(c.getString(4));
                teacherEntity.setPersonal_MSG(c.getString(5));
                teacherEntity.setSchoolID(c.getInt(6));
                teacherEntity.setSchoolName(c.getString(7));
                teacherEntity.setTeacherName_PinYin_Index(c.getString(8));
                teacherEntity.setTeacherName_PinYin(c.getString(9));
                teacherEntity.setTeacherMobileShort(c.getString(10));
                list.add(teacherEntity);

            }
            return list;
        }

    }

    /**
     * 家长通讯录操作
     */

    /**
     * 更新家长
     *
     * @param own_user_id
     * @param entity
     */
    public void updateContacts_Family(int own_user_id, Contacts_FamilyEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Updates the profile of one family contact for this owner. All rows with that UserID
            // change, whatever their StudID.
            String sql = "UPDATE Contacts_Family SET UserMobile=?,UserName=?,Sex=?,Personal_MSG=? WHERE Own_User_ID=? AND UserID=?";
            db.execSQL(sql, new Object[]{entity.getMobile(), entity.getUserName(), entity.getSex(), entity.getPersonal_MSG(), own_user_id, entity.getUserID()});
            db.close();
        }

    }

    /**
     * 删除家长
     *
     * @param own_User_ID
     */
    public void deleteContacts_Family(int own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes every family contact of one owner; the ID is concatenated into the SQL text.
            db.execSQL("delete from contacts_family where own_user_id=" + own_User_ID);// 删除家长信息
            db.close();
        }

    }

    /**
     * 删除家长
     *
     * @param own_User_ID
     * @param userID
     * @param studID
     */
    public void deleteContacts_Family(int own_User_ID, int userID, int studID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Narrower delete that needs owner, parent UserID and StudID all to match, so a parent
            // linked to several students loses only one row.
            db.execSQL("delete from contacts_family where own_user_id=" + own_User_ID + " and userID=" + userID + " and StudID=" + studID);// 删除家长信息
            db.close();
        }

    }

    /**
     * 添加家长
     *
     * @param family
     */
    public void addContacts_Family(Contacts_FamilyEntity family) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Thirteen columns and thirteen string values in matching order; the int IDs are
            // turned into text by concatenation.
            String sql = "insert into contacts_family (own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index,userName_PinYin,"
                    + "studID,appSectID,classID,sectName,studname) ";
            sql = sql + "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new String[]{family.getOwn_User_ID() + "", family.getUserID() + "", family.getMobile(), family.getUserName(), family.getSex(),
                    family.getPersonal_MSG(), family.getUserName_PinYin_Index(), family.getUserName_PinYin(), family.getStudID() + "", family.getAppSectID() + "", family.getClassID(),
                    family.getSectName(), family.getStudName()});
            db.close();
        }

    }

    /**
     * 获取家长姓名
     *
     * @param own_user_id
     * @param userID
     * @return
     */
    public String getFamilyUserName(int own_user_id, int userID) {
        Contacts_FamilyEntity entity = getContacts_Family(own_user_id, userID);
        if (entity != null) {
            // Gives an empty string when the contact is missing, and the trimmed username
            // otherwise.
            return entity.getUserName().trim();
        } else {
            return "";
        }
    }

    /**
     * 获取家长和学生名称
     *
     * @param own_user_id
     * @param userID
     * @return
     */
    public String getFamilyUserNameAndStudName(int own_user_id, int userID) {
        Contacts_FamilyEntity entity = getContacts_Family(own_user_id, userID);
        if (entity != null) {
            // Joins the trimmed parent and student names. For example " Li " and "Ming" give
            // "Li(Ming)". Both names must be non-null for the contact that is found.
            return entity.getUserName().trim() + "(" + entity.getStudName().trim() + ")";
        } else {
            return "";
        }
    }

    /**
     * 取家长(我的通讯录)
     *
     * @param own_user_id
     * @param userID
     * @return
     */
    public Contacts_FamilyEntity getContacts_Family(int own_user_id, int userID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Matches only owner and UserID, so for a parent stored once per student the first row
            // returned supplies the student fields.
            String sql = "select own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index,userName_PinYin,studID,appSectID,classID,sectName,studname from contacts_family where own_user_id=? and userid=?";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + "", userID + ""});
            Contacts_FamilyEntity family = null;
            if (c.moveToFirst()) {
                family = new Contacts_FamilyEntity();
                family.setOwn_User_ID(c.getInt(0));
                family.setUserID(c.getInt(1));
                family.setMobile(c.getString(2));
                family.setUserName(c.getString(3));
                family.setSex(c.getString(4));
                family.setPersonal_MSG(c.getString(5));
                family.setUserName_PinYin_Index(c.getString(6));
                family.setUserName_PinYin(c.getString(7));
                family.setStudID(c.getInt(8));
                family.setAppSectID(c.getInt(9));
                family.setClassID(c.getString(10));
                family.setSectName(c.getString(11));
                family.setStudName(c.getString(12));
            }
            return family;
        }

    }

    /**
     * 家长通讯录列表
     *
     * @param own_user_id
     * @return
     */
    public List<Contacts_FamilyEntity> getContacts_FamilyList(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Sorted by username_pinyin ascending; a parent with several students appears once per
            // student row.
            String sql = "select own_user_id,userID,userMobile,username,sex,personal_msg,userName_PinYin_Index,userName_PinYin,studID,appSectID,classID,sectName,studname from contacts_family where own_user_id=? order by username_pinyin asc";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + ""});
            List<Contacts_FamilyEntity> list = new ArrayList<Contacts_FamilyEntity>();
            while (c.moveToNext()) {
                Contacts_FamilyEntity family = new Contacts_FamilyEntity();
                family.setOwn_User_ID(c.getInt(0));
                family.setUserID(c.getInt(1));
                family.setMobile(c.getString(2));
                family.setUserName(c.getString(3));
                family.setSex(c.getString(4));
                family.setPersonal_MSG(c.getString(5));
                family.setUserName_PinYin_Index(c.getString(6));
                family.setUserName_PinYin(c.getString(7));
                family.setStudID(c.getInt(8));
                family.setAppSectID(c.getInt(9));
                family.setClassID(c.getString(10));
                family.setSectName(c.getString(11));
                family.setStudName(c.getString(12));
                list.add(family);

            }
            return list;
        }
    }


    /**
     * 添加会话
     *
     * @param chat_List
     */
    public void addChat_List(Chat_ListEntity chat_List) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Adds a new summary row. It does not check for an existing one, so CheckChat_List can
            // tell whether the same owner, target and type is already present.
            db.execSQL(
                    "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)",
                    new Object[]{chat_List.getOwn_User_ID(), chat_List.getTarget_User_ID(), chat_List.getTargetType(),
                            chat_List.getLastDateTime(), chat_List.getHaveNew(), chat_List.getPreviewMSG(), chat_List.getsDate2()});
            db.close();
        }
    }

    /**
     * 更新已读
     *
     * @param own_user_id
     * @param target_user_id
     * @param targettype
     */
    public void clear_HaveNew(int own_user_id, int target_user_id, int targettype) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Resets the unread counter of one conversation to 0. All three key values must match,
            // since the same target ID can exist under different target types.
            db.execSQL("update chat_list set HaveNew=0 where Own_User_ID=? and Target_User_ID=? and targettype=?", new Object[]{own_user_id, target_user_id, targettype});
            db.close();
        }
    }

    /**
     * 更新未读数
     *
     * @param own_user_id
     * @param target_user_id
     * @param targettype
     */
    public void update_HaveNew(int own_user_id, int target_user_id, int targettype) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Lowers the unread counter by exactly one, with no lower bound in SQL, so calling it
            // at 0 stores -1.
            db.execSQL("update chat_list set HaveNew=HaveNew-1 where Own_User_ID=? and Target_User_ID=? and targettype=?", new Object[]{own_user_id, target_user_id, targettype});
            db.close();
        }
    }

    /**
     * 更新会话
     *
     * @param chat_List
     */
    public void updateChat_List(Chat_ListEntity chat_List) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // HaveNew is added to, not replaced. For example a stored 2 and an entity HaveNew of 1
            // give 3. The preview, dates and sdate2 are overwritten. When no row matches, nothing
            // is updated and no row is created.
            db.execSQL(
                    "update chat_list set LastChatDate=?,HaveNew=HaveNew+?,PreviewMSG=?,sdate2=? where Own_User_ID=? and Target_User_ID=? and targettype=?",
                    new Object[]{chat_List.getLastDateTime(), chat_List.getHaveNew(), chat_List.getPreviewMSG(), chat_List.getsDate2(), chat_List.getOwn_User_ID(),
                            chat_List.getTarget_User_ID(), chat_List.getTargetType()});
            db.close();
        }
    }

    /**
     * 检测chatlist记录数
     *
     * @param Own_User_ID
     * @param Target_User_ID
     * @param TargetType
     * @return
     */
    public int CheckChat_List(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Returns how many summary rows exist for the owner, target and type. count(*) yields
            // one row, so the loop reads a single value, which is 0 when there are none.
            String sql = "select Count(*) from Chat_List where Own_User_ID=? and Target_User_ID=? and TargetType=? ";
            Cursor c = db.rawQuery(sql, new String[]{Own_User_ID + "", Target_User_ID + "", TargetType + ""});
            int i = 0;
            while (c.moveToNext()) {
                i = c.getInt(0);
            }
            c.close();
            db.close();
            return i;
        }
    }

    /**
     * 得到消息提示消息的数量（已发送和资讯号除外）
     *
     * @param Own_User_ID
     * @return
     */
    public int getChat_ListNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Adds up HaveNew over all conversations except targettype 4 and 5, which
            // getMessageList2 lists as the sent and info-account entries.
            String sql = "select sum(HaveNew) from Chat_List where Own_User_ID=? and targetType not in(4,5)";
            Cursor c = db.rawQuery(sql, new String[]{Own_User_ID + ""});
            int i = 0;
            while (c.moveToNext()) {
                i = c.getInt(0);
            }
            c.close();
            db.close();
            return i;
        }
    }

    /**
     * 获取学校通知总数
     *
     * @param Own_User_ID
     * @return
     */
    public int getSchoolNotifyNum(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();

            // The query returns one count row per table (UNION ALL keeps both when the counts are
            // equal). The loop adds them up.
            String sql = "select count(*) as num from homework where readed=0 and own_user_id=? ";
            sql += "union all ";
            sql += "select count(*) as num from notice where readed=0 and own_user_id=?  ";
            Cursor c = db.rawQuery(sql, new String[]{Own_User_ID + "", Own_User_ID + ""});
            int notifyNum = 0;
            while (c.moveToNext()) {
                notifyNum += c.getInt(0);
            }
            c.close();
            db.close();
            return notifyNum;
        }

    }

    /**
     * 得到会话列表
     *
     * @param Own_User_ID
     * @return
     */
    public List<Chat_ListEntity> getChat_List(int Own_User_ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<Chat_ListEntity> list = new ArrayList<Chat_ListEntity>();
            // Gives the raw summary rows of one owner with no joins, newest sdate2 first,
            // including types that have no matching contact.
            Cursor c = db.rawQuery(
                    "select rowid,own_user_id,Target_User_ID,TargetType,HaveNew,PreviewMSG,LastChatDate,sdate2 from Chat_List where own_user_id=? order by sdate2 desc ",
                    new String[]{Own_User_ID + ""});
            while (c.moveToNext()) {
                Chat_ListEntity chat_List = new Chat_ListEntity();
                chat_List.setID(c.getInt(0));
                chat_List.setOwn_User_ID(c.getInt(1));
                chat_List.setTarget_User_ID(c.getInt(2));
                chat_List.setTargetType(c.getInt(3));
                chat_List.setHaveNew(c.getInt(4));
                chat_List.setPreviewMSG(c.getString(5));
                chat_List.setLastDateTime(c.getString(6));
                chat_List.setsDate2(c.getLong(7));
                list.add(chat_List);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 删除会话
     *
     * @param ID
     */
    public void deleteChat_List(int ID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes one summary row by rowid, the ID from getChat_List or the message lists. Its
            // Chat_History rows are kept.
            db.execSQL("delete from Chat_List where rowid=" + ID);// 删除
            db.close();
        }
    }

    /**
     * 删除会话
     *
     * @param Own_User_ID
     * @param Target_User_ID
     * @param TargetType
     */
    public void deleteChat_List(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes the summary row for one conversation key. deleteChat_History with the same
            // three values removes the messages themselves.
            db.execSQL("delete from Chat_List where own_user_id=? and Target_User_ID=? and TargetType=?", new String[]{Own_User_ID + "", Target_User_ID + "", TargetType + ""});// 删除
            db.close();
        }

    }

    /**
     * 添加聊天记录（家长和老师）
     *
     * @param chat_History
     */
    public void addChat_History(Chat_HistoryEntity chat_History) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Stores one chat message. msg_id is saved so that checkMsgID_Chat_History can later
            // detect a repeat of the same message.
            db.execSQL(
                    "insert into Chat_History (own_user_id,Target_User_ID,TargetType,MSG_Type,InOut,MSG,SDate,msg_id,sdate2) values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{chat_History.getOwn_User_ID(), chat_History.getTarget_User_ID(), chat_History.getTargetType(), chat_History.getMSG_Type(),
                            chat_History.getInOut(), chat_History.getMSG(), chat_History.getSDate(), chat_History.getMsg_ID(), chat_History.getsDate2()});// 插入
            db.close();
        }
    }

    /**
     * 删除聊天历史记录
     *
     * @param Own_User_ID
     * @param Target_User_ID
     * @param TargetType
     */
    public void deleteChat_History(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes the whole history of one conversation, with the same key as the Chat_List
            // row.
            db.execSQL("delete from Chat_History where Own_User_ID=? and Target_User_ID=? and TargetType=?", new String[]{Own_User_ID + "", Target_User_ID + "", TargetType + ""});// 删除
            db.close();
        }
    }

    /**
     * 删除聊天历史记录
     *
     * @param id
     */
    public void deleteChat_History(int id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            db.execSQL("delete from Chat_History where rowid=? ", new String[]{id + ""});// 删除
            db.close();
        }

    }

    /**
     * 将图片消息的图片ID替换为结果ID
     *
     * @param own_user_id
     * @param targer_user_id
     * @param targetType
     * @param imageID
     * @param resultImageID
     */
    public void setChat_History_Image(int own_user_id, int targer_user_id, int targetType, String imageID, String resultImageID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Only rows with MSG_Type 1 whose MSG equals imageID exactly are rewritten to
            // resultImageID; other message types with the same text are left alone.
            db.execSQL("update Chat_History set MSG=? where MSG_Type=1 and Own_User_ID=? and Target_User_ID=? and TargetType=? and msg=?", new String[]{resultImageID,
                    own_user_id + "", targer_user_id + "", targetType + "", imageID});// 更新
            db.close();
        }
    }

    /**
     * 取聊天历史记录列表，适用聊天信息分页
     *
     * @param Own_User_ID
     * @param Target_User_ID
     * @param TargetType
     * @param RowIndex
     * @return
     */
    public List<Chat_HistoryEntity> getChat_HistoryList(int Own_User_ID, int Target_User_ID, int TargetType, int RowIndex) {
        synchronized (dbLock) {
            // Pages chat history 20 rows at a time from the newest end. Example: 45 messages and
            // RowIndex 0 give 45-20=25, so "limit 25,20". RowIndex 40 gives -15, so the else
            // branch uses "limit 0,5".
            int count = getChat_History_Count(Own_User_ID, Target_User_ID, TargetType);
            String strsql = "";
            if ((count - (RowIndex + 20)) >= 0) {
                strsql = "limit " + (count - (RowIndex + 20)) + ",20";
            } else {
                strsql = "limit 0," + (count - RowIndex);
            }

            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<Chat_HistoryEntity> list = new ArrayList<Chat_HistoryEntity>();
            Cursor c = db
                    .rawQuery(
                            "select rowid,own_user_id,target_user_id,TargetType,MSG_Type,InOut,MSG,sdate,msg_id,sdate2 from Chat_History where own_user_id=? and target_user_id=? and TargetType=? order by rowid asc "
                                    + strsql, new String[]{Own_User_ID + "", Target_User_ID + "", TargetType + ""});

            while (c.moveToNext()) {
                Chat_HistoryEntity chat_History = new Chat_HistoryEntity();
                chat_History.setID(c.getInt(0));
                chat_History.setOwn_User_ID(c.getInt(1));
                chat_History.setTarget_User_ID(c.getInt(2));
                chat_History.setTargetType(c.getInt(3));
                chat_History.setMSG_Type(c.getInt(4));
                chat_History.setInOut(c.getInt(5));
                chat_History.setMSG(c.getString(6));
                chat_History.setSDate(c.getString(7));
                chat_History.setMsg_ID(c.getLong(8));
                chat_History.setsDate2(c.getLong(9));
                list.add(chat_History);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 取聊天历史记录数,分页用
     *
     * @param Own_User_ID
     * @param Target_User_ID
     * @param TargetType
     * @return
     */
    public int getChat_History_Count(int Own_User_ID, int Target_User_ID, int TargetType) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Counts the messages of one conversation, and getChat_HistoryList uses that count to
            // place the limit offset.
            Cursor c = db.rawQuery("select count(*) from Chat_History where own_user_id=? and target_user_id=? and TargetType=?", new String[]{Own_User_ID + "", Target_User_ID + "",
                    TargetType + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            db.close();
            return count;
        }
    }

    /**
     * msgID去重
     */

    /**
     * 检测MsgID作业记录是否重复
     *
     * @param own_user_id
     * @param msg_id
     * @return
     */
    public boolean checkMsgID_Homework(int own_user_id, long msg_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Any existing homework row of this owner with the same msg_id makes this return true,
            // so callers can skip inserting a message they have already stored.
            String sql = "select count(*) from homework where own_user_id=? and msg_id=? ";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + "", msg_id + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            db.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 检测MsgID通知记录是否重复
     *
     * @param own_user_id
     * @param msg_id
     * @return
     */
    public boolean checkMsgID_Notice(int own_user_id, long msg_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Same duplicate test as for homework, applied to the notice table, keyed by owner and
            // msg_id.
            String sql = "select count(*) from notice where own_user_id=? and msg_id=? ";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + "", msg_id + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            db.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 检测MsgID聊天消息是否重复
     *
     * @param own_user_id
     * @param msg_id
     * @return
     */
    public boolean checkMsgID_Chat_History(int own_user_id, long msg_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Duplicate test for chat messages. It does not look at target or type, so the same
            // msg_id in any conversation of the owner counts as seen.
            String sql = "select count(*) from Chat_History where own_user_id=? and msg_id=? ";
            Cursor c = db.rawQuery(sql, new String[]{own_user_id + "", msg_id + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            db.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * 为缺少通知、作业会话的用户补全消息列表数据，取最后一条消息
     */
    public void updateMessage() {
        synchronized (dbLock) {
            // Backfill pass. It runs under dbLock and does not close its cursors or the database.
            // For each user with no targettype 2 row, it creates one from that user's newest notice.
            // For each user with no targettype 3 rows, it creates one row per course.
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            String tmpSql = "select User_ID from Users ";
            Cursor cursor = db.rawQuery(tmpSql, null);
            while (cursor.moveToNext()) {
                String tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
                // The type to check (2) and the user ID are bound as strings. count(*) returns
                // exactly one row, so the inner loop body runs once per user.
                Cursor tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{2 + "", cursor.getInt(0) + ""});

                while (tmpCursor.moveToNext()) {
                    if (tmpCursor.getInt(0) <= 0) {
                        // Only the newest notice by sdate2 is needed, and it becomes the preview
                        // for the new summary row.
                        String tmpNoticeSql = "select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1";
                        Cursor tmpNoticeCursor = db.rawQuery(tmpNoticeSql, new String[]{cursor.getInt(0) + ""});
                        if (tmpNoticeCursor.moveToFirst()) {
                            String insertSql = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
                            // For a notice row the Target_User_ID is the owner's own ID, HaveNew
                            // starts at 1, and LastChatDate is the notice's SDate passed through
                            // DateUtils.getDateToString with the given pattern.
                            db.execSQL(insertSql, new Object[]{tmpNoticeCursor.getInt(0), tmpNoticeCursor.getInt(0), 2, DateUtils.getDateToString(tmpNoticeCursor.getString(1), "yyyy-MM-dd HH:mm:ss"), 1,
                                    tmpNoticeCursor.getString(2), tmpNoticeCursor.getLong(3)});
                        }
                    }
                }

                tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
                tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{3 + "", cursor.getInt(0) + ""});

                while (tmpCursor.moveToNext()) {
                    if (tmpCursor.getInt(0) <= 0) {
                        // Groups homework by course and takes max() of each column separately. The
                        // content and sdate picked are the largest values, which need not come
                        // from the same row as the largest sdate2.
                        String tmpHomeworkSql = "select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid";
                        Cursor tmpHomeworkCursor = db.rawQuery(tmpHomeworkSql, new String[]{cursor.getInt(0) + ""});
                        while (tmpHomeworkCursor.moveToNext()) {
                            String insertSql = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
                            // One targettype 3 row is inserted per course, with the courseid as
                            // Target_User_ID, matching the course join in getMessageList2.
                            db.execSQL(insertSql, new Object[]{tmpHomeworkCursor.getInt(0), tmpHomeworkCursor.getInt(1), 3, DateUtils.getDateToString(tmpHomeworkCursor.getString(2), "yyyy-MM-dd HH:mm:ss"),
                                    1, tmpHomeworkCursor.getString(3), tmpHomeworkCursor.getLong(4)});
                        }
                    }
                }

            }
        }
    }


    /**
     * 设置自定义模块JSON
     *
     * @param own_user_id
     * @param jsonType
     * @param jsonStr
     */
    public void setCustomModuleJson(int own_user_id, int jsonType, String jsonStr) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Counts rows for the owner and jsonType first, so the step below can decide between
            // update and insert.
            String tmpSql = "select count(*) from CustomModuleJson where own_user_id=? and jsonType=?";
            Cursor c = db.rawQuery(tmpSql, new String[]{own_user_id + "", jsonType + ""});
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            // Upsert keyed on owner and jsonType. An existing row has its jsonStr replaced, and
            // otherwise a row is inserted. This method runs under dbLock.
            if (count > 0) {
                String updateSql = "update CustomModuleJson set jsonStr=? where  own_user_id=? and jsonType=?";
                db.execSQL(updateSql, new Object[]{jsonStr, own_user_id, jsonType});
            } else {
                String insertSql = "insert into CustomModuleJson (own_user_id,jsonType,JsonStr) values (?,?,?)";
                db.execSQL(insertSql, new Object[]{own_user_id, jsonType, jsonStr});
            }

            c.close();
            db.close();
        }
    }

    /**
     * 取自定义模块JSON
     *
     * @param own_user_id
     * @param jsonType
     * @return
     */
    public String getCustomModuleJson(int own_user_id, int jsonType) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            String tmpSql = "select jsonStr from CustomModuleJson where own_user_id=? and jsonType=?";
            Cursor c = db.rawQuery(tmpSql, new String[]{own_user_id + "", jsonType + ""});
            // Returns an empty string when no JSON has been stored for this owner and type. A
            // stored row is returned as is.
            String str = "";
            if (c.moveToNext()) {
                str = c.getString(0);
            }
            c.close();
            db.close();

            return str;
        }
    }


    /**
     * 取家长通讯录中的年级班级
     *
     * @param own_user_id
     * @return
     */
    public List<Integer> getContactsFamilyOfAppSectID(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // GROUP BY makes each grade and class pair appear once, however many parents share it.
            String tmpSql = "select appSectID,classid from Contacts_Family where own_user_id=? group by appSectID,classid";
            Cursor c = db.rawQuery(tmpSql, new String[]{own_user_id + ""});
            List<Integer> list = new ArrayList<>();
            while (c.moveToNext()) {
                // 年级ID与班级ID拼接后作为整数
                list.add(Integer.valueOf(c.getInt(0) + c.getString(1)));
            }

            return list;
        }
    }


    /**
     * 取广告列表：广告类型 欢迎页
     *
     * @return
     */
    public ADListEntity getADWelCome() {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Reads ads of type 0. The loop replaces ad on each row, so the last row returned
            // wins; null means no welcome ad is stored.
            String tmp_sql = "select adid,adtype,adplaytime,adImageURL,adURL from adlist where adtype=0";
            Cursor c = db.rawQuery(tmp_sql, null);
            ADListEntity ad = null;
            while (c.moveToNext()) {
                ad = new ADListEntity();
                ad.setAdID(c.getInt(0));
                ad.setAdType(c.getInt(1));
                ad.setAdPlayTime(c.getInt(2));
                ad.setAdImageURL(c.getString(3));
                ad.setAdURL(c.getString(4));
            }

            return ad;
        }
    }

    /**
     * 取广告信息
     *
     * @param adType
     * @return
     */
    public List<ADListEntity> getADList(int adType) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Returns all ads of the given type in table order, or an empty list when none exist.
            String tmp_sql = "select adid,adtype,adplaytime,adImageURL,adURL from adlist where adtype=?";
            Cursor c = db.rawQuery(tmp_sql, new String[]{adType + ""});
            List<ADListEntity> list = new ArrayList<ADListEntity>();
            while (c.moveToNext()) {
                ADListEntity ad = new ADListEntity();
                ad.setAdID(c.getInt(0));
                ad.setAdType(c.getInt(1));
                ad.setAdPlayTime(c.getInt(2));
                ad.setAdImageURL(c.getString(3));
                ad.setAdURL(c.getString(4));
                list.add(ad);
            }
            return list;
        }

    }

    /**
     * 添加广告数据
     */
    public void addADList(ADListEntity adEntity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Inserts one ad with its ADID from the entity; this method does not remove existing
            // rows with the same ID.
            db.execSQL("insert into ADList (ADID,ADType,ADPlayTime,ADImageURL,ADURL) values (?,?,?,?,?)", new Object[]{adEntity.getAdID(), adEntity.getAdType(),
                    adEntity.getAdPlayTime(), adEntity.getAdImageURL(), adEntity.getAdURL()});

            db.close();
        }
    }

    /**
     * 删除广告
     *
     * @param adID
     */
    public void delADList(int adID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Removes ads by ID. delADListOfADType below removes a whole type at once, for example
            // before new ads of that type are stored.
            db.execSQL("delete from ADLIST where adid=?", new Object[]{adID});
            db.close();
        }
    }

    /**
     * 通过广告类别删除广告
     *
     * @param adtype
     */
    public void delADListOfADType(int adtype) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            db.execSQL("delete from ADLIST where adtype=?", new Object[]{adtype});
            db.close();
        }
    }

    /**
     * 添加订阅号
     */
    public void addSubscription(SubScriptionEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Type and Name are bracket-quoted, SQLite's identifier quoting for names that could
            // clash with keywords. The function menu list is saved as one JSON string from
            // gson.toJson.
            db.execSQL("insert into SubScription (Own_User_ID,Target_User_ID,SubscriptionID,[Type],[Name],Memo,Tags,Owner,Tel,Email,Address,Icon,FunctionMenu,LastUpdateInfo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{entity.getOwn_User_ID(), entity.getTarget_User_ID(),
                            entity.getSubscriptionID(), entity.getType(),
                            entity.getName(), entity.getMemo(),
                            entity.getTags(), entity.getOwner(),
                            entity.getTel(), entity.getEmail(),
                            entity.getAddress(), entity.getIcon(), gson.toJson(entity.getFunctionMenu()), entity.getLastUpdateInfo()});
            db.close();
        }
    }

    /**
     * 删除订阅号
     */
    public void delSubscription(int own_user_id, int target_user_id, String subscriptionID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes one subscription by owner, target user and subscriptionID; the matching news
            // package is a separate row removed by delSubscriptionNewPackage.
            db.execSQL("delete from SubScription where own_user_id=? and target_user_id=? and subscriptionID=?", new Object[]{own_user_id, target_user_id, subscriptionID});
            db.close();
        }
    }

    /**
     * 删除Own_user_id所有订阅号
     *
     * @param own_user_id
     */
    public void delAllSubscription(int own_user_id, int target_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            db.execSQL("delete from SubScription where own_user_id=? and target_user_id=?", new Object[]{own_user_id, target_user_id});
            db.close();
        }
    }

    /**
     * 更新订阅号信息
     * update
     *
     * @param entity
     */
    public void setSubscription(SubScriptionEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Rewrites every descriptive field and replaces the stored menu JSON with a fresh
            // serialization. The three key values come from the entity.
            db.execSQL("update Subscription set [type]=?,[Name]=?,Memo=?,Tags=?,Owner=?,Tel=?,Email=?,Address=?,Icon=?,FunctionMenu=?,LastUpdateInfo=? where own_user_id=? and target_user_id=? and subscriptionID=?",
                    new Object[]{entity.getType(),
                            entity.getName(), entity.getMemo(),
                            entity.getTags(), entity.getOwner(),
                            entity.getTel(), entity.getEmail(),
                            entity.getAddress(), entity.getIcon(), gson.toJson(entity.getFunctionMenu()), entity.getLastUpdateInfo(),
                            entity.getOwn_User_ID(), entity.getTarget_User_ID(), entity.getSubscriptionID()});
            db.close();
        }
    }

    /**
     * 得到订阅号信息
     * get
     *
     * @param own_user_id
     * @param target_user_id
     * @param subscriptionID
     * @return
     */
    public SubScriptionEntity getSubscription(int own_user_id, int target_user_id, String subscriptionID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            SubScriptionEntity entity = null;
            // subscriptionID is bound as given. The value read back is trimmed, so padding stored
            // in the column does not reach the entity.
            Cursor c = db.rawQuery("select rowid,Own_User_ID,Target_User_ID,SubscriptionID,[Type],[Name],Memo,Tags,Owner,Tel,Email,Address,Icon,FunctionMenu,LastUpdateInfo from SubScription where own_user_id=? and target_user_id=? and subscriptionID=?", new String[]{own_user_id + "", target_user_id + "", subscriptionID});
            while (c.moveToNext()) {
                entity = new SubScriptionEntity();
                entity.setId(c.getInt(0));
                entity.setOwn_User_ID(c.getInt(1));
                entity.setTarget_User_ID(c.getInt(2));
                entity.setSubscriptionID(c.getString(3).trim());
                entity.setType(c.getInt(4));
                entity.setName(c.getString(5));
                entity.setMemo(c.getString(6));
                entity.setTags(c.getString(7));
                entity.setOwner(c.getString(8));
                entity.setTel(c.getString(9));
                entity.setEmail(c.getString(10));
                entity.setAddress(c.getString(11));
                entity.setIcon(c.getString(12));

                String json = c.getString(13);
                // A TypeToken keeps the generic element type, so Gson builds FunctionMenuEntity
                // objects rather than untyped maps. If several rows match, the loop keeps the last
                // one.
                List<FunctionMenuEntity> menus = gson.fromJson(json,
                        new TypeToken<List<FunctionMenuEntity>>() {
                        }.getType());
                entity.setFunctionMenu(menus);

                entity.setLastUpdateInfo(c.getLong(14));
            }
            c.close();
            db.close();

            return entity;
        }
    }

    /**
     * 添加订阅号新闻包
     */
    public void addSubscriptionNewPackage(SubscriptionPackageEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Packages are stored as JSON text. news is the initial value that
            // setSubscriptionNewPackage later adds to.
            db.execSQL("insert into Subscription_NewsPackage (Own_User_ID,Target_User_ID,SubscriptionID,news,ArticlePackage,publishtime) values (?,?,?,?,?,?)",
                    new Object[]{entity.getOwn_User_ID(), entity.getTarget_User_ID(),
                            entity.getSubscriptionID(), entity.getNews(),
                            gson.toJson(entity.getPackages()), entity.getPublishTime()});
            db.close();
        }
    }

    /**
     * 删除订阅号新闻包
     */
    public void delSubscriptionNewPackage(int own_user_id, int target_user_id, String subscriptionID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Removes the news package of one subscription, with the same three-part key used by
            // the subscription row.
            db.execSQL("delete from Subscription_NewsPackage where own_user_id=? and target_user_id=? and subscriptionID=?", new Object[]{own_user_id, target_user_id, subscriptionID});
            db.close();
        }
    }

    /**
     * 删除Own_user_id所有订阅号新闻包
     *
     * @param own_user_id
     */
    public void delAllSubscriptionNewPackage(int own_user_id, int target_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Removes all news packages of one owner and target user at once.
            db.execSQL("delete from Subscription_NewsPackage where own_user_id=? and target_user_id=?", new Object[]{own_user_id, target_user_id});
            db.close();
        }
    }

    /**
     * 更新订阅号新闻包信息
     * update
     *
     * @param entity
     */
    public void setSubscriptionNewPackage(SubscriptionPackageEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // news is incremented by the entity's value rather than set. For example a stored 3
            // and an entity news of 2 give 5. The package JSON and publish time are replaced.
            db.execSQL("update Subscription_NewsPackage set news=news+?,ArticlePackage=?,PublishTime=? where own_user_id=? and target_user_id=? and subscriptionID=?",
                    new Object[]{entity.getNews(),
                            gson.toJson(entity.getPackages()), entity.getPublishTime(),
                            entity.getOwn_User_ID(), entity.getTarget_User_ID(), entity.getSubscriptionID()});
            db.close();
        }
    }

    /**
     * 得到订阅号新闻包信息
     * get
     *
     * @param own_user_id
     * @param target_user_id
     * @param subscriptionID
     * @return
     */
    public SubscriptionPackageEntity getSubscriptionNewPackage(int own_user_id, int target_user_id, String subscriptionID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            SubscriptionPackageEntity entity = null;
            // Returns null when the key matches no row. If several match, the last cursor row is
            // kept, as the loop overwrites entity.
            Cursor c = db.rawQuery("select rowid,Own_User_ID,Target_User_ID,SubscriptionID,news,ArticlePackage,PublishTime from Subscription_NewsPackage where own_user_id=? and target_user_id=? and subscriptionID=?", new String[]{own_user_id + "", target_user_id + "", subscriptionID});
            while (c.moveToNext()) {
                entity = new SubscriptionPackageEntity();
                entity.setId(c.getInt(0));
                entity.setOwn_User_ID(c.getInt(1));
                entity.setTarget_User_ID(c.getInt(2));
                entity.setSubscriptionID(c.getString(3).trim());
                entity.setNews(c.getInt(4));

                // The ArticlePackage column must hold text here. A null column makes the toString
                // call fail before Gson runs.
                List<ArticlePackageEntity> packages = gson.fromJson(c.getString(5).toString(), new TypeToken<List<ArticlePackageEntity>>() {
                }.getType());


                entity.setPackages(packages);
                entity.setPublishTime(c.getLong(6));

            }
            c.close();
            db.close();

            return entity;
        }
    }

    /**
     * 得到订阅号新闻包数据列表（按新文章数和时间排序）
     * lists
     *
     * @param own_user_id
     * @param target_user_id
     * @return
     */
    public List<SubscriptionPackageEntity> getSubscriptionNewPackageList(int own_user_id, int target_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<SubscriptionPackageEntity> list = new ArrayList<SubscriptionPackageEntity>();
            SubscriptionPackageEntity entity = null;
            // Ordered by news ascending, then publishtime descending, so packages with fewer new
            // articles come first and newer ones lead within each news value.
            Cursor c = db.rawQuery("select rowid,Own_User_ID,Target_User_ID,SubscriptionID,news,ArticlePackage,PublishTime from Subscription_NewsPackage where own_user_id=? and target_user_id=? order by news,publishtime desc", new String[]{own_user_id + "", target_user_id + ""});
            while (c.moveToNext()) {
                entity = new SubscriptionPackageEntity();
                entity.setId(c.getInt(0));
                entity.setOwn_User_ID(c.getInt(1));
                entity.setTarget_User_ID(c.getInt(2));
                entity.setSubscriptionID(c.getString(3).trim());
                entity.setNews(c.getInt(4));

                List<ArticlePackageEntity> packages = gson.fromJson(c.getString(5).toString(), new TypeToken<List<ArticlePackageEntity>>() {
                }.getType());

                entity.setPackages(packages);

                entity.setPublishTime(c.getLong(6));

                list.add(entity);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 更新订阅号新闻包信息(更新"新"文章数字段)
     * update
     *
     * @param own_user_id
     * @param target_user_id
     * @param subscriptionID
     * @param news
     */
    public void updateSubscriptionNewPackage_news(int own_user_id, int target_user_id, String subscriptionID, int news) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Sets news to an absolute value, for example 0. This differs from
            // setSubscriptionNewPackage, which adds to it.
            db.execSQL("update Subscription_NewsPackage set news=? where own_user_id=? and target_user_id=? and subscriptionID=?", new Object[]{news, own_user_id, target_user_id, subscriptionID});
            db.close();
        }
    }

    /**
     * 新增WKb对象
     *
     * @param own_user_id
     * @param keyID
     * @param title
     * @param path
     * @param sdate
     */
    public void insertWKB(int own_user_id, String keyID, String title, String path, Long sdate) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // A new WKB row starts with states 0 and the given path saved in the fileName column.
            // Its other details are filled in later by updateWKB.
            db.execSQL("insert into WKB (own_user_id,keyID,title,fileName,sdate,states) values (?,?,?,?,?,?)", new Object[]{own_user_id, keyID, title, path, sdate, 0});
            db.close();
        }
    }

    /**
     * 更新WKB信息
     *
     * @param entity
     */
    public void updateWKB(WKBEntity entity) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Matches on keyID only, not own_user_id, so every row with that key has its details
            // replaced, whoever owns it.
            db.execSQL("update wkb set Auther=?,Title=?,Description=? ,SectID=?,SectName=? ,CourseID=? ,Price=?  where keyID=?", new Object[]{entity.getAuther(), entity.getTitle(), entity.getDescription(), entity.getSectID(), entity.getSectName(), entity.getCourseID(), entity.getPrice(), entity.getKeyID()});
            db.close();
        }
    }

    /**
     * 删除WKB
     *
     * @param keyID
     */
    public void deleteWKB(String keyID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            // Deletes by keyID alone, so rows of any owner that share the key are all removed.
            db.execSQL("delete from wkb where keyID=?", new Object[]{keyID});
            db.close();
        }
    }

    /**
     * 取全部的WKB
     *
     * @param own_user_id
     * @return
     */
    public List<WKBEntity> getWKBList(int own_user_id) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            List<WKBEntity> list = new ArrayList<WKBEntity>();
            Cursor c = db
                    .rawQuery(
                            "select rowid,Own_User_ID,Auther,Title,FileName,Description ,SectID ,CourseID,SDate ,Price ,States,keyID,sectName from WKB where own_user_id=? order by states desc,sdate desc",
                            new String[]{own_user_id + ""});
            while (c.moveToNext()) {
                WKBEntity entity = new WKBEntity();
                entity.setId(c.getInt(0));
                entity.setOwn_User_ID(c.getInt(1));
                // Null text columns become empty strings, and the numeric columns below are
                // clamped so that zero or negative values become 0.
                entity.setAuther((c.getString(2) != null) ? c.getString(2) : "");
                entity.setTitle((c.getString(3) != null) ? c.getString(3) : "");
                entity.setFilePath((c.getString(4) != null) ? c.getString(4) : "");
                entity.setDescription((c.getString(5) != null) ? c.getString(5) : "");
                entity.setSectID((c.getInt(6) > 0) ? c.getInt(6) : 0);
                entity.setCourseID((c.getInt(7) > 0) ? c.getInt(7) : 0);
                entity.setsDate((c.getLong(8) > 0) ? c.getLong(8) : 0);
                entity.setPrice((c.getDouble(9) > 0) ? c.getDouble(9) : 0);
                entity.setStates((c.getInt(10) > 0) ? c.getInt(10) : 0);
                entity.setKeyID(c.getString(11));
                entity.setSectName(c.getString(12));
                list.add(entity);
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * 取某条WKB
     *
     * @param own_user_id
     * @param keyID
     * @return
     */
    public WKBEntity getWKB(int own_user_id, String keyID) {
        synchronized (dbLock) {
            DBHelper wxteaDB = DBHelper.getInstance(mContext);
            SQLiteDatabase db = wxteaDB.getWritableDatabase();
            WKBEntity entity = null;
            Cursor c = db.rawQuery("select rowid,Own_User_ID,Auther,Title,FileName,Description ,SectID ,CourseID,SDate ,Price ,States,keyID,sectName from WKB where own_user_id=? and keyID=?", new String[]{
                    own_user_id + "", keyID});
            // Same mapping as getWKBList. A missing key returns null, and several matches leave
            // the last row in entity.
            while (c.moveToNext()) {
                entity = new WKBEntity();
                entity.setId(c.getInt(0));
                entity.setOwn_User_ID(c.getInt(1));
                entity.setAuther((c.getString(2) != null) ? c.getString(2) : "");
                entity.setTitle((c.getString(3) != null) ? c.getString(3) : "");
                entity.setFilePath((c.getString(4) != null) ? c.getString(4) : "");
                entity.setDescription((c.getString(5) != null) ? c.getString(5) : "");
                entity.setSectID((c.getInt(6) > 0) ? c.getInt(6) : 0);
                entity.setCourseID((c.getInt(7) > 0) ? c.getInt(7) : 0);
                entity.setsDate((c.getLong(8) > 0) ? c.getLong(8) : 0);
                entity.setPrice((c.getDouble(9) > 0) ? c.getDouble(9) : 0);
                entity.setStates((c.getInt(10) > 0) ? c.getInt(10) : 0);
                entity.setKeyID(c.getString(11));
                entity.setSectName(c.getString(12));
            }
            c.close();
            db.close();
            return entity;
        }
    }

}
