/*
 * Defines and migrates the app's local SQLite database through Android's SQLiteOpenHelper.
 * onCreate builds the whole version-11 schema in one pass for a fresh install. onUpgrade replays,
 * in ascending order, every schema step newer than the installed version, and the two paths must
 * end with the same tables and columns. updateSDate2 runs during the step to version 7: it
 * backfills millisecond timestamps from stored date strings, then seeds per-user Chat_List rows
 * from notices, from homework and as a fixed report entry. getInstance hands out one shared
 * helper.
 */
package com.branolor.woxiao_teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branolor.woxiao_teacher.util.DateUtils;

import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file: a fresh install
	 * runs onCreate, and a lower stored version runs onUpgrade with that version as oldVersion.
	 * Any schema change needs a bump here, a matching oldVersion< branch in onUpgrade and the same
	 * change in onCreate.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String DataBase="xueyou_teacher_db";
	/**
	 * Holds the shared helper once getInstance has built it; the public constructor still allows
	 * separate instances.
	 */
	private static DBHelper instance;
	public DBHelper(Context paramContext) {
		super(paramContext, DataBase, null, DATABASE_VERSION);
	}
	/**
	 * Builds the helper on the first call and returns that same object afterwards, so the Context
	 * passed on the first call is the one kept and later contexts are ignored. The null check and
	 * assignment are not synchronized.
	 */
	public static DBHelper getInstance(Context paramContext){
		if(instance==null){
			instance=new DBHelper(paramContext);
		}
		return instance;
	}

	/**
	 * Creates every table and index in its version-11 shape in one pass, including columns that
	 * older installs only gain through ALTER TABLE in onUpgrade, such as Msg_ID and SDate2 on
	 * HomeWork. A new install never runs onUpgrade, so nothing here may rely on it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		/*
		 * create course table
		 */
		sql="CREATE TABLE [Course] (" +
				"  [CourseID] INT," +
				"  [CourseName] NVARCHAR2(10))";
		db.execSQL(sql);
		/*
		 * create Homework table
		 */		
		sql="CREATE TABLE [HomeWork] (" +
				"  [Own_User_ID] INT," +
				"  [SchoolName] NVARCHAR2(30)," +
				"  [SectID] INT," +
				"  [CourseID] int," +
				"  [StudName] NVARCHAR2(30)," +
				"  [Content] TEXT," +
				"  [SDate] DATETIME," +
				"  [Readed] INT," +
				"  [TeacherID] INT "+
				",[Msg_ID] INTEGER "+
				",[SDate2] INTEGER)";
		db.execSQL(sql);
		// SDate keeps the text form that updateSDate2 parses with yyyy-MM-dd HH:mm:ss, while
		// SDate2 holds Date.getTime() milliseconds; this index serves per-owner lookups by SDate.
		sql="CREATE INDEX [IX_HomeWork] ON [HomeWork] ([Own_User_ID], [SDate])";
		db.execSQL(sql);
		/*
		 * create Notice table
		 */
		sql="CREATE TABLE [Notice] (" +
				"  [Own_User_ID] INT," +
				"  [Send_UserName] NVARCHAR2(40)," +
				"  [Content] TEXT," +
				"  [SDate] DATETIME," +
				"  [Readed] INT "+
				",[Msg_ID] INTEGER "+
				",[SDate2] INTEGER"+
				",[imageIds] TEXT)";
		// imageIds here matches the ImageIDs column that the version-11 upgrade adds; SQLite
		// column names ignore case, so both paths give Notice the same layout.
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Notice] ON [Notice] ([Own_User_ID], [SDate])";
		db.execSQL(sql);
		/*
		 * create Users table
		 */
		sql="CREATE TABLE [Users] (" +
				"  [User_ID] INT," +
				"  [Mobile] char(11)," +
				"  [Password] VARCHAR(80)," +
				"  [TeacherName] NVARCHAR2(50)," +
				"  [Session_Key] VARCHAR(36)," +
				"[TeacherMobileShort] [char(11)]," +
				"  [Icon] IMAGE," +
				"  [Sex] VARCHAR(2)," +
				"  [LoginStatus] TINYINT," +
				"  [LastLoginTime] DATETIME," +
				"  [GPS_X] FLOAT," +
				"  [GPS_Y] FLOAT," +
				" [Personal_MSG] [NVARCHAR2(100)]" +
				")";
		// Users has no index; updateSDate2 reads every User_ID from it to seed chat list rows.
		db.execSQL(sql);
		/*
		 * create Teacher table;
		 */
		sql="CREATE TABLE [Contacts_Teacher] (" +
				"  [Own_User_ID] INT," +
				"   [TeacherID] INT" +
				"  ,[TeacherName] [NVARCHAR2(30)]" +
				",[TeacherMobile] [char(11)]" +
				", [TeacherMobileShort] [char(11)]" +				
				"  ,[Sex] [VARCHAR(2)]" +
				", [Personal_MSG]  [NVARCHAR2(100)]" +
					",[SchoolID] INT,[SchoolName] [NVARCHAR2(20)]" +
				",[TeacherName_PinYin_Index] [NVARCHAR2(1)]" +
				",[TeacherName_PinYin] [NVARCHAR2(30)]" +
				")";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])";
		db.execSQL(sql);
		
		/*
		 * create family table;
		 */
		sql="CREATE TABLE [Contacts_Family] ("
				+ "[Own_User_ID] int,"
				+ "[UserID] int,"
				+ "[UserMobile] [char(11)],"
				+ "[UserName] [Nvarchar2(30)],"
				+ "[sex] [varchar(2)],"
				+ "[Personal_MSG]  [NVARCHAR2(100)],"
				+ "[UserName_PinYin_Index] [NVARCHAR2(1)],"
				+ "[UserName_PinYin] [NVARCHAR2(30)],"
				+ "[StudID] int ,"
				+ "[appSectID] int,"
				+ "[ClassID] [char(3)],"
				+ "[SectName][NVARCHAR2(30)],"
				+ "[StudName][NVARCHAR2(30)]"
				+ ")";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])";
		db.execSQL(sql);
		
		/*
		 * create chat list table
		 */
		sql="CREATE TABLE [Chat_List] (" +
				"  [Own_User_ID] INT," +
				"  [Target_User_ID] INT," +
				"  [TargetType] TINYINT," +
				"  [LastChatDate] DATETIME," +
				"  [HaveNew] INT," +
				"  [PreviewMSG] NVARCHAR2(20)"
				+",[SDate2] INTEGER)";
		// updateSDate2 inserts rows with TargetType 2, 3 and 4 into this table, keyed by owner,
		// and fills SDate2 from LastChatDate.
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
		db.execSQL(sql);
		
		/*
		 * create chat history table
		 */
		sql="CREATE TABLE [Chat_History] (" +
				"  [Own_User_ID] INT," +
				"   [Target_User_ID] INT," +
				"  [TargetType] TINYINT," +
				"   [MSG_Type] TINYINT," +
				"  [InOut] TINYINT," +
				"  [MSG] TEXT," +
				"  [SDate] DATETIME "
				+ ",[Msg_ID] INTEGER "
				+ ",[SDate2] INTEGER)";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
		db.execSQL(sql);
		/*
		 * create Custom Module Json Table
		 */
		sql="CREATE TABLE [CustomModuleJson] ([Own_User_ID] INT, [JsonType] INT, [JsonStr] TEXT)";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
		db.execSQL(sql);
		/*
		 * create AD List Table
		 */
		sql="CREATE TABLE [ADList] ([ADID] INT,[ADType] INT,[ADPlayTime] INT,[ADImageURL] [NVARCHAR2(255)],[ADURL] [NVARCHAR2(255)])";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_ADList] ON [ADList] ([ADType])";
		db.execSQL(sql);
		/*
		 * create Subscription Tables
		 */
		sql="CREATE TABLE [Subscription] ([Own_User_ID] INT,[Target_User_ID] INT,[SubscriptionID] [CHAR(36)],[Type] [INT],[Name] [NVARCHAR2(255)],[Memo] [NVARCHAR2(255)],[Tags] [NVARCHAR2(255)],[Owner] [NVARCHAR2(255)],[TEL] [NVARCHAR2(11)],[EMail][NVARCHAR2(255)],[Address] [NVARCHAR2(255)],[Icon] [NVARCHAR2(255)],[FunctionMenu] [TEXT],[LastUpdateInfo] [INTEGER])";
		// Both subscription tables are indexed on SubscriptionID rather than on Own_User_ID,
		// unlike most tables here.
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Subscription] ON [Subscription] ([SubscriptionID])";
		db.execSQL(sql);
		
		sql="CREATE TABLE [Subscription_NewsPackage] ([Own_User_ID] INT,[Target_User_ID] INT,[SubscriptionID] [CHAR(36)],[News] INT,[ArticlePackage] [TEXT],[PublishTime] [INTEGER])";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_Subscription_NewsPackage] ON [Subscription_NewsPackage] ([SubscriptionID])";
		db.execSQL(sql);
		/*
		 * create wkb table
		 */
		sql="CREATE TABLE [WKB] ("
				+ "[Own_User_ID] int,"
				+ "[keyID] [CHAR(36)],"
				+ "[Auther] NVARCHAR2(50),"
				+ "[Title] NVARCHAR2(50),"
				+ "[FileName] [TEXT],"
				+ "Description [TEXT],"
				+ "[SectID] INT,"
				+ "[SectName] NVARCHAR2(50),"
				+ "[CourseID] INT,"
				+ "[States] INT,"
				+ "SDate INTEGER,"
				+ "Price [DOUBLE])";
		db.execSQL(sql);
		sql="CREATE INDEX [IX_WKB] ON [WKB] ([Own_User_ID])";
		db.execSQL(sql);
	}

	/**
	 * The branches are separate ifs, not else-ifs, so an install at version 4 skips the first
	 * three and runs steps 5 through 11 in order. SQLiteOpenHelper runs this inside a transaction,
	 * so if any execSQL throws, the changes roll back and the stored version stays at oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Prints both versions to standard output before any schema change.
		System.out.println("upgrade a database:"+oldVersion+ "    "+newVersion);
		if(oldVersion==newVersion)return;
		String sql;
		// Each branch is keyed on the version the installed database reports, and each performs
		// the schema change tied to that version step; every step past the installed version
		// runs, in order.
		if(oldVersion<2){
			// Creates both contact tables for installs below version 2 in the same shape as
			// onCreate, which is why the later ALTER on Contacts_Teacher is guarded by oldVersion.
			sql="CREATE TABLE [Contacts_Teacher] (" +
					"  [Own_User_ID] INT," +					
					"   [TeacherID] INT" +
					"  ,[TeacherName] [NVARCHAR2(30)]" +
					",[TeacherMobile] [char(11)]" +
					", [TeacherMobileShort] [char(11)]" +				
					"  ,[Sex] [VARCHAR(2)]" +
					", [Personal_MSG]  [NVARCHAR2(100)]" +
						",[SchoolID] INT,[SchoolName] [NVARCHAR2(20)]" +
					",[TeacherName_PinYin_Index] [NVARCHAR2(1)]" +
					",[TeacherName_PinYin] [NVARCHAR2(30)]" +					
					")";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])";
			db.execSQL(sql);
			
			/*
			 * create family table;
			 */
			sql="CREATE TABLE [Contacts_Family] ("
					+ "[Own_User_ID] int,"
					+ "[UserID] int,"
					+ "[UserMobile] [char(11)],"
					+ "[UserName] [Nvarchar2(30)],"
					+ "[sex] [varchar(2)],"
					+ "[Personal_MSG]  [NVARCHAR2(100)],"
					+ "[UserName_PinYin_Index] [NVARCHAR2(1)],"
					+ "[UserName_PinYin] [NVARCHAR2(30)],"
					+ "[StudID] int ,"
					+ "[appSectID] int,"
					+ "[ClassID] [char(3)],"
					+ "[SectName][NVARCHAR2(30)],"
					+ "[StudName][NVARCHAR2(30)]"
					+ ")";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])";
			db.execSQL(sql);
		}
		// Chat_List and Chat_History are created here with SDate2 but without Msg_ID. The
		// version-5 step therefore adds Msg_ID for every install and guards only the SDate2
		// additions.
		if(oldVersion<3){
			sql="CREATE TABLE [Chat_List] (" +
					"  [Own_User_ID] INT," +
					"  [Target_User_ID] INT," +
					"  [TargetType] TINYINT," +
					"  [LastChatDate] DATETIME," +
					"  [HaveNew] INT," +
					"  [PreviewMSG] NVARCHAR2(20)"+
					",[SDate2] INTEGER)";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
			db.execSQL(sql);
			
			/*
			 * create chat history table
			 */
			sql="CREATE TABLE [Chat_History] (" +
					"  [Own_User_ID] INT," +
					"   [Target_User_ID] INT," +
					"  [TargetType] TINYINT," +
					"   [MSG_Type] TINYINT," +
					"  [InOut] TINYINT," +
					"  [MSG] TEXT," +
					"  [SDate] DATETIME "
					+ ",[SDate2] INTEGER)";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
			db.execSQL(sql);
		}
		// Empties both chat tables for installs below version 4; tables just created by the
		// version-3 step in the same run are already empty.
		if(oldVersion<4){
			sql="delete from chat_history";
			db.execSQL(sql);
			sql="delete from chat_list";
			db.execSQL(sql);
		}
		// Traced: an install at version 2 gets the chat tables with SDate2 from the version-3
		// step, so here it only adds Msg_ID to Chat_History. An install at version 4 also adds
		// SDate2 to both chat tables. Adding a column that already exists makes ALTER TABLE throw.
		if(oldVersion<5){
			sql="ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER";
			db.execSQL(sql);
			sql="ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER";
			db.execSQL(sql);
			sql="ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER";
			db.execSQL(sql);
			sql="ALTER TABLE Notice ADD COLUMN SDate2 INTEGER";
			db.execSQL(sql);
			if(oldVersion>=3){// the oldVersion<3 step creates both chat tables with SDate2
				sql="ALTER TABLE Chat_List ADD COLUMN SDate2 INTEGER";
				db.execSQL(sql);
			}
			sql="ALTER TABLE Chat_History ADD COLUMN Msg_ID INTEGER";
			db.execSQL(sql);
			if(oldVersion>=3){
				sql="ALTER TABLE Chat_History ADD COLUMN SDate2 INTEGER";
				db.execSQL(sql);
			}
		}
		// Users exists at every version, so its column is added without a guard.
		if(oldVersion<6){
			sql="ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
			db.execSQL(sql);
			if(oldVersion>=2){// the oldVersion<2 step creates Contacts_Teacher with it
				sql="ALTER TABLE Contacts_Teacher ADD COLUMN TeacherMobileShort char(11)";
				db.execSQL(sql);
			}
		}
		// Runs after the version-5 step, so on every path HomeWork, Notice, Chat_History and
		// Chat_List already have the SDate2 column it fills.
		if(oldVersion<7){
			/*
			 * fill SDate2 of existing rows from their date strings
			 */
			updateSDate2(db);
		}
		// The steps for versions 8, 9 and 10 only create tables, each with the same definition and
		// index as in onCreate, so upgraded and fresh databases agree.
		if(oldVersion<8){
			/*
			 * 增加自定义模块表格
			 */
			sql="CREATE TABLE [CustomModuleJson] ([Own_User_ID] INT, [JsonType] INT, [JsonStr] TEXT)";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
			db.execSQL(sql);
		}
		if(oldVersion<9){
			/*
			 * 增加广告 记录表格
			 */
			sql="CREATE TABLE [ADList] ([ADID] INT,[ADType] INT,[ADPlayTime] INT,[ADImageURL] [NVARCHAR2(255)],[ADURL] [NVARCHAR2(255)])";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_ADList] ON [ADList] ([ADType])";
			db.execSQL(sql);
			/*
			 * 增加关注相关 表格
			 */
			sql="CREATE TABLE [Subscription] ([Own_User_ID] INT,[Target_User_ID] INT,[SubscriptionID] [CHAR(36)],[Type] [INT],[Name] [NVARCHAR2(255)],[Memo] [NVARCHAR2(255)],[Tags] [NVARCHAR2(255)],[Owner] [NVARCHAR2(255)],[TEL] [NVARCHAR2(11)],[EMail][NVARCHAR2(255)],[Address] [NVARCHAR2(255)],[Icon] [NVARCHAR2(255)],[FunctionMenu] [TEXT],[LastUpdateInfo] [INTEGER])";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_Subscription] ON [Subscription] ([SubscriptionID])";
			db.execSQL(sql);
			
			sql="CREATE TABLE [Subscription_NewsPackage] ([Own_User_ID] INT,[Target_User_ID] INT,[SubscriptionID] [CHAR(36)],[News] INT,[ArticlePackage] [TEXT],[PublishTime] [INTEGER])";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_Subscription_NewsPackage] ON [Subscription_NewsPackage] ([SubscriptionID])";
			db.execSQL(sql);
		}
		if(oldVersion<10){
			sql="CREATE TABLE [WKB] ("
					+ "[Own_User_ID] int,"
					+ "[keyID] [CHAR(36)],"
					+ "[Auther] NVARCHAR2(50),"
					+ "[Title] NVARCHAR2(50),"
					+ "[FileName] [TEXT],"
					+ "Description [TEXT],"
					+ "[SectID] INT,"
					+ "[SectName] NVARCHAR2(50),"
					+ "[CourseID] INT,"
					+ "[States] INT,"
					+ "SDate INTEGER,"
					+ "Price [DOUBLE])";
			db.execSQL(sql);
			sql="CREATE INDEX [IX_WKB] ON [WKB] ([Own_User_ID])";
			db.execSQL(sql);
		}
		// Notice gains the image id column; onCreate spells it imageIds, which SQLite treats as
		// the same name.
		if(oldVersion<11){
			sql="ALTER TABLE [Notice] ADD COLUMN ImageIDs Text";
			db.execSQL(sql);
		}
	}

	/**
	 * Backfills SDate2 in HomeWork, Notice, Chat_History and Chat_List from their text dates, then
	 * seeds Chat_List summary rows for each user. It works on the handle passed in, inside the
	 * upgrade transaction for version 7.
	 */
	public void updateSDate2(SQLiteDatabase db){
		// Only rows whose SDate2 is still null are converted, so rows that already have a value
		// keep it. Each date string is parsed with yyyy-MM-dd HH:mm:ss and stored as the resulting
		// Date's getTime() milliseconds.
		String sql="select rowid,sdate from Homework where SDate2 is null";
		Cursor c=db.rawQuery(sql, null);
		while(c.moveToNext()){
			// The rowid comes from the same cursor row as the date, so each update touches exactly
			// the row just read.
			sql="update Homework set sdate2="+
					DateUtils.getStringToDate(c.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime()+" where rowid="+
					c.getInt(0);
			db.execSQL(sql);
		}
		c.close();
		
		sql="select rowid,sdate from Notice where SDate2 is null";
		c=db.rawQuery(sql, null);
		while(c.moveToNext()){
			sql="update Notice set sdate2="+
					DateUtils.getStringToDate(c.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime()+" where rowid="+
					c.getInt(0);
			db.execSQL(sql);
		}
		c.close();
		
		sql="select rowid,sdate from Chat_History where SDate2 is null";
		c=db.rawQuery(sql, null);
		while(c.moveToNext()){
			sql="update Chat_History set sdate2="+
					DateUtils.getStringToDate(c.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime()+" where rowid="+
					c.getInt(0);
			db.execSQL(sql);
		}
		c.close();
		
		// Chat_List has no SDate column; its text time is in LastChatDate.
		sql="select rowid,lastchatdate from Chat_List where SDate2 is null";
		c=db.rawQuery(sql, null);
		while(c.moveToNext()){
			sql="update Chat_List set sdate2="+
					DateUtils.getStringToDate(c.getString(1),
							"yyyy-MM-dd HH:mm:ss").getTime()+" where rowid="+
					c.getInt(0);
			db.execSQL(sql);
		}
		c.close();
		
		// For each user in Users, adds Chat_List entries of TargetType 2, 3 and 4, each only when
		// that owner has no entry of that type yet, so a rerun adds no duplicates.
		String tmpSql="select User_ID from Users ";
		Cursor cursor = db.rawQuery(tmpSql, null);
		while(cursor.moveToNext()){
			//通知最后数据
			String tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
			// count(*) always yields one row, so the loop body runs once, and inserting happens
			// only when the count is 0.
			Cursor tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{"2", ""+cursor.getInt(0)});
			while(tmpCursor.moveToNext()){
				if(tmpCursor.getInt(0) <= 0){
					// Picks only the newest notice by SDate2, which is why SDate2 is backfilled
					// first. If the user has no notices, nothing is inserted.
					String tmpNoticeSql = "select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1";
					Cursor tmpNoticeCursor = db.rawQuery(tmpNoticeSql, new String[]{""+cursor.getInt(0)});
					if(tmpNoticeCursor.moveToFirst()){
						String insertSql  = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
						// Owner and Target_User_ID both take the notice's own_user_id. HaveNew is
						// 1 and LastChatDate comes from DateUtils.getDateToString applied to the
						// notice's SDate text.
						db.execSQL(insertSql, new Object[]{tmpNoticeCursor.getInt(0),tmpNoticeCursor.getInt(0),2,DateUtils.getDateToString(tmpNoticeCursor.getString(1), "yyyy-MM-dd HH:mm:ss"),1,tmpNoticeCursor.getString(2),tmpNoticeCursor.getLong(3)});
					}
					tmpNoticeCursor.close();
				}
			}
			tmpCursor.close();
			//作业最后数据
			tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
			tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{"3", ""+cursor.getInt(0)});
			while(tmpCursor.moveToNext()){
				if(tmpCursor.getInt(0) <= 0){
					// Groups the owner's homework by CourseID, giving one Chat_List row per course
					// with Target_User_ID set to the course id. Each max() is taken per column, so
					// a row's sdate, content and sdate2 need not come from the same homework
					// record.
					String tmpHomeworkSql = "select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid";
					Cursor tmpHomeworkCursor = db.rawQuery(tmpHomeworkSql, new String[]{""+cursor.getInt(0)});
					while(tmpHomeworkCursor.moveToNext()){
						String insertSql  = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
						db.execSQL(insertSql, new Object[]{tmpHomeworkCursor.getInt(0),tmpHomeworkCursor.getInt(1),3,DateUtils.getDateToString(tmpHomeworkCursor.getString(2), "yyyy-MM-dd HH:mm:ss"),1,tmpHomeworkCursor.getString(3),tmpHomeworkCursor.getLong(4)});
					}
					tmpHomeworkCursor.close();
				}
			}
			tmpCursor.close();
			//报告
			tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
			tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{"4", ""+cursor.getInt(0)});
			while(tmpCursor.moveToNext()){
				if(tmpCursor.getInt(0) <= 0){					
					String insertSql  = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
					// The type-4 entry uses no source table: the owner id is both owner and
					// target, the time is the current moment in text and in milliseconds, and the
					// preview is a fixed text.
					db.execSQL(insertSql, new Object[]{cursor.getInt(0),cursor.getInt(0),4,DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),1,"[已发送的通知与状态报告]",new Date().getTime()});					
				}
			}
			tmpCursor.close();
		}
		// Each table's cursor is closed before the next query opens another, and the nested
		// per-user cursors are closed inside the loop.
		cursor.close();
		
	}
}
