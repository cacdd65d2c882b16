/*
 * Holds the values captured by showWinWindow until the timer fires. run executes on the Timer
 * thread and only posts a WinDelayRunnable to the helper's handler, so showWinWindowNow runs on
 * the handler's thread.
 */
package com.ralrelio.matchinggameanimals;

import java.util.TimerTask;

class WinDelayTask extends TimerTask {

	final GameHelper gameHelper;
	final int score;
	final int scorePos;
	final String scoreText;
	final int time;
	final int best_time;
	final int levelNumber;

	WinDelayTask(GameHelper gameHelper, int score, int scorePos, String scoreText, int time, int best_time, int levelNumber) {
		this.gameHelper = gameHelper;
		this.score = score;
		this.scorePos = scorePos;
		this.scoreText = scoreText;
		this.time = time;
		this.best_time = best_time;
		this.levelNumber = levelNumber;
	}
	

	@Override
	public void run() {

        gameHelper.handler.post(new WinDelayRunnable(this));
	}
}
