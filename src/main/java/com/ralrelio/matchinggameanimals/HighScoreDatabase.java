/*
 * Stores high scores in a SQLite table, one row per score, tagged with game type and difficulty.
 * addEntry inserts a row. getPositionForScore computes the rank a score would get.
 * getSortedHighScores lists a game's scores lowest first and deletes rows beyond MAX_ENTRIES. Each
 * call opens the database through the helper and closes it before returning, so no connection
 * stays open between calls.
 */
package com.ralrelio.matchinggameanimals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HighScoreDatabase {
	
	/**
	 * The most rows kept per game type and difficulty; getSortedHighScores deletes the rest.
	 */
	public final static int MAX_ENTRIES = 99;
	
	private final DatabaseHelper dbHelper;
	
	private HighScoreDatabase(Context context)
	{
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Builds a new instance with its own helper on each call.
	 */
	public static HighScoreDatabase getDatabase(Context context)
	{
		return new HighScoreDatabase(context);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "highscore.db";
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_TABLE = "highscore";
		
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE "+ DATABASE_TABLE+" (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT NOT NULL," +
                    "score INTEGER NOT NULL," +
                    "gametype INTEGER NOT NULL," +
                    "difficulty INTEGER NOT NULL" +
                    ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(getClass().getName(), "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Dropping and recreating the table discards all stored scores on an upgrade.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
            onCreate(db);			
		}
	}
	
	public void addEntry(String name, int score, int gameType, int difficulty)
	{
		ContentValues entry = new ContentValues();
		entry.put("name",name);
		entry.put("score", score);
		entry.put("gametype", gameType);
		entry.put("difficulty", difficulty);
		
		final SQLiteDatabase dbw = dbHelper.getWritableDatabase();
		try
		{
			dbw.insert("highscore", null, entry);
		}
		finally
		{
			dbw.close();
		}
	}
	
	public static class HighScoreEntry
	{
		public final String name;
		public final int score;
		public final int gametype;
		public final int difficulty;
		public HighScoreEntry(String name, int score, int gametype, int difficulty)
		{
			this.name = name;
			this.score = score;
			this.gametype = gametype;
			this.difficulty = difficulty;
		}
	}

	
	public int getPositionForScore(int score, int game, int difficulty)
	{
		final SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		try
		{
			String sql = "SELECT COUNT(*) FROM highscore WHERE score <= "+score+" AND gametype = "+game+" AND difficulty = "+difficulty;
			final Cursor c = dbr.rawQuery(sql, null);
			try
			{
				c.moveToFirst();
				// Rank is the number of stored scores lower than or equal to this one, plus one,
				// so lower scores rank higher and a tie goes after the existing entries; with
				// stored 10, 20, 20, a new 20 gets 3 + 1 = 4.
				return c.getInt(0)+1;
			}
			finally
			{
				c.close();
			}
		}
		finally
		{
			dbr.close();
		}
	}
	
	public List<HighScoreEntry> getSortedHighScores(int game, int difficulty)
	{
		List<HighScoreEntry> r = new ArrayList<HighScoreEntry>();
	    //High will be the item with lowest score 
		final SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		try
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("highscore");
			// Ordered by score ascending, then by _id, so among equal scores the row with the
			// smaller _id comes first.
			final Cursor c = builder.query(dbr, null,"gametype = "+game+" and difficulty = "+difficulty, null, null, null, "score, _id");
			try
			{
				if(!c.moveToFirst())
				{
					// No matching rows gives an empty list.
					return r;
				}
				int idCol_id = c.getColumnIndex("_id");
				int idCol_name = c.getColumnIndex("name");
				int idCol_score = c.getColumnIndex("score");
				int pos = 0;
				do
				{
					String name = c.getString(idCol_name);
					int score = c.getInt(idCol_score);
					pos++;
					// Entries beyond MAX_ENTRIES are removed from the table
					if (pos > MAX_ENTRIES) {
						// With 101 matching rows, the last two in sort order (highest scores, and
						// larger _id on ties) are deleted and 99 are returned.
						int id = c.getInt(idCol_id);
						dbr.execSQL("DELETE FROM highscore WHERE _id = " + id);
					} else {
						r.add(new HighScoreEntry(name, score, game, difficulty));
					}
				}
				while(c.moveToNext());
			}
			finally
			{
				c.close();
			}
		}
		finally
		{
			dbr.close();
		}
		return r;
	}
}
