/*
 * Keeps the puzzle's movable blocks for one level in a single list whose order is also the drawing
 * order, so later entries paint over earlier ones. After setTileInfo and then loadData, touch
 * handling picks a block with touchInsideWhichBlock, brings it to the end of the list with liftUp,
 * then moves and snaps it through translate and snap. isPuzzleSolved compares the blocks' grid
 * cells against the map's cells. UserSolution saves and restores block positions.
 * moveBlocksToInitPositions spreads the blocks over up to five rows of up to five blocks each,
 * using each block's init position config.
 */
package com.solvorio.games.cleverblocks.elements;

import android.content.Context;
import android.graphics.Canvas;

import com.solvorio.games.cleverblocks.R;
import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;

import java.util.ArrayList;

public class LevelBlocks {
	private static final String TAG = "LevelBlocks";
	private static final String ERROR_VALID_BLOCKS = "Error, valid blocks number not right.";
	private static final String ERROR_VALID_ROWS = "Error, valid rows number not right.";
	private static final int INIT_CAPACITY_BLOCKS = 12;
	private static final int INIT_CAPACITY_BLOCKS_TOUCHED_TOLERANCED = 6;
	/**
	 * One empty grid row is always kept below the lowest row of the initial layout.
	 */
	private static final int GENERAL_BOTTOM_SPACE = 1;

	//Extra spaces around the blocks area on xlarge screens.
	private static final int XLARGE_SCREEN_EXTRA_LEFT_SPACE = 1;
	private static final int XLARGE_SCREEN_EXTRA_RIGHT_SPACE = 1;
	private static final int XLARGE_SCREEN_EXTRA_TOP_SPACE = 1;
	/**
	 * Filled by loadData from HintsUtil for the current block count; drawAsHints reads its first
	 * hintsNumber entries, so it stays null until loadData has run.
	 */
	private int[] mHintBlocksIds;
	private static final int XLARGE_SCREEN_EXTRA_BOTTOM_SPACE = 1;
	
	private Context mContext;
	/**
	 * Read once from the screen_xlarge resource; when true, the initial layout keeps one extra
	 * grid cell free on every side.
	 */
	private boolean mIsXlargeScreen;
	
	/**
	 * Copied into each Block when loadData creates it, so a later setTileInfo call has no effect
	 * on blocks that already exist.
	 */
	private int mTileSize;
	private int mXOffset;
	private int mYOffset;
	private int mXTileCount;
	private int mYTileCount;
	
	/**
	 * List order is drawing order: the last block is drawn on top, and liftUp relies on this.
	 */
	private ArrayList<Block> mBlocks;
	
	/**
	 * Scratch list reused by touchInsideWhichBlock to collect near-miss candidates; it is cleared
	 * before each use and again before a candidate is returned.
	 */
	private ArrayList<Block> mTouchedTolerancedBlocks;
	
	/**
	 * Reads the screen size flag and allocates both lists; blocks are added only later, by
	 * loadData.
	 */
	public LevelBlocks(Context context) {
		mContext = context;
		mIsXlargeScreen = mContext.getResources().getBoolean(R.bool.screen_xlarge);
		mBlocks = new ArrayList<Block>(INIT_CAPACITY_BLOCKS);
		mTouchedTolerancedBlocks = new ArrayList<Block>(INIT_CAPACITY_BLOCKS_TOUCHED_TOLERANCED);
	}
	
	/**
	 * Sets the tile info.
	 * 
	 * @param tileSize - Tile size.
	 * @param xOffset - Total X offset.
	 * @param yOffset - Total Y offset.
	 * @param xTileCount - X tile count.
	 * @param yTileCount - Y tile count.
	 */
	public void setTileInfo(int tileSize, int xOffset, int yOffset, int xTileCount, int yTileCount) {
		// Stores the values only; call it before loadData, because loadData passes these values
		// into each new Block.
		mTileSize = tileSize;
		mXOffset = xOffset;
		mYOffset = yOffset;
		mXTileCount = xTileCount;
		mYTileCount = yTileCount;
	}
	
