/*
 * Holds a 19-cell hexagonal board and moves its tiles and blocks along one of three axes, in
 * either direction. It also encodes each turn into a 54-byte record that restoreTurn can replay. A
 * level above zero is a tile, below zero a block, and zero an empty cell. The public moveCells
 * passes a direction to the private line-packing moveCells, counts merges, places new cells and
 * writes the record through saveData; restoreData and restoreTurn read a record back. mStateCells
 * holds two lists at once: empty positions grow from the front and this move's moved positions
 * from the back.
 */
package com.rey.hexa4096.model;

import com.rey.hexa4096.widget.HexaDrawable;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

public class GameState {
    
    /**
     * Cell indices in horizontal rows of 3, 4, 5, 4 and 3, top to bottom; positions 0-18 are
     * numbered row by row in this order.
     */
    public static final int[][] ROW_180 = {
        {0, 1, 2},
        {3, 4, 5, 6},
        {7, 8, 9, 10, 11},
        {12, 13, 14, 15},
        {16, 17, 18}
    };
    
    /**
     * The same 19 cells grouped into lines along one diagonal axis; moveCells packs each inner
     * array toward its first entry for modes 0-2 and toward its last for modes 3-5.
     */
    public static final int[][] ROW_120 = {
        {2, 6, 11},
        {1, 5, 10, 15},
        {0, 4, 9, 14, 18},
        {3, 8, 13, 17},
        {7, 12, 16}
    };
    
    /**
     * Lines along the other diagonal axis, used by modes 2 and 5.
     */
    public static final int[][] ROW_60 = {
        {0, 3, 7},
        {1, 4, 8, 12},
        {2, 5, 9, 13, 16},
        {6, 10, 14, 17},
        {11, 15, 18}
    };
    
    /**
     * Entries stay null until reset or setLevelState creates them, so setupLocation must come
     * after one of these.
     */
    public Cell[] cells = new Cell[19];
    
    private Random rand = new Random();
    /**
     * mMaxLevel is the highest tile level and limits new cell levels, block levels and the win
     * check. mLastBlockLevel keeps the last block's level so that two blocks in a row differ.
     */
    private int mEmptyCellCount, mMoveCount, mFirstScore, mSecondScore, mMaxLevel, mLastBlockLevel;
    // Empty cell positions are kept at the front, moved cell positions at the back.
    private int[] mStateCells = new int[cells.length];
    private boolean mGameEnd = false;
    /**
     * Merge counts per resulting level, stored at index level - 1, so levels 1 to 14 fit.
     */
    private int[] mMergedCounts = new int[14];
    private int mMovedCellCount;
    private byte[] mState = new byte[54];

    public GameState() {
        // -1 marks a byte as unset, so a fresh record has no direction and no new positions, and
        // restoreTurn falls back to restoreData.
        Arrays.fill(mState, (byte) -1);
    }

    public void reset() {
        int i;
        // Existing Cell objects are kept, so x and y set by setupLocation survive a new game.
        for (i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                cells[i] = new Cell();
            } else {
                cells[i].level = 0;
                cells[i].type = 0;
            }
        }

        mMaxLevel = 0;

        // Every position starts out empty; the moved list at the back is not cleared here.
        for (i = 0; i < cells.length; i++) {
            mStateCells[i] = i;
        }
        mEmptyCellCount = cells.length;

        mMoveCount = 0;
        mFirstScore = 0;
        mSecondScore = 0;
        mLastBlockLevel = 0;
        mGameEnd = false;
        
