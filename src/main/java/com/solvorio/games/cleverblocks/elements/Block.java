/*
 * Represents one draggable puzzle piece on a tile board. It keeps the piece's cells in grid
 * coordinates and its look as a prerendered bitmap plus an outline path in screen pixels.
 * setTileInfo must run before loadData, because loadData copies the cell and outline points,
 * shifts them so the outline's top-left is at grid 0,0, and renders the bitmap at the current tile
 * size and board offsets. During a drag, translate moves the bitmap by raw pixels and steps the
 * cells only when the nearest grid position changes and is free of other blocks' cells; snap then
 * realigns the bitmap to that position. The three Paint objects are static and shared by every
 * instance.
 */
package com.solvorio.games.cleverblocks.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import com.solvorio.games.cleverblocks.util.ScreenUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;

import java.util.ArrayList;

public class Block {
    private static final String TAG = "Block";
    /**
     * Fraction of a tile by which touchInsideToleranced widens each cell on every side; with 40 px
     * tiles the margin is 30 px.
     */
    private static final float TOUCH_TOLERANCE_RATE = 3f / 4;
    /**
     * Dash and gap lengths of the semi-transparent outline before initPaints multiplies them by
     * screen density.
     */
    private static final float DASH_ON_INTERVAL_BASE = 5f;
    private static final float DASH_OFF_INTERVAL_BASE = 2f;

    /**
     * Outline of the block. After loadData it is in screen pixels, shifted by the board offsets
     * and by half a pixel, and it moves in whole tiles together with the cells.
     */
    private Path mPath = new Path();
    // 所有Block共用的画笔
    private static Paint mPathGeneratorPaint;
    /**
     * Shared paint used only while rendering a block's bitmap; its shader, style and color are
     * changed during rendering, so each render sets what it needs.
     */
    private static Paint mBitmapGeneratorPaint;
    /**
     * Shared paint for drawing finished bitmaps; every draw method sets its alpha first because
     * another block may have left it at 128.
     */
    private static Paint mBitmapPaint;

    private Bitmap mBitmap;
    /**
     * Pixel position of the bitmap's top-left corner; during a drag it follows the finger freely,
     * and only snap puts it back on the grid.
     */
    private float mBitmapLeft;
    private float mBitmapTop;
    private int mTileSize;          // 每个小格的像素大小
    private int mId;                // ID
    private Coordinate mCurrPosition;           // 当前位置
    /**
     * Top-left cell of the cells as loaded, taken before they are shifted to start at 0,0.
     */
    private Coordinate mOriginalPosition;       // 原始位置
    private Coordinate[] mGrids;                // 包括的格点坐标
    private InitPositionCfg mInitPositionCfg;
    /**
     * Board size in tiles, used by pixelToCoordinate to keep the whole block on the board.
     */
    private int mXTileCount;        // 行方向有多少个小格
    private int mYTileCount;        // 列方向有多少个小格
    /**
     * Inclusive span of the cells in tiles, set at the end of loadData and used for clamping and
     * for the scale pivot.
     */
    private int mWidthAsGrids;
    private int mHeightAsGrids;
    /**
     * Screen pixel position of the board's top-left corner, added whenever grid cells are turned
     * into screen pixels.
     */
    private int mXOffset;
    private int mYOffset;

    /**
     * Position fields are created here and filled by loadData; the shared paints are built by the
     * first instance only.
     */
    public Block() {
        mCurrPosition = new Coordinate();
        mOriginalPosition = new Coordinate();
        initPaints();
    }

    /**
     * Must be called before loadData, since the bitmap size, path coordinates and starting pixel
     * position are computed from these values at load time; calling it later does not rebuild
     * them.
     */
    public void setTileInfo(int tileSize, int xOffset, int yOffset,
                            int xTileCount, int yTileCount) {
        mTileSize = tileSize;
        mXOffset = xOffset;
        mYOffset = yOffset;
        mXTileCount = xTileCount;
        mYTileCount = yTileCount;
    }

