/*
 * Drives the two level tools through touches and button clicks. The editor test taps map cells,
 * block cells and outline corners stage by stage, checks each refusal toast, and compares the XML
 * the editor logs at the end. The tile and offsets it taps with are computed from the view's size
 * for an 8-column grid. The checker test solves each level it shows and steps on past the end of a
 * pack.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;
import com.solvorio.games.cleverblocks.factory.DataGenerateActivity;
import com.solvorio.games.cleverblocks.test.LevelTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LevelToolsTest extends AppTestBase {

    private View editor;
    /**
     * These are set at the start of the editor test; tapCell and tapCorner read them, so they must
     * be set before any tap.
     */
    private int tile, xOffset, yOffset;

    private void tapCell(int x, int y) {
        float px = xOffset + x * tile + tile / 2f, py = yOffset + y * tile + tile / 2f;
        touch(editor, MotionEvent.ACTION_DOWN, px, py);
        touch(editor, MotionEvent.ACTION_UP, px, py);
    }

    private void tapCorner(int x, int y) {
        // The tap lands two pixels right of and below the cell's top-left, on the grid line
        // crossing (x, y), not at the cell centre.
        float px = xOffset + x * tile + 2, py = yOffset + y * tile + 2;
        touch(editor, MotionEvent.ACTION_DOWN, px, py);
        touch(editor, MotionEvent.ACTION_UP, px, py);
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditorBuildsALevelStageByStageAndLogsItsXml() throws Exception {
        Activity activity = Robolectric.buildActivity(DataGenerateActivity.class).setup().get();
        editor = activity.findViewById(R.id.dataView);
        tile = editor.getWidth() / 8;
        xOffset = (editor.getWidth() - tile * 8) / 2;
        // Whole rows are centred: a height of 810 with tile 60 fits 13 rows of 780 pixels, leaving
        // yOffset 15.
        yOffset = (editor.getHeight() - tile * (editor.getHeight() / tile)) / 2;
        Button stage = activity.findViewById(R.id.generating_stage);
        Button rows = activity.findViewById(R.id.row_chooser);
        String firstStage = stage.getText().toString();

        // The map: a T of four cells with an L of three under its right side.
        int[][] map = {{1, 1}, {2, 1}, {3, 1}, {2, 2}, {3, 2}, {3, 3}, {2, 3}};
        for (int[] cell : map) tapCell(cell[0], cell[1]);
        assertEquals("7", text(activity, R.id.stage_info));
        stage.performClick();
        tapCorner(1, 1);
        stage.performClick();

        stage.performClick();
        assertToast("No grids selected for block.");
        activity.findViewById(R.id.grid_add_mode).performClick();
        tapCell(6, 6);
        assertToast("Grid is not within map.");
        activity.findViewById(R.id.grid_add_mode).performClick();
        for (int i = 0; i < 4; i++) tapCell(map[i][0], map[i][1]);
        stage.performClick();
        stage.performClick(); // no corners: the T is a predefined shape

        activity.findViewById(R.id.grid_add_mode).performClick();
        tapCell(2, 2);
        assertToast("Grid is within other block.");
        // Cell (2,2) belongs to the T, so it is refused; the last three map cells form the second
        // block.
        for (int i = 4; i < 7; i++) tapCell(map[i][0], map[i][1]);
        stage.performClick();
        tapCorner(3, 2);
        stage.performClick();
        assertToast("Block path not completed.");
        // The outline goes on from corner (3,2) around the L; the logged path lists these six
        // corners in this order.
        int[][] corners = {{4, 2}, {4, 4}, {2, 4}, {2, 3}, {3, 3}};
        for (int[] corner : corners) tapCorner(corner[0], corner[1]);
        stage.performClick();
        assertToast("Now, move all blocks to nice positions");

        // Move the L two cells right and one down, off its place.
        float px = xOffset + 3.5f * tile, py = yOffset + 3.5f * tile;
        // The press is at the centre of cell (3,3), one of the L's cells. Moving two right and one
        // down puts its cells at (5,3), (5,4) and (4,4).
        touch(editor, MotionEvent.ACTION_DOWN, px, py);
        touch(editor, MotionEvent.ACTION_MOVE, px + 2 * tile, py + tile);
        touch(editor, MotionEvent.ACTION_UP, px + 2 * tile, py + tile);
        stage.performClick();
        assertTrue(rows.isEnabled());

        rows.performClick();
        assertToast("Error, current row index not marked as position");
        // Tapping a block cell marks that block for the current row: (1,1) marks the T in row 0.
        // After the row chooser moves on, (5,4) marks the moved L, logged as r="1" c="0".
        tapCell(1, 1);
        stage.performClick();
        assertToast("Some blocks not marked with position");
        rows.performClick();
        tapCell(5, 4);
        ShadowLog.clear();
        stage.performClick();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DataGenerateView");
        // The T is logged as type 3, whose cells (0,0), (1,0), (2,0) and (1,1), moved by ox 1 and
        // oy 1, give the first four map cells. The L matches no type and is logged with its own
        // path and cells.
        assertEquals("<level blockNum=\"2\"><map><grid ptNum=\"7\">"
                + "<pt x=\"1\" y=\"1\"/><pt x=\"2\" y=\"1\"/><pt x=\"3\" y=\"1\"/><pt x=\"2\" y=\"2\"/>"
                + "<pt x=\"3\" y=\"2\"/><pt x=\"3\" y=\"3\"/><pt x=\"2\" y=\"3\"/></grid></map>"
                + "<tblock id=\"1\" r=\"0\" c=\"0\" typeId=\"3\" ox=\"1\" oy=\"1\"></tblock>"
                + "<block id=\"2\" r=\"1\" c=\"0\"><path ptNum=\"6\"><pt x=\"3\" y=\"2\"/><pt x=\"4\" y=\"2\"/>"
                + "<pt x=\"4\" y=\"4\"/><pt x=\"2\" y=\"4\"/><pt x=\"2\" y=\"3\"/><pt x=\"3\" y=\"3\"/></path>"
                + "<grid ptNum=\"3\"><pt x=\"3\" y=\"2\"/><pt x=\"3\" y=\"3\"/><pt x=\"2\" y=\"3\"/></grid>"
                + "</block></level>", logs.get(logs.size() - 1).msg);
        assertEquals(firstStage, stage.getText().toString());
        assertFalse(rows.isEnabled());
    }

    @Test
    public void theCheckerSolvesEachLevelAndWalksOnAcrossPacks() throws Exception {
        Activity checker = Robolectric.buildActivity(LevelTestActivity.class).setup().get();
        View view = checker.findViewById(R.id.testView);
        TextView info = checker.findViewById(R.id.testLevelInfo);
        assertEquals("Expert: 200", info.getText().toString());
        assertFalse(checker.findViewById(R.id.testNextBtn).isEnabled());
        LevelBlocks blocks = field(view, "mLevelBlocks");
        assertFalse(blocks.isPuzzleSolved(AppTestBase.<Map>field(view, "mMap")));

        // The loop runs 101 times, for the levels shown as 200 to 300. The last Next wraps to
        // Beginner 1, which opens unsolved.
        for (int level = 200; level <= 300; level++) {
            click(checker, R.id.testSolveBtn);
            assertTrue(info.getText().toString(), blocks.isPuzzleSolved(AppTestBase.<Map>field(view, "mMap")));
            assertFalse(checker.findViewById(R.id.testSolveBtn).isEnabled());
            click(checker, R.id.testNextBtn);
        }
        assertEquals("Beginner: 1", info.getText().toString());
        assertFalse(blocks.isPuzzleSolved(AppTestBase.<Map>field(view, "mMap")));
    }
}
