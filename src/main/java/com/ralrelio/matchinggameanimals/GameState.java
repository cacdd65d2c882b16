/*
 * Holds the whole state of a game in progress and saves it with Java serialization to the
 * app-private file "memoryanimals". writeToFile replaces that file with the current object.
 * readFromFile restores the object, or gives null when the file is missing or reading fails.
 * removeSavedGameState deletes the file, so the next read returns null. Every field, including the
 * MemoryHelper and the card list, goes into the stream, so the classes they reference must be
 * serializable too.
 */
package com.ralrelio.matchinggameanimals;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GameState
		implements
		Serializable {

	public int gameDifficulty			= 0;
	public int numberOfPlayers			= 1;
	public int playerVolume				= 100;
	public int activePlayer				= 0;
	public int[] playersScore			= {0,0,0,0};
	public int levelCounter				= 1;
	public int gameType					= 0;
	public int category					= 0;
	public boolean timerControl			= false;
	public int timeCounter				= 0;
	public boolean signInClicked		= false;
	public MemoryHelper game			= null; //Structure of the game
	public boolean isGameOver			= false;
	public ArrayList<Integer> shuffleList	= new ArrayList<>(); // Array of cards
	public int randomColorArray			= 0;
	public int shufflePosition			= 0; // Position of card
	public int tempVariable				= 0; // Temporary variable
	
	public static final String GAME_KEY = "game";
	
	public void writeToFile(Context context) {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			// MODE_PRIVATE truncates any earlier save, so only the latest state is kept.
			fos = context.getApplicationContext().openFileOutput("memoryanimals", Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(this);
			// Forces the written bytes through the file descriptor to storage before the stream is
			// closed.
			fos.getFD().sync();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Without the wrapper (its header failed), the file stream is closed on its own.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Stores the volume in this object first so it is part of what gets written.
	 */
	public void writeToFile(Context context, int volume) {
		playerVolume = volume;
		writeToFile(context);
	}
	
	public static GameState readFromFile(Context context) {
		FileInputStream fis = null;
		ObjectInputStream is = null;
		Object state = null;
		
		try {
			fis = context.getApplicationContext().openFileInput("memoryanimals");
			is = new ObjectInputStream(fis);
			state = is.readObject();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally {
			// Without the wrapper (its header could not be read), the file stream is closed on
			// its own.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		// state is still null when any step above failed.
		return (GameState) state;
	}
	
	public static void removeSavedGameState(Context context) {
		context.getApplicationContext().deleteFile("memoryanimals");
	}
}
