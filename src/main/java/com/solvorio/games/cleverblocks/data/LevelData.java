/*
 * Holds one parsed level: the map's grid cells and, for each block, its id, start row and column,
 * grid cells and path cells. Each setter stores the reference it receives and each getter returns
 * that same array, so changing a returned array changes this object. LevelDataPullParser fills one
 * through the setters.
 */
package com.solvorio.games.cleverblocks.data;

import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.InitPositionCfg;

public class LevelData {

	/**
	 * The four per-block arrays share one index, the block's ordinal in the level XML, so entry i
	 * of each describes the same block.
	 */
	private int				mBlockIds[];
	private Coordinate		mMapGrid[];
	private Coordinate		mBlockPaths[][];
	private Coordinate		mBlockGrids[][];

	private InitPositionCfg mBlocksInitPositionCfgs[];

	public Coordinate[] getMapGrid() {
		return mMapGrid;
	}

	public void setMapGrid(Coordinate[] mapGrid) {
		mMapGrid = mapGrid;
	}

	public Coordinate[][] getBlockPaths() {
		return mBlockPaths;
	}

	public void setBlockPaths(Coordinate[][] blockPaths) {
		mBlockPaths = blockPaths;
	}

	public Coordinate[][] getBlockGrids() {
		return mBlockGrids;
	}

	public void setBlockGrids(Coordinate[][] blockGrids) {
		mBlockGrids = blockGrids;
	}

	public int[] getBlockIds() {
		return mBlockIds;
	}

	public void setBlockIds(int[] blockIds) {
		mBlockIds = blockIds;
	}

	public void setBlocksInitPositionCfg(InitPositionCfg[] blocksInitPositionCfgs) {
		mBlocksInitPositionCfgs = blocksInitPositionCfgs;
	}

	public InitPositionCfg[] getBlocksInitPositionCfgs() {
		return mBlocksInitPositionCfgs;
	}
}
