/*
 * Tests MemoryHelper on a 2 by 3 board dealt with a fixed Random, and cellOf finds each animal's
 * two cells by searching the board rather than relying on the shuffle. A GameListener writes each
 * callback's name into events, so tests can check which lifecycle callbacks fired and in what
 * order. The tests follow turn results, per-cell states, the mismatch wait cleared by
 * hideUnmatched, pause and resume, restart, and a Java serialization round trip.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** The rules of one board: pairs stay up, mismatches wait for the timeout, the last pair ends it. */
public class MemoryHelperTest {

    /**
     * Callback names in arrival order; its toString gives the "[started, over]" form the
     * assertions compare.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Three animals, 7, 3 and 9, each laid twice, fill all six cells. Seed 1 makes the deal
     * repeatable, and the listener is set only after dealing.
     */
    private MemoryHelper board() {
        MemoryHelper game = new MemoryHelper(2, 3);
        game.deal(new int[] {7, 3, 9}, new Random(1));
        game.setListener(new MemoryHelper.GameListener() {
            public void gameStarted(MemoryHelper g) { events.add("started"); }
            public void gamePaused(MemoryHelper g) { events.add("paused"); }
            public void gameResumed(MemoryHelper g) { events.add("resumed"); }
            public void gameOver(MemoryHelper g) { events.add("over"); }
        });
        return game;
    }

    /**
     * Returns the first cell holding animal that is not skip. Passing the first cell found as skip
     * gives the pair's second cell, and -1 skips nothing. Throws if no such cell exists.
     */
    private static int cellOf(MemoryHelper game, int animal, int skip) {
        for (int cell = 0; cell < 6; cell++)
            if (game.getCard(cell) == animal && cell != skip)
                return cell;
        throw new AssertionError();
    }

    @Test
    public void dealLaysEveryAnimalTwiceAndFirstTurnStartsTheGame() {
        MemoryHelper game = board();
        // One counter per animal value, and size 10 covers the largest, 9.
        int[] count = new int[10];
        for (int cell = 0; cell < 6; cell++)
            count[game.getCard(cell)]++;
        assertEquals(2, count[7]);
        assertEquals(2, count[3]);
        assertEquals(2, count[9]);
        assertFalse(game.isStarted());

        // Pausing before the first turn fires nothing, and the first turn is what starts the game.
        game.pause();
        assertTrue("an unstarted game is not paused", events.isEmpty());
        assertEquals(MemoryHelper.TURNED, game.turn(cellOf(game, 7, -1)));
        assertTrue(game.isStarted());
        assertEquals("[started]", events.toString());
    }

    @Test
    public void pairStaysUpAndTheLastPairEndsTheGame() {
        MemoryHelper game = board();
        int a = cellOf(game, 7, -1);
        int b = cellOf(game, 7, a);
        game.turn(a);
        // Tapping a card that is already face up is ignored.
        assertEquals(MemoryHelper.IGNORED, game.turn(a));
        assertEquals(MemoryHelper.MATCH, game.turn(b));
        assertEquals(MemoryHelper.MATCHED, game.getState(a));
        assertEquals(MemoryHelper.MATCHED, game.getState(b));
        assertFalse(game.isWaitingForTimeout());
        assertFalse(game.isDone());

        // Matching the pairs 3 and 9 as well finishes the board. gameOver fires once, and after
        // that taps are ignored.
        for (int animal : new int[] {3, 9}) {
            int c = cellOf(game, animal, -1);
            game.turn(c);
            game.turn(cellOf(game, animal, c));
        }
        assertTrue(game.isDone());
        assertEquals("[started, over]", events.toString());
        assertEquals(MemoryHelper.IGNORED, game.turn(a));

        // restart turns every card down and returns to the unstarted state without dealing again.
        game.restart();
        assertFalse(game.isDone());
        assertFalse(game.isStarted());
        assertEquals(MemoryHelper.HIDDEN, game.getState(a));
        assertEquals("the cards stay", 7, game.getCard(a));
    }

    @Test
    public void mismatchWaitsForTimeoutAndIgnoresTapsUntilThen() {
        MemoryHelper game = board();
        int a = cellOf(game, 7, -1);
        int b = cellOf(game, 3, -1);
        game.turn(a);
        assertEquals(MemoryHelper.MISMATCH, game.turn(b));
        assertTrue(game.isWaitingForTimeout());
        assertEquals(MemoryHelper.SHOWN, game.getState(b));
        // While the mismatch waits, a third card is ignored until hideUnmatched turns both down.
        assertEquals(MemoryHelper.IGNORED, game.turn(cellOf(game, 9, -1)));

        game.hideUnmatched();
        assertFalse(game.isWaitingForTimeout());
        assertEquals(MemoryHelper.HIDDEN, game.getState(a));
        assertEquals(MemoryHelper.HIDDEN, game.getState(b));

        // A paused game ignores turns until resume.
        game.pause();
        assertEquals(MemoryHelper.IGNORED, game.turn(a));
        game.resume();
        assertEquals(MemoryHelper.TURNED, game.turn(a));
        assertEquals("[started, paused, resumed]", events.toString());
    }

    @Test
    public void serializationKeepsCardsStatesAndPendingTimeoutButNotTheListener() throws Exception {
        MemoryHelper game = board();
        int a = cellOf(game, 7, -1);
        game.turn(a);
        game.turn(cellOf(game, 7, a));
        int b = cellOf(game, 3, -1);
        game.turn(b);
        // The board now holds the matched 7 pair plus a 3 and a 9 face up as a mismatch still
        // waiting, which is the state written out.
        game.turn(cellOf(game, 9, -1));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(game);
        }
        MemoryHelper copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (MemoryHelper) in.readObject();
        }
        // Every cell's card and state survive the round trip.
        for (int cell = 0; cell < 6; cell++) {
            assertEquals(game.getCard(cell), copy.getCard(cell));
            assertEquals(game.getState(cell), copy.getState(cell));
        }
        assertTrue(copy.isStarted());
        assertTrue(copy.isWaitingForTimeout());
        copy.hideUnmatched();
        assertEquals(MemoryHelper.HIDDEN, copy.getState(b));
        assertEquals(MemoryHelper.MATCHED, copy.getState(a));
        int c = cellOf(copy, 3, -1);
        copy.turn(c);
        copy.turn(cellOf(copy, 3, c));
        copy.turn(cellOf(copy, 9, -1));
        // The copy plays on to the end, yet events still holds only the original's started, so its
        // gameOver reached no recorder.
        assertEquals(MemoryHelper.MATCH, copy.turn(cellOf(copy, 9, cellOf(copy, 9, -1))));
        assertTrue(copy.isDone());
        assertEquals("the copy has no listener", "[started]", events.toString());
    }
}
