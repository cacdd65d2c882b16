/*
 * Shows the high-score table for one game type and difficulty in a dialog. onCreate reads the
 * sorted entries from HighScoreDatabase and turns each one into a pair of display strings. It then
 * pads the list with placeholder rows up to MAX_ENTRIES and hands it to ScoreListAdapter. The
 * adapter binds rank, name and score into recycled row views through a ScoreHolder kept in each
 * row's tag. The game type and difficulty are fixed at construction and only read in onCreate.
 */
package com.ralrelio.matchinggameanimals;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GameHighscoreDialog extends Dialog {

	Context context = null;
	private int gameType;
	private int difficulty;

	/**
	 * Display-ready row data: both fields are already strings, so the adapter only copies them
	 * into views.
	 */
	public class ScoreListHolder {
		String name = null;
		String score = null;
	}

	public class ScoreListAdapter extends ArrayAdapter<ScoreListHolder> {

		int layoutId;
		Context context;
		List<ScoreListHolder> holders;

		/**
		 * The list is kept here rather than passed to the superclass, which is why getItem and
		 * getCount are overridden to read it; the base adapter's own storage stays empty.
		 */
		public ScoreListAdapter(Context context, int layoutId, List<ScoreListHolder> holders) {
			super(context, layoutId);
			this.layoutId = layoutId;
			this.context = context;
			this.holders = holders;
		}

		@Override
		public ScoreListHolder getItem(int position) {
			// Positions at or beyond the list size give null instead of throwing.
			if (holders != null && position < holders.size())
				return holders.get(position);
			return null;
		}

		@Override
		public int getCount() {
			return holders != null ? holders.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreHolder scoreHolder;
			// A new row is inflated and its three text views are looked up once; recycled rows
			// reuse the views cached in the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId, null);
				scoreHolder = new ScoreHolder();
				scoreHolder.positionView = (TextView) convertView.findViewById(R.id.scoreListItemPos);
				scoreHolder.nameView = (TextView) convertView.findViewById(R.id.scoreListItemName);
				scoreHolder.valueView = (TextView) convertView.findViewById(R.id.scoreListItemValue);

				convertView.setTag(scoreHolder);
			} else {
				scoreHolder = (ScoreHolder) convertView.getTag();
			}

			if (position < holders.size()) {
				// Rank is one-based, so position 0 shows "1".
				scoreHolder.positionView.setText(String.format("%d", position + 1));
				scoreHolder.nameView.setText(holders.get(position).name);
				scoreHolder.valueView.setText(holders.get(position).score);
			}

			return convertView;

		}
	}

	/**
	 * Caches a row's three text views so recycled rows skip findViewById.
	 */
	public class ScoreHolder {
		TextView positionView = null;
		TextView nameView = null;
		TextView valueView = null;
	}

	public GameHighscoreDialog(@NonNull Context context, int themeResId, int gameType, int difficulty) {
		super(context, themeResId);
		this.context = context;
		this.gameType = gameType;
		this.difficulty = difficulty;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_highscore_dlg);

		HighScoreDatabase mHighScoreDatabase = HighScoreDatabase.getDatabase(context);

		List<ScoreListHolder> scores = new ArrayList<ScoreListHolder>();

		List<HighScoreDatabase.HighScoreEntry> scoreList = mHighScoreDatabase.getSortedHighScores(gameType, difficulty);

		Iterator<HighScoreDatabase.HighScoreEntry> iter = scoreList.iterator();
		HighScoreDatabase.HighScoreEntry c;
		while (iter.hasNext()) {
			c = iter.next();
			ScoreListHolder holder = new ScoreListHolder();
			holder.name = c.name;
			// Locale.ENGLISH keeps the score in ASCII digits whatever the device locale; for
			// example 1250 becomes "1250".
			holder.score = String.format(Locale.ENGLISH, "%d", c.score);
			scores.add(holder);
		}

		// Fill the list up to MAX_ENTRIES with placeholder rows
		int remainingLeft = HighScoreDatabase.MAX_ENTRIES - scores.size();

		// getSortedHighScores returns at most MAX_ENTRIES entries, so this count is never
		// negative; with 12 stored scores, 87 placeholder rows are added for 99 in all.
		for (int i = 0; i < remainingLeft; i++) {
			ScoreListHolder holder = new ScoreListHolder();
			holder.name = "----------";
			holder.score = "-";
			scores.add(holder);
		}

		ListView mListView = (ListView) this
				.findViewById(R.id.listview);

		// getView expects the row layout to contain the ids scoreListItemPos, scoreListItemName
		// and scoreListItemValue.
		mListView.setAdapter(new ScoreListAdapter(context,
				R.layout.highscore_list_item, scores));
	}

}
