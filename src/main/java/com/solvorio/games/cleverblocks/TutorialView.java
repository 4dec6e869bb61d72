/*
 * Replays a level's solution as an animation and ignores touch input. Once both the level data and
 * the view size are known, startWatching lays out the map and blocks, records each block's
 * starting and hinted final position, and launches a WorkingThread. That thread moves one block at
 * a time in frames of about 33 ms, changing the shared LevelBlocks and requesting redraws that
 * onDraw renders, then posts a finish callback through a Handler created on the constructing
 * thread. watchAgain and notifyDestoryed stop and join any running thread before starting over or
 * quitting.
 */
package com.solvorio.games.cleverblocks;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;
import com.solvorio.games.cleverblocks.util.ScreenUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;

import java.util.ArrayList;

public class TutorialView extends View {

	public interface OnFinishWatchingListener {
		void onFinishWatching();
	}

	private Context mContext;

	private LevelData mCurrLevelData;
	private Map mMap;
	private LevelBlocks mLevelBlocks;
	private UserSolution mDestinationUs, mBeginningUs;
	private int mTileSize;
	private int mXOffset, mYOffset;
	private int mXTileCount, mYTileCount;
	private Handler mHandler;

	private WorkingThread mThread;
	private OnFinishWatchingListener mOnFinishWatchingListener;