	/**
	 * Call this after first time initialized tile size info.
	 * 
	 * @param levelData - Current level data.
	 */
	public void loadData(LevelData levelData) {
		// A null level leaves the current blocks untouched.
		if (levelData == null) {
			return;
		}
		
		// Rebuilds the list from scratch. The id, init-config, path and grid arrays are indexed in
		// parallel, and the block count comes from the paths array, so the other arrays must be at
		// least that long.
		mBlocks.clear();
		int totalBlocksCount = levelData.getBlockPaths().length;
		for (int blockIndex = 0; blockIndex < totalBlocksCount; ++blockIndex) {
			Block block = new Block();
			block.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
			block.loadData(
					levelData.getBlockIds()[blockIndex],
					levelData.getBlocksInitPositionCfgs()[blockIndex],
					levelData.getBlockPaths()[blockIndex],
					levelData.getBlockGrids()[blockIndex]);
			mBlocks.add(block);
		}
		
		// Hint ids are computed after the list is filled so that HintsUtil gets the final block
		// count.
		mHintBlocksIds = HintsUtil.getHintBlockIds(size());
	}
	
	public void draw(Canvas canvas) {
		for (int blockIndex = 0, totalBlocksCount = mBlocks.size(); blockIndex < totalBlocksCount; ++blockIndex) {
			mBlocks.get(blockIndex).draw(canvas);
		}
	}
	
	/**
	 * Draw with last block semi transparent.
	 * 
	 * @param canvas
	 */
	public void drawWithLastBlockSemiTransparant(Canvas canvas) {
		// The last block in the list is drawn semi-transparent; after liftUp this is the block
		// most recently touched.
		for (int blockIndex = 0, totalBlocksCount = mBlocks.size(); blockIndex < totalBlocksCount; ++blockIndex) {
			if (blockIndex == totalBlocksCount - 1) {
				mBlocks.get(blockIndex).drawAsSemiTransparant(canvas);
			} else {
				mBlocks.get(blockIndex).draw(canvas);
			}
		}
	}
	
	/**
	 * Draw blocks, with the block at the given index scaled.
	 * 
	 * @param canvas
	 * @param scaleRatio
	 * @param scaleBlockIndex
	 */
	public void draw(Canvas canvas, float scaleRatio, int scaleBlockIndex) {
		// A ratio of exactly 1 takes the plain path. An index outside the list means no block is
		// scaled, but every block is still drawn.
		if (scaleRatio == 1.0F) {
			draw(canvas);
		} else {
			for (int blockIndex = 0, totalBlocksCount = mBlocks.size(); blockIndex < totalBlocksCount; ++blockIndex) {
				if (blockIndex == scaleBlockIndex) {
					mBlocks.get(blockIndex).draw(canvas, scaleRatio);
				} else {
					mBlocks.get(blockIndex).draw(canvas);
				}
			}
		}
	}
	
	/**
	 * Draw blocks as hint.
	 * 
	 * @param canvas
	 * @param hintsNumber
	 */
	public void drawAsHints(Canvas canvas, int hintsNumber) {
		// Draws only hinted blocks: the first hintsNumber ids in mHintBlocksIds, each matched to
		// the first block with that id. hintsNumber must not exceed the array length, and an id
		// with no matching block draws nothing.
		if (hintsNumber == 0) {
			return;
		}

		final int totalBlocksNumber = size();
		for (int hintIndex = 0; hintIndex < hintsNumber; ++hintIndex) {
			int hintBlockId = mHintBlocksIds[hintIndex];
			for (int blockIndex = 0; blockIndex < totalBlocksNumber; ++blockIndex) {
				if (hintBlockId == mBlocks.get(blockIndex).getId()) {
					mBlocks.get(blockIndex).draw(canvas);
					break;
				}
			}
		}
	}
	
	public int[] getHintsIds() {
		return mHintBlocksIds;
	}
	
	/**
	 * Move blocks to their final hint positions.
	 * 
	 * @param xMapMoved
	 * @param yMapMoved
	 */
	public void moveBlocksToHintsPosition(final int xMapMoved, final int yMapMoved) {
		// Puts every block at its original position shifted by the given map offset; for example,
		// an original position of (2,3) with offset (1,0) gives moveTo(3,3).
		final int totalBlocksNumber = size();
		for (int blockIndex = 0; blockIndex < totalBlocksNumber; ++blockIndex) {
			final Block block = mBlocks.get(blockIndex);
			block.moveTo(
					block.getOriginalPosition().x + xMapMoved,
					block.getOriginalPosition().y + yMapMoved);
		}
	}
	
	public int size() {
		// Returns 0 when the list is null. The constructor always creates the list.
		if (mBlocks == null) {
			return 0;
		} else {
			return mBlocks.size();
		}
	}
	
