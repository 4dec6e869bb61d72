/*
 * Draws a level's map as filled squares on a tile grid, centred within the grid. Callers first set
 * the tile geometry with setTileInfo, then pass cells to loadData, which copies them and shifts
 * the copies to the centre; draw then paints each cell. The shift applied is kept so callers can
 * move other pieces by the same amount. One Paint is shared by every Map instance.
 */
package com.solvorio.games.cleverblocks.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.solvorio.games.cleverblocks.util.SettingsUtil;

public class Map {
	private static final String TAG = "Map";
	
	/**
	 * Shared by all instances; each constructor resets its colour, so the most recently built Map
	 * sets the colour every map draws with.
	 */
	private static Paint sPaint;
	
	private Coordinate[] mGrids;
	
	private int mXTileCount, mYTileCount, mXOffset, mYOffset, mTileSize;
	
	private int mXMoved, mYMoved;
	
	public Map() {
		if (sPaint == null) {		
			sPaint = new Paint();
			sPaint.setAntiAlias(true);
			sPaint.setFilterBitmap(true);
			sPaint.setStyle(Paint.Style.FILL);
		}
		sPaint.setColor(SettingsUtil.getInstance().getMapColorAgainstBg());
	}
	
	public void setTileInfo(int tileSize, int xOffset, int yOffset, int xTileCount, int yTileCount) {
		mTileSize = tileSize;
		mXOffset = xOffset;
		mYOffset = yOffset;
		mXTileCount = xTileCount;
		mYTileCount = yTileCount;
	}
	
	/**
	 * Needs setTileInfo first, because centring uses the tile counts. On null input the previous
	 * cells stay in place. Each cell is copied into a new Coordinate, so the shift changes only
	 * this map's copies and not the caller's array.
	 */
	public void loadData(Coordinate[] data) {
		if (data == null) {
			Log.e(TAG, "Error, no valid data available!");
			return;
		}
		int len = data.length;
		mGrids = new Coordinate[len];

		for (int i=0; i < len; i++) {
			mGrids[i] = new Coordinate(data[i].x, data[i].y);
		}
		moveToCenter();
	}
	
	/**
	 * Requires a prior successful loadData, since it reads mGrids directly. Cell (x, y) becomes a
	 * square of side mTileSize whose corner is at x * mTileSize + mXOffset, y * mTileSize +
	 * mYOffset.
	 */
	public void draw(Canvas canvas) {
		int len = mGrids.length;
		int x, y;
		for (int i=0; i < len; i++) {
			x = mGrids[i].x * mTileSize + mXOffset;
			y = mGrids[i].y * mTileSize + mYOffset;
			canvas.drawRect(x, y, x + mTileSize, y + mTileSize, sPaint);
		}
	}
	
	public Coordinate[] getGrids() {
		return mGrids;
	}
	
	public int getXMoved() {
		return mXMoved;
	}
	
	public int getYMoved() {
		return mYMoved;
	}
	
	private void moveToCenter() {
		int left = Coordinate.findLeft(mGrids);
		int top = Coordinate.findTop(mGrids);
		int width = Coordinate.calcWidth(mGrids);
		int height = Coordinate.calcHeight(mGrids);
		// Integer division rounds down, so an odd gap puts the spare tile on the right or bottom.
		// With 10 columns, width 4 and left 1: centerX is 3 and xMove is 2.
		int centerX = (mXTileCount - width) / 2;
		int centerY = (mYTileCount - height) / 2;
		int xMove = centerX - left, yMove = centerY - top;
		for (Coordinate grid : mGrids) {
			grid.x += xMove;
			grid.y += yMove;
		}

		mXMoved = xMove;
		mYMoved = yMove;
	}
}