        try {
            // Places two new cells, both level 1 since mMaxLevel is 0, and records them with
            // direction -1.
            saveData(-1, generateNewCell(), generateNewCell());
        } catch (IOException ignore) {
        }
    }


    /**
     * Row r sits r steps of 1.5 boxSize plus margin below centerY. The five-cell middle row starts
     * at centerX, rows 1 and 3 are shifted half a column step and rows 0 and 4 a full step. For
     * example, cell 7 lands at (centerX, centerY + 2 * (1.5 boxSize + margin)).
     */
    public void setupLocation(float boxSize, int margin, float centerX, float centerY) {
        for (int r = 0; r < ROW_180.length; r++) {
            for (int c = 0; c < ROW_180[r].length; c++) {
                int index = ROW_180[r][c];
                cells[index].y = (r * (3.0f * boxSize / 2 + margin)) + centerY;
                if (r == 2) {
                    cells[index].x = c * (HexaDrawable.MULTIPLIER * boxSize + margin) + centerX;
                } else if (r == 1 || r == 3) {
                    cells[index].x = (c + 0.5f) * (HexaDrawable.MULTIPLIER * boxSize + margin) + centerX;
                } else {
                    cells[index].x = (c + 1) * (HexaDrawable.MULTIPLIER * boxSize + margin) + centerX;
                }
            }
        }
    }

    /**
     * Swap-removes pos by moving the last empty entry into its slot, so list order is not kept;
     * does nothing if pos is absent.
     */
    private void removeEmptyCell(int pos) {
        for (int i = 0; i < mEmptyCellCount; i++) {
            if (mStateCells[i] == pos) {
                mStateCells[i] = mStateCells[mEmptyCellCount - 1];
                mEmptyCellCount--;
                return;
            }
        }
    }

    /**
     * Appends pos unless it is already listed, so an empty cell is never counted twice.
     */
    private void addEmptyCell(int pos) {
        for (int i = 0; i < mEmptyCellCount; i++) {
            if (mStateCells[i] == pos) {
                return;
            }
        }
        mStateCells[mEmptyCellCount] = pos;
        mEmptyCellCount++;
    }

    /**
     * Picks uniformly from the empty list and, with remove, takes the position out by the same
     * swap as removeEmptyCell; returns -1 on a full board.
     */
    private int getRandomEmptyCell(boolean remove) {
        if (mEmptyCellCount == 0) {
            return -1;
        } else {
            // random 0,1,2,3....
            int pos = Math.abs(rand.nextInt()) % mEmptyCellCount;
            int index = mStateCells[pos];
            if (remove) {
                // remove position
                mStateCells[pos] = mStateCells[mEmptyCellCount - 1];
                mEmptyCellCount--;
            }
            return index;
        }
    }

    /**
     * Moved positions fill mStateCells from the last slot downward: the first moved cell sits at
     * index 18, the second at 17. Duplicates are skipped.
     */
    private void addMovedCell(int pos) {
        for (int i = 0; i < mMovedCellCount; i++) {
            if (mStateCells[mStateCells.length - i - 1] == pos) {
                return;
            }
        }
        mStateCells[mStateCells.length - mMovedCellCount - 1] = pos;
        mMovedCellCount++;
    }

    public int getMovedCellCount() {
        return mMovedCellCount;
    }

    /**
     * i counts from the back, with 0 being the first cell added this move.
     */
    public int getMovedCell(int i) {
        return mStateCells[mStateCells.length - i - 1];
    }

    /**
     * Only resets the count; old positions stay in the array until the next move overwrites them.
     */
    public void clearMovedCell() {
        mMovedCellCount = 0;
    }

    /**
     * Returns the live array, so its contents change with each successful move.
     */
    public int[] getMergedCellCount() {
        return mMergedCounts;
    }

    /**
     * Writes the 19 levels into the first bytes of state, allocating a 19-byte array when none is
     * given.
     */
    private byte[] getLevelState(byte[] state) {
        if (state == null) {
            state = new byte[cells.length];
        }
        for (int i = 0; i < cells.length; i++) {
            state[i] = (byte) cells[i].level;
        }
        return state;
    }

    /**
     * Loads 19 levels starting at state[offset], treating bytes past the end as empty. It rebuilds
     * the empty list and mMaxLevel, clears every type and empties the moved list. Blocks are
     * negative, so they never raise mMaxLevel.
     */
    private void setLevelState(byte[] state, int offset) {
        mEmptyCellCount = 0;
        mMovedCellCount = 0;
        mMaxLevel = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                cells[i] = new Cell();
            }
            cells[i].type = 0;
            cells[i].level = i + offset < state.length ? state[i + offset] : 0;
            mMaxLevel = Math.max(mMaxLevel, cells[i].level);
            if (cells[i].level == 0) {
                mStateCells[mEmptyCellCount] = i;
                mEmptyCellCount++;
            }
        }
    }

    public byte[] getData() {
        return mState;
    }

    // State layout: 0-18 levels, 19 end flag, 20-31 move count and scores,
    // 32-50 previous levels, 51 move direction, 52-53 new cell positions.
    private void saveData(int moveMode, int... pos) throws IOException {
        // Shifts the last saved levels into the previous-levels slot before overwriting them, so
        // bytes 32-50 hold the board from before this move, including the last turn's new cells;
        // swapping these steps would store the same board twice.
        System.arraycopy(mState, 0, mState, 32, 19);
        getLevelState(mState);
        mState[19] = (byte) (mGameEnd ? 1 : 0);

        // Each counter takes four big-endian bytes through toBytes.
        toBytes(mMoveCount, mState, 20);
        toBytes(mFirstScore, mState, 24);
        toBytes(mSecondScore, mState, 28);

        mState[51] = (byte) moveMode;
        // Missing positions are stored as -1; saveData(moveMode) stores -1 in both.
        mState[52] = pos.length > 0 ? (byte) pos[0] : -1;
        mState[53] = pos.length > 1 ? (byte) pos[1] : -1;
    }

    /**
     * Loads levels from bytes 0-18 and counters from bytes 20-31, then copies the record into
     * mState and pads any missing tail with -1. A record of 20 bytes or fewer sets the counters to
     * 0.
     */
    public void restoreData(byte[] data) {
        setLevelState(data, 0);
        mGameEnd = data.length > 19 && data[19] != 0;
        if (data.length > 20) {
            mMoveCount = toInt(data, 20);
            mFirstScore = toInt(data, 24);
            mSecondScore = toInt(data, 28);
        } else {
            mMoveCount = 0;
            mFirstScore = 0;
            mSecondScore = 0;
        }

        // A record longer than 54 bytes is cut to 54.
        int ilen = Math.min(data.length, mState.length);
        System.arraycopy(data, 0, mState, 0, ilen);
        for (int i = ilen; i < mState.length; i++) {
            mState[i] = -1;
        }
    }
    
    /**
     * Rebuilds the board from the previous levels and replays the saved direction so the move can
     * be shown again, then takes end flag, scores and new cells from the saved data. Returns -1
     * when data has no direction byte; such data, like a fresh board's, is restored as it is.
     */
    public int restoreTurn(boolean isMyTurn, byte[] data) {
        // Replays only when isMyTurn is set and the record names a direction. A value above 5
        // still takes this branch but moves nothing.
        int moveMode = data.length > 51 ? data[51] : -1;
        if (isMyTurn && moveMode >= 0) {
            // Starting from the previous levels makes the replay set each moved cell's type, pos1
            // and pos2 the way the original move did.
            setLevelState(data, 32);
            switch (moveMode) {
                case 0: moveCells(ROW_180, true); break;
                case 1: moveCells(ROW_120, true); break;
                case 2: moveCells(ROW_60, true); break;
                case 3: moveCells(ROW_180, false); break;
                case 4: moveCells(ROW_120, false); break;
                case 5: moveCells(ROW_60, false); break;
            }

            // The replay changed the move count and scores, so they are overwritten with the saved
            // values.
            mGameEnd = data.length > 19 && data[19] != 0;
            mMoveCount = toInt(data, 20);
            mFirstScore = toInt(data, 24);
            mSecondScore = toInt(data, 28);
            // Each valid position byte from 52 on marks a cell placed after the move. Its level
            // comes from the current-levels part of the record, since the replay cannot recreate
            // the random level. Bytes of -1 are skipped.
            for (int i = 52; i < data.length; i++) {
                int pos = data[i];
                if (pos >= 0 && pos < cells.length) {
                    Cell cell = cells[pos];
                    cell.level = data[pos];
                    cell.type = 1;
                    removeEmptyCell(pos);
                }
            }
    
            int ilen = Math.min(data.length, mState.length);
            System.arraycopy(data, 0, mState, 0, ilen);
            for (int i = ilen; i < mState.length; i++) {
                mState[i] = -1;
            }
        } else {
            restoreData(data);
        }
        
        return moveMode;
    }

    public int getMoveCount() {
        return mMoveCount;
    }

    public int getScore() {
        return mFirstScore + mSecondScore;
    }

    public int getFirstScore() {
        return mFirstScore;
    }

    public int getSecondScore() {
        return mSecondScore;
    }

    public boolean isWin() {
        // Reports a win only once: true when mMaxLevel has reached 12 and the game has not ended.
        // It then sets mGameEnd, so later calls return false.
        boolean win = mGameEnd || (mMaxLevel < 12);
        if (!win) {
            mGameEnd = true;
        }
        return !win;
    }
    
    /**
     * Whether cells i and j could interact in a move: a tile next to an empty cell, two equal
     * tiles, or a tile and a block of opposite level, such as 3 and -3. Two empties, a block
     * beside an empty, or two blocks give false.
     */
    private boolean isMovable(int i, int j) {
        if (cells[i].level <= 0 || cells[j].level <= 0) {
            if (cells[i].level == 0 || cells[j].level == 0) {
                return cells[i].level + cells[j].level > 0;
            }
            return cells[i].level + cells[j].level == 0;
        }
        return cells[i].level == cells[j].level;
    }
    
    /**
     * Returns false at the first movable adjacent pair; otherwise sets mGameEnd and returns true.
     */
    public boolean isOver() {
        for (int r = 0; r < ROW_180.length; r++) {
            int[] row = ROW_180[r];
            // Offset from column c to its lower-left neighbour in the next row. Rows 0 and 1
            // widen, so the neighbours are c and c + 1; rows 2 and 3 narrow, so they are c - 1 and
            // c. For example, cell 7 (row 2, c 0) has only neighbour 12 below.
            int nextRowDiff = 0;
            switch (r) {
                case 1: nextRowDiff = 0; break;
                case 2: nextRowDiff = -1; break;
                case 3: nextRowDiff = -1; break;
            }
            for (int c = 0; c < row.length; c++) {
                if (c > 0 && isMovable(row[c], row[c - 1])) {
                    return false;
                }
                if (c < row.length - 1 && isMovable(row[c], row[c + 1])) {
                    return false;
                }
                if (r < ROW_180.length - 1) {
                    int[] nextRow = ROW_180[r + 1];
                    // These bounds checks drop the missing neighbour at either end of a row.
                    if (c + nextRowDiff >= 0 && isMovable(row[c], nextRow[c + nextRowDiff])) {
                        return false;
                    }
                    if (c + nextRowDiff < nextRow.length - 1 && isMovable(row[c], nextRow[c + nextRowDiff + 1])) {
                        return false;
                    }
                }
            }
        }
        mGameEnd = true;
        return true;
    } 
    
    /**
     * Type 1 marks cells placed by generateNewCell, generateNewBlock or restoreTurn.
     */
    public boolean haveInCell() {
        for (Cell cell : cells) {
            if (cell.type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places a level-1 tile on a random empty cell, or level 1 or 2 once mMaxLevel exceeds 3, and
     * marks it type 1. Returns its position, or -1 when no cell is empty.
     */
    private int generateNewCell() {
        int pos = getRandomEmptyCell(true);
        if (pos < 0) {
            pos = -1;
        } else {
            Cell cell = cells[pos];

            cell.level = Math.abs(rand.nextInt()) % (mMaxLevel > 3 ? 2 : 1) + 1;
            cell.type = 1;

            mMaxLevel = Math.max(mMaxLevel, cell.level);
        }
        
        return pos;
    }
    
    /**
     * Places a block only when mMoveCount, already raised by the move, is a multiple of 11 and
     * mMaxLevel is at least 6. Its level is drawn from -3 down to -min(9, mMaxLevel). A draw equal
     * to the last block moves one step lower, or wraps from the lowest to -3. With mMaxLevel 7 and
     * a last block of -5, a draw of -5 becomes -6.
     */
    private int generateNewBlock() {
        int pos;
        if (mMoveCount % 11 != 0) {
            pos = -1;
        } else {
            int maxLevel = Math.min(9, mMaxLevel);
            if (maxLevel < 6) {
                pos = -1;
            } else {
                pos = getRandomEmptyCell(true);
                if (pos < 0) {
                    pos = -1;
                } else {
                    Cell cell = cells[pos];
                    cell.type = 1;
                    cell.level = -(Math.abs(rand.nextInt()) % (maxLevel - 3 + 1) + 3);
                    if (cell.level == mLastBlockLevel) {
                        if (cell.level == -maxLevel) {
                            cell.level = -3;
                        } else {
                            cell.level--;
                        }
                    }
                    mLastBlockLevel = cell.level;
                }
            }
        }
        return pos;
    }

    /**
     * Modes 0-2 pack each line toward its first index along the three axes, 3-5 toward its last.
     * Only a move with isMyTurn places a new cell and maybe a block; otherwise the state is saved
     * without positions.
     */
    public boolean moveCells(int moveMode, boolean isMyTurn) {
        boolean moved = false;

        switch (moveMode) {
            case 0:
                moved = moveCells(ROW_180, true);
                break;
            case 1:
                moved = moveCells(ROW_120, true);
                break;
            case 2:
                moved = moveCells(ROW_60, true);
                break;
            case 3:
                moved = moveCells(ROW_180, false);
                break;
            case 4:
                moved = moveCells(ROW_120, false);
                break;
            case 5:
                moved = moveCells(ROW_60, false);
                break;
        }

        if (moved) {
            // Counts each moved cell that came from a merge, found by pos2 >= 0, under its
            // resulting level. Plain slides have pos2 -1, and a removed block counts at the tile's
            // level.
            Arrays.fill(mMergedCounts, 0);
            for (int i = 0; i < getMovedCellCount(); i++) {
                Cell cell = cells[getMovedCell(i)];
                if (cell.pos2 >= 0) {
                    mMergedCounts[cell.level -1]++;
                }
            }

            if (isMyTurn) {
                int newPos = generateNewCell(); // generate new cell
                // A block only comes with a new cell, so a board full after the move gets neither.
                int newBlockPos = newPos >= 0 ? generateNewBlock() : -1;
                try {
                    saveData(moveMode, newPos, newBlockPos);
                } catch (IOException ignore) {
                }
            } else {
                try {
                    saveData(moveMode);
                } catch (IOException ignore) {
                }
            }
        }
        return moved;
    }

    /**
     * Returns the first column at or past index, scanning forward or backward, that holds a tile
     * or block. Returns -1 when there is none, including when index already lies outside the row.
     */
    private int findNonEmptyCol(int[] row, int index, boolean from_start) {
        if (from_start) {
            for (int j = index; j < row.length; j++) {
                if (cells[row[j]].level != 0) {
                    return j;
                }
            }
        } else {
            for (int j = index; j >= 0; j--) {
                if (cells[row[j]].level != 0) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the farthest column of the unbroken run of empty cells just before end_col on the
     * packing side. With from_start, levels [3, 0, 0, 2] and end_col 3, it returns 1; with [0, 3,
     * 2] and end_col 2, it returns -1.
     */
    private int findEmptyCol(int[] row, int start_col, int end_col, boolean from_start) {
        int result = -1;
        if (from_start) {
            for (int j = end_col - 1; j >= start_col; j--) {
                if (cells[row[j]].level == 0) {
                    result = j;
                } else {
                    break;
                }
            }
        } else {
            for (int j = end_col + 1; j <= start_col; j++) {
                if (cells[row[j]].level == 0) {
                    result = j;
                } else {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Visits each line's non-empty cells in packing order. emptyCell is the farthest free slot the
     * current cell can reach, and nextCell is the next non-empty cell behind it. Earlier cells
     * settle before later ones, so each empty run found is final. Moved cells get type 2 (slide or
     * merge) or 3 (block removed), pos1 as the source and pos2 as the second source or -1.
     */
    private boolean moveCells(int[][] row_orders, boolean from_start) {
        int changeScore = 0;

        clearMovedCell();

        for (int[] row : row_orders) {
            int index = from_start ? -1 : row.length;
            while (true) {
                index = findNonEmptyCol(row, from_start ? index + 1 : index - 1, from_start);
                if (index < 0) {
                    break;
                }
                Cell curCell = cells[row[index]];
                int empty_idx = findEmptyCol(row, from_start ? 0 : row.length - 1, index, from_start);
                Cell emptyCell = empty_idx < 0 ? null : cells[row[empty_idx]];

                int next_idx = findNonEmptyCol(row, from_start ? index + 1 : index - 1, from_start);
                Cell nextCell = next_idx < 0 ? null : cells[row[next_idx]];
                // A block never slides. It is removed only when the next cell holds the opposite
                // tile, such as tile 4 after block -4. The tile takes the block's place with type
                // 3 and scores 4 * 2^level, which is 64 for level 4.
                if (curCell.level < 0) {
                    if (nextCell != null) {
                        if (curCell.level + nextCell.level == 0) {
                            curCell.type = 3;
                            curCell.pos1 = row[index];
                            curCell.pos2 = row[next_idx];
                            curCell.level = nextCell.level;
                            nextCell.type = 0;
                            nextCell.level = 0;
    
                            addEmptyCell(row[next_idx]);
                            addMovedCell(row[index]);
                            // Skips the consumed tile so the search resumes after it.
                            index = next_idx;
    
                            changeScore += 4 * Math.pow(2, curCell.level);
                        } else if (from_start) {
                            // Resumes at the next cell so it is handled on its own.
                            index = next_idx - 1;
                        } else {
                            index = next_idx + 1;
                        }
                    }
                } else if (nextCell != null && curCell.level == nextCell.level) {
                    if (emptyCell != null) {
                        emptyCell.type = 2;
                        emptyCell.pos1 = row[index];
                        emptyCell.pos2 = row[next_idx];
                        emptyCell.level = curCell.level + 1;
                        curCell.type = 0;
                        curCell.level = 0;
                        nextCell.type = 0;
                        nextCell.level = 0;

                        removeEmptyCell(row[empty_idx]);

                        addEmptyCell(row[index]);
                        addEmptyCell(row[next_idx]);
                        addMovedCell(row[empty_idx]);

                        mMaxLevel = Math.max(mMaxLevel, emptyCell.level);

                        changeScore += Math.pow(2, emptyCell.level);

                    } else {
                        curCell.type = 2;
                        curCell.pos1 = row[index];
                        curCell.pos2 = row[next_idx];
                        curCell.level = nextCell.level + 1;
                        nextCell.type = 0;
                        nextCell.level = 0;

                        addEmptyCell(row[next_idx]);
                        addMovedCell(row[index]);

                        mMaxLevel = Math.max(mMaxLevel, curCell.level);

                        changeScore += Math.pow(2, curCell.level);
                    }

                    // Resumes after the consumed tile so a merged tile is not merged again in the
                    // same move.
                    index = next_idx;
                } else {
                    // With no merge, the tile slides to the farthest empty slot, or stays and has
                    // its type cleared.
                    if (emptyCell != null) {
                        emptyCell.type = 2;
                        emptyCell.pos1 = row[index];
                        emptyCell.pos2 = -1;
                        emptyCell.level = curCell.level;
                        curCell.type = 0;
                        curCell.level = 0;

                        removeEmptyCell(row[empty_idx]);

                        addEmptyCell(row[index]);
                        addMovedCell(row[empty_idx]);
                    } else {
                        curCell.type = 0;
                    }

                    if (nextCell != null) {
                        index = from_start ? next_idx - 1 : next_idx + 1;
                    }
                }
            }
        }
        
        // Only a move that changed something counts. Odd move counts add to mFirstScore and even
        // counts to mSecondScore, so move 1 goes to the first score and move 2 to the second.
        int movedCount = getMovedCellCount();
        if (movedCount > 0) {
            mMoveCount++;
            if (mMoveCount % 2 == 0) {
                mSecondScore += changeScore;
            } else {
                mFirstScore += changeScore;
            }
        }

        return movedCount > 0;
    }
    
    /**
     * Writes i big-endian into targets[start..start+3]; 300 becomes 0, 0, 1, 44.
     */
    private byte[] toBytes(int i, byte[] targets, int start) {
        for (int j = start + 3; j >= start; j--) {
            targets[j] = (byte)(i & 0xFF);
            i >>= 8;
        }
        return targets;
    }

    /**
     * Reads up to four bytes big-endian as unsigned values, so 0, 0, 1, 44 gives 300. Fewer
     * remaining bytes give a shorter number, and none gives 0.
     */
    private int toInt(byte[] targets, int start) {
        int i = 0;
        int len = Math.min(4, targets.length - start);
        for (int j = 0; j < len; j++) {
            if (targets[start + j] < 0) {
                i = (i << 8) + 256 + targets[start + j];
            } else {
                i = (i << 8) + targets[start + j];
            }
        }
        return i;
    }
}
