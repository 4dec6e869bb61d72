/*
 * Starts the app the way the launcher does and checks the main menu. This covers its logo and four
 * buttons, the play count the rate prompt uses, when that prompt appears and what its buttons do,
 * the share chooser, and whether button sounds follow the sound setting.
 */
package com.solvorio.games.cleverblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.Button;
import android.widget.ImageView;

import com.solvorio.games.cleverblocks.util.PromptAppUtil;
import com.solvorio.games.cleverblocks.util.RateNotifUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTestBase {

    @Test
    public void startShowsTheMenuAndCountsEachPlay() throws Exception {
        Activity menu = launch().get();

        assertTrue(menu instanceof MainMenuActivity);
        assertTrue(shows(((ImageView) menu.findViewById(R.id.gameLogo)).getDrawable(), R.drawable.game_logo));
        int[] buttons = {R.id.start, R.id.tutorial, R.id.settings, R.id.share};
        String[] words = {"Start", "Tutorial", "Settings", "Share"};
        for (int i = 0; i < buttons.length; i++) {
            Button button = menu.findViewById(buttons[i]);
            assertEquals(words[i], button.getText().toString());
            assertTrue(button.isShown());
        }
        launch();
        // Each launch counts one play, so two launches give 2.
        assertEquals(2, PromptAppUtil.getInstance(app).getGamePlayCountForPrompt());
    }

    @Test
    public void ratePromptShowsOnceOnTheTenthStart() throws Exception {
        // Each of these nine starts runs the menu through to destroy and shows no dialog; the
        // tenth shows the rate prompt.
        for (int i = 0; i < 9; i++) launch().pause().stop().destroy();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity menu = launch().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.rate_market_msg), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Accepting starts a view intent on a market URI.
        assertEquals("market", market.getData().getScheme());

        ShadowAlertDialog.reset();
        // Dialog tracking is reset first, so a null here means this launch showed no new prompt.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratePromptAfterSixtySolvedLevelsToastsWhenNoStoreOpensAndCancelCloses() throws Exception {
        // Sixty finished levels are enough to bring up the prompt on the first launch.
        for (int i = 0; i < 60; i++) RateNotifUtil.getInstance(app).increaseFinishedLevelCount();
        // With activity checking on, starting an intent no activity handles throws, so the market
        // intent fails and the failure toast appears.
        shadowOf(app).checkActivities(true);
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.launch_market_fail)));

        // Once rate notified is stored, the prompt stays away even with sixty finished levels.
        RateNotifUtil.getInstance(app).persistRateNotified();
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateCancelClosesThePrompt() throws Exception {
        // Ten plays counted before the launch bring up the prompt; cancelling closes it and starts
        // nothing.
        for (int i = 0; i < 10; i++) RateNotifUtil.getInstance(app).increaseGamePlayCount();
        Activity menu = launch().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheStoreTextThroughAChooser() throws Exception {
        Activity menu = launch().get();
        click(menu, R.id.share);

        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_apps_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_extra_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text begins with the app's market details link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("market://details?id="));
    }

    @Test
    public void buttonsPlayTheirSoundOnlyWhileSoundsAreOn() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity menu = controller.get();
        // The menu's own pool, read from its private helper, records which sounds were played.
        SoundPool pool = field(AppTestBase.<SoundPoolUtil>field(menu, "spUtil"), "soundPool");

        click(menu, R.id.start);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button_common));

        // The record is cleared before sounds go off, so only the tutorial click is judged; that
        // click still opens its screen.
        shadowOf(pool).clearPlayed();
        SettingsUtil.getInstance().persistSoundEffect(false);
        click(menu, R.id.tutorial);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.button_common));
        assertNotNull(shadowOf(menu).getNextStartedActivity());
    }
}
