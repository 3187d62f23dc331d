/*
 * Manages a local SQLite cache of channels and their packages. It creates t_channel, t_package and
 * the download log table, writes rows from bean lists, and reads them back as ChannelBean lists,
 * counts or value lists. Channel queries join each channel to its package through packageId.
 * mapCursorToBean then turns the package's expiration_day and is_free_user into each bean's
 * expired and free flags. Each public read or write opens the database through the helper and
 * closes it before returning, so no open handle is shared between calls.
 */
package com.landevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landevex.bean.ChannelBean;
import com.landevex.bean.Download;
import com.landevex.bean.ListBean;
import com.landevex.bean.PackageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "LandeVex.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate every table on the next open.
	 */
	private static final int VERSION = 5;
	/**
	 * Shared template for the category, country and language lookups: %s receives the column name
	 * and ? the value. Only channels whose package row exists and has expiration_day above zero
	 * pass the WHERE clause. Results are sorted by latest expiry first, then by channel name.
	 */
	private static final String queryBySql = "SELECT DISTINCT a.[_id],a.[id],a.[name],a.[logo],a.[country],a.[category],a.[language], a.[packageId],b.[is_free_user],b.[expiration_day] FROM [t_channel] AS a LEFT JOIN [t_package] AS b WHERE a.[packageId] = b.[id] AND b.[expiration_day] > 0 AND a.[%s] = ? ORDER BY b.[expiration_day] DESC,a.[name] ASC";
	/**
	 * Filled by getAllPackages and keyed by package name. It is null until that method runs and is
	 * replaced on each call.
	 */
	public static HashMap<String, PackageBean> packageMap = null;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DbHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first lets onUpgrade reuse this method to rebuild the schema from scratch.
		clear(db);

		String sql = "CREATE TABLE [t_channel] ( "
				+ " [logo] TEXT, " // logo of this channel
				+ " [id] CHAR(50) NOT NULL, " // id of this channel
				+ " [name] TEXT, " // name of the channel
				+ " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, "

				+ " [country] TEXT, " + " [category] TEXT, "
				+ " [language] TEXT, " + " [packageId] TEXT" + ");"
				+ "CREATE INDEX [property_index] "

				+ "ON [t_channel] ([country], [language], [category]); ";

		db.execSQL(sql);
		sql = "CREATE TABLE [t_package] ( " + " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " [id] CHAR(50) NOT NULL, " + " [description] TEXT, " 
				+ " [name] TEXT, " + " [price] DOUBLE, "
				+ " [expiration_date] DATE, " + " [language] TEXT, "
				+ " [is_free_user] BOOL," + " [expiration_day] INTEGER DEFAULT (0)," 
				+ " [packageId] TEXT" + ");";
		db.execSQL(sql);
		
		// Column names come from Download's constants, so the table matches what callers look up
		// by those keys.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BookContentProvider.TABLE_DOWNLOAD_LOG + " ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Download.DOWNLOAD_PATH + " NTEXT, "
			+ Download.DOWNLOAD_THREAD_ID + " INTEGER, " + Download.DOWNLOAD_LENGTH + " LONG" + " );");
	}

	private void clear(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS [t_channel]");
		db.execSQL("DROP TABLE IF EXISTS [t_package]");
		db.execSQL("DROP TABLE IF EXISTS [t_download_log]");
	}

	/**
	 * Returns false when the query fails, for example if the database can't be opened, as well as
	 * when t_channel is empty. count(id) always yields exactly one row, so moveToNext succeeds.
	 */
	public boolean anyCachedData() {
		boolean anyCachedData = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db
					.rawQuery("SELECT count(id) FROM [t_channel]", null);

			cursor.moveToNext();
			anyCachedData = cursor.getInt(0) > 0;
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			anyCachedData = false;
		}
		return anyCachedData;
	}

	public ArrayList<ChannelBean> getChannelsByCategory(String category) {
		return getChannelsByColumnName("category", category);
	}

	public ArrayList<ChannelBean> getChannelsByCountry(String country) {
		return getChannelsByColumnName("country", country);
	}

	public ArrayList<ChannelBean> getChannelsByLanguage(String language) {
		return getChannelsByColumnName("language", language);
	}

	/**
	 * Expects the ten-column order used by every channel query here. Example: expiration_day 30
	 * with is_free_user 1 gives expired false and free true. expiration_day 0 gives expired true
	 * and free false, whatever is_free_user holds.
	 */
	private void mapCursorToBean(Cursor cursor, ChannelBean bean) {
		// {[_id],[id],[name],[logo],[country],[category],[language],[packageId],[is_free_user],[expiration_day]}
		bean._id = cursor.getInt(0);
		bean.id = cursor.getString(1);
		bean.name = cursor.getString(2);
		bean.logoUrl = cursor.getString(3);
		bean.country = cursor.getString(4);
		bean.categoryName = cursor.getString(5);
		bean.language = cursor.getString(6);
		bean.packageId = cursor.getString(7);
		if(cursor.getInt(9) > 0){//还有授权
			bean.setExpired(false);
			if(cursor.getInt(8) == 0){//不是免费用户
				bean.setFree(false);
			}else{
				bean.setFree(true);
			}
		}else{
			bean.setExpired(true);
			bean.setFree(false);
		}
	}

	public void deleteAll() {

	}

	/**
	 * Builds top-menu entries numbered 1 to 4. The category, language or country entry is skipped
	 * when t_channel has no non-null value for that column, while "order" is always added.
	 * Example: if no channel has a language, the list is category(1), country(3), order(4). Each
	 * check runs its own distinct query.
	 */
	public ArrayList<ListBean> getAvailableTopItems() {
		ArrayList<ListBean> al = new ArrayList<ListBean>();
		if (getAllCategories().size() > 0) {
			ListBean bean = new ListBean("category");
			bean.setTop(1);
			al.add(bean);
		}

		if (getAllLanguages().size() > 0) {
			ListBean bean = new ListBean("language");
			bean.setTop(2);
			al.add(bean);
		}

		if (getAllCountries().size() > 0) {
			ListBean bean = new ListBean("country");
			bean.setTop(3);
			al.add(bean);
		}
		ListBean bean = new ListBean("order");
		bean.setTop(4);
		al.add(bean);

		return al;
	}

	public ArrayList<String> getAllCategories() {
		return getDistictValues("category");
	}

	public ArrayList<String> getAllLanguages() {
		return getDistictValues("language");
	}

	public ArrayList<String> getAllCountries() {
		return getDistictValues("country");
	}

	/**
	 * The column name is pasted into the SQL text, so only the fixed names passed by the three
	 * callers above belong here. Null values are excluded, and an empty table gives an empty list.
	 */
	private ArrayList<String> getDistictValues(String columnName) {
		String querySql = String.format(
				"SELECT DISTINCT [%s] FROM [t_channel] WHERE ([%s] NOT NULL);",
				columnName, columnName);
		SQLiteDatabase db = getReadableDatabase();

		ArrayList<String> al = new ArrayList<String>();

		Cursor cursor = db.rawQuery(querySql, null);
		while (cursor.moveToNext()) {
			al.add(cursor.getString(0));
		}
		cursor.close();
		db.close();

		return al;
	}

	/**
	 * Because expiration_day must exceed zero, every bean returned here has expired set to false.
	 */
	public ArrayList<ChannelBean> getAllChannels() {
		String sql = "SELECT DISTINCT a.[_id],a.[id],a.[name],a.[logo],a.[country],a.[category],a.[language], a.[packageId],b.[is_free_user],b.[expiration_day] FROM [t_channel] AS a LEFT JOIN [t_package] AS b WHERE a.[packageId] = b.[id] AND b.[expiration_day] > 0 ORDER BY b.[expiration_day] DESC,a.[name] ASC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<ChannelBean> beans = new ArrayList<ChannelBean>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			ChannelBean bean = new ChannelBean();
			mapCursorToBean(cursor, bean);
			beans.add(bean);
		}

		cursor.close();
		db.close();

		return beans;
	}
	
	/**
	 * Same as getAllChannels but without the expiry filter, so expired channels are included and
	 * flagged by mapCursorToBean. Channels with no matching package are still dropped by the
	 * packageId condition.
	 */
	public ArrayList<ChannelBean> getAllChannelsWithAll() {
		String sql = "SELECT DISTINCT a.[_id],a.[id],a.[name],a.[logo],a.[country],a.[category],a.[language], a.[packageId],b.[is_free_user],b.[expiration_day] FROM [t_channel] AS a LEFT JOIN [t_package] AS b WHERE a.[packageId] = b.[id] ORDER BY b.[expiration_day] DESC,a.[name] ASC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<ChannelBean> beans = new ArrayList<ChannelBean>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			ChannelBean bean = new ChannelBean();
			mapCursorToBean(cursor, bean);
			beans.add(bean);
		}

		cursor.close();
		db.close();

		return beans;
	}

	/**
	 * Clears channels only; packages stay until deleteAllPackage runs.
	 */
	public void deleteAllChannels() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM [t_channel]");
		db.close();
	}

	public void deleteAllPackage() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM [t_package]");
		db.close();
	}

	/**
	 * _id is left out so SQLite assigns it, and one ContentValues object is cleared and reused for
	 * each row. insertOrThrow throws on a constraint failure, such as a null id against NOT NULL.
	 * Rows inserted before the failure remain, since no transaction wraps the loop.
	 */
	public void insertChannels(ArrayList<ChannelBean> beans) {
		int size = beans.size();

		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < size; i++) {
				ChannelBean bean = beans.get(i);
				cv.clear();
				cv.put("logo", bean.logoUrl);
				cv.put("id", bean.id);
				cv.put("name", bean.name);
				cv.put("country", bean.country);
				cv.put("category", bean.categoryName);
				cv.put("language", bean.language);
				cv.put("packageId", bean.packageId);
				cv.put("packageId", bean.packageId);
				db.insertOrThrow("t_channel", null, cv);
			}
			db.close();
		}
	}
	
	/**
	 * Adds each package as a new row without checking for an existing id, so inserting the same
	 * package twice stores two rows. updatePackage is the path for changing stored packages.
	 */
	public void insertPackages(List<PackageBean> packages) {
		int size = packages.size();

		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < size; i++) {
				PackageBean bean = packages.get(i);
				cv.clear();
				cv.put("description", bean.getDescription());
				cv.put("id", bean.getId());
				cv.put("name", bean.getName());
				cv.put("language", bean.getLanguage());
				cv.put("expiration_date", bean.getExpirationDate());
				cv.put("price", bean.getPrice());
				cv.put("is_free_user", bean.getIsFreeUser());
				cv.put("expiration_day", bean.getExpirationDay());
				db.insertOrThrow("t_package", null, cv);
			}
			db.close();
		}
	}

	/**
	 * Matches rows by package id and rewrites every other field. A package whose id isn't stored
	 * updates nothing and is not inserted.
	 */
	public void updatePackage(List<PackageBean> packages) {
		int size = packages.size();

		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < size; i++) {
				PackageBean bean = packages.get(i);
				cv.clear();
				cv.put("description", bean.getDescription());
				cv.put("name", bean.getName());
				cv.put("language", bean.getLanguage());
				cv.put("expiration_date", bean.getExpirationDate());
				cv.put("price", bean.getPrice());
				cv.put("is_free_user", bean.getIsFreeUser());
				cv.put("expiration_day", bean.getExpirationDay());
				db.update("t_package", cv, " id=? ", new String[]{bean.getId()});
			}
			db.close();
		}
	}
	
	/**
	 * columnValue is bound as a query parameter. columnName is formatted into the SQL and comes
	 * only from the three public wrappers.
	 */
	private ArrayList<ChannelBean> getChannelsByColumnName(String columnName,
			String columnValue) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(String.format(queryBySql, columnName),
				new String[] { columnValue });
		ArrayList<ChannelBean> beans = new ArrayList<ChannelBean>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			ChannelBean bean = new ChannelBean();
			mapCursorToBean(cursor, bean);
			beans.add(bean);
		}
		cursor.close();
		db.close();
		return beans;
	}

	/**
	 * Returns package names in id order and rebuilds packageMap alongside. If two packages share a
	 * name, both appear in the list but the map keeps the later one. is_free_user and
	 * expiration_day are not selected, so the beans in the map lack those values.
	 */
	public ArrayList<String> getAllPackages() {
		packageMap = new HashMap<String, PackageBean>();
		String queryStr = "SELECT [id], [name], [description],[expiration_date],[price],[language] FROM [t_package]  ORDER BY [id] ASC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(queryStr, null);
		ArrayList<String> strs = new ArrayList<String>(cursor.getCount());
		while (cursor.moveToNext()) {
			PackageBean bean = new PackageBean();
			String id = cursor.getString(0);
			String name = cursor.getString(1);
			bean.setId(id);
			bean.setName(name);
			bean.setDescription(cursor.getString(2));
			bean.setExpirationDate(cursor.getString(3));
			bean.setPrice(cursor.getDouble(4));
			bean.setLanguage(cursor.getString(5));
			strs.add(name);
			packageMap.put(name, bean);
		}
		cursor.close();
		db.close();
		return strs;
	}

	/**
	 * Unlike the other lookups, this applies no expiry filter and no DISTINCT. Expired channels of
	 * the package are therefore returned, with expired set to true.
	 */
	public ArrayList<ChannelBean> getChannelsByPackage(String packageId) {
		String queryStr = "SELECT a.[_id],a.[id],a.[name],a.[logo],a.[country],a.[category],a.[language], a.[packageId],b.[is_free_user],b.[expiration_day] "
				+ "FROM [t_channel] AS a LEFT JOIN [t_package] AS b WHERE a.[packageId] = b.[id] AND b.[id] = "
				+ "?"
				+ "ORDER BY b.[expiration_day] DESC,a.[name] ASC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(queryStr, new String[] { packageId });
		ArrayList<ChannelBean> beans = new ArrayList<ChannelBean>(cursor.getCount());
		while (cursor.moveToNext()) {
			ChannelBean bean = new ChannelBean();
			mapCursorToBean(cursor, bean);
			beans.add(bean);
		}
		cursor.close();
		db.close();
		return beans;
	}
	
	/**
	 * Counts the same rows getAllChannels would return, without building beans.
	 */
	public int getChannelCount(){
		String sql = "SELECT DISTINCT a.[_id],a.[id],a.[name],a.[logo],a.[country],a.[category],a.[language], a.[packageId] FROM [t_channel] AS a LEFT JOIN [t_package] AS b WHERE a.[packageId] = b.[id] AND b.[expiration_day] > 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int channelCount = cursor.getCount();
		cursor.close();
		db.close();
		return channelCount;
	}
	
	/**
	 * Example: packages {is_free_user 1, expiration_day 10} and {is_free_user 0, expiration_day 0}
	 * produce no match, so the result is true.
	 */
	public Boolean isFreeUser(){
		String sql = "SELECT [id] FROM [t_package] WHERE [is_free_user] = 0 AND [expiration_day] > 0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int packageCount = cursor.getCount();
		cursor.close();
		db.close();
		// 如果有包月或者半年之类的套餐，说明不是免费用户
		return packageCount > 0 ? Boolean.valueOf(false) : Boolean.valueOf(true);
	}
	
	/**
	 * Counts every stored channel, whether or not it has a package or its package has expired.
	 */
	public int getChannelCountNoWhere(){
		String sql = "SELECT * FROM [t_channel]";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int channelCount = cursor.getCount();
		cursor.close();
		db.close();
		return channelCount;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cached rows are discarded rather than migrated across versions.
		onCreate(db);
	}
	
	/**
	 * Matches the channel's own id string, not the _id row key.
	 */
	public boolean isExistChannel(String channelId){
		String sql = "SELECT * FROM [t_channel] WHERE id = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{channelId});
		int channelCount = cursor.getCount();
		cursor.close();
		db.close();
		return channelCount > 0;
	}
}
