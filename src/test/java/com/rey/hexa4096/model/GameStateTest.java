package com.rey.hexa4096.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class GameStateTest {
    /** No two neighbours share a level. */
    private static final int[] FULL = {1, 2, 3, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 1, 2, 3};

    private static GameState board(int... levels) {
        byte[] data = new byte[19];
        for (int i = 0; i < levels.length; i++) {
            data[i] = (byte) levels[i];
        }
        GameState state = new GameState();
        state.restoreData(data);
        return state;
    }

    /** Levels given as cell, level pairs; every other cell empty. */
    private static GameState boardWith(int... cellLevels) {
        int[] levels = new int[19];
        for (int i = 0; i < cellLevels.length; i += 2) {
            levels[cellLevels[i]] = cellLevels[i + 1];
        }
        return board(levels);
    }

    private static int[] levels(GameState state) {
        int[] levels = new int[19];
        for (int i = 0; i < 19; i++) {
            levels[i] = state.cells[i].level;
        }
        return levels;
    }

    private static int tiles(GameState state) {
        int tiles = 0;
        for (int level : levels(state)) {
            tiles += level != 0 ? 1 : 0;
        }
        return tiles;
    }

    /** Each direction packs its own axis (0/3, 1/4, 2/5) toward its own end. */
    @Test
    public void eachDirectionPacksItsAxisTowardItsEnd() {
        int[] target = {7, 0, 2, 11, 18, 16};
        for (int direction = 0; direction < 6; direction++) {
            GameState state = boardWith(9, 1);
            assertTrue(state.moveCells(direction, false));
            assertEquals("direction " + direction, 1, state.cells[target[direction]].level);
            assertEquals("direction " + direction, 0, state.cells[9].level);
        }
    }

    /** A tile merges once per move, in place or into a gap, and the merged values are scored. */
    @Test
    public void tilesMergeOncePerMoveAndScoreTheMergedValue() {
        // row 3-6: _ 2 2 2; row 7-11: 1 1 1 _ _; row 12-15: 1 1 2 _
        GameState state = boardWith(4, 2, 5, 2, 6, 2, 7, 1, 8, 1, 9, 1, 12, 1, 13, 1, 14, 2);
        assertTrue(state.moveCells(0, false));
        assertArrayEquals(new int[] {0, 0, 0, 3, 2, 0, 0, 2, 1, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0},
                levels(state));
        assertEquals(8 + 4 + 4, state.getScore());
        assertEquals(1, state.getMoveCount());
    }

    /** A tile of a block's value clears it for 4 x its value; another tile stops next to the block. */
    @Test
    public void blockIsClearedOnlyByATileOfItsValue() {
        // row 7-11: -3 _ 3 _ _; row 3-6: -3 _ 2 _
        GameState state = boardWith(7, -3, 9, 3, 3, -3, 5, 2);
        assertTrue(state.moveCells(0, false));
        assertArrayEquals(new int[] {0, 0, 0, -3, 2, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                levels(state));
        assertEquals(4 * 8, state.getScore());
    }

    /** The game ends only on a full board without equal neighbours. */
    @Test
    public void gameOverOnlyWithoutAnyPossibleMove() {
        assertTrue(board(FULL).isOver());

        // a lower-left and a lower-right neighbour pair
        for (int[] cells : new int[][] {{11, 15}, {7, 12}}) {
            int[] pair = FULL.clone();
            pair[cells[0]] = 4;
            pair[cells[1]] = 4;
            assertFalse(board(pair).isOver());
        }

        int[] gap = FULL.clone();
        gap[16] = 0;
        assertFalse(board(gap).isOver());
    }

    /** Making a level-12 tile is reported as a win once. */
    @Test
    public void winIsReportedOnceWhenLevel12IsMade() {
        GameState state = boardWith(7, 11, 8, 11);
        assertFalse(state.isWin());
        assertTrue(state.moveCells(0, false));
        assertTrue(state.isWin());
        assertFalse(state.isWin());
    }

    /** The bytes saved after moves restore the same board, move count and both scores. */
    @Test
    public void savedMovesRestoreBoardMoveCountAndScores() {
        byte[] data = new byte[32];
        Arrays.fill(data, 3, 7, (byte) 1); // row 3-6: 1 1 1 1
        data[14] = -4;
        data[16] = 2; // row 16-18: 2 2 _
        data[17] = 2;
        data[22] = 1; // move count 299
        data[23] = 43;
        data[27] = (byte) 200; // first score 200
        data[30] = 3; // second score 1000
        data[31] = (byte) 232;
        GameState played = new GameState();
        played.restoreData(data);
        assertTrue(played.moveCells(3, false)); // move 300: 16 points to the second score
        assertTrue(played.moveCells(0, false)); // move 301: 8 points to the first score

        GameState restored = new GameState();
        restored.restoreData(played.getData());
        assertArrayEquals(levels(played), levels(restored));
        assertEquals(3, restored.cells[3].level);
        assertEquals(301, restored.getMoveCount());
        assertEquals(200 + 8, restored.getFirstScore());
        assertEquals(1000 + 16, restored.getSecondScore());
    }

    /** A turn restored as one's own shows the saved board, and the next move fills a real gap. */
    @Test
    public void restoredTurnKeepsTheSavedBoard() {
        GameState fresh = new GameState();
        fresh.reset();
        GameState restored = new GameState();
        assertEquals(-1, restored.restoreTurn(true, fresh.getData()));
        assertArrayEquals(levels(fresh), levels(restored));

        int[] gap = FULL.clone();
        gap[0] = 0;
        for (int run = 0; run < 40; run++) {
            GameState played = board(gap);
            assertTrue(played.moveCells(0, true)); // 2 3 slide left, the new cell fills cell 2
            GameState turn = new GameState();
            assertEquals(0, turn.restoreTurn(true, played.getData()));
            assertArrayEquals(levels(played), levels(turn));

            GameState slid = new GameState();
            slid.restoreData(played.getData());
            assertTrue(slid.moveCells(2, false));
            assertTrue(turn.moveCells(2, true));
            assertEquals(tiles(slid) + 1, tiles(turn));
        }
    }
}
