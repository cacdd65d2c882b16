package com.ralrelio.matchinggameanimals;

/**
 * Runs on the thread of GameHelper.handler and passes the values captured in the task to
 * showWinWindowNow.
 */
class WinDelayRunnable implements Runnable {

	final WinDelayTask winDelayTask;

	WinDelayRunnable(WinDelayTask winDelayTask) {
		this.winDelayTask = winDelayTask;
	}

	@Override
	public void run() {

		winDelayTask.gameHelper
				.showWinWindowNow(winDelayTask.score, winDelayTask.scorePos, winDelayTask.scoreText,
						winDelayTask.time, winDelayTask.best_time, winDelayTask.levelNumber);

	}
}
