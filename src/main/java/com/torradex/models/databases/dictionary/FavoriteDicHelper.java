/*
 * Keeps favorite dictionary entries in the favorite table of the database managed by SQLiteHelper,
 * storing the id, kind_of, meaning and a status number for each row. insertDictionary reads every
 * row first and uses what it finds to decide whether the entry is new and which status to keep.
 * Most methods get a handle from the helper and close it before returning.
 */
package com.torradex.models.databases.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torradex.models.databases.SQLiteHelper;

import java.util.ArrayList;

public class FavoriteDicHelper extends SQLiteHelper {
	public FavoriteDicHelper(Context context) {
		super(context);
	}

	// INSERT A DICTIONARY
	public boolean insertDictionary(Dictionary dictionary) {
		// Returns true when no stored row had the same id and meaning, and false when one did and
		// was replaced. Example: with (5, "run", status 2) stored, inserting (5, "run", status 0)
		// sets the incoming status to 2, deletes the rows for id 5 with meaning "run", inserts the new row and
		// returns false.
		ArrayList<Dictionary> lists = getAllDictionaries();
		boolean isNew = true;
		for (Dictionary existing : lists) {
			if (existing.getId() == dictionary.getId()
					&& existing.getMeaning().equals(dictionary.getMeaning())) {
				isNew = false;
				// Copying the stored status onto the argument is what keeps a favorite's status
				// when the same entry is added again.
				dictionary.setStatus(existing.getStatus());
				// Only stored rows with this id and this meaning are removed; rows with a different
				// meaning are kept.
				SQLiteDatabase delDb = this.getWritableDatabase();
				delDb.delete("favorite", "dictionary_id = ? AND meaning = ?",
						new String[] { String.valueOf(dictionary.getId()), dictionary.getMeaning() });
				delDb.close();
				break;
			}
		}
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dictionary_id", dictionary.getId());
		values.put("kind_of", dictionary.getKindOf());
		values.put("meaning", dictionary.getMeaning());
		values.put("status", dictionary.getStatus());
		db.insert("favorite", null, values);
		db.close();
		return isNew;
	}

	// GET DICTIONARY (the last matching row wins)
	public Dictionary getDictionary(int id) {
		// Walks all rows for the id and keeps the last one read. With no rows, the first column
		// read throws, the empty catch swallows it, and null is returned.
		Cursor cursor = this.getReadableDatabase().query(
				"favorite",
				new String[] { "_id", "dictionary_id", "kind_of", "meaning",
						"status" }, "dictionary_id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		Dictionary dic = null;
		if (cursor != null) {
			cursor.moveToFirst();
		}
		try {
			do {
				dic = new Dictionary(cursor.getInt(cursor
						.getColumnIndex("dictionary_id")), cursor.getString(cursor
						.getColumnIndex("kind_of")), cursor.getString(cursor
						.getColumnIndex("meaning")), cursor.getInt(cursor
						.getColumnIndex("status")));
			} while (cursor.moveToNext());
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return dic;
	}

	// GET STATUS DICTIONARY
	public int getStatusDictionary(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("favorite", new String[] { "_id",
				"dictionary_id", "kind_of", "meaning", "status" },
				"dictionary_id=?", new String[] { String.valueOf(id) }, null,
				null, null, null);

		Dictionary dic;
		// -1 is returned when no row exists for the id, because the column read then throws before
		// status is assigned.
		int status = -1;
		try {
			if (cursor != null) {
				cursor.moveToFirst();
			}
			dic = new Dictionary(cursor.getInt(cursor
					.getColumnIndex("dictionary_id")), cursor.getString(cursor
					.getColumnIndex("kind_of")), cursor.getString(cursor
					.getColumnIndex("meaning")), cursor.getInt(cursor
					.getColumnIndex("status")));
			status = dic.getStatus();
		} catch (Exception e) {
		} finally {
			cursor.close();
			db.close();
		}
		return status;

	}

	// GET ALL DICTIONARYS
	public ArrayList<Dictionary> getAllDictionaries() {
		ArrayList<Dictionary> dictionaryList = new ArrayList<Dictionary>();
		// No ORDER BY is given, so rows come back in query order; a read error ends the loop and
		// returns the rows collected so far.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("favorite", new String[] { "_id",
				"dictionary_id", "kind_of", "meaning", "status" }, null, null,
				null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					Dictionary dic = new Dictionary(cursor.getInt(cursor
							.getColumnIndex("dictionary_id")),
							cursor.getString(cursor.getColumnIndex("kind_of")),
							cursor.getString(cursor.getColumnIndex("meaning")),
							cursor.getInt(cursor.getColumnIndex("status")));
					dictionaryList.add(dic);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.toString();
		} finally {
			cursor.close();
			db.close();
		}
		return dictionaryList;
	}

	// get numbers of dictionary
	public int getDictionariesCount() {
		// Counts by loading every row of favorite and taking the cursor size.
		String query = "SELECT  * FROM favorite";
		Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// update a dictionary
	public int updateDictionary(Dictionary dictionary) {
		// Rewrites every row whose dictionary_id matches and returns how many rows changed, 0 when
		// the id is not stored.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dictionary_id", dictionary.getId());
		values.put("kind_of", dictionary.getKindOf());
		values.put("meaning", dictionary.getMeaning());
		values.put("status", dictionary.getStatus());
		return db.update("favorite", values, "dictionary_id = ?",
				new String[] { String.valueOf(dictionary.getId()) });
	}

	// delete a dictionary
	public void deleteDictionary(Dictionary dictionary) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("favorite", "dictionary_id = ?",
				new String[] { String.valueOf(dictionary.getId()) });
		db.close();
	}
}
