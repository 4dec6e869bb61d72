/*
 * Test view that draws a level's map and its blocks without any play input. The tile size and
 * offsets come from the view's size in onSizeChanged, and the private start() rebuilds the Map and
 * LevelBlocks from the current LevelData using that geometry. The public start only stores the
 * data until a size is known. solve moves the blocks by the map's centring shift.
 */
package com.solvorio.games.cleverblocks.test;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.solvorio.games.cleverblocks.R;
import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.elements.Map;

public class LevelTestView extends View {

	private LevelBlocks mLevelBlocks;
	private LevelData mCurrLevelData;

	private Map mMap;
	/**
	 * mXTileCount comes from resources; the other values come from the view size in onSizeChanged.
	 */
	private int mXTileCount, mYTileCount, mXOffset, mYOffset, mTileSize;
	
	private Context mContext;
	
	public LevelTestView(Context context) {
		super(context);
		init(context);
	}
	
	public LevelTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LevelTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * A tile size of 0 means layout has not happened yet; onSizeChanged will then build the level
	 * from the stored data.
	 */
	public void start(LevelData levelData) {
		mCurrLevelData = levelData;
		
		if (mTileSize != 0)
			start();
	}
	
	public void next(LevelData newData) {
		mCurrLevelData = newData;
		start();
	}
	
	/**
	 * Passes the map's centring shift so the hint positions line up with the centred map.
	 */
	public void solve() {
		mLevelBlocks.moveBlocksToHintsPosition(mMap.getXMoved(), mMap.getYMoved());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Example: width 720 with 12 columns gives 60 px tiles; height 1000 then fits 16 rows,
		// with a y offset of (1000 - 960) / 2 = 20 and an x offset of 0. This path calls start(),
		// so a LevelData must already be stored.
		mTileSize = w / mXTileCount;
		mYTileCount = h / mTileSize;
		mXOffset = (w - mTileSize * mXTileCount) / 2;
		mYOffset = (h - mTileSize * mYTileCount) / 2;

		start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The map is drawn first so the blocks appear on top of it.
		if (mMap != null)
			mMap.draw(canvas);

		if (mLevelBlocks == null)
			return;

		mLevelBlocks.draw(canvas);
	}
	
	private void start() {
		// A new Map is built every time, and its constructor refreshes the shared paint colour
		// from settings.
		mMap = new Map();
		mMap.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mMap.loadData(mCurrLevelData.getMapGrid());
		
		mLevelBlocks.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mLevelBlocks.loadData(mCurrLevelData);
		mLevelBlocks.moveBlocksToInitPositions();
		
		invalidate();
	}

	private void init(Context context) {
		mContext = context;

		Resources res = mContext.getResources();
		mXTileCount = res.getInteger(R.integer.xTileCount);

		mLevelBlocks = new LevelBlocks(context);
	}
}
