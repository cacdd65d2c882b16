package com.ralrelio.matchinggameanimals;

import java.io.Serializable;
import java.util.Random;

/**
 * The cards of one board and their states. Cells are numbered row by row, cell = row * columns +
 * column; each cell holds an animal index, and every animal lies on the board twice.
 * Saved with GameState, so the listener is transient.
 */
public class MemoryHelper extends GameModelBase implements Serializable {

	public interface GameListener {
		void gameStarted(MemoryHelper game);
		void gamePaused(MemoryHelper game);
		void gameResumed(MemoryHelper game);
		void gameOver(MemoryHelper game);
	}

	public static final int HIDDEN = 0;
	public static final int SHOWN = 1;
	public static final int MATCHED = 2;

	// results of turn
	public static final int IGNORED = 0;
	public static final int TURNED = 1;
	public static final int MATCH = 2;
	public static final int MISMATCH = 3;

	private final int rows;
	private final int columns;
	private final int[] cards;
	private final int[] states;
	// face-up cards of the current move, -1 when none
	private int first = -1;
	private int second = -1;
	private int matchedPairs = 0;
	private boolean started = false;
	private boolean paused = false;
	private transient GameListener listener = null;

	public MemoryHelper(int columns, int rows) {
		this.rows = rows;
		this.columns = columns;
		cards = new int[rows * columns];
		states = new int[rows * columns];
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getPairs() {
		return cards.length / 2;
	}

	public int getCard(int cell) {
		return cards[cell];
	}

	public int getState(int cell) {
		return states[cell];
	}

	/**
	 * Lays every animal of the array twice at random cells, all face down.
	 */
	public void deal(int[] animals, Random random) {
		for (int i = 0; i < cards.length; i++)
			cards[i] = animals[i / 2];
		for (int i = cards.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int card = cards[i];
			cards[i] = cards[j];
			cards[j] = card;
		}
		restart();
	}

	/**
	 * Turns a face-down card. The first turn of the board starts the game; the second card of a
	 * move gives MATCH (the pair stays up) or MISMATCH (both wait for hideUnmatched).
	 */
	public int turn(int cell) {
		if (paused || isDone() || isWaitingForTimeout() || states[cell] != HIDDEN)
			return IGNORED;
		if (!started) {
			started = true;
			if (listener != null)
				listener.gameStarted(this);
		}
		states[cell] = SHOWN;
		if (first == -1) {
			first = cell;
			return TURNED;
		}
		second = cell;
		if (cards[first] != cards[second])
			return MISMATCH;
		states[first] = MATCHED;
		states[second] = MATCHED;
		first = -1;
		second = -1;
		matchedPairs++;
		if (isDone() && listener != null)
			listener.gameOver(this);
		return MATCH;
	}

	/**
	 * Turns the two unmatched cards back after the timeout.
	 */
	public void hideUnmatched() {
		if (!isWaitingForTimeout())
			return;
		states[first] = HIDDEN;
		states[second] = HIDDEN;
		first = -1;
		second = -1;
	}

	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isDone() {
		return matchedPairs == getPairs();
	}

	public boolean isWaitingForTimeout() {
		return second != -1;
	}

	public void pause() {
		if (!started)
			return;
		paused = true;
		if (listener != null)
			listener.gamePaused(this);
	}

	public void resume() {
		paused = false;
		if (listener != null)
			listener.gameResumed(this);
	}

	/**
	 * Turns every card face down and waits for the first turn again; the cards stay where they lie.
	 */
	public void restart() {
		for (int i = 0; i < states.length; i++)
			states[i] = HIDDEN;
		first = -1;
		second = -1;
		matchedPairs = 0;
		started = false;
		paused = false;
	}
}
