/*
 * Drives the pack list and the level grid the way a player reaches them, through the menu's start
 * button. Each test first seeds saved solutions, unlocked packs or a quick-start level through the
 * app's singletons, then opens the screens. It then checks the progress text, the state icons, the
 * toasts and the intents that each tap starts. The helper solution makes the one-block solutions
 * that mark a level as solved.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PacksAndLevelsTest extends AppTestBase {

    /**
     * Builds the smallest solution the tests need: block id 1 at the origin, with the given time
     * in seconds; saved for level 0 with 75 seconds, it shows as 01:15 in the grid.
     */
    private static UserSolution solution(int seconds) {
        UserSolution solution = new UserSolution();
        solution.addBlockData(1, new com.solvorio.games.cleverblocks.elements.Coordinate(0, 0));
        solution.setTimeTaken(seconds);
        return solution;
    }

    /**
     * Launches the menu, taps start and returns the pack list that the tap started; callers seed
     * progress before calling this.
     */
    private Activity openPacks() throws Exception {
        Activity menu = launch().get();
        click(menu, R.id.start);
        return follow(menu, LevelPacksActivity.class).get();
    }

    @Test
    public void packsShowProgressAndLocksAndOpenOnlyUnlockedOnes() throws Exception {
        Activity packs = openPacks();
        // With nothing saved, the beginner pack reads 0/150 and has no icon, the expert pack shows
        // the lock icon and the standard pack's progress text is empty.
        assertEquals("0/150", text(packs, R.id.packBeginnerPrgs));
        assertNull(((ImageView) packs.findViewById(R.id.packBeginnerPrgsImage)).getDrawable());
        assertTrue(shows(((ImageView) packs.findViewById(R.id.packExpertPrgsImage)).getDrawable(), R.drawable.pack_locked_icon));
        assertEquals("", text(packs, R.id.packStandardPrgs));

        // A locked pack only raises the pack_locked toast and starts no activity.
        click(packs, R.id.packStandardBtn);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.pack_locked)));
        assertNull(shadowOf(packs).getNextStartedActivity());

        // The open beginner pack starts the levels screen with pack id 0 in the extra.
        click(packs, R.id.packBeginnerBtn);
        Intent levels = shadowOf(packs).getNextStartedActivity();
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(0, levels.getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, -1));
    }

    @Test
    public void aFinishedPackShowsItsFinishedIcon() throws Exception {
        UserSolutionUtil util = UserSolutionUtil.getInstance(app);
        // Saving positions 0 to 149 solves the whole beginner pack. One solved level in the
        // unlocked standard pack reads 1/200 with no icon, so the finished icon appears only when
        // every level is solved.
        for (int i = 0; i < 150; i++) util.saveUserSolution(0, i, solution(0));
        util.saveUserSolution(1, 0, solution(0));
        util.unlockPack(1);
        Activity packs = openPacks();
        assertEquals("150/150", text(packs, R.id.packBeginnerPrgs));
        assertTrue(shows(((ImageView) packs.findViewById(R.id.packBeginnerPrgsImage)).getDrawable(), R.drawable.pack_solved_icon));
        assertEquals("1/200", text(packs, R.id.packStandardPrgs));
        assertNull(((ImageView) packs.findViewById(R.id.packStandardPrgsImage)).getDrawable());
    }

    @Test
    public void levelsOfAPackPageLockAndStartTheGame() throws Exception {
        // Level 0 is solved in 75 seconds and quick start points at position 3, both in pack 0,
        // before any screen opens.
        UserSolutionUtil.getInstance(app).saveUserSolution(0, 0, solution(75));
        QuickStartUtil.getInstance(app).saveQuickStartLevel(0, 3);
        Activity packs = openPacks();
        click(packs, R.id.packBeginnerBtn);
        ActivityController<LevelsActivity> controller = follow(packs, LevelsActivity.class);
        Activity levels = controller.get();

        assertEquals("Beginner", text(levels, R.id.packLabel));
        assertEquals("1/150", text(levels, R.id.solvedPrgsInfo));
        GridView grid = levels.findViewById(R.id.levelsGrid);
        // The grid holds one page of 25 levels, not the whole 150.
        assertEquals(25, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("1", ((TextView) first.findViewById(R.id.levelNumber)).getText().toString());
        // 75 seconds is 1 minute and 15 seconds, shown as 01:15 with both parts at two digits.
        assertEquals("01:15", ((TextView) first.findViewById(R.id.timeTakenInfo)).getText().toString());
        assertTrue(shows(((ImageView) first.findViewById(R.id.levelStateImage)).getDrawable(), R.drawable.mini_level_solved_icon));
        View sixth = grid.getAdapter().getView(5, null, grid);
        assertTrue(shows(((ImageView) sixth.findViewById(R.id.levelStateImage)).getDrawable(), R.drawable.mini_level_locked_icon));

        // Tapping the locked sixth cell only shows the level_locked toast and starts nothing.
        grid.performItemClick(sixth, 5, grid.getAdapter().getItemId(5));
        idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.level_locked)));
        assertNull(shadowOf(levels).getNextStartedActivity());

        // The first cell's view is passed with position 1, and the intent carries position 1. The
        // started level therefore follows the clicked position, not the view.
        grid.performItemClick(first, 1, grid.getAdapter().getItemId(1));
        Intent game = shadowOf(levels).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(0, game.getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, -1));
        assertEquals(1, game.getIntExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, -1));

        // Paging: the left arrow is off on page one. One right tap starts the page at 26, and four
        // more reach page six (126 to 150), where the right arrow turns off. One left tap goes
        // back to page five, which starts at 101.
        assertFalse(levels.findViewById(R.id.leftArrow).isEnabled());
        click(levels, R.id.rightArrow);
        View page2 = grid.getAdapter().getView(0, null, grid);
        assertEquals("26", ((TextView) page2.findViewById(R.id.levelNumber)).getText().toString());
        assertTrue(levels.findViewById(R.id.leftArrow).isEnabled());
        for (int page = 2; page < 6; page++) click(levels, R.id.rightArrow);
        assertFalse(levels.findViewById(R.id.rightArrow).isEnabled());
        click(levels, R.id.leftArrow);
        assertEquals("101", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.levelNumber)).getText().toString());

        // The button shows the saved position plus one, so position 3 reads Start level 4, while
        // its intent carries the raw position 3.
        Button quickStart = levels.findViewById(R.id.startLastWorkedLevel);
        assertEquals("Start level 4", quickStart.getText().toString());
        click(levels, R.id.startLastWorkedLevel);
        assertEquals(3, shadowOf(levels).getNextStartedActivity().getIntExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, -1));
    }
}
