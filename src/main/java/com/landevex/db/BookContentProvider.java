/*
 * A content provider for the com.landevex.tv authority. On creation it installs a DbHelper as its
 * SQLite helper. It also publishes table-name constants and one nested class per table. Each
 * nested class's getUri() parses a fresh content URI from AUTHORITY and one table constant, so
 * callers can address that table through the provider. Of these names, DbHelper creates only the
 * download log table, using TABLE_DOWNLOAD_LOG.
 */
package com.landevex.db;

import android.net.Uri;

public class BookContentProvider extends BaseContentProvider {
	private static final String TAG = "BookContentProvider";
	public static final String AUTHORITY = "com.landevex.tv";
	public static final String DATABASE_NAME = AUTHORITY + ".db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Root content URI for the authority. The per-table URIs below are built from AUTHORITY
	 * directly rather than appended to this value.
	 */
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	public static final String TABLE_USER_ACCOUNT = "t_user_account"; // 用户名密码表
	public static final String TABLE_BOOK_CATEGORY_LIST = "t_book_category_list"; // 分类名称表
	public static final String TABLE_BOOK_MARKS = "t_book_marks";// 书签表
	public static final String TABLE_BOOK_RANK = "t_book_rank";
	public static final String TABLE_BOOK_RECOMMEND = "t_book_recommend";
	public static final String TABLE_DOWNLOAD_LOG = "t_download_log";
	public static final String TABLE_LOCAL_BOOK = "t_local_book";
	public static final String TABLE_PAGE_MAPPING = "t_page_mapping";
	public static final String TABLE_USER_LOCAL_BOOK = "t_user_local_book";
	public static final String TABLE_WEIBO_COMMENT = "t_weibo_comment";
	public static final String TABLE_ONLINE_SEARCH_RESULT = "t_online_search_result";

	@Override
	public boolean onCreate() {// 创建数据库表
		// The single-argument DbHelper constructor opens LandeVex.db at DbHelper's own version, not
		// DATABASE_NAME or DATABASE_VERSION above.
		setSQLiteOpenHelper(new DbHelper(getContext()));

		// Returning true tells Android the provider loaded successfully.
		return true;
	}

	/**
	 * Every nested helper below follows this pattern: the URI's path is the table constant, so
	 * renaming a constant changes the URI callers receive.
	 */
	public static class SearchDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_ONLINE_SEARCH_RESULT);
		}
	}

	public static class BookMarksDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_BOOK_MARKS);
		}
	}

	public static class CategoryDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_BOOK_CATEGORY_LIST);
		}
	}

	/**
	 * Addresses the download log table, the one name here whose table DbHelper also creates.
	 */
	public static class DownloadDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_DOWNLOAD_LOG);
		}
	}

	public static class LocalBookDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_LOCAL_BOOK);
		}
	}

	public static class PageMappingHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_PAGE_MAPPING);
		}
	}

	public static class RankDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_BOOK_RANK);
		}
	}

	public static class RecommendDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_BOOK_RECOMMEND);
		}
	}

	public static class UserAccountDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_USER_ACCOUNT);
		}
	}

	public static class UserLocalBookDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_USER_LOCAL_BOOK);
		}
	}

	public static class WeiboCommentDbHelper {
		public static Uri getUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + "/"
					+ TABLE_WEIBO_COMMENT);
		}
	}
}
