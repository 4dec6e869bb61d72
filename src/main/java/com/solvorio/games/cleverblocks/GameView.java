package com.solvorio.games.cleverblocks;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.elements.Block;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;
import com.solvorio.games.cleverblocks.util.UserSolution;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

/**
 * The graphical view which represents the actual puzzle game.
 * 
 */
public class GameView extends View {

    /**
     * TAG used for debugging purpose.
     */
    @SuppressWarnings("unused")
    private static final String TAG = "GameView";

    /**
     * Stays null until the first newPuzzle(), so onDraw() checks it before drawing the board.
     */
    private Map mMap;
    private LevelBlocks mLevelBlocks;
    private Block mTouchedBlock;
    private LevelData mCurrLevelData;
    private int mPackId;
    private int mLevelPosition;
    /**
     * Holds the layout saved by showHints(); stopShowingHints() restores from it, so calling that
     * before showHints() passes null to moveBlocksToPositions().
     */
    private UserSolution mBlocksPositions;

    private int mXOffset; // pixels before left of board
    private int mYOffset; // pixels before top of board
    private int mTileSize; // width and height of one tile
    private float mLastX; // last x pos when touch events occur
    private float mLastY; // last y pos when touch events occur
    private int mXTileCount; // number of tiles in the x direction 
    private int mYTileCount; // number of tiles in the y direction 
    private Context mContext;  // context of the UI
    private boolean mIsShowingHints;
    private int mBlocksToShowHintsCount;
    private boolean mIsLevelFinished; // finished or not ? when finished, no more input should be accepted
    /**
     * Values can land a little outside the range during animation: steps of 0.055 from 1.0 reach
     * about 0.67 on the way down and about 1.05 on the way up before the loops stop.
     */
    private volatile float mScaleFactor; // scale factor range from 0.0 to 1.0
    private volatile int mScaleBlockIndex; // which block should be handled with scale effect
    private Thread mSolvedEffectThread; // thread of the level solved effect
    private volatile boolean mIsSolvedEffectStopped; // set when a replay or a new level ends the effect
    private GameCallbacksListener mCallbacksListener; // game events callbacks listener
    private Handler mLevelSolvedEffectHandler; // handler to sync the level solved effects between handlers & threads
    /**
     * Posted through mLevelSolvedEffectHandler so the listener is told on the thread that created
     * the view, not on the animation thread.
     */
    private Runnable mLevelSolvedEffectRunnable = new Runnable() {  // runnable works with level solved effects

        @Override
        public void run() {
            if (mCallbacksListener != null) {
                mCallbacksListener.onPuzzleSolvedEffectsEnd();
            }
        }

    };

    private volatile boolean mIsDestroyed;  // tell if the view has been destroyed

    // ///////////////////////////////////////////////////////////////////
    // ///////////// Constructors & Base Methods for View ///////////////
    // ///////////////////////////////////////////////////////////////////

