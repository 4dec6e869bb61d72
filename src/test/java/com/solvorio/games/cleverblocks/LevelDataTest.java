/*
 * Loads every level of the four packs through the app, 850 in all, and checks that no two levels
 * share a map shape. At the device's row count and at 8 rows, each level's blocks must lie inside
 * an 8-column board without overlap, both at their start places and at their hint places. The hint
 * places must also solve the level.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.data.LevelsConstants;
import com.solvorio.games.cleverblocks.elements.Block;
import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** Every level loads, lies on the game's board, and its hint places solve it. */
public class LevelDataTest extends AppTestBase {

    private static final int TILE = 40;

    private static void assertOnBoardApart(ArrayList<Block> blocks, int rows, String level) {
        // Cells are keyed as "x,y", so a second cell at the same place, in the same block or
        // another, makes add return false.
        HashSet<String> used = new HashSet<>();
        for (Block block : blocks) {
            for (Coordinate cell : block.getGrids()) {
                assertTrue(level, cell.x >= 0 && cell.x < 8 && cell.y >= 0 && cell.y < rows);
                assertTrue(level, used.add(cell.x + "," + cell.y));
            }
        }
    }

    @Test
    public void everyLevelLoadsFitsTheBoardAndItsHintsSolveIt() throws Exception {
        GameView board = startGame(0, 0).get().findViewById(R.id.gameView);
        // Rows are the height divided by the width-based tile: a 480 by 800 board gives tile 60
        // and 13 rows.
        int defaultRows = board.getHeight() / (board.getWidth() / 8);
        BlockApp blockApp = (BlockApp) app;
        HashSet<String> shapes = new HashSet<>();
        int levels = 0;
        for (int pack = 0; pack < 4; pack++) {
            for (int position = 0; position < LevelsConstants.getTotalLevelNumberFromPack(pack); position++) {
                String level = LevelsConstants.findXmlFileName(pack, position);
                LevelData data = blockApp.getLevelData(pack, position);
                assertNotNull(level, data);
                assertNotNull(level, data.getMapGrid());
                // Points are sorted first, so two maps with the same cells listed in another order
                // still count as one shape.
                assertTrue(level, shapes.add(Arrays.toString(Arrays.stream(data.getMapGrid())
                        .map(c -> c.x + "," + c.y).sorted().toArray())));
                for (int rows : new int[] {defaultRows, 8}) {
                    LevelBlocks blocks = new LevelBlocks(app);
                    blocks.setTileInfo(TILE, 0, 0, 8, rows);
                    blocks.loadData(data);
                    blocks.moveBlocksToInitPositions();
                    assertOnBoardApart(field(blocks, "mBlocks"), rows, level);

                    Map map = new Map();
                    map.setTileInfo(TILE, 0, 0, 8, rows);
                    map.loadData(data.getMapGrid());
                    // Hint places are shifted by the map's move, the same shift the game screen's
                    // hint view shows.
                    blocks.moveBlocksToHintsPosition(map.getXMoved(), map.getYMoved());
                    assertOnBoardApart(field(blocks, "mBlocks"), rows, level);
                    assertTrue(level, blocks.isPuzzleSolved(map));
                }
                levels++;
            }
        }
        assertEquals(850, levels);
    }
}
