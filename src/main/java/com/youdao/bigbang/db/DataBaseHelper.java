/*
 * Keeps one SQLite database file per user and defines its four tables: user_info, lesson_info,
 * score_info and download_info. init must run first with the user's uid, because it sets the
 * static file name that every later constructor and getInstance call uses; reset closes the shared
 * instance without forgetting that name. SQLiteOpenHelper calls onCreate for a new file, onUpgrade
 * for an older stored version, and onOpen on each open, where the indexes are ensured. The public
 * column-name constants are the names written into the schema, so changing one breaks files
 * already on disk.
 */
package com.youdao.bigbang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.bigbang.util.Logger;

public class DataBaseHelper extends SQLiteOpenHelper {
  /**
   * Set only by init. Calling getInstance or the constructor before any init passes null, which
   * SQLiteOpenHelper treats as an in-memory database.
   */
  private static String DB_NAME;
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade for existing files, but onUpgrade only acts
   * when newVersion is exactly 20000.
   */
  private static final int DB_VERSION = 20000;
  /**
   * Shared helper that getInstance creates lazily and init creates eagerly; init replaces it each
   * time and reset clears it.
   */
  private static DataBaseHelper instance = null;

  private static Context mContext = null;

  // user info table
  public static String USER_INFO = "user_info";
  public static String LESSON_INFO = "lesson_info";
  public static String SCORE_INFO = "score_info";
  public static String DOWNLOAD_INFO = "download_info";

  public static String USER_UID = "uid";
  public static String USER_NAME = "name";
  public static String USER_LOGIN_TYPE = "loginType";
  public static String USER_SEX = "sex";
  public static String USER_TOTAL_SCORE = "totalScore";
  public static String USER_IMPROVE_SCORE = "improveScore";
  public static String USER_HARDWORKING_SCORE = "hardworkingScore";
  public static String USER_TOTAL_COIN = "totalCoin";
  public static String USER_LESSON_VER = "lessonVer";
  public static String USER_USER_DATA_VER = "userDataVer";
  public static String USER_CUR_LESSON_ID = "curLessonId";
  public static String USER_ONLINE_TIME = "onlineTime";
  public static String USER_LAST_LOGIN_DATE = "lastLoginDate";
  public static String USER_LAST_LOGIN_TIME = "lastLoginTime";

  // lesson info table
  public static String LESSON_ID = "id";
  public static String LESSON_LESSON_ID = "lessonId";
  public static String LESSON_GOAL_ID = "goalId";
  public static String LESSON_LEVEL_ID = "levelId";
  public static String LESSON_UNIT_ID = "unitId";
  public static String LESSON_MISSION_ID = "missionId";
  public static String LESSON_TYPE = "type";
  public static String LESSON_SEX = "sex";
  public static String LESSON_TITLE_CHS = "titleChs";
  public static String LESSON_TITLE_ENG = "titleEng";
  public static String LESSON_DES = "des";
  public static String LESSON_TIPS = "tips";
  public static String LESSON_UNLOCK_TARGETS = "unlockTargets";
  public static String LESSON_LOCK_STATUS = "lockStatus";
  public static String LESSON_SCORE = "score";
  public static String LESSON_SCORE_UPDATE_TIME = "scoreUpdateTime";
  public static String LESSON_UPDATE_TAG = "updateTag";
  public static String LESSON_DEPEND_ON = "dependOn";
  public static String LESSON_DIFFICULTY = "difficulty";
  public static String LESSON_LESSON_TYPE = "lessonType";
  public static String LESSON_COURSE_CATEGORY = "courseCategory";
  public static String LESSON_LOCK_TAG = "lockTag";
  public static String LESSON_OP_STATUS = "opStatus";
  public static String LESSON_WEIGHT = "weight";
  public static String LESSON_COURSE_STATUS = "courseStatus";

  // score info table
  public static String SCORE_UPDATE_DATE = "updateDate";
  public static String SCORE_LESSON_ID = "lessonId";
  public static String SCORE_LESSON_SCORE = "lessonScore";
  public static String SCORE_CURRENT_MISSON = "currentMission";
  public static String SCORE_LAST_UPDATE_TIME = "lastUpdateTime";

