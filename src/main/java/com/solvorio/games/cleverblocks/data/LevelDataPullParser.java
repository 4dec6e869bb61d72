/*
 * Reads one level's XML resource with a pull parser and builds a LevelData from it. A single loop
 * keeps shared cursors: "level" sizes the per-block arrays from blockNum, and "block" or "tblock"
 * fills the slot at the current block ordinal. "path" and "grid" allocate a point array and choose
 * which array the following "pt" elements fill, with a "map" flag sending a grid to the map. End
 * tags advance the point and block counters, and the end of "level" hands the collected arrays to
 * LevelData.
 */
package com.solvorio.games.cleverblocks.data;

import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.InitPositionCfg;
import com.solvorio.games.cleverblocks.factory.TetrisBlocks;

/**
 * This class parse contents of levels in XML format defined in "res/xml"
 * 
 */
public class LevelDataPullParser {

	private static final String	TAG				= "LevelDataPullParser";

	/**
	 * Values of applyAt, which records the array that the next "pt" element is written into.
	 */
	private static final int	IN_MAP_GRID		= 0;
	private static final int	IN_BLOCK_PATH	= 1;
	private static final int	IN_BLOCK_GRID	= 2;

	// Tags
	private static final String	LEVEL			= "level";
	private static final String	MAP				= "map";
	private static final String	BLOCK			= "block";
	private static final String	PATH			= "path";
	private static final String	GRID			= "grid";
	private static final String	TETRIS_BLOCK	= "tblock";
	private static final String	POINT			= "pt";

	// Attributes
	private static final String	ATTR_X			= "x";
	private static final String	ATTR_Y			= "y";
	private static final String	ATTR_INIT_ROW	= "r";
	private static final String	ATTR_INIT_COLUMN= "c";
	private static final String	ATTR_POINT_NUM	= "ptNum";
	private static final String	ATTR_BLOCK_NUM	= "blockNum";
	private static final String	ATTR_BLOCK_ID	= "id";
	private static final String	ATTR_TYPE_ID	= "typeId";
	private static final String	ATTR_OFFSET_X	= "ox";
	private static final String	ATTR_OFFSET_Y	= "oy";

