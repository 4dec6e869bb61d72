/*
 * Checks the game rules without opening a screen: tetromino shapes and outlines, hint ids and hint
 * counts, the solution round trip, a refused start row and a missing level.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.InitPositionCfg;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.factory.TetrisBlocks;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules under the jobs: shapes, hints, saved solutions, the start layout, a missing level. */
public class RulesTest extends AppTestBase {

    @Test
    public void eachTetrominoIsKnownByItsCellsAndOutlinedByItsPath() {
        // Each of the types 0 to 18 is placed at x 3, y 5, and the outline's left and top must
        // land exactly there.
        for (int type = 0; type < 19; type++) {
            Coordinate[] cells = TetrisBlocks.getGrids(type, 3, 5);
            // Mapping the cells back gives the same type, so no two types share a cell set.
            assertEquals(type, TetrisBlocks.checkType(new ArrayList<>(Arrays.asList(cells))));
            Coordinate[] path = TetrisBlocks.getPathGrids(type, 3, 5);
            // Shoelace sum over the outline, with the modulo wrapping the last point to the first.
            // Every edge must be horizontal or vertical, and |sum| = 8 means an area of 4, the
            // four unit cells, whichever way the path turns.
            int twiceArea = 0;
            for (int i = 0; i < path.length; i++) {
                Coordinate a = path[i], b = path[(i + 1) % path.length];
                assertTrue(a.x == b.x || a.y == b.y);
                twiceArea += a.x * b.y - b.x * a.y;
            }
            assertEquals(8, Math.abs(twiceArea));
            assertEquals(3, Coordinate.findLeft(path));
            assertEquals(5, Coordinate.findTop(path));
        }
        // Rows y -2 and -1 give a height of 2, so rows above the board still count.
        Coordinate[] aboveTheBoard = {new Coordinate(-3, -2), new Coordinate(-2, -1)};
        assertEquals(2, Coordinate.calcHeight(aboveTheBoard));
        // (2,0) touches none of the other three cells, so this set is not a piece. The three cells
        // left after removing it are too few; both cases give -1.
        ArrayList<Coordinate> apart = new ArrayList<>(Arrays.asList(new Coordinate(0, 0),
                new Coordinate(2, 0), new Coordinate(0, 1), new Coordinate(1, 1)));
        assertEquals(-1, TetrisBlocks.checkType(apart));
        apart.remove(1);
        assertEquals(-1, TetrisBlocks.checkType(apart));
    }

    @Test
    public void bigLevelsHintChosenBlocksAndHintsNeverGoNegative() {
        // The argument 4 yields the hinted block ids 3, 1, 4, in that order.
        assertArrayEquals(new int[] {3, 1, 4}, HintsUtil.getHintBlockIds(4));
        HintsUtil hints = HintsUtil.getInstance(app);
        // Saving 9 used hints reads back as 3, with 0 left for the same level and limit 4, so the
        // count is capped, not stored as given.
        hints.saveHintsUsedForLevel(3, 0, 9);
        assertEquals(3, hints.getHintsUsedForLevel(3, 0, 4));
        assertEquals(0, hints.getHintsLeftForLevel(3, 0, 4));
        assertTrue(hints.isReachEarnHintPoint(1, 3));
        // One decrement more than the 30 hints that a reset restores still ends at 0, not -1.
        for (int i = 0; i < 31; i++) hints.decreaseTotalAvailableHints();
        assertEquals(0, hints.getTotalAvailableHintsCount());
    }

    @Test
    public void aSavedSolutionReadsBackWithItsTime() {
        UserSolution solution = new UserSolution();
        solution.addBlockData(2, new Coordinate(4, 1));
        solution.addBlockData(1, new Coordinate(0, 3));
        solution.setTimeTaken(125);
        // The round trip keeps the block order as added (2, then 1), each block's position and the
        // time; an empty solution flattens to null.
        UserSolution back = UserSolution.unflatten(solution.flatten());
        assertEquals(Arrays.asList(2, 1), back.getBlockIds());
        assertTrue(back.getBlocksPositions().get(1).equals(new Coordinate(0, 3)));
        assertEquals(125, back.getTimeTaken());
        assertNull(new UserSolution().flatten());
    }

    @Test
    public void startRowsOutsideTheBoardsFiveAreRefused() {
        // A one-block level whose InitPositionCfg has 5 as its first value makes
        // moveBlocksToInitPositions throw a RuntimeException.
        LevelData data = new LevelData();
        data.setBlockIds(new int[] {1});
        data.setBlocksInitPositionCfg(new InitPositionCfg[] {new InitPositionCfg(5, 0)});
        data.setBlockPaths(new Coordinate[][] {TetrisBlocks.getPathGrids(2, 0, 0)});
        data.setBlockGrids(new Coordinate[][] {TetrisBlocks.getGrids(2, 0, 0)});
        LevelBlocks blocks = new LevelBlocks(app);
        blocks.setTileInfo(40, 0, 0, 8, 8);
        blocks.loadData(data);
        assertThrows(RuntimeException.class, blocks::moveBlocksToInitPositions);
    }

    @Test
    public void aLevelWithNoFileLoadsAsNothing() {
        // Pack 0 holds positions 0 to 149, so position 150 has no level file and loads as null
        // instead of throwing.
        assertNull(((BlockApp) app).getLevelData(0, 150));
    }
}