	/**
	 * Resolves a touch in two passes. The first block in list order whose exact shape contains the
	 * point wins. Otherwise the blocks hit within the tolerance are collected. With none the
	 * result is null, and with one that block is returned. With several, the one with the smallest
	 * calcNearestRelativeDistance wins, and on a tie the earlier block in the list is kept because
	 * the comparison is strict.
	 */
	public Block touchInsideWhichBlock(final float downX, final float downY) {
		final int totalBlocksCount = mBlocks.size();
		
		//If inside of single block, return this.
		for (int blockIndex = 0; blockIndex < totalBlocksCount; ++blockIndex) {
			if (mBlocks.get(blockIndex).touchInside(downX, downY)) {
				return mBlocks.get(blockIndex);
			}
		}
		
		//If inside of multiple overlapped blocks, return the nearest one.
		mTouchedTolerancedBlocks.clear();
		for (int blockIndex = 0; blockIndex < totalBlocksCount; ++blockIndex) {
			if (mBlocks.get(blockIndex).touchInsideToleranced(downX, downY)) {
				mTouchedTolerancedBlocks.add(mBlocks.get(blockIndex));
			}
		}
		final int touchedTolerancedCount = mTouchedTolerancedBlocks.size();
		
		if (touchedTolerancedCount == 0) {
			return null;
		} else if (touchedTolerancedCount == 1) {
			final Block theBlock = mTouchedTolerancedBlocks.get(0);
			mTouchedTolerancedBlocks.clear();
			return theBlock;
		} else {
			Block nearestBlock = null;
			float nearestDistance = Float.MAX_VALUE;
			float distance;
			for (int toleranceIndex = 0; toleranceIndex < touchedTolerancedCount; ++toleranceIndex) {
				distance = mTouchedTolerancedBlocks.get(toleranceIndex).calcNearestRelativeDistance(downX, downY);
				if (distance < nearestDistance) {
					nearestBlock = mTouchedTolerancedBlocks.get(toleranceIndex);
					nearestDistance = distance;
				}
			}
			
			mTouchedTolerancedBlocks.clear();
			return nearestBlock;
		}
	}
	
	/**
	 * Moves the touched block to the end of the list so it is drawn above all others. The loop
	 * breaks right after changing the list, because its cached size and index would no longer
	 * match. A block that is not in the list is ignored.
	 */
	public void liftUp(Block touchedBlock) {
		if (touchedBlock == null) {
			return;
		}
		
		for (int blockIndex = 0, totalBlocksCount = mBlocks.size(); blockIndex < totalBlocksCount; ++blockIndex) {
			if (touchedBlock == mBlocks.get(blockIndex)) {
				mBlocks.remove(touchedBlock);
				mBlocks.add(touchedBlock);
				break;
			}
		}
	}
	
	public void translate(final float xTranslate, final float yTranslate, Block touchedBlock) {
		if (touchedBlock == null) {
			return;
		}
		
		// The whole block list is passed along, so Block.translate can take the other blocks into
		// account.
		touchedBlock.translate(xTranslate, yTranslate, mBlocks);
	}
	
	/**
	 * Same as the Block overload, but finds the target by id; the first block with that id is
	 * used, and an unknown id does nothing.
	 */
	public void translate(final float xTranslate, final float yTranslate, final int touchedBlockId) {
		final int totalBlockCount = size();
		Block touchedBlock = null;
		for (int blockIndex = 0; blockIndex < totalBlockCount; ++blockIndex) {
			if (mBlocks.get(blockIndex).getId() == touchedBlockId) {
				touchedBlock = mBlocks.get(blockIndex);
				break;
			}
		}
		if (touchedBlock == null) {
			return;
		}
		
		touchedBlock.translate(xTranslate, yTranslate, mBlocks);
	}
	
	public void snap(Block touchedBlock) {
		if (touchedBlock == null) {
			return;
		}
		
		touchedBlock.snap();
	}
	
	/**
	 * Counts block grid cells that equal some map cell; the break makes each block cell count at
	 * most once. The puzzle counts as solved when this count equals the number of map cells. For
	 * example, with a map of 8 cells, the blocks must cover 8 matching cells.
	 */
	public boolean isPuzzleSolved(Map map) {
		if (map == null) {
			return false;
		}
		
		final Coordinate[] mapGrids = map.getGrids();
		int equalMapGridPointNum = 0;
		for (int blockIndex = 0, totalBlocksCount = mBlocks.size(); blockIndex < totalBlocksCount; ++blockIndex) {
			for (Coordinate blockGrid : mBlocks.get(blockIndex).getGrids()) {
				for (Coordinate mapGrid : mapGrids) {
					if (blockGrid.equals(mapGrid)) {
						++equalMapGridPointNum;
						break;
					}
				}
			}
		}
		
		return equalMapGridPointNum == mapGrids.length;
	}
	
