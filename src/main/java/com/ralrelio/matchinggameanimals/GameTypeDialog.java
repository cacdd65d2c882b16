/*
 * A three-button chooser dialog whose button labels depend on choosingState: game types,
 * difficulties, or continue versus new game. Each button records a choice in selectedGameType and
 * then dismisses the dialog; selectedGameType stays NONE if no button is pressed. The slide puzzle
 * button is hidden when a saved level below 35 is known.
 */
package com.ralrelio.matchinggameanimals;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class GameTypeDialog extends Dialog {

	public static final int CHOOSING_GAME_TYPE = 0;
	public static final int CHOOSING_GAME_DIFFICULTY = 1;
	public static final int CHOOSING_GAME_CONTINUABLE = 2;
	public static final int NONE = 99;

	Context context = null;

	/**
	 * One of the CHOOSING_ constants; NONE makes onCreate cancel the dialog.
	 */
	int choosingState = NONE;
	int savedLevel = 0;
	int selectedGameType = NONE;

	public GameTypeDialog(@NonNull Context context, int themeResId, int choosingState,
			int savedLevel) {
		super(context, themeResId);
		this.context = context;
		this.choosingState = choosingState;
		this.savedLevel = savedLevel;
	}

	public static final int EASY_MODE = 0;
	public static final int MEDIUM_MODE = 1;
	public static final int HARD_MODE = 2;

	/**
	 * Maps the three buttons by id to 0, 1 and 2 whatever their current labels say, so under
	 * difficulty labels the memory button still gives EASY_MODE; a click on any other id leaves
	 * selectedGameType unchanged but still dismisses.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.memory:
				selectedGameType = EASY_MODE;
				break;
			case R.id.scratch:
				selectedGameType = MEDIUM_MODE;
				break;
			case R.id.slide_puzzle:
				selectedGameType = HARD_MODE;
				break;
			}

			dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_type_dlg);

		String[] gameModes = {context.getString(R.string.memory),
				context.getString(R.string.scratch),
				context.getString(R.string.slidePuzzle)};
		String[] difficultySettings = {context.getString(R.string.easy),
				context.getString(R.string.medium),
				context.getString(R.string.hard)};
		// The third entry is empty because only two choices apply here.
		String[] contMode = {context.getString(R.string.continueTxt),
				context.getString(R.string.newGame), ""};

		if (choosingState == NONE) {
			cancel();
		}

		LinearLayout ll = (LinearLayout) this
				.findViewById(R.id.button_layout);

		int count = ll.getChildCount();

		// The label arrays have three entries, so the layout must hold at most three children,
		// each a TextView.
		for (int i = 0; i < count; i++) {
			ll.getChildAt(i).setOnClickListener(clickListener);
			switch (choosingState) {
			case CHOOSING_GAME_TYPE:
				((TextView) ll.getChildAt(i)).setText(gameModes[i]);
				break;
			case CHOOSING_GAME_DIFFICULTY:
				((TextView) ll.getChildAt(i)).setText(difficultySettings[i]);
				break;
			case CHOOSING_GAME_CONTINUABLE:
				((TextView) ll.getChildAt(i)).setText(contMode[i]);
				// Setting savedLevel to 1 makes the check below hide the third button, which
				// carries the empty label.
				savedLevel = 1;
				break;
			}
		}

		// Hide the slide puzzle option for a saved level below 35
		if (savedLevel != 0) {
			// Zero means no saved level is known, so all buttons stay visible; a saved level of 20
			// hides the button, while 35 keeps it.
			if (savedLevel < 35) {
				findViewById(R.id.slide_puzzle).setVisibility(
						View.GONE);
			}
		}
	}
}
