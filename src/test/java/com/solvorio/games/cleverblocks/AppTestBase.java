/*
 * Gives the Robolectric job tests their shared steps. Before each test, freshInstall clears the
 * self-typed static fields of five utility classes. Tests then start screens with launch, follow
 * or startGame, run the main looper with idle or waitFor, read private fields through field, and
 * send touches with touch and drag. solve ties these together: it reads the board's private state,
 * works out how far each block lies from its solution place, and drags it there by whole cells.
 */
package com.solvorio.games.cleverblocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.elements.Block;
import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.PromptAppUtil;
import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.RateNotifUtil;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the job tests: a fresh install, the app started as Android starts it, touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    /** The utilities are singletons: each test starts as a fresh install with new ones. */
    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only static fields whose type is the class itself are cleared; any other static field
        // keeps whatever an earlier test left in it.
        for (Class<?> c : new Class<?>[] {UserSolutionUtil.class, HintsUtil.class,
                QuickStartUtil.class, RateNotifUtil.class, PromptAppUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Starts the launcher activity that the manifest names. */
    protected ActivityController<? extends Activity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The intent is resolved through the package manager, so this starts whichever activity
        // the manifest marks as launcher; get(0) throws when none matches.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // setClassName makes the same main intent explicit, so the activity still gets the launch
        // action and category; setup takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(app, name)).setup();
    }

    /** Starts the activity that the given one asked for, with its intent. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // Each call takes the oldest started intent off the shadow's queue, so a second call sees
        // the next one; the name check fails before an unexpected screen is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    protected <T extends Activity> ActivityController<T> startGame(int packId, int position) {
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra(BlockApp.EXTRA_LEVELS_PACK_ID, packId)
                .putExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, position);
        @SuppressWarnings("unchecked")
        ActivityController<T> game = (ActivityController<T>) Robolectric.buildActivity(GameActivity.class, intent).setup();
        return game;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time (worker threads sleep for real) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // Otherwise it is polled every 20 ms for up to 20 seconds, idling the main looper each
        // round so results posted back by workers get handled.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, so an
            // inherited field is not found and the test fails with an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected boolean shows(Drawable drawable, int resId) {
        // Drawables loaded from one resource share its ConstantState, so equal states mean the
        // view shows that resource; a null drawable gives false.
        return drawable != null
                && drawable.getConstantState() == app.getDrawable(resId).getConstantState();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger dragging the block from one of its cells by whole cells. */
    protected static void drag(View board, Block block, int tile, int xOffset, int yOffset, int dx, int dy) {
        Coordinate cell = block.getGrids()[0];
        // This is the pixel centre of the block's first cell: with tile 40, xOffset 0 and cell.x
        // 2, x is 0 + 80 + 20 = 100.
        float x = xOffset + cell.x * tile + tile / 2f;
        float y = yOffset + cell.y * tile + tile / 2f;
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        // The finger moves half way, then the full dx and dy cells, and lifts there; dx 3 with
        // tile 40 moves it by 60 and then 120 pixels.
        touch(board, MotionEvent.ACTION_MOVE, x + dx * tile / 2f, y + dy * tile / 2f);
        touch(board, MotionEvent.ACTION_MOVE, x + dx * tile, y + dy * tile);
        touch(board, MotionEvent.ACTION_UP, x + dx * tile, y + dy * tile);
    }

    /** Drags each block of the game board onto its place on the shape, as a player does. */
    protected static void solve(GameView board) {
        LevelBlocks levelBlocks = field(board, "mLevelBlocks");
        Map map = field(board, "mMap");
        int tile = field(board, "mTileSize");
        int xOffset = field(board, "mXOffset");
        int yOffset = field(board, "mYOffset");
        // The loop walks a copy of the list, so changes the board makes to its own list while
        // handling the drags do not disturb it.
        ArrayList<Block> blocks = new ArrayList<>(AppTestBase.<ArrayList<Block>>field(levelBlocks, "mBlocks"));
        // A block cannot go where another still lies, so those wait for a later round.
        for (int round = 0; round < blocks.size(); round++) {
            for (Block block : blocks) {
                // A block's solution place is its original position shifted by the map's move,
                // counted in cells. For example, original x 1, shift 2 and current x 5 give dx = 1
                // + 2 - 5 = -2, two cells left. Blocks already in place get no drag.
                int dx = block.getOriginalPosition().x + map.getXMoved() - block.getCurrPosition().x;
                int dy = block.getOriginalPosition().y + map.getYMoved() - block.getCurrPosition().y;
                if (dx != 0 || dy != 0) drag(board, block, tile, xOffset, yOffset, dx, dy);
            }
        }
        idle();
    }
}