    public void loadData(int id, InitPositionCfg cfg,
                         Coordinate[] pathGenerator,
                         Coordinate[] gridGenerator) {
        // With any null argument the error is logged and the block stays unloaded, leaving mGrids
        // and mBitmap null.
        if (pathGenerator == null || gridGenerator == null || cfg == null) {
            Log.e(TAG,"Error, no valid data available!");
            return;
        }
        mId = id;
        mInitPositionCfg = new InitPositionCfg(cfg.r, cfg.c);
        // deep copy grid generator
        int count = gridGenerator.length;
        mGrids = new Coordinate[count];
        int index = 0;
        while (index < count) {
            mGrids[index] = new Coordinate(gridGenerator[index].x, gridGenerator[index].y);
            index++;
        }

        // Taken before generateBitmapAndPath shifts the cells, so it keeps the generator's own
        // coordinates.
        mOriginalPosition.setX(Coordinate.findLeft(mGrids));
        mOriginalPosition.setY(Coordinate.findTop(mGrids));

        // deep copy path generator
        count = pathGenerator.length;
        Coordinate[] pathCopy = new Coordinate[count];
        index = 0;
        while (index < count) {
            pathCopy[index] = new Coordinate(pathGenerator[index].x, pathGenerator[index].y);
            index++;
        }
        // Rebases both the copied path and mGrids to the path's minimum corner and sets the
        // current position to 0,0.
        generateBitmapAndPath(pathCopy);

        // Computed after rebasing, which does not change a span.
        mWidthAsGrids = Coordinate.calcWidth(mGrids);
        mHeightAsGrids = Coordinate.calcHeight(mGrids);
    }

    /**
     * Grid-space jump with no collision or bounds check: from current (1,2), moveTo(4,2) calls
     * offset(3,0) and moves cells, path and bitmap by 3 tiles.
     */
    public void moveTo(int x,int y) {
        offset(x - mCurrPosition.x, y - mCurrPosition.y);
    }

    /**
     * Shifts cells, current position, path and bitmap together by whole tiles so all four stay
     * aligned; with 40 px tiles, offset(1,-1) moves the pixel data 40 right and 40 up.
     */
    public void offset(int xGrid, int yGrid) {
        // move every grid
        for (Coordinate c : mGrids) {
            c.x += xGrid;
            c.y += yGrid;
        }
        // move current position
        mCurrPosition.x += xGrid;
        mCurrPosition.y += yGrid;
        // move path
        mPath.offset(xGrid * mTileSize,yGrid * mTileSize);
        // move bitmap
        mBitmapLeft += xGrid * mTileSize;
        mBitmapTop += yGrid * mTileSize;
    }

    /**
     * Adds the drag delta to the bitmap corner first, so the bitmap always follows the finger,
     * then rounds that corner to the nearest grid position clamped to the board. Cells and path
     * move only if that position differs and no shifted cell coincides with a cell of another
     * block in the list; only the destination is checked, not cells passed over. On a blocked move
     * the bitmap keeps its new pixel position while the cells stay put until snap.
     */
    public void translate(float xOffset,float yOffset,ArrayList<Block> blocks) {
        Coordinate proposedPos = pixelToCoordinate(mBitmapLeft += xOffset,
                mBitmapTop += yOffset);
        if (!proposedPos.equals(mCurrPosition)) {   // position changed
            int xGrid = proposedPos.x - mCurrPosition.x;
            int yGrid = proposedPos.y - mCurrPosition.y;
            // 检查是否与其它的Block发生了重叠，如有重叠即返回
            int count = blocks.size();
            for (int i = 0;i < count;i++) {
                Block b = blocks.get(i);
                // Skips itself by identity, because a shift of one tile would otherwise match the
                // block's own neighbouring cells.
                if (b != this) {
                    Coordinate[] grids = b.getGrids();
                    for (Coordinate c1: mGrids) {
                        for (Coordinate c2 : grids) {
                            if (c2.x == c1.x + xGrid && c2.y == c1.y + yGrid) {
                                return;
                            }
                        }
                    }
                }
            }

            // move every grid
            for (Coordinate c : mGrids) {
                c.x += xGrid;
                c.y += yGrid;
            }
            mPath.offset(xGrid * mTileSize,yGrid * mTileSize);
            mCurrPosition.x += xGrid;
            mCurrPosition.y += yGrid;
        }
    }