  // download info
  public static String DOWNLOAD_ID = "id";
  public static String DOWNLOAD_START_POS = "start_pos";
  public static String DOWNLOAD_END_POS = "end_pos";
  /**
   * This string is the stored column name exactly as written; changing its spelling would stop it
   * matching the tables in existing files.
   */
  public static String DOWNLOAD_COMPLETE_SIZE = "compelete_size";
  public static String DOWNLOAD_FILE = "file";

  /**
   * Returns the shared helper, building it with the current DB_NAME if none exists; when one
   * already exists, the context argument is ignored.
   */
  public static DataBaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DataBaseHelper(context);
    }
    return instance;
  }

  /**
   * Closes the open database and drops the reference. DB_NAME is kept, so the next
   * getInstance reopens the same user's file.
   */
  public static void reset() {
    if (instance != null) {
      instance.close();
      instance = null;
    }
  }

  /**
   * Switches to the given user's file, for example uid 42 gives bigbang_db_42.db. The old helper
   * is closed first so its connection is not left open. Building the helper does not open the
   * file; SQLiteOpenHelper opens it on the first database request.
   */
  public static void init(Context context, String uid) {
    DB_NAME = "bigbang_db_" + uid + ".db";
    if (instance != null) {
      instance.close();
    }
    instance = new DataBaseHelper(context);
    mContext = context;
  }

  /**
   * Runs on every open, after any onCreate or onUpgrade; IF NOT EXISTS lets these four statements
   * repeat each time without error.
   */
  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    db.execSQL("CREATE INDEX IF NOT EXISTS user_info_index ON " + USER_INFO
        + " ( " + USER_UID + " )");
    db.execSQL("CREATE INDEX IF NOT EXISTS lesson_info_index ON "
        + LESSON_INFO + " ( " + LESSON_ID + " )");
    db.execSQL("CREATE INDEX IF NOT EXISTS score_info_index ON " + SCORE_INFO
        + " ( " + SCORE_LESSON_ID + " )");
    db.execSQL("CREATE INDEX IF NOT EXISTS download_info_index ON "
        + DOWNLOAD_INFO + " ( " + DOWNLOAD_ID + " )");
  }

  /**
   * Relies on DB_NAME already being set by init. The name is read when the object is built, so a
   * later init does not rename an existing helper.
   */
  public DataBaseHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * Called only when the file has no schema yet. It builds the full version-20000 layout, so the
   * ALTER TABLE steps in onUpgrade never apply to it. SQLite gives varchar(200) and char TEXT
   * affinity with no length limit, and gives long NUMERIC affinity, which still stores whole
   * numbers as integers.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table " + USER_INFO + " (" + USER_UID
        + " varchar(200) PRIMARY KEY, " + USER_NAME + " text, "
        + USER_LOGIN_TYPE + " integer, " + USER_SEX + " integer, "
        + USER_TOTAL_SCORE + " integer, " + USER_IMPROVE_SCORE + " integer, "
        + USER_HARDWORKING_SCORE + " integer, " + USER_TOTAL_COIN + " integer, "
        + USER_LESSON_VER + " long, " + USER_USER_DATA_VER + " long, "
        + USER_CUR_LESSON_ID + " varchar(20), " + USER_ONLINE_TIME + " long, "
        + USER_LAST_LOGIN_DATE + " integer, " + USER_LAST_LOGIN_TIME
        + " long);");
    db.execSQL("create table " + LESSON_INFO + " (" + LESSON_ID
        + " varchar(20) PRIMARY KEY, " + LESSON_LESSON_ID + " integer, "
        + LESSON_GOAL_ID + " integer, " + LESSON_LEVEL_ID + " integer, "
        + LESSON_UNIT_ID + " integer, " + LESSON_MISSION_ID + " integer, "
        + LESSON_TYPE + " integer, " + LESSON_SEX + " integer, "
        + LESSON_TITLE_CHS + " text, " + LESSON_TITLE_ENG + " text, "
        + LESSON_DES + " text, " + LESSON_TIPS + " text, "
        + LESSON_UNLOCK_TARGETS + " text, " + LESSON_LOCK_STATUS + " integer, "
        + LESSON_SCORE + " integer, " + LESSON_SCORE_UPDATE_TIME + " long, "
        + LESSON_UPDATE_TAG + " integer, " + LESSON_DEPEND_ON + " text, "
        + LESSON_DIFFICULTY + " text, " + LESSON_LESSON_TYPE + " text, "
        + LESSON_COURSE_CATEGORY + " text, " + LESSON_LOCK_TAG + " text, "
        + LESSON_OP_STATUS + " text, " + LESSON_WEIGHT + " integer, "
        + LESSON_COURSE_STATUS + " text);");
    // updateDate is an INTEGER PRIMARY KEY, so it aliases the rowid and allows only one row per
    // date value.
    db.execSQL("create table " + SCORE_INFO + " (" + SCORE_UPDATE_DATE
        + " integer PRIMARY KEY, " + SCORE_LESSON_ID + " integer, "
        + SCORE_LESSON_SCORE + " integer, " + SCORE_CURRENT_MISSON
        + " varchar(20), " + SCORE_LAST_UPDATE_TIME + " long);");
    // AUTOINCREMENT keeps ids increasing and never reuses the ids of deleted download rows.
    db.execSQL("create table " + DOWNLOAD_INFO + " (" + DOWNLOAD_ID
        + " integer PRIMARY KEY AUTOINCREMENT, " + DOWNLOAD_START_POS
        + " integer, " + DOWNLOAD_END_POS + " integer, "
        + DOWNLOAD_COMPLETE_SIZE + " integer, " + DOWNLOAD_FILE + " char);");
  }

  /**
   * Example: a version-2 file runs both blocks below and gains three user columns, a new empty
   * score table and eight lesson columns; any other older version gets only the eight lesson
   * columns.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.d(this, "oldVersion: " + oldVersion + " newVersion: " + newVersion);
    /**
     * old db version is 2 and new db version is 20000: add the new user
     * columns and recreate the score table.
     */
    String sql = "";
    // A version-2 database gets the user columns and the rebuilt score table, and then the lesson
    // columns added below. SQLiteOpenHelper runs this inside a transaction, so a failed ALTER rolls
    // everything back and the stored version stays unchanged.
    if (oldVersion == 2 && newVersion == 20000) {
      sql = "alter table " + USER_INFO + " add column " + USER_IMPROVE_SCORE
          + " integer";
      db.execSQL(sql);
      sql = "alter table " + USER_INFO + " add column "
          + USER_HARDWORKING_SCORE + " integer";
      db.execSQL(sql);
      sql = "alter table " + USER_INFO + " add column "
          + USER_LAST_LOGIN_DATE + " integer";
      db.execSQL(sql);

      // Old score rows are discarded here rather than copied into the new table.
      db.execSQL("DROP TABLE IF EXISTS " + SCORE_INFO + ";");
      db.execSQL("create table " + SCORE_INFO + "(" + SCORE_UPDATE_DATE
          + " integer PRIMARY KEY, " + SCORE_LESSON_ID + " integer, "
          + SCORE_LESSON_SCORE + " integer, " + SCORE_CURRENT_MISSON
          + " varchar(20), " + SCORE_LAST_UPDATE_TIME + " long);");
    }
    /**
     * old db version is not greater than 20000 and new db version is 20000:
     * add the new lesson columns.
     */
    if (oldVersion <= 20000 && newVersion == 20000) {
      // onUpgrade is only called when oldVersion < newVersion, so in practice this covers every
      // version below 20000, 2 included. ADD COLUMN throws if the column already exists.
      sql = "alter table " + LESSON_INFO + " add column " + LESSON_DEPEND_ON
          + " text";
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column " + LESSON_DIFFICULTY
          + " text";
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column " + LESSON_LESSON_TYPE
          + " text";
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column "
          + LESSON_COURSE_CATEGORY + " text";
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column " + LESSON_LOCK_TAG
          + " text";
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column " + LESSON_OP_STATUS
          + " text";
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column " + LESSON_WEIGHT
          + " integer";
      // weight is the only integer among the added lesson columns, matching its type in onCreate.
      db.execSQL(sql);
      sql = "alter table " + LESSON_INFO + " add column "
          + LESSON_COURSE_STATUS + " text";
      db.execSQL(sql);
    }
  }
}
