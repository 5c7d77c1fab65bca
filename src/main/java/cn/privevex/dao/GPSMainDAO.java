/*
 * Keeps exercise records in one SQLite table in gps_main.db, storing the sport type as its enum
 * name and the upload state as an integer flag. Rows are written by insertMotion and
 * UpdateIsUpLoad. Every read goes through the private query helper, which maps each row back to a
 * Motion with the newest start first. The not-uploaded reads split records into a wrist group and
 * a phone group by comparing sportsType with the Wrist name. UpdateIsUpLoad uses the same split,
 * so a flag change covers the same group that was read.
 */
package cn.privevex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.privevex.gps.SportsType;
import cn.privevex.model.Motion;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地运动记录表。运动类型按名称保存（Walk、Run、Ride、Wrist），isUpLoad为1表示已上传。
 */
public class GPSMainDAO extends SQLiteOpenHelper {

    private static final String TABLE = "motion";
    /**
     * A row matches when isUpLoad is any value other than 1; a NULL flag does not match, since
     * NULL <> 1 is not true in SQL.
     */
    private static final String WRIST_ONLY = "sportsType = ? AND isUpLoad <> 1";
    /**
     * Uses the same bound argument as WRIST_ONLY, but with <> it selects every type except Wrist.
     */
    private static final String PHONE_ONLY = "sportsType <> ? AND isUpLoad <> 1";

    public GPSMainDAO(Context context) {
        // onCreate runs only when this file does not yet exist on the device.
        super(context, "gps_main.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // startTime is stored as INTEGER so it sorts numerically in query's ORDER BY.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sportsType TEXT,"
                + " distance REAL, duration TEXT, calories REAL, time TEXT, startTime INTEGER, isUpLoad INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertMotion(Motion motion) {
        ContentValues values = new ContentValues();
        // Stored as name() and read back with valueOf, so renaming an enum constant would make
        // reading existing rows throw IllegalArgumentException.
        values.put("sportsType", motion.getSportsType().name());
        values.put("distance", motion.getDistance());
        values.put("duration", motion.getDuration());
        values.put("calories", motion.getCalories());
        values.put("time", motion.getTime());
        values.put("startTime", motion.getStartTime());
        values.put("isUpLoad", motion.getIsUpLoad());
        // Returns the new row's _id, or -1 if the insert fails.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 所有运动记录，最新的在前
     */
    public List<Motion> getAllMotions() {
        return query(null, null);
    }

    /**
     * 未上传的手环记录
     */
    public List<Motion> getWristDataNotUpLoad() {
        return query(WRIST_ONLY, SportsType.Wrist.name());
    }

    /**
     * 未上传的手机记录（步行、跑步、骑行）
     */
    public List<Motion> getPhoneSportsDataNotUpLoad() {
        // Wrist is passed here on purpose: PHONE_ONLY negates the comparison, so this returns the
        // non-wrist rows.
        return query(PHONE_ONLY, SportsType.Wrist.name());
    }

    /**
     * 设置上传状态：手环类型改手环记录，其他类型改全部手机记录（与上传的批次一致）
     */
    public void UpdateIsUpLoad(int isUpLoad, SportsType type) {
        ContentValues values = new ContentValues();
        values.put("isUpLoad", isUpLoad);
        // Every row in the chosen group is set, whatever its current flag. For example, passing 1
        // with any type other than Wrist marks all non-wrist rows as uploaded.
        getWritableDatabase().update(TABLE, values,
                type == SportsType.Wrist ? "sportsType = ?" : "sportsType <> ?",
                new String[]{SportsType.Wrist.name()});
    }

    private List<Motion> query(String selection, String arg) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection,
                arg == null ? null : new String[]{arg}, null, null, "startTime DESC, _id DESC");
        List<Motion> motions = new ArrayList<Motion>();
        while (cursor.moveToNext()) {
            Motion motion = new Motion();
            motion.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // valueOf needs the exact stored name; a stored name that matches no constant throws
            // instead of being skipped.
            motion.setSportsType(SportsType.valueOf(cursor.getString(cursor.getColumnIndex("sportsType"))));
            motion.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
            motion.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
            motion.setCalories(cursor.getFloat(cursor.getColumnIndex("calories")));
            motion.setTime(cursor.getString(cursor.getColumnIndex("time")));
            motion.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
            motion.setIsUpLoad(cursor.getInt(cursor.getColumnIndex("isUpLoad")));
            motions.add(motion);
        }
        // Closed only after every row has been copied out, since a Motion holds plain values, not
        // the cursor.
        cursor.close();
        return motions;
    }
}