	public void saveBlocksPositionsTo(UserSolution userSolution) {
		if (userSolution == null) {
			return;
		}
		
		// Appends one id/current-position pair per block, in list order; moveBlocksToPositions
		// reads these pairs back.
		for (int blockIndex = 0, totalBlocksCount = mBlocks.size(); blockIndex < totalBlocksCount; ++blockIndex) {
			userSolution.addBlockData(mBlocks.get(blockIndex).getId(), mBlocks.get(blockIndex).getCurrPosition());
		}
	}
	
	/**
	 * Replays saved positions. For each saved id, the block list is searched, with the search
	 * bound also set by the saved count, and the matching block is moved to the saved coordinate
	 * at the same index. An empty solution leaves all blocks where they are.
	 */
	public void moveBlocksToPositions(UserSolution userSolution) {
		if (userSolution == null) {
			return;
		}
		
		final ArrayList<Integer> blocksIds = userSolution.getBlockIds();
		final ArrayList<Coordinate> blocksPositions = userSolution.getBlocksPositions();
		final int userBlocksCount = blocksIds.size();
		if (userBlocksCount == 0) {
			return;
		}
		
		for (int userBlockIndex = 0; userBlockIndex < userBlocksCount; ++userBlockIndex) {
			final int blockId = blocksIds.get(userBlockIndex);
			for (int blockIndex = 0; blockIndex < userBlocksCount; ++blockIndex) {
				if (blockId == mBlocks.get(blockIndex).getId()) {
					mBlocks.get(blockIndex).moveTo(blocksPositions.get(userBlockIndex).x, blocksPositions.get(userBlockIndex).y);
					break;
				}
			}
		}
	}
	
