/*
 * Looks up entries in a word database that is copied from the app assets on first use and then
 * opened from Constants.DATABASE_PATH. The constructor opens the database at once, so every query
 * method can use mDataBase with no further setup call. Prefix searches on word, substring searches
 * on meaning, and lookups by dictionary_id all read the hnw_cache_dictionary_client table into
 * Dictionary objects. getDetailsDictionary reads the extra rows for one id from the
 * hnw_cache_dictionary_client_extra table.
 */
package com.torradex.models.databases.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.utils.FileUtils;

import java.util.ArrayList;

public class DictionaryHelper {
	private Context mContext;
	private SQLiteDatabase mDataBase;
	/**
	 * mPath holds the same value as Constants.DATABASE_PATH, which the existence check reads
	 * directly, so the check, the copy and the open all point at one file as long as mPath is left
	 * unchanged.
	 */
	private String mPath = Constants.DATABASE_PATH;

	public DictionaryHelper(Context context) {
		mContext = context;
		openDataBase();
	}

	/**
	 * The asset copy runs only when the file is missing, so an existing database file is never
	 * overwritten; the return value only tells whether openDatabase produced a handle.
	 */
	public boolean openDataBase() throws SQLException {
		if (!CommonUtils.checkDbExists(Constants.DATABASE_PATH)) {
			FileUtils.copyAssets(mContext, "dictionary.db", mPath);
		}
		// With CREATE_IF_NECESSARY, if no file was copied an empty database is created here
		// instead of this call failing.
		mDataBase = SQLiteDatabase.openDatabase(mPath, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase != null;
	}

	/**
	 * Matches words that start with text: "app" becomes the pattern "app%", which can return
	 * "apple" and "apply", at most 10 rows. Any exception, such as a missing table or column,
	 * yields an empty list rather than reaching the caller.
	 */
	public ArrayList<Dictionary> searchEnglish(String text) {
		ArrayList<Dictionary> list = new ArrayList<Dictionary>();
		try {
			String sql = "SELECT * FROM hnw_cache_dictionary_client"
					+ " WHERE word like ? LIMIT 10";
			Cursor cursor = mDataBase.rawQuery(sql, new String[] { text + "%" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						list.add(new Dictionary(cursor.getInt(cursor
								.getColumnIndex("dictionary_id")), cursor
								.getString(cursor.getColumnIndex("word")),
								cursor.getString(cursor
										.getColumnIndex("pronunciation")),
								cursor.getString(cursor
										.getColumnIndex("kind_of")), cursor
										.getString(cursor
												.getColumnIndex("meaning")),
								cursor.getString(cursor
										.getColumnIndex("example")),
								cursor.getString(cursor
										.getColumnIndex("meanings"))));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			return list;
		} catch (Exception e) {
			return new ArrayList<Dictionary>();
		}
	}
	
	/**
	 * Uses the same prefix pattern as searchEnglish but with LIMIT 1, so the loop body runs at
	 * most once. A row whose word equals text is preferred; otherwise the result is the first row
	 * SQLite returns for that prefix, or null when nothing matches or an exception is caught.
	 */
	public Dictionary searchEnglishExactly(String text) {
		Dictionary dictionary = null;
		try {
			String sql = "SELECT * FROM hnw_cache_dictionary_client"
					+ " WHERE word like ? ORDER BY (word like ?) DESC LIMIT 1";
			Cursor cursor = mDataBase.rawQuery(sql, new String[] { text + "%", text });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						dictionary = new Dictionary(cursor.getInt(cursor
								.getColumnIndex("dictionary_id")), cursor
								.getString(cursor.getColumnIndex("word")),
								cursor.getString(cursor
										.getColumnIndex("pronunciation")),
								cursor.getString(cursor
										.getColumnIndex("kind_of")), cursor
										.getString(cursor
												.getColumnIndex("meaning")),
								cursor.getString(cursor
										.getColumnIndex("example")),
								cursor.getString(cursor
										.getColumnIndex("meanings")));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			return dictionary;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Searches meanings by substring: "house" becomes "%house%", so the text can appear anywhere
	 * in the meaning column, at most 10 rows. Unlike the English searches there is no try/catch,
	 * so query errors reach the caller.
	 */
	public ArrayList<Dictionary> searchVietNamese(String text) {
		ArrayList<Dictionary> list = new ArrayList<Dictionary>();
		String sql = "SELECT * FROM hnw_cache_dictionary_client"
				+ " WHERE meaning like ? LIMIT 10";
		Cursor cursor = mDataBase.rawQuery(sql, new String[] { "%" + text + "%" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					list.add(new Dictionary(cursor.getInt(cursor
							.getColumnIndex("dictionary_id")), cursor
							.getString(cursor.getColumnIndex("word")), cursor
							.getString(cursor.getColumnIndex("pronunciation")),
							cursor.getString(cursor.getColumnIndex("kind_of")),
							cursor.getString(cursor.getColumnIndex("meaning")),
							cursor.getString(cursor.getColumnIndex("example")),
							cursor.getString(cursor.getColumnIndex("meanings"))));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Reads the row with the given dictionary_id. When no row matches, moveToFirst leaves the
	 * cursor before the first row, the first column read throws, and the catch closes the cursor
	 * and returns null.
	 */
	public Dictionary getDictionary(int dictionaryId) {
		Cursor cursor = mDataBase.query(
				"hnw_cache_dictionary_client",
				new String[] { "dictionary_id", "word", "pronunciation",
						"kind_of", "meaning", "example", "meanings" },
				"dictionary_id=?", new String[] { String.valueOf(dictionaryId) },
				null, null, null, null);
		Dictionary dictionary = null;
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				dictionary = new Dictionary(cursor.getInt(cursor
						.getColumnIndex("dictionary_id")), cursor
						.getString(cursor.getColumnIndex("word")),
						cursor.getString(cursor.getColumnIndex("pronunciation")),
						cursor.getString(cursor.getColumnIndex("kind_of")),
						cursor.getString(cursor.getColumnIndex("meaning")),
						cursor.getString(cursor.getColumnIndex("example")),
						cursor.getString(cursor.getColumnIndex("meanings")));
			} catch (Throwable e) {
				cursor.close();
				return null;
			}
		}
		cursor.close();
		return dictionary;
	}
	
	/**
	 * Collects every extra row stored for one dictionary_id, so a single entry can carry several
	 * senses; an id with no extra rows gives an empty list.
	 */
	public ArrayList<DetailsDictionary> getDetailsDictionary(int dictionaryId) {
		ArrayList<DetailsDictionary> list = new ArrayList<DetailsDictionary>();
		Cursor cursor = mDataBase.query(
				"hnw_cache_dictionary_client_extra",
				new String[] { "extra_id", "dictionary_id",
						"kind_of", "meaning", "example", "meanings" },
				"dictionary_id=?", new String[] { String.valueOf(dictionaryId) },
				null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					list.add(new DetailsDictionary(cursor.getInt(cursor.getColumnIndex("extra_id")),
							cursor.getInt(cursor
							.getColumnIndex("dictionary_id")),
							cursor.getString(cursor.getColumnIndex("kind_of")),
							cursor.getString(cursor.getColumnIndex("meaning")),
							cursor.getString(cursor.getColumnIndex("example")),
							cursor.getString(cursor.getColumnIndex("meanings"))));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return list;
	}
}