	public TutorialView(Context context) {
		super(context);
		init(context);
	}

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TutorialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The Handler is bound to the thread that constructs the view, the UI thread for an
		// inflated layout, so finish callbacks run there.
		mHandler = new Handler();
		mXTileCount = context.getResources().getInteger(R.integer.xTileCount);
		mLevelBlocks = new LevelBlocks(context);
		mDestinationUs = new UserSolution();
		mBeginningUs = new UserSolution();
	}

	public void setOnFinishWatchingListener(
			OnFinishWatchingListener onFinishWatchingListener) {
		mOnFinishWatchingListener = onFinishWatchingListener;
	}

	public void startWatching(LevelData data) {
		mCurrLevelData = data;
		// Before the first layout mTileSize is still 0, so playback waits for onSizeChanged to
		// call startWatching().
		if (mTileSize != 0) startWatching();
	}
	
	public void watchAgain() {
		if (mThread != null) mThread.stopThread();
		
		// Reuses the start and end snapshots from the last startWatching, and only the blocks are
		// reset.
		mLevelBlocks.moveBlocksToInitPositions();
		mThread = new WorkingThread();
		mThread.start();
	}
	
	public void notifyDestoryed() {
		if (mThread != null) mThread.stopThread();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Tiles are square and sized by width. With w 480, h 700 and 8 columns, a tile is 60,
		// there are 11 rows, the x offset is 0 and the y offset is (700 - 660) / 2 = 20, which
		// centers the grid.
		mTileSize = w / mXTileCount;
		mYTileCount = h / mTileSize;

		mXOffset = (w - mXTileCount * mTileSize) / 2;
		mYOffset = (h - mYTileCount * mTileSize) / 2;

		// Each resize restarts playback with the new tile geometry.
		startWatching();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mMap != null)
			mMap.draw(canvas);
		if (mLevelBlocks == null)
			return;
		mLevelBlocks.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so nothing can disturb the demo, and no touch has any effect.
		return true; // intercept touch event
	}
	
	private void startWatching(){
		if (mThread != null) mThread.stopThread();
		mMap = new Map();
		mMap.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mMap.loadData(mCurrLevelData.getMapGrid());
		

		mLevelBlocks.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mLevelBlocks.loadData(mCurrLevelData);
		mLevelBlocks.moveBlocksToInitPositions();
		mBeginningUs = new UserSolution();
		mDestinationUs = new UserSolution();
		// Each snapshot must follow its move: start positions first, then the hinted positions
		// shifted by the map's offsets, then a reset to the start so the animation begins there.
		mLevelBlocks.saveBlocksPositionsTo(mBeginningUs);
		
		// get final positions
		mLevelBlocks.moveBlocksToHintsPosition(mMap.getXMoved(), mMap.getYMoved());
		mLevelBlocks.saveBlocksPositionsTo(mDestinationUs);
		mLevelBlocks.moveBlocksToInitPositions();
		
		mThread = new WorkingThread();
		mThread.start();
	}

	private class WorkingThread extends Thread {

		/**
		 * Gives about 30 frames per second, because run sleeps for whatever remains of each 33 ms
		 * slot.
		 */
		private static final int DURATION_PER_FRAME = 33; // ms
		private static final float PIXELS_PER_FRAME_BASE = 4.0F; // 4 dp
		/**
		 * Speed is 4 density-independent pixels per frame, converted to screen pixels.
		 */
		private final float pixelsPerFrame = PIXELS_PER_FRAME_BASE
				* ScreenUtil.getInstance().density();

		private int currBlockIndex = 0;
		/**
		 * volatile so that a stop set from the UI thread is seen by the loop, and process also
		 * sets it once every block is done.
		 */
		private volatile boolean isStopped = false;
		private ArrayList<Integer> destIds, beginIds;
		private ArrayList<Coordinate> destPositions, beginPositions;
		private int blockTotalFrameCount, blockCurrFrameCount;
		private float xPixelsPerFrame, yPixelsPerFrame;

		/**
		 * Takes the lists from the current snapshots on the constructing thread, before start.
		 */
		private WorkingThread() {
			destIds = mDestinationUs.getBlockIds();
			destPositions = mDestinationUs.getBlocksPositions();

			beginIds = mBeginningUs.getBlockIds();
			beginPositions = mBeginningUs.getBlocksPositions();
		}

		@Override
		public void run() {
			while (!isStopped) {
				long startMillis = System.currentTimeMillis();
				process();
				postInvalidate();
				long endMillis = System.currentTimeMillis();

				long duration = endMillis - startMillis;
				// If process took 10 ms the thread sleeps 23 ms, and a frame longer than 33 ms is
				// followed at once by the next one.
				if (DURATION_PER_FRAME > duration) {
					try {
						sleep(DURATION_PER_FRAME - duration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			// notify the listener on the UI thread
			mHandler.post(new Runnable() {
				
				public void run() {
					// A replay that a newer one replaced tells no one.
					if (mThread == WorkingThread.this && mOnFinishWatchingListener != null) mOnFinishWatchingListener.onFinishWatching();
				}
			});
		}

		private void process() {
			int totalBlocks = destIds.size();
			// Playback ends once every destination block has moved, after which the loop exits and
			// posts the callback.
			if (currBlockIndex == totalBlocks) {
				isStopped = true;
				return;
			}

			if (blockTotalFrameCount == 0) { // new translation
				int id = destIds.get(currBlockIndex);
				int beginIndex = 0;
				// Destination order drives the animation, the block's starting slot is found by
				// id, and index 0 is used when the id is absent.
				for (int i = 0; i < totalBlocks; i++) {
					if (beginIds.get(i) == id) {
						beginIndex = i;
						break;
					}
				}
				Coordinate destCoordi = destPositions.get(currBlockIndex);
				Coordinate beginCoordi = beginPositions.get(beginIndex);

				int xTiles = destCoordi.x - beginCoordi.x;
				int yTiles = destCoordi.y - beginCoordi.y;
				float xPixels = xTiles * mTileSize;
				float yPixels = yTiles * mTileSize;

				float pixelsPerBlock = (float) Math.sqrt(xPixels * xPixels
						+ yPixels * yPixels);

				// With a tile of 50 and a move of 3 by 4 tiles the distance is 250 px, so at 8 px
				// per frame this gives floor(31.25) + 1 = 32 frames, with 4.6875 px in x and 6.25
				// px in y per frame. The + 1 keeps at least one frame, so an unmoved block takes a
				// single zero-length step and the division never sees 0.
				blockTotalFrameCount = (int) Math.floor(pixelsPerBlock
						/ pixelsPerFrame) + 1;
				xPixelsPerFrame = xPixels / blockTotalFrameCount;
				yPixelsPerFrame = yPixels / blockTotalFrameCount;
			}

			// Runs on this worker thread while onDraw reads the same blocks on the UI thread.
			mLevelBlocks.translate(xPixelsPerFrame, yPixelsPerFrame, destIds
					.get(currBlockIndex));

			blockCurrFrameCount++;
			// After a block's last frame the counters reset, so the next call starts the next
			// block.
			if (blockCurrFrameCount == blockTotalFrameCount) {
				blockCurrFrameCount = 0;
				blockTotalFrameCount = 0;
				currBlockIndex++;
			}
		}

		/**
		 * Sets the flag and waits while the thread finishes its current frame.
		 */
		private void stopThread() {
			isStopped = true;
			try {
				// join blocks the caller until run returns, so a caller that replaces mThread
				// afterwards never has two threads moving blocks at once.
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
