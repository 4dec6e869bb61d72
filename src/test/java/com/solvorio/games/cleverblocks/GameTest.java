/*
 * Plays the game screen the way a user does, with touches and button clicks, and checks what each
 * step leaves behind. This covers sounds, what the solution store records as solved and unlocked,
 * the hint pool, the challenge timer, the quick start position and the banner. A level counts as
 * solved once the next-level button shows. Solving uses the base class's drag-based solve and then
 * waits in real time for that button.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solvorio.games.cleverblocks.elements.Block;
import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class GameTest extends AppTestBase {

    private static GameView board(Activity game) {
        return game.findViewById(R.id.gameView);
    }

    private static boolean solved(Activity game) {
        return game.findViewById(R.id.nextLevelBtn).getVisibility() == View.VISIBLE;
    }

    /** Solves the open level by dragging and waits for the blocks' scale effect to end. */
    private static void solveAndWait(Activity game) {
        solve(board(game));
        waitFor(() -> solved(game));
    }

    private static ArrayList<Block> blocks(Activity game) {
        return field(AppTestBase.<LevelBlocks>field(board(game), "mLevelBlocks"), "mBlocks");
    }

    @Test
    public void playingALevelFromItsScreenSolvesSavesAndUnlocks() throws Exception {
        // On a fresh install, the level list's quick-start button opens Beginner position 0, the
        // level checked as solved further down.
        Activity levels = org.robolectric.Robolectric.buildActivity(LevelsActivity.class).setup().get();
        click(levels, R.id.startLastWorkedLevel);
        Activity game = follow(levels, GameActivity.class).get();
        GameView board = board(game);
        SoundPool pool = field(AppTestBase.<SoundPoolUtil>field(game, "mSoundPoolUtil"), "soundPool");
        assertEquals(2, board.getLevelBlocksSize());
        assertFalse(solved(game));

        // A block never moves onto another one.
        ArrayList<Block> blocks = blocks(game);
        Block first = blocks.get(0), second = blocks.get(1);
        Coordinate target = second.getGrids()[0], from = first.getGrids()[0];
        // The tile is the board width over its eight columns. The first block is dragged so its
        // first cell would land on the second block's first cell, and the loop checks that the two
        // blocks share no cell.
        drag(board, first, board.getWidth() / 8, field(board, "mXOffset"), field(board, "mYOffset"),
                target.x - from.x, target.y - from.y);
        for (Coordinate a : first.getGrids()) {
            for (Coordinate b : second.getGrids()) assertFalse(a.equals(b));
        }
        // Even though the move was refused, picking the block up played the select sound.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.pieces_selected));

        solveAndWait(game);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.level_finished));
        UserSolutionUtil util = UserSolutionUtil.getInstance(app);
        assertTrue(util.isLevelSolved(0, 0));
        // Solving position 0 opens positions up to 5 and leaves 6 locked.
        assertFalse(util.isLevelLocked(0, 5));
        assertTrue(util.isLevelLocked(0, 6));
        assertEquals(View.VISIBLE, game.findViewById(R.id.retryBtn).getVisibility());
        click(game, R.id.nextLevelBtn);
        // Positions are zero-based but shown one-based, so position 1 reads 2/150.
        assertEquals("Beginner: 2/150", text(game, R.id.levelInfoBottom));
    }

    @Test
    public void aMilestoneEarnsAHintAndEnoughLevelsUnlockTheNextPackOnce() throws Exception {
        UserSolutionUtil util = UserSolutionUtil.getInstance(app);
        Activity game = startGame(0, 2).get();
        solveAndWait(game);
        // Solving position 2 adds one hint to the pool, making 31. Solving it again after retry
        // leaves 31, so that hint is earned once.
        assertEquals(31, HintsUtil.getInstance(app).getTotalAvailableHintsCount());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.hint_earned_msg)));
        click(game, R.id.retryBtn);
        solveAndWait(game);
        assertEquals(31, HintsUtil.getInstance(app).getTotalAvailableHintsCount());

        // Positions 0 to 126 are unlocked by hand, yet pack 1 stays locked until position 126 is
        // actually solved; that solve unlocks it and shows the toast.
        for (int i = 0; i < 127; i++) util.unlockLevel(0, i);
        assertTrue(util.isPackLocked(1));
        solveAndWait(startGame(0, 126).get());
        assertFalse(util.isPackLocked(1));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_new_pack_unlocked)));
    }

    @Test
    public void aSolvedLevelReopensSolvedAndRetryAndNextWork() throws Exception {
        Activity game = startGame(0, 149).get();
        solveAndWait(game);
        game.finish();

        game = startGame(0, 149).get();
        assertTrue(solved(game));
        assertFalse(game.findViewById(R.id.hintBtn).isEnabled());
        LevelBlocks blocks = field(board(game), "mLevelBlocks");
        Map map = field(board(game), "mMap");
        assertTrue(blocks.isPuzzleSolved(map));

        click(game, R.id.retryBtn);
        // Retry puts the blocks back at their start, so the same map no longer counts as solved.
        assertFalse(blocks.isPuzzleSolved(map));
        assertFalse(solved(game));

        solveAndWait(game);
        click(game, R.id.nextLevelBtn);
        // Next from position 149, the last Beginner level, moves to the first level of pack 1.
        assertEquals("Standard: 1/200", text(game, R.id.levelInfoBottom));
        assertFalse(solved(game));

        solve(board(game)); // a replay while the blocks still scale ends their effect unseen
        board(game).replay();
        // The real one-second sleep lets the effect's time pass; the button staying hidden shows
        // the replay kept the level from finishing.
        Thread.sleep(1000);
        idle();
        assertFalse(solved(game));

        game = startGame(3, 299).get();
        solveAndWait(game);
        click(game, R.id.nextLevelBtn);
        // Next from pack 3 position 299 wraps around to Beginner 1.
        assertEquals("Beginner: 1/150", text(game, R.id.levelInfoBottom));
    }

    @Test
    public void challengeTimerCountsPausesStopsAndKeepsTheBestTime() throws Exception {
        ActivityController<Activity> controller = startGame(0, 1);
        Activity game = controller.get();
        TextView timer = game.findViewById(R.id.timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The timer shows whole seconds, so 5.5 s of looper time reads 00:05.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", timer.getText().toString());

        controller.pause();
        // The 30 s spent paused add nothing: after resume it reads 00:06, not 00:35.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.resume();
        idle();
        assertEquals("00:06", timer.getText().toString());

        solveAndWait(game);
        UserSolutionUtil util = UserSolutionUtil.getInstance(app);
        // The stored time is the shown 6 seconds, and the timer stands still once the level is
        // solved.
        assertEquals(6, util.getUserSolution(0, 1).getTimeTaken());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:06", timer.getText().toString());

        click(game, R.id.retryBtn);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        solveAndWait(game);
        // A faster replay of 3.5 s, stored as 3, replaces the time. A slower one of 9 s below
        // leaves 3, so only the best time is kept.
        assertEquals(3, util.getUserSolution(0, 1).getTimeTaken());

        click(game, R.id.retryBtn);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        solveAndWait(game);
        assertEquals(3, util.getUserSolution(0, 1).getTimeTaken());

        SettingsUtil.getInstance().persistChallengeOption(false);
        assertEquals(View.GONE, startGame(0, 2).get().findViewById(R.id.timer).getVisibility());
    }

    @Test
    public void hintsShowSolutionPlacesSpendThePoolAndBackRestores() throws Exception {
        Activity game = startGame(0, 3).get();
        GameView board = board(game);
        Map map = field(board, "mMap");
        Block first = blocks(game).get(0);
        Coordinate start = new Coordinate(first.getCurrPosition().x, first.getCurrPosition().y);

        click(game, R.id.hintBtn);
        // Opening the hint view spends nothing: the pool still holds 30 and the level offers 2
        // hints. The first block is already drawn at its original position plus the map's shift.
        assertEquals(String.format(app.getString(R.string.hint_left_msg), 30, 2), text(game, R.id.hintsLeftInfo));
        assertEquals(0, (int) field(board, "mBlocksToShowHintsCount"));
        assertTrue(first.getCurrPosition().equals(new Coordinate(
                first.getOriginalPosition().x + map.getXMoved(), first.getOriginalPosition().y + map.getYMoved())));
        click(game, R.id.useHintBtn);
        click(game, R.id.useHintBtn);
        // Each use takes one from both counts, so 30 and 2 become 28 and 0; with the level's hints
        // gone, the use button is disabled.
        assertEquals(String.format(app.getString(R.string.hint_left_msg), 28, 0), text(game, R.id.hintsLeftInfo));
        assertEquals(2, (int) field(board, "mBlocksToShowHintsCount"));
        assertFalse(game.findViewById(R.id.useHintBtn).isEnabled());
        assertEquals(28, HintsUtil.getInstance(app).getTotalAvailableHintsCount());

        game.onBackPressed();
        // Back while hints show leaves hint mode instead of closing the screen, and returns the
        // block to where it lay before.
        assertFalse(game.isFinishing());
        assertEquals(View.GONE, game.findViewById(R.id.useHintBtn).getVisibility());
        assertTrue(start.equals(first.getCurrPosition()));

        click(game, R.id.hintBtn);
        // Reopening the hint view keeps both paid hints shown.
        assertEquals(2, (int) field(board, "mBlocksToShowHintsCount"));
        click(game, R.id.backBtn);
        assertTrue(game.findViewById(R.id.hintBtn).isEnabled());

        // Spending the 28 left empties the pool, so another level cannot use a hint.
        for (int i = 0; i < 28; i++) HintsUtil.getInstance(app).decreaseTotalAvailableHints();
        Activity other = startGame(0, 4).get();
        click(other, R.id.hintBtn);
        assertFalse(other.findViewById(R.id.useHintBtn).isEnabled());
    }

    @Test
    public void leavingAGameKeepsItsQuickStartLevel() throws Exception {
        QuickStartUtil quickStart = QuickStartUtil.getInstance(app);
        startGame(0, 2).pause();
        // Pausing a game stores its level as the pack's quick start position.
        assertEquals(2, quickStart.getQuickStartLevelPosition(0));

        ActivityController<Activity> controller = startGame(0, 0);
        solveAndWait(controller.get());
        controller.pause();
        // Pausing after position 0 is solved stores the next position, 1.
        assertEquals(1, quickStart.getQuickStartLevelPosition(0));

        UserSolution solved = new UserSolution();
        solved.addBlockData(1, new Coordinate(0, 0));
        UserSolutionUtil.getInstance(app).saveUserSolution(0, 1, solved);
        controller.resume().pause();
        // Once a solution for position 1 is saved as well, the next pause stores position 0.
        assertEquals(0, quickStart.getQuickStartLevelPosition(0));
    }

    @Test
    public void theGameScreenAsksTheAdsStandInForItsBanner() throws Exception {
        AdView banner = startGame(0, 0).get().findViewById(R.id.adView);
        // On the game screen, the banner view gets its text and a laid-out height.
        assertEquals("Ad", banner.getText().toString());
        assertNotEquals(0, banner.getHeight());
    }
}