    public GameView(Context context) {
        super(context);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Set the {@link GameCallbacksListener}.
     * @see GameCallbacksListener
     * 
     * @param gameCallbacksListener the {@link GameCallbacksListener} to set
     */
    public void setGameCallbacksListener(GameCallbacksListener gameCallbacksListener) {
        mCallbacksListener = gameCallbacksListener;
    }

    /**
     * The actual entry to start a new level.
     * 
     * @param packId the id of the package which the level belongs to
     * @param levelPosition the position of the level inside the package
     * @param levelData actual info about the blocks & map of the level
     */
    public void newPuzzle(int packId, int levelPosition, LevelData levelData) {
        // The values are only stored here; the board is built later by newPuzzle() once a tile
        // size is known.
        mPackId = packId;
        mLevelPosition = levelPosition;
        mCurrLevelData = levelData;

        // if the view has been shown(mTileSize != 0) in current user session, call the newPuzzle() directly
        // because onSizeChanged won't be called in the new user session then,
        // but during the same user session, we will wait until onSizeChanged callback being called to draw
        // the map since we need to update the tileSize in onSizeChanged and which will be used to draw the map
        if (mTileSize != 0) {
            // mTileSize stays 0 until the first onSizeChanged(), and building the board before
            // then would give every tile a size of zero.
            newPuzzle();
        }
    }

    /**
     * Unmarked the blocks and reset their positions to when the user first touch them in this level.
     */
    public void replay() {
        stopSolvedEffect();
        // first move blocks back to their initial positions
        mLevelBlocks.moveBlocksToInitPositions();

        // reset the state to not finished so that user can move blocks again
        mIsLevelFinished = false;

        // notify the ui to update the level info
        if (mCallbacksListener != null) {
            mCallbacksListener.onPuzzleReadyToPlay();
        }

        // redraw
        invalidate();
    }

    /**
     * Show user with the hints on how to solve this puzzle.
     * 
     * @param blocksToShowHintsCount which count of the blocks need to show hints
     */
    public void showHints(int blocksToShowHintsCount) {
        // first step, save current blocks positions so that we can restore them after we move blocks to hint positions
        mBlocksPositions = new UserSolution();
        // The layout must be saved before the blocks move to hint positions, or stopShowingHints()
        // has nothing to restore.
        mLevelBlocks.saveBlocksPositionsTo(mBlocksPositions);

        // second step, move blocks to the hint positions
        mIsShowingHints = true;
        mBlocksToShowHintsCount = blocksToShowHintsCount;
        // The hint layout is shifted by the map's X and Y moved values, so hint blocks line up
        // with the board as it is drawn.
        mLevelBlocks.moveBlocksToHintsPosition(mMap.getXMoved(), mMap.getYMoved());

        // redraw
        invalidate();
    }

    /**
     * Increase one block's hint, so that user can see one more block's solution when showing hints.
     */
    public void increaseOneBlockHint() {
        // There is no upper limit here; onDraw() rethrows any failure from drawAsHints() as a
        // RuntimeException that includes this count.
        mBlocksToShowHintsCount++;
        invalidate();
    }

    /**
     * Stop showing hints and restore the original positions.
     */
    public void stopShowingHints() {
        // mBlocksPositions is not cleared, so a later stopShowingHints() without a new showHints()
        // restores the same layout again.
        mIsShowingHints = false;
        mBlocksToShowHintsCount = 0;

        // restore to original blocks positions
        mLevelBlocks.moveBlocksToPositions(mBlocksPositions);

        // redraw
        invalidate();
    }

    /**
     * Query the blocks count.
     * @return size of the level blocks
     */
    public int getLevelBlocksSize() {
        return mLevelBlocks.size();
    }

    /**
     * Notify the game view, when call this method, the game view is supposed to destroyed.
     * Some tasks in this game view, like threads should be aborted/stopped next.
     */
    public void notifyDestoryed() {
        // Only the scaling thread checks this flag; it lets that thread leave its loops early, but
        // it still posts the end-of-effects runnable.
        mIsDestroyed = true;
    }

    // ///////////////////////////////////////////////////////////////////
    // //////////////// Overrode Methods for View ///////////////////////
    // ///////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // new w, h and oldw, oldh are provided
        mTileSize = w / mXTileCount;
        // The row count follows from the height; the column count is fixed by resources. Example:
        // w=480, 8 columns gives tile 60; h=700 gives 11 rows and a vertical offset of
        // (700-660)/2=20.
        mYTileCount = h / mTileSize;
        // Pixels left over after whole tiles are split evenly on both sides, which centres the
        // board.
        mXOffset = (w - mTileSize * mXTileCount) / 2;
        mYOffset = (h - mTileSize * mYTileCount) / 2;
        // This runs again on every size change and rebuilds the board, so blocks the user moved go
        // back to the initial or saved layout.
        newPuzzle();
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction() here is not masked, so pointer actions from a second finger reach the
        // default branch and drop the dragged block.
        switch (event.getAction()) {

        // User finger landed on the screen. Start dragging now
        case MotionEvent.ACTION_DOWN:
            {
                if (mIsLevelFinished || mIsShowingHints) {
                    // Returning false on DOWN means no later events in this gesture reach the
                    // view.
                    return false;
                }

                // Cleared first so a block left over from an earlier gesture can never be dragged
                // by this one.
                mTouchedBlock = null;

                float x = event.getX();
                float y = event.getY();

                // which block did you touch?
                mTouchedBlock = mLevelBlocks.touchInsideWhichBlock(x, y);

                // if touch around, no use further
                if (mTouchedBlock == null) {
                    return false;
                }
                else {
                    // if touch one block, move it to the front of all (lift it up)
                    mCallbacksListener.onPlaySoundEffect(R.raw.pieces_selected);
                    // Lifting the block moves it to the end of the draw order, which is the block
                    // drawWithLastBlockSemiTransparant() fades.
                    mLevelBlocks.liftUp(mTouchedBlock);

                    // save touch pos for block movement
                    mLastX = x;
                    mLastY = y;
                }
            }
            break;

        // User's dragging ended. Snap the dragging block to its target position
        case MotionEvent.ACTION_UP:
            {
                if (mIsLevelFinished || mIsShowingHints) {
                    return false;
                }
                else if (mTouchedBlock == null) {
                    return false;
                }
                else {
                    // Snapping aligns the block to the grid; the solved check depends on
                    // grid-aligned positions.
                    mLevelBlocks.snap(mTouchedBlock);
                    mTouchedBlock = null;

                    // after move, check once to see whether we already solved the puzzle
                    if (isPuzzleFinished()) {
                        // The check runs only on ACTION_UP, never on CANCEL or other actions, so
                        // only a finished drag can solve the level.
                        onPuzzleFinished();
                    } 
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            {
                if (mIsLevelFinished || mIsShowingHints) {
                    return false;
                }
                else if (mTouchedBlock == null) {
                    return false;
                }
                else {
                    // A cancelled gesture still snaps, so a block is never left between tiles.
                    mLevelBlocks.snap(mTouchedBlock);
                    mTouchedBlock = null;
                }
            }
            break;

        // User is dragging the block (intermediate state)
        case MotionEvent.ACTION_MOVE:
            {
                if (mIsLevelFinished || mIsShowingHints) {
                    return false;
                }
                else if (mTouchedBlock == null) {
                    return false;
                }
                else {
                    float x = event.getX();
                    float y = event.getY();

                    // Moves by the change since the last event, not from where the touch started,
                    // so mLastX and mLastY must be updated after every move.
                    mLevelBlocks.translate(x - mLastX, y - mLastY, mTouchedBlock);

                    // each time after moving, save current touch position as the last point
                    mLastX = x;
                    mLastY = y;
                }
            } break;

        default:
            {
                if (mIsLevelFinished || mIsShowingHints) {
                    return false;
                }
                else if (mTouchedBlock == null) {
                    return false;
                }
                else {
                    mLevelBlocks.snap(mTouchedBlock);
                    mTouchedBlock = null;
                }
            }
            break;

        }

        // Returns true so this view keeps getting the remaining events of the gesture.
        invalidate(); // redraw
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (mMap != null)
            mMap.draw(canvas);

        if (mLevelBlocks == null) {
            return;
        }

        // in a state of showing hints?
        if (mIsShowingHints) {
            try {
                mLevelBlocks.drawAsHints(canvas, mBlocksToShowHintsCount);
            } catch (Exception e) {
                // The original exception is dropped; only the hint count is kept in the message.
                throw new RuntimeException("Error, when draw hints! Blocks show hints count = " + mBlocksToShowHintsCount);
            }
        }
        // If currently touching some block, make the block semi-transparent
        else if (mTouchedBlock != null) {
            // Checked before mIsLevelFinished, but solving clears mTouchedBlock first, so the
            // finished effect still shows.
            mLevelBlocks.drawWithLastBlockSemiTransparant(canvas);
        } 
        else if (mIsLevelFinished) { // if current level is finished
            // Only the block at mScaleBlockIndex is drawn scaled; the animation thread changes
            // both values while drawing happens.
            mLevelBlocks.draw(canvas, mScaleFactor, mScaleBlockIndex); // draw the level finished effect
        }
        else mLevelBlocks.draw(canvas); // draw normally all objects
    }

    /**
     * Start a new puzzle solving
     */
    private void newPuzzle() {
        stopSolvedEffect();
        // init map
        mMap = new Map();
        mMap.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
        // Uses mCurrLevelData without a null check, so newPuzzle(int, int, LevelData) must have
        // been called before the first size change.
        mMap.loadData(mCurrLevelData.getMapGrid());

        // init level blocks
        mLevelBlocks.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
        mLevelBlocks.loadData(mCurrLevelData);
        // Blocks start from their initial layout even when a saved solution exists; that solution
        // is applied below.
        mLevelBlocks.moveBlocksToInitPositions();

        // reset scale factor
        mScaleFactor = 1.0f;

        // in case this level has been finished by user before, should display the solution directly
        // instead of entering the level for user solving
        UserSolution finishedSolution = UserSolutionUtil.getInstance(mContext.getApplicationContext()).getUserSolution(mPackId, mLevelPosition);

        // If not finished before, this is a new level
        if (finishedSolution == null) {
            mIsLevelFinished = false;

            // update the ui
            if (mCallbacksListener != null) {
                mCallbacksListener.onPuzzleReadyToPlay();
            }
        }
        else { // finished before, show the solution directly
            mIsLevelFinished = true; // set to level finished mode
            translateBlocksTo(mLevelBlocks, finishedSolution); // translate to the finished layout
            
            // notify the ui to update
            if (mCallbacksListener != null) {
                mCallbacksListener.onPuzzleSolutionRestored(finishedSolution.getTimeTaken());
            }
        }

        invalidate(); // redraw
    }

    /**
     * Check if the puzzle is solved. This is done by checking if each block
     * on the board matches its final displaying position defined in its data by the relative rect
     * on the displaying board grid.
     */
    private boolean isPuzzleFinished() {
        if (mLevelBlocks != null && mMap != null) {
            return mLevelBlocks.isPuzzleSolved(mMap);
        }
        else return false;
    }

    /**
     * Called when the puzzle is finished for user
     */
    private void onPuzzleFinished() {
        mIsLevelFinished = true;
        // Resetting the scale first makes each block start the effect at full size.
        mScaleFactor = 1.0f;
        mScaleBlockIndex = 0;

        // notify the ui
        mCallbacksListener.onPlaySoundEffect(R.raw.level_finished);
        mCallbacksListener.onPuzzleSolved(mLevelBlocks);

        // start fancy effect for this level being solved(blocks will scale one by one)
        final int size = mLevelBlocks.size();
        // Each block shrinks and then grows back in turn. At 25 ms per step, about 6 steps down
        // and 7 up take roughly 325 ms per block.
        mIsSolvedEffectStopped = false;
        mSolvedEffectThread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    // The float steps do not land exactly on 0.7 or 1, so the loop stops a little
                    // past the limit and the value is set back to 1 afterwards.
                    while (!mIsDestroyed && !mIsSolvedEffectStopped && mScaleFactor > 0.7f) { // normal min scale factor is 0.7
                        mScaleFactor -= 0.055f; // normal scale step is 0.055
                        postInvalidate();

                        try {
                            Thread.sleep(25); // normal scaling down delay is 25ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    while (!mIsDestroyed && !mIsSolvedEffectStopped && mScaleFactor < 1) {
                        mScaleFactor += 0.055f; // normal scale step is 0.055
                        postInvalidate();

                        try {
                            Thread.sleep(25); // normal scaling up delay is 25ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (mIsSolvedEffectStopped) return; // the effect and its end belong to an old level
                    mScaleFactor = 1;
                    // After the last block the index equals size, so no block is drawn scaled any
                    // more.
                    mScaleBlockIndex++; // start the next block's scale effect
                    postInvalidate(); // redraw

                }

                // Posted even if the view was destroyed, because mIsDestroyed only skips the
                // scaling loops.
                mLevelSolvedEffectHandler.post(mLevelSolvedEffectRunnable);
            }
        };
        mSolvedEffectThread.start();
    }

    /**
     * Ends the level solved effect, if one runs, before the blocks are used again.
     */
    private void stopSolvedEffect() {
        mIsSolvedEffectStopped = true;
        if (mSolvedEffectThread != null) {
            try {
                mSolvedEffectThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mLevelSolvedEffectHandler.removeCallbacks(mLevelSolvedEffectRunnable);
    }

    /**
     * Callback interface to notify the game UI when there are events like
     * level solved, etc.
     */
    public interface GameCallbacksListener {

        /**
         * Called when one puzzle(level) is solved.
         * 
         * @param levelBlocks blocks used in this level
         */
        void onPuzzleSolved(final LevelBlocks levelBlocks);

        /**
         * Called when one puzzle(level) is solved and the fancy level solved effects
         * also ended(all blocks finished scaling effects).
         */
        void onPuzzleSolvedEffectsEnd();

        /**
         * Called when one puzzle(level) starts and it can be solved by user(drag blocks).
         */
        void onPuzzleReadyToPlay();

        /**
         * Called when one puzzle(level) has been solved before and has a finished result saved,
         * which means already solved by user before.
         * 
         * @param timeTaken time taken by user for this puzzle before
         */
        void onPuzzleSolutionRestored(final int timeTaken);

        /**
         * Notify the UI to play some sound effects. 
         * Int type soundResId refers to the sound resource id in the resource folder: raw.
         */
        void onPlaySoundEffect(int soundResId);
    }

    /**
     * Do some initialization.
     */
    private void init(Context context) {
        mContext = context;
        mLevelSolvedEffectHandler = new Handler();
        // The column count is fixed by resources; the row count comes later from the view height
        // in onSizeChanged().
        mXTileCount = context.getResources().getInteger(R.integer.xTileCount);
        mLevelBlocks = new LevelBlocks(context);
    }

    /**
     * Translate blocks to target load positions.
     * 
     * @param levelBlocks blocks of the level
     * @param finishedSolution solution info with blocks finished positions info
     */
    private void translateBlocksTo(LevelBlocks levelBlocks, UserSolution finishedSolution) {
        // move the blocks to their saved positions in one step
        levelBlocks.moveBlocksToPositions(finishedSolution);
    }

}
