/*
 * Keeps a history of looked-up entries in the recents table, capped at 20 rows. insertDictionary
 * refuses ids that are already present and evicts one row when the cap is reached.
 * getAllDictionaries orders rows by _id DESC, and eviction removes the last element of that list,
 * which is the row with the smallest _id.
 */
package com.torradex.models.databases.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torradex.models.databases.SQLiteHelper;

import java.util.ArrayList;

public class RecentDicHelper extends SQLiteHelper {
	public RecentDicHelper(Context context) {
		super(context);
	}

	// INSERT A DICTIONARY
	public int insertDictionary(Dictionary dictionary) {
		// skip if already in recents
		ArrayList<Dictionary> lists = getAllDictionaries();
		// A repeat lookup returns -1 and leaves the existing row untouched, so that row keeps its
		// _id and its place in the ordering.
		for (Dictionary existing : lists) {
			if (existing.getId() == dictionary.getId()) {
				return -1;
			}
		}
		// drop the oldest entry once the list is full
		if (getDictionariesCount() >= 20) {
			// lists was read before this check and is sorted by _id DESC, so its last element has
			// the smallest _id. Example: with 20 stored rows, a new id deletes one row and inserts
			// one, keeping the count at 20.
			deleteDictionary(lists.get(lists.size() - 1));
		}

		// insert to top
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dictionary_id", dictionary.getId());
		values.put("word", dictionary.getWord());
		values.put("pronunciation", dictionary.getSpelling());
		values.put("kind_of", dictionary.getKindOf());
		values.put("meaning", dictionary.getMeaning());
		long result = db.insert("recents", null, values);
		db.close();
		// The row id from insert is narrowed to int; insert reports failure as -1, the same value
		// returned above for a duplicate.
		return (int) result;
	}

	// GET DICTIONARY
	public Dictionary getDictionary(int id) {
		// Reads the first row for the id. When none exists, it returns null.
		Cursor cursor = this.getReadableDatabase().query(
				"recents",
				new String[] { "_id", "dictionary_id", "word", "pronunciation",
						"kind_of", "meaning" }, "dictionary_id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		Dictionary dictionary = new Dictionary(cursor.getInt(cursor
				.getColumnIndex("_id")),

		cursor.getInt(cursor.getColumnIndex("dictionary_id")),

		cursor.getString(cursor.getColumnIndex("word")),
				cursor.getString(cursor.getColumnIndex("pronunciation")),
				cursor.getString(cursor.getColumnIndex("kind_of")),
				cursor.getString(cursor.getColumnIndex("meaning")));
		cursor.close();

		return dictionary;
	}

	// get all dictionary
	public ArrayList<Dictionary> getAllDictionaries() {
		// The _id DESC order is what insertDictionary relies on to find the row to evict.
		ArrayList<Dictionary> dictionaryList = new ArrayList<Dictionary>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("recents", new String[] { "_id",
				"dictionary_id", "word", "pronunciation", "kind_of", "meaning" },
				null, null, null, null, "_id DESC", null);
		if (cursor.moveToFirst()) {
			do {
				Dictionary dic = new Dictionary(cursor.getInt(cursor
						.getColumnIndex("_id")),

				cursor.getInt(cursor.getColumnIndex("dictionary_id")),

				cursor.getString(cursor.getColumnIndex("word")),
						cursor.getString(cursor.getColumnIndex("pronunciation")),
						cursor.getString(cursor.getColumnIndex("kind_of")),
						cursor.getString(cursor.getColumnIndex("meaning")));
				dictionaryList.add(dic);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dictionaryList;
	}

	// get numbers of dictionary
	public int getDictionariesCount() {
		// Counts by loading every row of recents and taking the cursor size.
		Cursor cursor = this.getReadableDatabase().rawQuery(
				"SELECT  * FROM recents", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// update a dictionary
	public int updateDictionary(Dictionary dictionary) {
		// Overwrites every row with that dictionary_id and returns the number of rows changed.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("dictionary_id", dictionary.getId());
		values.put("word", dictionary.getWord());
		values.put("pronunciation", dictionary.getSpelling());
		values.put("kind_of", dictionary.getKindOf());
		values.put("meaning", dictionary.getMeaning());
		return db.update("recents", values, "dictionary_id = ?",
				new String[] { String.valueOf(dictionary.getId()) });
	}

	// delete a dictionary
	public void deleteDictionary(Dictionary dictionary) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("recents", "dictionary_id = ?",
				new String[] { String.valueOf(dictionary.getId()) });
		db.close();
	}
}