	/**
	 * Lay out all blocks in rows according to their init position config.
	 */
	public void moveBlocksToInitPositions() {
		// Nothing to lay out without blocks.
		if (mBlocks == null || mBlocks.size() == 0) {
			return;
		}
		
		final int totalBlocksCount = mBlocks.size();
		
		final ArrayList<Block> level0BlockHeightList = new ArrayList<Block>();
		final ArrayList<Block> level1BlockHeightList = new ArrayList<Block>();
		final ArrayList<Block> level2BlockHeightList = new ArrayList<Block>();
		final ArrayList<Block> level3BlockHeightList = new ArrayList<Block>();
		final ArrayList<Block> level4BlockHeightList = new ArrayList<Block>();
		
		//Step 1
		//Classify blocks into values of level 0~4
		for (int blockIndex = 0; blockIndex < totalBlocksCount; ++blockIndex) {
			final Block block = mBlocks.get(blockIndex);
			switch (block.getInitPositionCfg().r) {
			case 0:
				level0BlockHeightList.add(block);
				break;
			case 1:
				level1BlockHeightList.add(block);
				break;
			case 2:
				level2BlockHeightList.add(block);
				break;
			case 3:
				level3BlockHeightList.add(block);
				break;
			case 4:
				level4BlockHeightList.add(block);
				break;
			default:
				break;
			}
		}
		
		//Step 2
		//Order blocks of every level by column
		orderRowByColumn(level0BlockHeightList);
		orderRowByColumn(level1BlockHeightList);
		orderRowByColumn(level2BlockHeightList);
		orderRowByColumn(level3BlockHeightList);
		orderRowByColumn(level4BlockHeightList);
		
		//Step 3
		//Calculate the row number
		int rowNumber = 0;
		
		final int level0BlockHeightListHeight = calcHeightOfRowAsGrids(level0BlockHeightList);
		final int level1BlockHeightListHeight = calcHeightOfRowAsGrids(level1BlockHeightList);
		final int level2BlockHeightListHeight = calcHeightOfRowAsGrids(level2BlockHeightList);
		final int level3BlockHeightListHeight = calcHeightOfRowAsGrids(level3BlockHeightList);
		final int level4BlockHeightListHeight = calcHeightOfRowAsGrids(level4BlockHeightList);
		// An empty level has height 0, so rowNumber is the count of non-empty levels. Levels
		// 0..rowNumber-1 are then positioned, which assumes the non-empty levels are filled from
		// level 0 upward.
		if (level0BlockHeightListHeight != 0) {
			++rowNumber;
		}
		
		if (level1BlockHeightListHeight != 0) {
			++rowNumber;
		}
		
		if (level2BlockHeightListHeight != 0) {
			++rowNumber;
		}
		
		if (level3BlockHeightListHeight != 0) {
			++rowNumber;
		}
		
		if (level4BlockHeightListHeight != 0) {
			++rowNumber;
		}
		
		//Step 4
		//Position blocks in the level(rows)
		int level0TopYCoord = -1;
		int level1TopYCoord = -1;
		int level2TopYCoord = -1;
		int level3TopYCoord = -1;
		int level4TopYCoord = -1;
		
		//Define general top space
		int generalTopSpace = 0;
		if (mIsXlargeScreen) {
			generalTopSpace = XLARGE_SCREEN_EXTRA_TOP_SPACE;
		}
		
		// Free vertical grid rows left after all level heights and the bottom space are
		// subtracted; on xlarge screens, the extra top and bottom spaces are also removed before
		// this space is shared out as gaps between rows.
		final int totalHeightExceptSpacesOfAllLevelBlocks = mYTileCount 
				- level0BlockHeightListHeight 
				- level1BlockHeightListHeight 
				- level2BlockHeightListHeight 
				- level3BlockHeightListHeight 
				- level4BlockHeightListHeight
				- GENERAL_BOTTOM_SPACE;
		int totalHeightExceptSpacesOfAllLevelBlocksTmp = totalHeightExceptSpacesOfAllLevelBlocks;
		if (mIsXlargeScreen) {
			totalHeightExceptSpacesOfAllLevelBlocksTmp -= XLARGE_SCREEN_EXTRA_TOP_SPACE;
			totalHeightExceptSpacesOfAllLevelBlocksTmp -= XLARGE_SCREEN_EXTRA_BOTTOM_SPACE;
		}
		
		// The free rows are split into rowNumber-1 equal gaps, and the remainder is pushed into
		// the lower gaps. For example, with mYTileCount 20 and three levels of height 2, 3 and 2
		// on a normal screen, the free space is 20-7-1 = 12. The gap is 6, so the levels start at
		// y 0, 8 and 17, and the last level ends at 19, leaving the bottom row free.
		switch (rowNumber) {
		case 1:
			//Set top space to first level, so that blocks in the first level will not to be on the top edge.		
			level0TopYCoord = generalTopSpace;
			break;
		case 2:
			//Set top space to first level, so that blocks in the first level will not to be on the top edge.		
			level0TopYCoord = generalTopSpace;
			level1TopYCoord = level0TopYCoord + level0BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (2 - 1);
			break;
		case 3:
			//Set top space to first level, so that blocks in the first level will not to be on the top edge.		
			level0TopYCoord = generalTopSpace;
			level1TopYCoord = level0TopYCoord + level0BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (3 - 1);
			level2TopYCoord = level1TopYCoord + level1BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (3 - 1) + totalHeightExceptSpacesOfAllLevelBlocksTmp % (3 - 1);
			break;
		case 4:
			//Set top space to first level, so that blocks in the first level will not to be on the top edge.		
			level0TopYCoord = generalTopSpace;
			level1TopYCoord = level0TopYCoord + level0BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (4 - 1);
			// With four rows, the remainder (0 to 2) is added to the gap above level 2, which also
			// shifts level 3 down.
			level2TopYCoord = level1TopYCoord + level1BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (4 - 1) + totalHeightExceptSpacesOfAllLevelBlocksTmp % (4 - 1);
			level3TopYCoord = level2TopYCoord + level2BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (4 - 1);
			break;
		case 5:
			//Set top space to first level, so that blocks in the first level will not to be on the top edge.	
			level0TopYCoord = generalTopSpace;
			level1TopYCoord = level0TopYCoord + level0BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (5 - 1);
			level2TopYCoord = level1TopYCoord + level1BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (5 - 1);
			level3TopYCoord = level2TopYCoord + level2BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (5 - 1);
			level4TopYCoord = level3TopYCoord + level3BlockHeightListHeight + totalHeightExceptSpacesOfAllLevelBlocksTmp / (5 - 1);
			// The remainder is 0 to 3. Remainder 1 widens the last gap, 2 widens the middle two
			// gaps by 1 each, and 3 widens the last three gaps, giving offsets of +1, +2 and +3 on
			// levels 2, 3 and 4.
			final int moreHeight = totalHeightExceptSpacesOfAllLevelBlocksTmp % (5 - 1);
			if (moreHeight == 1) {
				++level3TopYCoord;
				++level4TopYCoord;
			} else if (moreHeight == 2) {
				++level2TopYCoord;
				level3TopYCoord += 2;
				level4TopYCoord += 2;
			} else if (moreHeight == 3) {
				++level2TopYCoord;
				level3TopYCoord += 2;
				level4TopYCoord += 3;
			}
			
			break;
		default:
			// Reached when no level has blocks (rowNumber 0); more than five is impossible because
			// there are only five level lists.
			throw new RuntimeException(ERROR_VALID_ROWS);
		}
		
		//Step 5
		//Position blocks of every level horizontally, from the last level to the first.
		if (rowNumber >= 5) {
			// calcInitXPositionOfRowBlocks returns null for an empty list. Each level handled here
			// is non-empty only if the levels are filled from level 0 upward.
			final int[] xPositions = calcInitXPositionOfRowBlocks(level4BlockHeightList);
			for (int blockIndex = 0; blockIndex < level4BlockHeightList.size(); ++blockIndex) {
				level4BlockHeightList.get(blockIndex).moveTo(xPositions[blockIndex], level4TopYCoord);
			}
			
			//Align bottom.
			alignBottom(level4BlockHeightList);
		}
		
		if (rowNumber >= 4) {
			final int[] xPositions = calcInitXPositionOfRowBlocks(level3BlockHeightList);
			for (int blockIndex = 0; blockIndex < level3BlockHeightList.size(); ++blockIndex) {
				level3BlockHeightList.get(blockIndex).moveTo(xPositions[blockIndex], level3TopYCoord);
			}
			
			//Align bottom.
			alignBottom(level3BlockHeightList);
		}
		
		if (rowNumber >= 3) {
			final int[] xPositions = calcInitXPositionOfRowBlocks(level2BlockHeightList);
			for (int blockIndex = 0; blockIndex < level2BlockHeightList.size(); ++blockIndex) {
				level2BlockHeightList.get(blockIndex).moveTo(xPositions[blockIndex], level2TopYCoord);
			}
			//Align bottom.
			if (rowNumber == 3 || rowNumber == 4) {
				alignBottom(level2BlockHeightList);
			}
		}		 
		
		if (rowNumber >= 2) {
			final int[] xPositions = calcInitXPositionOfRowBlocks(level1BlockHeightList);
			for (int blockIndex = 0; blockIndex < level1BlockHeightList.size(); ++blockIndex) {
				level1BlockHeightList.get(blockIndex).moveTo(xPositions[blockIndex], level1TopYCoord);
			}
			//Align bottom.
			if (rowNumber == 2) {
				alignBottom(level1BlockHeightList);
			}
		}
		
		if (rowNumber >= 1) {
			final int[] xPositions = calcInitXPositionOfRowBlocks(level0BlockHeightList);
			for (int blockIndex = 0; blockIndex < level0BlockHeightList.size(); ++blockIndex) {
				level0BlockHeightList.get(blockIndex).moveTo(xPositions[blockIndex], level0TopYCoord);
			}
		}
	}
	
