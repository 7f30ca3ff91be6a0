/*
 * Local SQLite cache for the app's JSON data, kept in one DATA table that SqliteHelp opens. Two
 * kinds of rows share the table: web rows keyed by the MD5 of a URL, and function rows tagged by
 * function id, uid, update time and report name. Reads build a WHERE clause from the non-empty
 * arguments, run it on the single open connection and map each cursor row into an IhealthData.
 * Writes go through insertData, which for two function ids first calls a check method that may
 * update a matching row and clear the shared needInsert flag, so no new row is added.
 */
package com.zaltavex.v2.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavex.v2.android.util.Code;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance opens its own writable connection in the constructor and keeps it until close().
 */
public class SQLHandle {
	/**
	 * Opened once in the constructor; every method uses it, so nothing may be called after
	 * close().
	 */
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * Set by insertData, cleared by checkDatatime or checkReportName when they update an existing
	 * row; insertData reads it right after the check.
	 */
	private boolean needInsert;
	private SqliteHelp help;

	public SQLHandle(Context c) {
		mContext = c;
		// 数据库版本号
		help = new SqliteHelp(mContext, IhealthConfig.DATABASE_VERSION);
		// Opens or creates the database at DATABASE_VERSION before any query can run.
		db = help.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * 保存到Web数据
	 * 
	 * @param url
	 * @param json
	 */
	public void saveWebData(String url, String json) {
		// The URL is hashed so the key column holds a fixed-length digest; getWebData hashes the
		// same way, so getWebData(u) after saveWebData(u, j) returns j.
		String md5url = Code.md5(url);
		insertWebData(md5url, json);
	}

	/**
	 * Upsert keyed by the hashed URL: if any row matches, every matching row gets the new json,
	 * otherwise one row is added; only the url and json columns are set.
	 */
	private void insertWebData(String url, String json) {
		String sqlwhere = "url=?";
		String[] sqlstring = { url };
		// Only the row count is used here; the columns and order do not matter.
		Cursor cursor = db.query(true, IhealthConfig.DATA_TABLE_NAME,
				new String[] { IhealthConfig.ID, IhealthConfig.URL,
						IhealthConfig.GSON }, sqlwhere, sqlstring, null, null,
				IhealthConfig.ID + " DESC", null);
		if (cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put(IhealthConfig.URL, url);
			values.put(IhealthConfig.GSON, json);
			db.update(IhealthConfig.DATA_TABLE_NAME, values, sqlwhere,
					sqlstring);
		} else {
			ContentValues values = new ContentValues();
			values.put(IhealthConfig.URL, url);
			values.put(IhealthConfig.GSON, json);
			db.insert(IhealthConfig.DATA_TABLE_NAME, null, values);
		}
		cursor.close();
	}

	/**
	 * 获取Web数据
	 * 
	 * @param url
	 * @return
	 */
	public String getWebData(String url) {
		// Returns null when nothing was cached for this URL, so callers must check for null before
		// parsing.
		String md5url = Code.md5(url);
		String value = null;
		String sqlwhere = IhealthConfig.URL + "=?";
		String[] sqlstring = { md5url };
		// Ordered by _id descending, so if more than one row has this hash, the newest row's json
		// is returned.
		Cursor cursor = db.query(true, IhealthConfig.DATA_TABLE_NAME,
				new String[] { IhealthConfig.ID, IhealthConfig.URL,
						IhealthConfig.GSON }, sqlwhere, sqlstring, null, null,
				IhealthConfig.ID + " DESC", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			value = cursor
					.getString(cursor.getColumnIndex(IhealthConfig.GSON));
		}
		cursor.close();
		return value;
	}

	/**
	 * 保存数据
	 * 
	 * @param data
	 */
	public void saveData(List<IhealthData> data) {
		// Each element goes through insertData, so the fee and report upserts apply item by item;
		// an empty list writes nothing, and a null list throws on size().
		int lenght = data.size();
		if (lenght > 0) {
			for (int n = 0; n < lenght; n++) {
				insertData(data.get(n));
			}
		}
	}

	/**
	 * 根据日期查询数据
	 * 
	 * @param id
	 * @param date
	 * @return
	 */
	public List<IhealthData> getDateByDate(int id, String date) {
		// Matches update time exactly and uid; the parameter named id is compared against the uid
		// column, not _id.
		String sqlwhere = IhealthConfig.UPDATETIME + "=? and "
				+ IhealthConfig.UID + "=?";
		String[] sqlstring = { date, String.valueOf(id) };
		List<IhealthData> datas = new ArrayList<IhealthData>();
		// DISTINCT with _id in the projection still returns every matching row, newest _id first.
		Cursor cursor = db.query(true, IhealthConfig.DATA_TABLE_NAME,
				new String[] { IhealthConfig.ID, IhealthConfig.UPDATETIME,
						IhealthConfig.GSON, IhealthConfig.UID,
						IhealthConfig.FUNCTION_ID, IhealthConfig.REPORT,IhealthConfig.ISNEW }, sqlwhere,
				sqlstring, null, null, IhealthConfig.ID + " DESC", null);
		// An empty cursor yields an empty list, never null.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				IhealthData data = new IhealthData();
				data.setId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.ID)));
				data.setFunctionId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.FUNCTION_ID)));
				data.setDateTime(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.UPDATETIME)));
				data.setGson(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.GSON)));
				data.setUid(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.UID)));
				data.setReport(cursor.getString(cursor.getColumnIndex(IhealthConfig.REPORT)));
				data.setIsnew(cursor.getInt(cursor.getColumnIndex(IhealthConfig.ISNEW)));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}

	/**
	 * 根据功能ＩＤ查询数据
	 * 
	 * @param function
	 * @param uid
	 * @param updateTime
	 * @return
	 */
	public List<IhealthData> getDateByFunctionId(int function, int uid,
			String updateTime) {
		// Selects rows of one function for one uid, optionally limited to one exact update time.
		String sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
				+ IhealthConfig.UID + "=?";
		// An empty updateTime means no date filter; null is not treated as empty, so it adds the
		// date condition with a null argument.
		if (!"".equals(updateTime)) {
			sqlwhere = sqlwhere + " and " + IhealthConfig.UPDATETIME + "=?";
		}
		String[] sqlstring1 = { String.valueOf(function), String.valueOf(uid) };
		String[] sqlstring2 = { String.valueOf(function), String.valueOf(uid),
				updateTime };
		// The argument array must match the number of "?" in sqlwhere, so the choice follows the
		// same empty test as above.
		String[] sqlstring = !"".equals(updateTime) ? sqlstring2 : sqlstring1;
		List<IhealthData> datas = new ArrayList<IhealthData>();
		// Sorted by update time as text, so the order is chronological only when every stored time
		// has the same fixed-width format.
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT, IhealthConfig.ISNEW }, sqlwhere,
				sqlstring, null, null, IhealthConfig.UPDATETIME + " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				IhealthData data = new IhealthData();
				data.setId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.ID)));
				data.setFunctionId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.FUNCTION_ID)));
				data.setDateTime(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.UPDATETIME)));
				data.setGson(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.GSON)));
				data.setUid(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.UID)));
				data.setReport(cursor.getString(cursor.getColumnIndex(IhealthConfig.REPORT)));
				data.setIsnew(cursor.getInt(cursor.getColumnIndex(IhealthConfig.ISNEW)));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * 根据报告名称查询数据
	 * 
	 * @param function
	 * @param uid
	 * @param name
	 * @return
	 */
	public List<IhealthData> getDataByReportName(int function, int uid,
			String name) {
		// Same shape as the function-id lookup, but the optional third filter is an exact report
		// name.
		String sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
				+ IhealthConfig.UID + "=?";
		// An empty name returns every report row of the function for this uid.
		if (!"".equals(name)) {
			sqlwhere = sqlwhere + " and " + IhealthConfig.REPORT + "=?";
		}
		String[] sqlstring1 = { String.valueOf(function), String.valueOf(uid) };
		String[] sqlstring2 = { String.valueOf(function), String.valueOf(uid),
				name };
		String[] sqlstring = !"".equals(name) ? sqlstring2 : sqlstring1;
		List<IhealthData> datas = new ArrayList<IhealthData>();
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT, IhealthConfig.ISNEW  }, sqlwhere,
				sqlstring, null, null, IhealthConfig.UPDATETIME + " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				IhealthData data = new IhealthData();
				data.setId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.ID)));
				data.setFunctionId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.FUNCTION_ID)));
				data.setDateTime(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.UPDATETIME)));
				data.setGson(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.GSON)));
				data.setUid(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.UID)));
				data.setReport(cursor.getString(cursor.getColumnIndex(IhealthConfig.REPORT)));
				data.setIsnew(cursor.getInt(cursor.getColumnIndex(IhealthConfig.ISNEW)));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}

	/**
	 * Range lookup: a start alone gives update time > start (exclusive), both give BETWEEN start
	 * AND end (inclusive at both ends), an end alone gives < end (exclusive), and neither gives no
	 * date filter. For example, start S with end "" uses {function, uid, S}.
	 */
	public List<IhealthData> getDateByFunctionId(int function, int uid,
			String startdate, String enddate) {
		String sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
				+ IhealthConfig.UID + "=?";
		String[] sqlstring1 = { String.valueOf(function), String.valueOf(uid) };
		String[] sqlstring2 = { String.valueOf(function), String.valueOf(uid),
				startdate };
		String[] sqlstring3 = { String.valueOf(function), String.valueOf(uid),
				startdate, enddate };
		String[] sqlstring4 = { String.valueOf(function), String.valueOf(uid),
				enddate };
		String[] sqlstring = sqlstring1;
		// With both dates empty the two-argument selection and sqlstring1 set above stay in force.
		if (!"".equals(startdate) || !"".equals(enddate)) {
			if (!"".equals(startdate) && "".equals(enddate)) {
				// Comparisons are on the stored text, so bounds must use the same format as the
				// stored update times.
				sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
						+ IhealthConfig.UID + "=? and "
						+ IhealthConfig.UPDATETIME + " > ?";
				sqlstring = sqlstring2;
			} else if (!"".equals(startdate) && !"".equals(enddate)) {
				sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
						+ IhealthConfig.UID + "=? and "
						+ IhealthConfig.UPDATETIME + " between ? and ?";
				sqlstring = sqlstring3;
			} else if ("".equals(startdate) && !"".equals(enddate)) {
				sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
						+ IhealthConfig.UID + "=? and "
						+ IhealthConfig.UPDATETIME + " < ?";
				sqlstring = sqlstring4;
			}
		}
		List<IhealthData> datas = new ArrayList<IhealthData>();
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT,IhealthConfig.ISNEW }, sqlwhere,
				sqlstring, null, null, IhealthConfig.UPDATETIME + " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				IhealthData data = new IhealthData();
				data.setId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.ID)));
				data.setFunctionId(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.FUNCTION_ID)));
				data.setDateTime(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.UPDATETIME)));
				data.setGson(cursor.getString(cursor
						.getColumnIndex(IhealthConfig.GSON)));
				data.setUid(cursor.getInt(cursor
						.getColumnIndex(IhealthConfig.UID)));
				data.setReport(cursor.getString(cursor.getColumnIndex(IhealthConfig.REPORT)));
				data.setIsnew(cursor.getInt(cursor.getColumnIndex(IhealthConfig.ISNEW)));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}

	/**
	 * 保存数据
	 * 
	 * @param data
	 * @return
	 */
	public long insertData(IhealthData data) {
		// Reset on every call, because a check method from an earlier call may have left it false.
		needInsert = true;
		// Only F_FEE and F_TEST rows are deduplicated; any other function id always adds a new
		// row.
		if (data.getFunctionId() == IhealthConfig.F_FEE) {
			checkDatatime(data);
		} else if (data.getFunctionId() == IhealthConfig.F_TEST) {
			checkReportName(data);
		}
		// Built after the check, and used only if the check found no existing row.
		ContentValues values = new ContentValues();
		values.put(IhealthConfig.UPDATETIME, data.getDateTime());
		values.put(IhealthConfig.FUNCTION_ID, data.getFunctionId());
		values.put(IhealthConfig.GSON, data.getGson());
		values.put(IhealthConfig.UID, data.getUid());
		values.put(IhealthConfig.REPORT, data.getReport());
		values.put(IhealthConfig.ISNEW, data.getIsnew());
		// 插入数据
		return needInsert ? db.insert(IhealthConfig.DATA_TABLE_NAME, null,
				values) : 0;
	}

	/**
	 * 校验日期是否存在
	 * 
	 * @param data
	 */
	public void checkDatatime(IhealthData data) {
		// Finds rows for the same function, uid and update time; an empty update time drops that
		// condition, so every row of the function for the uid matches.
		String sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
				+ IhealthConfig.UID + "=?";
		String[] sqlstring1 = { String.valueOf(data.getFunctionId()),
				String.valueOf(data.getUid()) };
		// The same empty test picks both the selection and its arguments below, which keeps the
		// "?" count and argument count equal.
		if (!"".equals(data.getDateTime())) {
			sqlwhere = sqlwhere + " and " + IhealthConfig.UPDATETIME + "=?";
		}

		String[] sqlstring2 = { String.valueOf(data.getFunctionId()),
				String.valueOf(data.getUid()), data.getDateTime() };
		String[] sqlstring = sqlstring1;
		if (!"".equals(data.getDateTime())) {
			sqlstring = sqlstring2;
		}
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT, IhealthConfig.ISNEW }, sqlwhere,
				sqlstring, null, null, IhealthConfig.ID + " DESC");
		// Every matching row is overwritten with this data's values, and insertData then returns 0
		// instead of adding a duplicate; e.g. saving an F_FEE row twice for one uid and time
		// leaves one row.
		if (cursor.getCount() != 0) {
			needInsert = false;
			ContentValues values = new ContentValues();
			values.put(IhealthConfig.UPDATETIME, data.getDateTime());
			values.put(IhealthConfig.FUNCTION_ID, data.getFunctionId());
			values.put(IhealthConfig.GSON, data.getGson());
			values.put(IhealthConfig.UID, data.getUid());
			values.put(IhealthConfig.REPORT, data.getReport());
			values.put(IhealthConfig.ISNEW, data.getIsnew());
			// 更新日期的数据
			db.update(IhealthConfig.DATA_TABLE_NAME, values, sqlwhere, sqlstring);
		}
		cursor.close();
	}
	/**
	 * 校验报告是否存在
	 * 
	 * @param data
	 */
	public void checkReportName(IhealthData data) {
		// Like checkDatatime, but keyed on report name; an empty name matches, and overwrites,
		// every row of the function for this uid.
		String sqlwhere = IhealthConfig.FUNCTION_ID + "=? and "
				+ IhealthConfig.UID + "=?";
		String[] sqlstring1 = { String.valueOf(data.getFunctionId()),
				String.valueOf(data.getUid()) };
		// A null report name is not treated as empty, so it adds the name condition.
		if (!"".equals(data.getReport())) {
			sqlwhere = sqlwhere + " and " + IhealthConfig.REPORT + "=?";
		}

		String[] sqlstring2 = { String.valueOf(data.getFunctionId()),
				String.valueOf(data.getUid()), data.getReport() };
		String[] sqlstring = sqlstring1;
		if (!"".equals(data.getReport())) {
			sqlstring = sqlstring2;
		}
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT, IhealthConfig.ISNEW }, sqlwhere,
				sqlstring, null, null, IhealthConfig.ID + " DESC");
		// A match clears needInsert, so insertData updates in place and returns 0.
		if (cursor.getCount() != 0) {
			needInsert = false;
			ContentValues values = new ContentValues();
			values.put(IhealthConfig.UPDATETIME, data.getDateTime());
			values.put(IhealthConfig.FUNCTION_ID, data.getFunctionId());
			values.put(IhealthConfig.GSON, data.getGson());
			values.put(IhealthConfig.UID, data.getUid());
			values.put(IhealthConfig.REPORT, data.getReport());
			values.put(IhealthConfig.ISNEW, data.getIsnew());
			// 更新报告的数据
			db.update(IhealthConfig.DATA_TABLE_NAME, values, sqlwhere, sqlstring);
		}
		cursor.close();
	}
	
	/**
	 * 查询新报告数量
	 * 
	 * @param fid
	 * @param uid
	 * @return
	 */
	public int queryNewOfCheck(int fid, int uid){
		// Counts unread rows for one function and uid; 0 when none match.
		int number = 0;
		// The literal column names here equal the IhealthConfig constants.
		String sqlwhere = "functionId=? and uid=? and isnew=?";
		String[] sqlstring1 = { String.valueOf(fid),String.valueOf(uid),"0"};
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT, IhealthConfig.ISNEW }, sqlwhere,
				sqlstring1, null, null, IhealthConfig.ID + " DESC");
		// The test adds nothing, since number is already 0 when no rows match.
		if (cursor.getCount() != 0) {
			number = cursor.getCount();
		}
		cursor.close();
		return number;
	}
	
	/**
	 * 将检测数据标记为已读
	 * 
	 * @param fid
	 */
	public void updateDataOfCheck(int fid){
		// Marks rows read by function id only, so rows of every uid with this fid are set to 1.
		String sqlwhere = IhealthConfig.FUNCTION_ID + "=?";
		String[] sqlstring1 = { String.valueOf(fid)};
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT, IhealthConfig.ISNEW }, sqlwhere,
				sqlstring1, null, null, IhealthConfig.ID + " DESC");
		// The raw update runs only after the query finds at least one row.
		if (cursor.getCount() > 0) {
			// fid is an int, so the concatenated text is only a number.
			db.execSQL("update "+ IhealthConfig.DATA_TABLE_NAME + " set " + IhealthConfig.ISNEW +" = 1 where " + IhealthConfig.FUNCTION_ID +" =" + fid);
		}
		cursor.close();
	}
	
	/**
	 * 根据功能ID更新数据
	 * 
	 * @param data
	 * @return
	 */
	public int updateDataByFunctionId(IhealthData data) {
		// Overwrites every row with this function id, whatever its uid, update time or report
		// name, and returns how many rows changed.
		ContentValues values = new ContentValues();
		values.put(IhealthConfig.UPDATETIME, data.getDateTime());
		values.put(IhealthConfig.FUNCTION_ID, data.getFunctionId());
		values.put(IhealthConfig.GSON, data.getGson());
		values.put(IhealthConfig.UID, data.getUid());
		values.put(IhealthConfig.REPORT, data.getReport());
		values.put(IhealthConfig.ISNEW, data.getIsnew());
		return db.update(
				IhealthConfig.DATA_TABLE_NAME,
				values,
				IhealthConfig.FUNCTION_ID + "=?",
				new String[] { String.valueOf(data.getFunctionId()) });
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		// Deletes every DATA row, for all uids and functions, not just the current user's.
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT,IhealthConfig.ISNEW }, null, null,
				null, null, null);
		if (cursor.getCount() > 0) {
			db.delete(
					IhealthConfig.DATA_TABLE_NAME,
					null,
					null);
		}
		cursor.close();
	}	
	
	/**
	 * 清空数据
	 */
	public void clearData2() {
		// Runs the same query as clearData, but against the table named "HYY"; the delete below
		// runs only if that query returns rows.
		Cursor cursor = db.query("HYY", new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT,IhealthConfig.ISNEW }, null, null,
				null, null, null);
		if (cursor.getCount() > 0) {
			db.delete(
					IhealthConfig.DATA_TABLE_NAME,
					null,
					null);
		}
		cursor.close();
	}	
	
	/**
	 * 数据空判断
	 * 
	 * @return
	 */
	public boolean isDataBaseEmpty() {
		// True only when the DATA table has no rows at all; the cursor is closed on both branches
		// before returning.
		Cursor cursor = db.query(IhealthConfig.DATA_TABLE_NAME, new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT,IhealthConfig.ISNEW }, null, null,
				null, null, null);
		boolean value = true;
		if (cursor.getCount() > 0) {
			value = false;
			cursor.close();
		} else {
			cursor.close();
		}
		return value;
	}
	
	/**
	 * 数据空判断
	 * 
	 * @return
	 */
	public boolean isDataBaseEmpty2() {
		// Same test as isDataBaseEmpty, against the table named "HYY".
		Cursor cursor = db.query("HYY", new String[] {
				IhealthConfig.ID, IhealthConfig.FUNCTION_ID,
				IhealthConfig.UPDATETIME, IhealthConfig.GSON,
				IhealthConfig.UID, IhealthConfig.REPORT,IhealthConfig.ISNEW }, null, null,
				null, null, null);
		boolean value = true;
		if (cursor.getCount() > 0) {
			value = false;
			cursor.close();
		} else {
			cursor.close();
		}
		return value;
	}
}
