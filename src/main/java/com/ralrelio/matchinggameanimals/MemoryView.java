package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.Collections;
import java.util.Random;

/**
 * The board of MemoryActivity: draws the cards of GameState.game, built as MemoryHelper(columns,
 * rows), in a grid of that many cards across and down and turns them on touch. Cards are dealt
 * from the shuffled animal pool GameState.shuffleList.
 */
public class MemoryView extends View {

	public static final String[] ANIMALS = {"bear", "bee", "bird", "cat", "chicken", "cow", "crocodile",
			"deer", "dog", "dolphin", "donkey", "duck", "eagle", "elephant", "fish", "fox", "frog", "giraffe",
			"goat", "horse", "kangaroo", "lion", "monkey", "mouse", "owl", "panda", "penguin", "pig", "rabbit",
			"rooster", "sheep", "snake", "tiger", "turtle", "wolf"};

	// how long two unmatched cards stay face up
	private static final int TIMEOUT_MS = 1000;
	// gap around each card, in pixels
	private static final int GAP = 2;

	private GameState gameState;
	private SoundManager soundManager;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private Bitmap unknownBitmap = null;
	// faces by animal index, only for the animals on the board
	private final Bitmap[] photos = new Bitmap[ANIMALS.length];

	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			gameState.game.hideUnmatched();
			invalidate();
			if (gameState.numberOfPlayers > 1) {
				getActivity().nextPlayer();
				getActivity().showActivePlayer();
			}
		}
	};

	public MemoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MemoryActivity getActivity() {
		return (MemoryActivity) getContext();
	}

	/**
	 * Takes the game to show. Without restore the board gets new cards: its pairs are the
	 * animals from GameState.shufflePosition on in the pool, which is filled on first use.
	 */
	public void init(GameState gameState, SoundManager soundManager, boolean restore) {
		this.gameState = gameState;
		this.soundManager = soundManager;
		if (gameState.shuffleList.isEmpty()) {
			for (int i = 0; i < ANIMALS.length; i++)
				gameState.shuffleList.add(i);
			Collections.shuffle(gameState.shuffleList);
		}
		if (!restore) {
			int[] animals = new int[gameState.game.getPairs()];
			for (int i = 0; i < animals.length; i++)
				animals[i] = gameState.shuffleList.get((gameState.shufflePosition + i) % gameState.shuffleList.size());
			gameState.game.deal(animals, new Random());
		}
	}

	/**
	 * Where the next board starts in the pool.
	 */
	public int getShufflePosition() {
		return (gameState.shufflePosition + gameState.game.getPairs()) % gameState.shuffleList.size();
	}

	// cell size for the current board; false while the view has no size
	private boolean measureCells() {
		if (gameState == null || getWidth() == 0 || getHeight() == 0)
			return false;
		cellWidth = getWidth() / gameState.game.getColumns();
		cellHeight = getHeight() / gameState.game.getRows();
		return cellWidth > 2 * GAP && cellHeight > 2 * GAP;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!measureCells())
			return;
		// the board may come again with the size it has already been loaded for
		if (unknownBitmap == null || unknownBitmap.getWidth() != cellWidth - 2 * GAP
				|| unknownBitmap.getHeight() != cellHeight - 2 * GAP) {
			loadNextUnknownBitmaps(true);
			loadPhotos();
		}
	}

	// the drawable of that name, cropped to the card size
	private Bitmap loadCardBitmap(String name) {
		int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		int width = cellWidth - 2 * GAP;
		int height = cellHeight - 2 * GAP;
		Bitmap source = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(getContext(), getResources(), id,
				width, height, Bitmap.Config.ARGB_8888);
		Bitmap card = getActivity().scaleCenterCrop(source, height, width);
		if (card != source)
			source.recycle();
		return card;
	}

	/**
	 * Loads the card back for the current cell size.
	 */
	public void loadNextUnknownBitmaps(boolean force) {
		if (!measureCells())
			return;
		recycle(unknownBitmap);
		unknownBitmap = loadCardBitmap("unknown");
	}

	/**
	 * Loads the faces of the animals on the board for the current cell size.
	 */
	public void loadPhotos() {
		if (!measureCells())
			return;
		recycleBitmapNextLevel();
		for (int cell = 0; cell < gameState.game.getRows() * gameState.game.getColumns(); cell++) {
			int animal = gameState.game.getCard(cell);
			if (photos[animal] == null)
				photos[animal] = loadCardBitmap(ANIMALS[animal]);
		}
	}

	private static void recycle(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Frees the faces of the finished board.
	 */
	public void recycleBitmapNextLevel() {
		for (int i = 0; i < photos.length; i++) {
			recycle(photos[i]);
			photos[i] = null;
		}
	}

	/**
	 * Frees every bitmap of the board.
	 */
	public void recycleBitmap() {
		recycleBitmapNextLevel();
		recycle(unknownBitmap);
		unknownBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gameState == null)
			return;
		MemoryHelper game = gameState.game;
		for (int cell = 0; cell < game.getRows() * game.getColumns(); cell++) {
			Bitmap bitmap = game.getState(cell) == MemoryHelper.HIDDEN ? unknownBitmap : photos[game.getCard(cell)];
			if (bitmap != null && !bitmap.isRecycled())
				canvas.drawBitmap(bitmap, (cell % game.getColumns()) * cellWidth + GAP,
						(cell / game.getColumns()) * cellHeight + GAP, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		if (gameState == null || cellWidth == 0 || cellHeight == 0)
			return true;
		int column = (int) event.getX() / cellWidth;
		int row = (int) event.getY() / cellHeight;
		if (column < 0 || row < 0 || column >= gameState.game.getColumns() || row >= gameState.game.getRows())
			return true;
		turnCard(row * gameState.game.getColumns() + column);
		return true;
	}

	private void turnCard(int cell) {
		MemoryActivity activity = getActivity();
		int result = gameState.game.turn(cell);
		if (result == MemoryHelper.IGNORED)
			return;
		invalidate();
		soundManager.playClick();
		String name = ANIMALS[gameState.game.getCard(cell)];
		// the name only where the language has spoken names and they are on, as the say button shows
		activity.playSound(name, !(activity.mIsSpeaker && activity.mTalkSet == BaseActivity.SPEAK_NAME_FIRST));
		if (result == MemoryHelper.TURNED)
			return;
		// a move: every one counts for a single player, pairs count with more players
		if (gameState.numberOfPlayers == 1 || result == MemoryHelper.MATCH)
			activity.incScore();
		if (result == MemoryHelper.MISMATCH) {
			soundManager.playIncorrect();
			startTimeoutCountdown();
			return;
		}
		soundManager.playCorrect();
		if (gameState.game.isDone()) {
			activity.stopTimer();
			if (gameState.numberOfPlayers > 1)
				activity.markWinner();
			activity.showWin();
		}
	}

	/**
	 * Turns the unmatched cards back after TIMEOUT_MS; with more players the turn then passes.
	 */
	public void startTimeoutCountdown() {
		removeCallbacks(timeoutRunnable);
		postDelayed(timeoutRunnable, TIMEOUT_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(timeoutRunnable);
		super.onDetachedFromWindow();
	}
}