	/**
	 * For each column value from 0 to size-1, the first block with that c is moved to the end of
	 * the list. Blocks that are never matched stay at the front, and matched blocks end up in
	 * ascending c order. For example, c values [2,0,1] become [2,1,0], then [2,0,1], then [0,1,2].
	 * The break is required because the list has just been changed.
	 */
	private void orderRowByColumn(ArrayList<Block> row) {
		final int totalBlocksCount = row.size();
		for (int colIndex = 0; colIndex < totalBlocksCount; ++colIndex) {
			for (int blockIndex = 0; blockIndex < totalBlocksCount; ++blockIndex) {
				final Block block = row.get(blockIndex);
				if (block.getInitPositionCfg().c == colIndex) {
					row.remove(block);
					row.add(block);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns one x per block in list order, with unused slots set to -1, or null for an empty
	 * row. More than five blocks throws. The first block starts at the left edge, or one cell in
	 * on xlarge screens.
	 */
	private int[] calcInitXPositionOfRowBlocks(ArrayList<Block> rowBlockList) {
		final int[] xPositions = new int[5];
		int blocksNumber = rowBlockList.size();
		
		for (int i = 0; i < 5; i++) {
			xPositions[i] = -1;
		}
		
		if (blocksNumber == 0) {
			return null;
		}
		
		int blockWidth0 = 0;
		int blockWidth1 = 0;
		int blockWidth2 = 0;
		int blockWidth3 = 0;
		int blockWidth4 = 0;
		
		switch (blocksNumber) {
		case 1:
			blockWidth0 = calcWidthOfBlockAsGrids(rowBlockList.get(0));
			break;
		case 2:
			blockWidth0 = calcWidthOfBlockAsGrids(rowBlockList.get(0));
			blockWidth1 = calcWidthOfBlockAsGrids(rowBlockList.get(1));
			break;
		case 3:
			blockWidth0 = calcWidthOfBlockAsGrids(rowBlockList.get(0));
			blockWidth1 = calcWidthOfBlockAsGrids(rowBlockList.get(1));
			blockWidth2 = calcWidthOfBlockAsGrids(rowBlockList.get(2));
			break;
		case 4:
			blockWidth0 = calcWidthOfBlockAsGrids(rowBlockList.get(0));
			blockWidth1 = calcWidthOfBlockAsGrids(rowBlockList.get(1));
			blockWidth2 = calcWidthOfBlockAsGrids(rowBlockList.get(2));
			blockWidth3 = calcWidthOfBlockAsGrids(rowBlockList.get(3));
			break;
		case 5:
			blockWidth0 = calcWidthOfBlockAsGrids(rowBlockList.get(0));
			blockWidth1 = calcWidthOfBlockAsGrids(rowBlockList.get(1));
			blockWidth2 = calcWidthOfBlockAsGrids(rowBlockList.get(2));
			blockWidth3 = calcWidthOfBlockAsGrids(rowBlockList.get(3));
			blockWidth4 = calcWidthOfBlockAsGrids(rowBlockList.get(4));
			break;
		default:
			throw new RuntimeException(ERROR_VALID_BLOCKS);
		}
		
		// Free columns left after the block widths are subtracted; widths of missing blocks stay
		// 0.
		final int blockSpacesNumber = mXTileCount 
				- blockWidth0 
				- blockWidth1 
				- blockWidth2 
				- blockWidth3 
				- blockWidth4;

		int leftSpace = 0;
		int rightSpace = 0;
		if (mIsXlargeScreen) {
			leftSpace = XLARGE_SCREEN_EXTRA_LEFT_SPACE;
			rightSpace = XLARGE_SCREEN_EXTRA_RIGHT_SPACE;
		}

		int totalSpacesToFillUp = -1;
		int wideSpace = -1;
		int extraWideSpace = -1;
		// Free columns are shared equally between the n-1 gaps. For example, with mXTileCount 12,
		// widths 3, 2 and 3 and a normal screen, the free space is 4 and the gap is 2, giving x
		// values 0, 5 and 9, so the last block ends exactly at column 12. A single block has no
		// gap and stays at the left.
		if (blocksNumber >= 2) {
			totalSpacesToFillUp = blockSpacesNumber - leftSpace - rightSpace;

			wideSpace = totalSpacesToFillUp / (blocksNumber - 1);
			extraWideSpace = totalSpacesToFillUp % (blocksNumber - 1);
		}

		int[] blockWidths = new int[] {
				blockWidth0, 
				blockWidth1, 
				blockWidth2, 
				blockWidth3, 
				blockWidth4 };

		xPositions[0] = 0;
		if (mIsXlargeScreen) {
			++xPositions[0];
		}
		
		if (blocksNumber != 0) {
			switch (blocksNumber) {
			case 5:
				xPositions[1] = xPositions[0] + blockWidths[0] + wideSpace;
				xPositions[2] = xPositions[1] + blockWidths[1] + wideSpace;
				xPositions[3] = xPositions[2] + blockWidths[2] + wideSpace;
				xPositions[4] = xPositions[3] + blockWidths[3] + wideSpace;
				// For five blocks the remainder (0 to 3) is spread over the later gaps in the same
				// pattern as the five-row vertical layout.
				if (extraWideSpace == 1) {
					++xPositions[3];
					++xPositions[4];
				} else if (extraWideSpace == 2) {
					++xPositions[2];
					xPositions[3] = xPositions[3] + 2;
					xPositions[4] = xPositions[4] + 2;
				} else if (extraWideSpace == 3) {
					xPositions[2] = xPositions[2] + 1;
					xPositions[3] = xPositions[3] + 2;
					xPositions[4] = xPositions[4] + 3;
				}
				break;
			case 4:
				xPositions[1] = xPositions[0] + blockWidths[0] + wideSpace;
				xPositions[2] = xPositions[1] + blockWidths[1] + wideSpace;
				xPositions[3] = xPositions[2] + blockWidths[2] + wideSpace;
				// For four blocks the whole remainder (0 to 2) goes into the gap before block 2,
				// which shifts blocks 2 and 3 right.
				xPositions[2] = xPositions[2] + extraWideSpace;
				xPositions[3] = xPositions[3] + extraWideSpace;
				break;
			case 3:
				xPositions[1] = xPositions[0] + blockWidths[0] + wideSpace;
				xPositions[2] = xPositions[1] + blockWidths[1] + wideSpace;
				// For three blocks the remainder (0 or 1) goes into the second gap.
				xPositions[2] = xPositions[2] + extraWideSpace;
				break;
			case 2:
				xPositions[1] = xPositions[0] + blockWidths[0] + wideSpace;
				break;
			case 1:
				break;
			default:
				throw new RuntimeException(ERROR_VALID_BLOCKS);
			}
		} else {
			return null;
		}

		return xPositions;
	}
	
	/**
	 * Value means how many empty (X or Y)grids needed for a row to layout its blocks.
	 * Not contain top or(and) bottom space borders.
	 * 
	 * @param rowBlockList
	 * @return
	 */
	private int calcHeightOfRowAsGrids(ArrayList<Block> rowBlockList) {
		// Height is the tallest block's span, max y - min y + 1, over its grid cells. An empty
		// list gives 0, which is how moveBlocksToInitPositions detects an empty level.
		int maxHeight = 0;
		
		for (Block block : rowBlockList) {
			Coordinate[] currPos = block.getGrids();
			int blockSmallestRow = Integer.MAX_VALUE;
			int blockBiggestRow = 0;
			for (Coordinate coordinate : currPos) {
				if (coordinate.y < blockSmallestRow) {
					blockSmallestRow = coordinate.y;
				}
				
				if (coordinate.y > blockBiggestRow) {
					blockBiggestRow = coordinate.y;
				}
			}
			
			int blockHeight = blockBiggestRow - blockSmallestRow + 1;
			if (maxHeight < blockHeight) {
				maxHeight = blockHeight;
			}
		}
		
		return maxHeight;
	}
	
	/**
	 * Value means how many X grids a block takes.
	 * Not contain left or(and) right space borders.
	 * 
	 * @param block
	 * @return
	 */
	private int calcWidthOfBlockAsGrids(Block block) {
		// Width is max x - min x + 1 over the block's grid cells; a null block counts as width 0.
		final int invalidValue = 0;
		if (block == null) {
			return invalidValue;
		} else {
			Coordinate[] currPos = block.getGrids();
			int blockSmallestCol = Integer.MAX_VALUE;
			int blockBiggestCol = 0;
			for (int colIndex = 0; colIndex < currPos.length; ++colIndex) {
				if (currPos[colIndex].x < blockSmallestCol) {
					blockSmallestCol = currPos[colIndex].x;
				}
				
				if (currPos[colIndex].x > blockBiggestCol) {
					blockBiggestCol = currPos[colIndex].x;
				}
			}
			
			return blockBiggestCol - blockSmallestCol + 1;
		}
	}

	private void alignBottom(ArrayList<Block> rowBlockList) {
		// With fewer than two blocks there is nothing to align.
		if (rowBlockList == null || rowBlockList.size() <= 1) {
			return;
		}
		
		Block biggestYBlock = null;
		final int totalBlocksNumber = rowBlockList.size();
		int biggestYBlockDestination = 0;
		int y = 0;
		
		//Step 1
		//Find biggest y block.
		for (int blockIndex = 0; blockIndex < totalBlocksNumber; ++blockIndex) {
			final Block block = rowBlockList.get(blockIndex);
			y = findBlockBottom(block);
			// The strict comparison keeps the first block on ties. Because the search starts from
			// 0, a row whose lowest cell is y 0 finds no block and returns below.
			if (y > biggestYBlockDestination) {
				biggestYBlock = block;
				biggestYBlockDestination = y;
			}
		}
		
		if (biggestYBlock == null) {
			return;
		}
		
		//Step 2
		//Align bottom of all blocks with biggestYBlock
		for (int blockIndex = 0; blockIndex < totalBlocksNumber; ++blockIndex) {
			final Block block = rowBlockList.get(blockIndex);
			if (biggestYBlock == block) {
				continue;
			}
			
			// Each other block is shifted down by the gap between its bottom and the lowest
			// bottom. For example, bottoms at 10 and 12 move the first block down by 2. Blocks are
			// never shifted up.
			y = biggestYBlockDestination - findBlockBottom(block);
			//Simply offset the block(relative to itself).
			if (y > 0) {
				block.offset(0, y);
			}
		}
	}
	
	private int findBlockBottom(Block rowBlock) {
		// -1 marks a null block or missing grids; otherwise the result is the largest grid y,
		// never below 0.
		final int invalidValue = -1;
		
		if (rowBlock == null) {
			return invalidValue;
		}
		
		final Coordinate[] blockGrids = rowBlock.getGrids();
		if (blockGrids == null) {
			return invalidValue;
		}
		
		int y = 0;
		for (int gridIndex = 0; gridIndex < blockGrids.length; ++gridIndex) {
			final Coordinate blockGrid = blockGrids[gridIndex];
			if (blockGrid.y > y) {
				y = blockGrid.y;
			}
		}
		
		return y;
	}
}