    public void snap() {
        // Discards the pixel drift left by translate; e.g. offset 10, tile 40 and cell x 3 give a
        // left edge of 130.
        mBitmapLeft = mXOffset + mCurrPosition.x * mTileSize;
        mBitmapTop = mYOffset + mCurrPosition.y * mTileSize;
    }

    // 窗体坐标是否在方块内
    public boolean touchInside(float x, float y) {
        // Tests screen pixels against each cell square with both edges inclusive, so a point on
        // the border between two blocks counts as inside both.
        Coordinate[] grids = mGrids;
        int tileSize = mTileSize;
        for (Coordinate c: grids) {
            if (x >= c.x * tileSize + mXOffset && x <= (c.x + 1) * tileSize + mXOffset
                    && y >= c.y * tileSize + mYOffset && y <= (c.y + 1) * tileSize + mYOffset) {
                return true;
            }
        }
        return false;
    }

    // 窗体坐标是否在方块边框一定容差范围内
    public boolean touchInsideToleranced(float x, float y) {
        Coordinate[] grids = mGrids;
        int tileSize = mTileSize;
        // Each cell is grown by the tolerance on all sides, so the widened areas of adjacent
        // blocks overlap and more than one block may report a hit.
        float tolerance = TOUCH_TOLERANCE_RATE * tileSize;
        for (Coordinate c : grids) {
            if (x >= c.x * tileSize + mXOffset - tolerance && x <= (c.x + 1) * tileSize + mXOffset + tolerance
                    && y >= c.y * tileSize + mYOffset - tolerance && y <= (c.y + 1) * tileSize + mYOffset + tolerance) {
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return mId;
    }

    public Coordinate getCurrPosition() {
        return mCurrPosition;
    }

    public Coordinate getOriginalPosition() {
        return mOriginalPosition;
    }

    public Coordinate[] getGrids() {
        return mGrids;
    }

    public InitPositionCfg getInitPositionCfg() {
        return mInitPositionCfg;
    }

    /**
     * 返回与当前坐标最近的组成Block的格点的相对距离（像素距离的平方）
     */
    public float calcNearestRelativeDistance(float x, float y) {
        // Takes the minimum of calcRelativeDistance over all cells; 0 means the point is inside
        // some cell, and an empty cell array yields Float.MAX_VALUE.
        Coordinate[] grids = mGrids;
        float relativeDistance;
        float minDistance = Float.MAX_VALUE;
        for (Coordinate c : grids) {
            relativeDistance = calcRelativeDistance(x,y,c);
            if (relativeDistance < minDistance) {
                minDistance = relativeDistance;
            }
        }
        return minDistance;
    }

    public void draw(Canvas canvas) {
        // Resets alpha because the paint is shared and drawAsSemiTransparant leaves it at 128.
        mBitmapPaint.setAlpha(255);
        canvas.drawBitmap(mBitmap, mBitmapLeft, mBitmapTop, mBitmapPaint);
    }

    public void drawAsSemiTransparant(Canvas canvas) {
        mBitmapPaint.setAlpha(128);
        // Dashed outline first, then the half-transparent bitmap on top at the same place.
        canvas.drawPath(mPath,mPathGeneratorPaint);
        canvas.drawBitmap(mBitmap, mBitmapLeft, mBitmapTop, mBitmapPaint);
    }

    public void draw(Canvas canvas, float scale) {
        mBitmapPaint.setAlpha(255);
        // Scales about the bitmap's centre, taken from the grid span, so the block grows evenly
        // around its middle; restore keeps the scale from affecting later drawing.
        canvas.save();
        canvas.scale(scale,scale,
                mBitmapLeft + mWidthAsGrids * mTileSize / 2.0f,
                mBitmapTop + mHeightAsGrids * mTileSize / 2.0f);
        canvas.drawBitmap(mBitmap, mBitmapLeft, mBitmapTop, mBitmapPaint);
        canvas.restore();
    }

    /**
     * 相对于当前坐标点而言，pos是否包含在本组件构成的某个格子内。
     * 返回0表示包含，返回值越大，表示距离越远。
     */
    private float calcRelativeDistance(float x, float y, Coordinate grid) {
        if (grid == null) {
            throw new RuntimeException("Grid is null!");
        }
        // Returns the squared pixel distance from the point to the cell's square. It is 0 inside
        // or on the edge, and the squared gap when the point lies within the square's column or
        // row band. Otherwise it is the squared distance to the nearest corner. With offsets 0, 40
        // px tiles, cell (0,0) and point (50,-10), the corner (40,0) gives 100 + 100 = 200.
        float minDistance = 0;
        float cornerLeft = grid.x * mTileSize + mXOffset;
        float cornerRight = cornerLeft + mTileSize;
        float cornerTop = grid.y * mTileSize + mYOffset;
        float cornerBottom = cornerTop + mTileSize;
        if (x >= cornerLeft && x <= cornerRight && y >= cornerTop && y <= cornerBottom) {
            return minDistance;
        }
        if (x >= cornerLeft && x <= cornerRight) {
            if (y < cornerTop) {
                minDistance = (cornerTop - y) * (cornerTop - y);
                return minDistance;
            }
            if (y > cornerBottom) {
                minDistance = (cornerBottom - y) * (cornerBottom - y);
                return minDistance;
            }
        } else if (y >= cornerTop && y <= cornerBottom) {
            if (x < cornerLeft) {
                minDistance = (cornerLeft - x) * (cornerLeft - x);
                return minDistance;
            }
            if (x > cornerRight) {
                minDistance = (cornerRight - x) * (cornerRight - x);
                return minDistance;
            }
        }
        // Neither band matched, so the nearest point of the square is one of its four corners.
        if (x < cornerLeft) {
            if (y < cornerTop) {
                minDistance = (cornerLeft - x) * (cornerLeft - x)
                        + (cornerTop - y) * (cornerTop - y);
                return minDistance;
            }
            if (y > cornerBottom) {
                minDistance = (cornerLeft - x) * (cornerLeft - x)
                        + (cornerBottom - y) * (cornerBottom - y);
                return minDistance;
            }
        } else if (x > cornerRight) {
            if (y < cornerTop) {
                minDistance = (cornerRight - x) * (cornerRight - x)
                        + (cornerTop - y) * (cornerTop - y);
                return minDistance;
            }
            if (y > cornerBottom) {
                minDistance = (cornerRight - x) * (cornerRight - x)
                        + (cornerBottom - y) * (cornerBottom - y);
                return minDistance;
            }
        }
        return minDistance;
    }

    /**
     * Converts a bitmap corner in screen pixels to the nearest grid position, then clamps it so
     * the block fits on the board. With offset 10, 40 px tiles and x 75, (75-10)/40 = 1.625 rounds
     * to 2; on a board 8 tiles wide a block 3 wide is clamped to at most 5. Negative ratios become
     * 0.
     */
    private Coordinate pixelToCoordinate(float x,float y) {
        Coordinate result = new Coordinate();
        float rawX = x - mXOffset;
        float rawY = y - mYOffset;

        int tileSize = mTileSize;
        float xRatio = rawX / tileSize;
        float yRatio = rawY / tileSize;
        if (xRatio < 0)
            result.x = 0;
        else
            result.x = Math.round(xRatio);

        if (yRatio < 0)
            result.y = 0;
        else
            result.y = Math.round(yRatio);

        if (result.x > mXTileCount - mWidthAsGrids) {
            result.x = mXTileCount - mWidthAsGrids;
        }

        if (result.y > mYTileCount - mHeightAsGrids) {
            result.y = mYTileCount - mHeightAsGrids;
        }

        return result;
    }

    /**
     * Builds the path and bitmap from outline points in grid units after shifting points and cells
     * so the outline's minimum corner is 0,0. The bitmap is one pixel larger than the outline in
     * each direction, so the stroke on the right and bottom edges, drawn half a pixel in, stays
     * inside it.
     */
    private void generateBitmapAndPath(Coordinate[] paths) {
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = 0;
        for (Coordinate c : paths) {
            if (minX > c.x) minX = c.x;
            if (maxX < c.x) maxX = c.x;
            if (minY > c.y) minY = c.y;
            if (maxY < c.y) maxY = c.y;
        }
        int width = maxX - minX;
        int height = maxY - minY;
        for (Coordinate c : paths) {
            c.x = c.x - minX;
            c.y = c.y - minY;
        }
        for (Coordinate c : mGrids) {
            c.x = c.x - minX;
            c.y = c.y - minY;
        }
        mCurrPosition.x = 0;
        mCurrPosition.y = 0;
        int count = paths.length;
        for (int i = 0;i < count;i++) {
            if (i == 0) {
                mPath.moveTo(paths[i].x * mTileSize, paths[i].y * mTileSize);
            }
            else {
                mPath.lineTo(paths[i].x * mTileSize, paths[i].y * mTileSize);
            }
        }
        mPath.close();

        Bitmap baseBitmap = SettingsUtil.getInstance().getBaseBitmap();
        mBitmap = Bitmap.createBitmap(width * mTileSize + 1,
                height * mTileSize + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);

        // The base image is drawn once per cell, scaled about the cell's corner so it exactly
        // fills one tile; a 64 px image with 40 px tiles uses scale 0.625.
        if (SettingsUtil.getInstance().isTetrisTheme()) {
            float scale = (float)mTileSize / baseBitmap.getWidth();
            for (Coordinate c : mGrids) {
                int x = c.x * mTileSize;
                int y = c.y * mTileSize;
                canvas.save();
                canvas.scale(scale,scale,x,y);
                canvas.drawBitmap(baseBitmap, x, y, mBitmapGeneratorPaint);
                canvas.restore();
            }
        } else {
            // The base image is repeated across the inside of the outline; the shader is cleared
            // afterwards because later blocks share this paint.
            BitmapShader shader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT
                    ,Shader.TileMode.REPEAT);
            mBitmapGeneratorPaint.setStyle(Paint.Style.FILL);
            mBitmapGeneratorPaint.setShader(shader);
            canvas.drawPath(mPath,mBitmapGeneratorPaint);
            mBitmapGeneratorPaint.setShader(null);
        }
        mBitmapGeneratorPaint.setStyle(Paint.Style.STROKE);
        mBitmapGeneratorPaint.setStrokeWidth(0);
        mBitmapGeneratorPaint.setColor(SettingsUtil.getInstance().getBlockPathGeneratingColor());
        // The half-pixel shift centres the hairline on pixel centres and stays in mPath for later
        // outline drawing.
        mPath.offset(0.5f,0.5f);
        canvas.drawPath(mPath,mBitmapGeneratorPaint);

        // Moves the path from bitmap space to screen space at grid 0,0, matching the bitmap corner
        // set next.
        mPath.offset(mXOffset,mYOffset);
        mBitmapLeft = mXOffset;
        mBitmapTop = mYOffset;
    }

    /**
     * Builds the three shared paints once, on the first Block constructed, and later instances
     * reuse them. The dash lengths scale with density, so density 2 gives 10 px dashes and 4 px
     * gaps.
     */
    private void initPaints() {
        if (mBitmapGeneratorPaint == null) {
            mBitmapGeneratorPaint = new Paint();
            mBitmapGeneratorPaint.setAntiAlias(true);
            mBitmapGeneratorPaint.setFilterBitmap(true);
        }
        if (mPathGeneratorPaint == null) {
            mPathGeneratorPaint = new Paint();
            mPathGeneratorPaint.setAntiAlias(true);
            mPathGeneratorPaint.setColor(Color.RED);
            mPathGeneratorPaint.setStyle(Paint.Style.STROKE);
            mPathGeneratorPaint.setStrokeWidth(0);
            float density = ScreenUtil.getInstance().density();
            float onInterval = DASH_ON_INTERVAL_BASE * density;
            float offInterval = DASH_OFF_INTERVAL_BASE * density;
            DashPathEffect pathEffect = new DashPathEffect(new float[]{onInterval, offInterval}, 0);
            mPathGeneratorPaint.setPathEffect(pathEffect);
        }
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
            mBitmapPaint.setFilterBitmap(true);
            mBitmapPaint.setStyle(Paint.Style.STROKE);
            mBitmapPaint.setStrokeWidth(0);
        }
    }
}