	/**
	 * An exception inside the parse loop is only logged, and the LevelData built so far is still
	 * returned. An exception from opening or closing the resource returns null.
	 */
	public static LevelData parseXmlLevelsData(Context context, int resId) {
		LevelData levelData = null;

		try {
			Resources resources = context.getResources();
			XmlResourceParser xrp = resources.getXml(resId);

			Coordinate mapGrid[] = null;
			Coordinate blockPaths[][] = null, blockGrids[][] = null;
			int applyAt = IN_MAP_GRID;
			// Set inside a "map" element, cleared by a "block" element
			boolean inMap = false;

			// Below try-block records fetched values (id, r, c, ptNum, x, y)
			// into temp variables, and apply their values to new levelData in
			// case of parsing complete for one data element ("LEVEL").
			int ptOrdinal = 0, blockOrdinal = 0, blockIds[] = null;
			InitPositionCfg indexRC[] = null;
			try {
				int eventType;
				String tagName;
				while ((eventType = xrp.next()) != XmlPullParser.END_DOCUMENT) {
					tagName = xrp.getName();
					if (eventType == XmlPullParser.START_TAG) {
						if (tagName.equals(LEVEL)) {
							// blockNum is 0 when the attribute is absent. All four per-block
							// arrays get this same length, so a block's entries line up by
							// ordinal.
							int blockNum = xrp.getAttributeIntValue(null, ATTR_BLOCK_NUM, 0);
							blockIds = new int[blockNum];
							indexRC = new InitPositionCfg[blockNum];
							blockGrids = new Coordinate[blockNum][];
							blockPaths = new Coordinate[blockNum][];
						} else if (tagName.equals(MAP)) {
							inMap = true;
						} else if (tagName.equals(BLOCK)) {
							int blockId = xrp.getAttributeIntValue(null, ATTR_BLOCK_ID, 0);
							int r = xrp.getAttributeIntValue(null, ATTR_INIT_ROW, 0);
							int c = xrp.getAttributeIntValue(null, ATTR_INIT_COLUMN, 0);
							// blockOrdinal only advances on the block's end tag, so the path and
							// grid elements nested inside this block write to the same slot.
							blockIds[blockOrdinal] = blockId;
							indexRC[blockOrdinal] = new InitPositionCfg(r, c);
							// Clearing the flag makes every later "grid" a block grid rather than
							// the map grid.
							inMap = false;
						} else if (tagName.equals(TETRIS_BLOCK)) {
							int blockId = xrp.getAttributeIntValue(null, ATTR_BLOCK_ID, 0);
							int r = xrp.getAttributeIntValue(null, ATTR_INIT_ROW, 0);
							int c = xrp.getAttributeIntValue(null, ATTR_INIT_COLUMN, 0);
							int typeId = xrp.getAttributeIntValue(null, ATTR_TYPE_ID, 0);
							int ox = xrp.getAttributeIntValue(null, ATTR_OFFSET_X, 0);
							int oy = xrp.getAttributeIntValue(null, ATTR_OFFSET_Y, 0);
							blockIds[blockOrdinal] = blockId;
							indexRC[blockOrdinal] = new InitPositionCfg(r, c);

							// A "tblock" takes its cells from TetrisBlocks, chosen by typeId and
							// shifted by ox and oy, instead of from nested path and grid elements.
							blockGrids[blockOrdinal] = TetrisBlocks.getGrids(typeId, ox, oy);
							blockPaths[blockOrdinal] = TetrisBlocks.getPathGrids(typeId, ox, oy);
						} else if (tagName.equals(PATH)) {
							int ptOrdinalNum = xrp.getAttributeIntValue(null, ATTR_POINT_NUM, 0);
							// ptNum fixes the array length, so the number of "pt" children has to
							// fit within it.
							blockPaths[blockOrdinal] = new Coordinate[ptOrdinalNum];
							applyAt = IN_BLOCK_PATH;
						} else if (tagName.equals(GRID)) {
							int ptOrdinalNum = xrp.getAttributeIntValue(null, ATTR_POINT_NUM, 0);
							// For example, <map><grid ptNum="3"> fills a three-cell mapGrid, while
							// a <grid ptNum="4"> after a <block> fills blockGrids[blockOrdinal].
							if (inMap) {
								mapGrid = new Coordinate[ptOrdinalNum];
								applyAt = IN_MAP_GRID;
							} else {
								blockGrids[blockOrdinal] = new Coordinate[ptOrdinalNum];
								applyAt = IN_BLOCK_GRID;
							}
						} else if (tagName.equals(POINT)) {
							// A missing x or y reads as 0.
							int x = xrp.getAttributeIntValue(null, ATTR_X, 0);
							int y = xrp.getAttributeIntValue(null, ATTR_Y, 0);
							Coordinate cdn = new Coordinate(x, y);

							if (applyAt == IN_MAP_GRID) {
								mapGrid[ptOrdinal] = cdn;
							} else if (applyAt == IN_BLOCK_PATH) {
								blockPaths[blockOrdinal][ptOrdinal] = cdn;
							} else if (applyAt == IN_BLOCK_GRID) {
								blockGrids[blockOrdinal][ptOrdinal] = cdn;
							}
						}
					} else if (eventType == XmlPullParser.START_DOCUMENT) {
						// This is the only place the LevelData is created, and the setters at the
						// end of "level" write into it.
						levelData = new LevelData();
					} else if (eventType == XmlPullParser.END_TAG) {
						if (tagName.equals(PATH) || tagName.equals(GRID)) {
							// Resetting here makes the next path or grid start writing at index 0.
							ptOrdinal = 0;
						} else if (tagName.equals(POINT)) {
							// The counter advances on the end tag, after the point has been stored
							// at the current index.
							ptOrdinal++;
						} else if (tagName.equals(BLOCK) || tagName.equals(TETRIS_BLOCK)) {
							blockOrdinal++;
						} else if (tagName.equals(MAP)) {
							// Nothing to do.
						} else if (tagName.equals(LEVEL)) {
							levelData.setMapGrid(mapGrid);
							levelData.setBlockPaths(blockPaths);
							levelData.setBlockGrids(blockGrids);
							levelData.setBlockIds(blockIds);
							levelData.setBlocksInitPositionCfg(indexRC);

							// Resetting here means a following "level" element would refill the
							// arrays from index 0.
							blockOrdinal = 0; // reset the ordinal
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Error parsing raw levels data!");
			}
			// Still reached after a failure inside the loop, because the inner catch swallows the
			// exception.
			xrp.close();
		} catch (Exception e) {
			levelData = null;
			Log.e(TAG, "Error parsing raw levels data!");
		}
		return levelData;
	}
}
