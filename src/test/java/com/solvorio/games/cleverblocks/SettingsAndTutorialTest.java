/*
 * Opens the settings and the tutorial from the menu and checks that each choice reaches both the
 * stored preferences and what other screens draw. Dialog choices are clicked and then idled before
 * the stored values are read. The reset is checked against progress, unlocks, hints and a
 * quick-start level seeded just before it. The tutorial test reads the view's private block set
 * and map by field name. It takes the replay button turning on as the sign that the animation has
 * solved the shape.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsAndTutorialTest extends AppTestBase {

    /**
     * Launches the menu, taps the given button and returns the activity of the given class that
     * the tap started.
     */
    private Activity openFromMenu(int button, Class<? extends Activity> screen) throws Exception {
        Activity menu = launch().get();
        click(menu, button);
        return follow(menu, screen).get();
    }

    @Test
    public void settingsChangeBackgroundThemeSoundsTimerAndResetProgress() throws Exception {
        Activity settings = openFromMenu(R.id.settings, SettingsActivity.class);
        SettingsUtil prefs = SettingsUtil.getInstance();

        // Picking dark closes the dialog and sets the flag. It also changes the settings
        // background, a fresh menu's logo and the game's bottom text, which turns opaque white.
        click(settings, R.id.background);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bg_dark).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.isDarkBg());
        assertTrue(shows(settings.findViewById(R.id.root).getBackground(), R.drawable.main_bg_2));
        Activity menu = launch().get();
        assertTrue(shows(((ImageView) menu.findViewById(R.id.gameLogo)).getDrawable(), R.drawable.game_logo_2));
        assertEquals(0xFFFFFFFF, ((TextView) startGame(0, 0).get().findViewById(R.id.levelInfoBottom)).getCurrentTextColor());

        // Choosing the third block theme turns the tetris theme off.
        click(settings, R.id.block_themes);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.block_theme_3).performClick();
        idle();
        assertFalse(prefs.isTetrisTheme());

        // Sounds and the timer both start on; each tap flips the label and the stored flag
        // together.
        assertEquals(app.getString(R.string.sounds_on), text(settings, R.id.sounds));
        click(settings, R.id.sounds);
        assertEquals(app.getString(R.string.sounds_off), text(settings, R.id.sounds));
        assertFalse(prefs.isSoundEffectOn());
        assertEquals(app.getString(R.string.timer_on), text(settings, R.id.mode));
        click(settings, R.id.mode);
        assertEquals(app.getString(R.string.timer_off), text(settings, R.id.mode));
        assertFalse(prefs.isChallengeOptionOn());

        // Progress to be wiped, all in pack 0: level 0 solved, level 5 unlocked, one hint spent
        // and quick start at 4.
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(app);
        UserSolution solution = new UserSolution();
        solution.addBlockData(1, new com.solvorio.games.cleverblocks.elements.Coordinate(0, 0));
        solutions.saveUserSolution(0, 0, solution);
        solutions.unlockLevel(0, 5);
        HintsUtil.getInstance(app).decreaseTotalAvailableHints();
        QuickStartUtil.getInstance(app).saveQuickStartLevel(0, 4);
        click(settings, R.id.resetGame);
        // Only the positive button confirms. Afterwards level 0 is unsolved, level 5 is locked
        // again while level 4 reads unlocked, hints are back at 30 and quick start is 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(solutions.isLevelSolved(0, 0));
        assertTrue(solutions.isLevelLocked(0, 5));
        assertFalse(solutions.isLevelLocked(0, 4));
        assertEquals(30, HintsUtil.getInstance(app).getTotalAvailableHintsCount());
        assertEquals(0, QuickStartUtil.getInstance(app).getQuickStartLevelPosition(0));

        // The about dialog's message is exactly the about_msg string.
        click(settings, R.id.about);
        assertEquals(app.getString(R.string.about_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tutorialSlidesTheBlocksOntoTheShapeAndReplays() throws Exception {
        Activity tutorial = openFromMenu(R.id.tutorial, TutorialActivity.class);
        TutorialView view = tutorial.findViewById(R.id.tutorialView);
        // The private block set and map let the test ask whether the shape is filled.
        LevelBlocks blocks = field(view, "mLevelBlocks");
        Button watchAgain = tutorial.findViewById(R.id.watchAgainBtn);
        // The replay button stays off while the animation runs and turns on only when it ends.
        assertFalse(watchAgain.isEnabled());

        waitFor(watchAgain::isEnabled);
        assertTrue(blocks.isPuzzleSolved(AppTestBase.<Map>field(view, "mMap")));

        // Watching again turns the button off and restarts from an unsolved layout.
        click(tutorial, R.id.watchAgainBtn);
        assertFalse(watchAgain.isEnabled());
        assertFalse(blocks.isPuzzleSolved(AppTestBase.<Map>field(view, "mMap")));
        Thread.sleep(300); // a resize mid-replay starts it again on the new board
        // The view loses 40 pixels mid-replay; the sleeps let the replay move before and after the
        // shrink. The button must still be off and the restarted run must still end solved.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 40);
        Thread.sleep(300);
        idle();
        assertFalse(watchAgain.isEnabled());
        waitFor(watchAgain::isEnabled);
        assertTrue(blocks.isPuzzleSolved(AppTestBase.<Map>field(view, "mMap")));

        // The back button finishes the tutorial.
        click(tutorial, R.id.tutorialBackBtn);
        assertTrue(tutorial.isFinishing());
    }
}
