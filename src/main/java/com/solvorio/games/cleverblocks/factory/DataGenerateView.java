/*
 * Interactive level editor drawn on a square cell board. Touches build a map out of cells, mark
 * path corner points, split the map into blocks, drag those blocks to start spots and tag each
 * block with a row and a column. A stage counter, advanced by the stage button, decides what each
 * touch does, and onTouchEvent routes down, move and up events to per-stage handlers. Blocks live
 * in parallel lists that share an index, and the last entry is the block being edited or dragged.
 * The finished level is logged as XML, then all state resets, and setupViews must be called before
 * any input.
 */
package com.solvorio.games.cleverblocks.factory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvorio.games.cleverblocks.R;
import com.solvorio.games.cleverblocks.elements.Coordinate;
import com.solvorio.games.cleverblocks.elements.InitPositionCfg;

import java.util.ArrayList;
import java.util.HashMap;

public class DataGenerateView extends View {
    private static final String TAG = "DataGenerateView";
    /**
     * Columns per row in the start-position stage; the check runs before marking, so marking a
     * sixth block in one row throws.
     */
    private static final int MAX_COLUMN_COUNT = 5;

    /**
     * The first three messages are thrown as RuntimeException; the row-not-marked one is only
     * shown as a toast by the row chooser.
     */
    private static final String ERROR_BLOCKS_EXCEEDED = "Error, block grids > map grids";
    private static final String ERROR_TOO_MANY_ROWS = "Error, too many rows!!";
    private static final String ERROR_COLUMN_EXCEEDED = "Error, column index > map column count";
    private static final String ERROR_CURR_ROW_INDEX_NOT_MARKED = "Error, current row index not marked as position";

    private static final String ERROR_NO_GRIDS_FOR_BLOCK = "No grids selected for block.";
    private static final String ERROR_BLOCK_PATH_NOT_COMPLETED = "Block path not completed.";
    private static final String PREDEFINED_BLOCK_FOUND = "Pre-defined block found: type = ";
    private static final String GRID_NOT_WITHIN_MAP = "Grid is not within map.";
    private static final String GRID_WITHIN_OTHER_BLOCK = "Grid is within other block.";
    private static final String GRID_SIZE = "Grid size: ";
    private static final String PATH_PT_SIZE = "Path pt size: ";
    /**
     * Stage button labels; each is set when its stage begins and names the stage the next click
     * will close.
     */
    private static final String STATGE_GEN_MAP_GRIDS_TEXT = "Click to finish: generating map grids";
    private static final String STAGE_GEN_MAP_PATH_TEXT = "Click to finish:  generating map path";
    private static final String STAGE_GEN_BLOCKS_GRIDS_TEXT = "Click to finish: generating current block grids";
    private static final String STAGE_GEN_BLOCKS_PATHS_TEXT = "Click to finish: generating current block path";
    private static final String STAGE_MOVE_ALL_BLOCKS_TEXT = "Click to finish: moving all blocks";
    private static final String STAGE_GEN_INIT_POSITION_TEXT = "Click to finish: initializing all positions";
    private static final String TIP_SOME_BLOCK_NOT_MARKED_POSITION = "Some blocks not marked with position";
    private static final String TIP_MOVE_BLOCKS = "Now, move all blocks to nice positions";
    private static final String TIP_INVALID_BLOCK_AREA = "No block touched.";
    private static final String TIP_BLOCK_INIT_POS_MARKED = "Block position already marked.";
    private static final String TIP_MARK_ALL_BLOCKS_WITH_ROWS = "Now, mark all blocks with rows";
    private static final String ROW_NOT_READY_TEXT = "Not ready";
    private static final String ROW_0_TEXT = "Row 0 choosing blocks";
    private static final String ROW_1_TEXT = "Row 1 choosing blocks";
    private static final String ROW_2_TEXT = "Row 2 choosing blocks";
    private static final String ROW_3_TEXT = "Row 3 choosing blocks";
    private static final String ROW_4_TEXT = "Row 4 choosing blocks";

    /**
     * Start-position rows; the row chooser advances them one at a time from 0 up to 4.
     */
    private static final int ROW_INDEX_0 = 0;
    private static final int ROW_INDEX_1 = 1;
    private static final int ROW_INDEX_2 = 2;
    private static final int ROW_INDEX_3 = 3;
    private static final int ROW_INDEX_4 = 4;

    private Context mContext;

    /**
     * Stages in the order the stage button walks them; the only step backward is from block paths
     * to block grids, taken while map cells remain unassigned.
     */
    private static final int STAGE_GEN_MAP_GRIDS = 0;
    private static final int STAGE_GEN_MAP_PATH = 1;
    private static final int STAGE_GEN_BLOCKS_GRIDS = 2;
    private static final int STAGE_GEN_BLOCKS_PATHS = 3;
    private static final int STAGE_MOVE_ALL_BLOCKS = 4;
    private static final int STAGE_GEN_INIT_POSITION = 5;
    /**
     * Current stage, 0 to 5; reset sets it to 0 and only the stage button changes it.
     */
    private int mGeneratingStage;

    /**
     * ALWAYS adds cells on down, move and up, so a drag paints every cell it crosses; CHANGE acts
     * only on release and toggles the touched cell. The mode only matters in the map-grid and
     * block-grid stages.
     */
    private static final int GRID_ADD_MODE_ALWAYS = 0;
    private static final int GRID_ADD_MODE_CHANGE = 1;
    private static final String GRID_ADD_MODE_ALWAYS_TEXT = "Always add grid";
    private static final String GRID_ADD_MODE_CHANGE_TEXT = "Change grid selection";
    private int mGridAddMode;

    /**
     * Margins that centre the board in the view, made of the pixels left over once whole tiles
     * fit; set in onSizeChanged.
     */
    private int mXOffset, mYOffset;
    /**
     * Number of cell columns, read from resources in init; the row count and tile size are derived
     * from it.
     */
    private int mXTileCount;
    private int mYTileCount;
    private int mTileSize;

    /**
     * Row and column given to the next block marked in the start-position stage; the column
     * restarts at 0 each time the row advances.
     */
    private int mCurrRowIndex;
    private int mCurrColumnIndex;

    /**
     * Map cells as cell indices; touch handlers check for a match before adding, so each cell is
     * stored once.
     */
    private ArrayList<Coordinate> mMapGrids;
    /**
     * Map path points lie on cell corners, so each axis runs from 0 to the cell count inclusive;
     * touching an existing point removes it.
     */
    private ArrayList<Coordinate> mMapPath;
    /**
     * One cell list and one corner list per block, kept at the same index in both; the last entry
     * is the block being edited, dragged or just marked.
     */
    private ArrayList<ArrayList<Coordinate>> mBlocksGrids;
    private ArrayList<ArrayList<Coordinate>> mBlocksPaths;

    /**
     * Start row and column per block, keyed by the block's cell list. ArrayList hashing and
     * equality follow its contents, so a block's cells must not change after it is marked; the
     * last stage never moves cells.
     */
    private HashMap<ArrayList<Coordinate>, InitPositionCfg> mBlocksInitPositions;

    //hint grids and paths saved when all blocks are completed.
    private ArrayList<ArrayList<Coordinate>> mBlocksHintGrids;
    /**
     * Each saved Coordinate is a new object, so the in-place shifts of the live lists during
     * dragging leave these untouched; printData takes shapes from them and rows and columns from
     * the moved lists.
     */
    private ArrayList<ArrayList<Coordinate>> mBlocksHintPaths;

    private float mLastX, mLastY;  //cached pixel values
    private float mDeltaX, mDeltaY;  //accumulated drag offset in pixels

    private Paint mMapGridsPaint;
    private Paint mMapPathPaint;
    private Paint mBlockGridsPaint;
    private Paint mBlockPathPaint;
    private Paint mBgPaint;

    /**
     * Controls supplied through setupViews; reset writes to all of them, so they must be set
     * before it runs.
     */
    private Button mGeneratingStageButton;
    private TextView mStageInfo;
    private Button mGridAddModeButton;
    private Button mRowChooserButton;
    private TextView mRowInfo;

    /**
     * Every constructor runs init, which needs the context to read the column count.
     */
    public DataGenerateView(Context context) {
        super(context);
        init(context);
    }

    public DataGenerateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataGenerateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Stores the controls and installs their click handlers, then resets to the first stage. The
     * setters run first because reset sets text on every control.
     */
    public void setupViews(Button stageButton,Button gridAddButton, TextView stageInfo,
                           Button rowChooserButton,TextView rowInfo) {
        setGeneratingStageButton(stageButton);
        setGridAddModeButton(gridAddButton);
        setStageInfoView(stageInfo);
        setRowInfo(rowInfo);
        setRowRowChooserButton(rowChooserButton);

        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division fits whole tiles across the width and as many rows as fit the height.
        // Example: width 1000 with 8 columns gives tile 125; height 1700 gives 13 rows and a
        // vertical margin of (1700 - 1625) / 2 = 37. Touch and drawing code divide by or multiply
        // with these values, so this must have run first.
        mTileSize = w / mXTileCount;
        mYTileCount = h / mTileSize;

        mXOffset = (w - (mTileSize * mXTileCount)) / 2;
        mYOffset = (h - (mTileSize * mYTileCount)) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A false result from the down handler means the view does not receive the rest of that
        // gesture; other actions, such as cancel, are consumed and ignored.
        switch (event.getAction()) {
            
            case MotionEvent.ACTION_DOWN:
                if(!actionDown(event)) return false;
                break;
                
            case MotionEvent.ACTION_MOVE:
                if(!actionMove(event)) return false;
                break;
                
            case MotionEvent.ACTION_UP:
                if(!actionUp(event)) return false;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls draw on top: board lines, map cells, map path points only while the map path
        // is edited, then blocks, then the last block's path points.
        drawBg(canvas);
        drawMapGrids(canvas);
        if (mGeneratingStage == STAGE_GEN_MAP_PATH) drawMapCorners(canvas);
        drawBlocksGrids(canvas);
        drawBlockCorners(canvas);
    }

    /**
     * Logs the map cells and the map path as two brace-wrapped lists of new Coordinate(x, y)
     * items, separated by commas with no trailing comma.
     */
    private void printMapData(){
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        for (int i = 0; i < mMapGrids.size(); i++) {
            sb.append("new Coordinate(");
            sb.append(mMapGrids.get(i).x);
            sb.append(", ");
            sb.append(mMapGrids.get(i).y);
            if (i != mMapGrids.size() - 1) sb.append("), ");
            else sb.append(")");
        }
        sb.append("}");

        sb.append("\n");
        sb.append("{");
        for (int i = 0; i < mMapPath.size(); i++) {
            sb.append("new Coordinate(");
            sb.append(mMapPath.get(i).x);
            sb.append(", ");
            sb.append(mMapPath.get(i).y);
            if (i != mMapPath.size() - 1) sb.append("), ");
            else sb.append(")");
        }
        sb.append("}");

        Log.i(TAG, sb.toString());
    }

    /**
     * Builds the level as one XML string and logs it. A block whose saved shape
     * TetrisBlocks.checkType does not recognise (-1) is written in full, with a path and a cell
     * list taken from the copies saved before dragging. A recognised shape becomes a tblock that
     * holds only its type id and the top-left of its saved cells. Every block needs an entry in
     * mBlocksInitPositions, which the stage button checks by count before calling this.
     */
    private void printData() {
        StringBuilder sb = new StringBuilder();

        // blockNum is the number of blocks; the map part lists only cells and leaves out the map
        // path.
        sb.append("<level blockNum=\"").append(mBlocksGrids.size()).append("\">");
        sb.append("<map>");
        sb.append("<grid ptNum=\"");
        int size = mMapGrids.size();
        sb.append(size);
        sb.append("\">");
        for (int i = 0; i < size; i++) {
            int x = mMapGrids.get(i).x;
            int y = mMapGrids.get(i).y;
            sb.append("<pt x=\"").append(x).append("\" y=\"").append(y).append("\"/>");
        }
        sb.append("</grid>");
        sb.append("</map>");

        // Index i walks the four block lists together; dragging and marking reorder them in step,
        // so index i refers to the same block in each.
        for (int i = 0; i < mBlocksGrids.size(); i++) {
            ArrayList<Coordinate> block = mBlocksGrids.get(i);
            ArrayList<Coordinate> blockPaths = mBlocksHintPaths.get(i);
            ArrayList<Coordinate> blockGrids = mBlocksHintGrids.get(i);
            // Type and origin come from where the block was first drawn, not from where it was
            // dragged.
            int type = TetrisBlocks.checkType(mBlocksHintGrids.get(i));

            if (type == -1) {
                sb.append("<block id=\"").append(i + 1).append("\" ")
                        .append("r=\"").append(mBlocksInitPositions.get(block).r).append("\" ")
                        .append("c=\"").append(mBlocksInitPositions.get(block).c).append("\">");
                sb.append("<path ptNum=\"");
                size = blockPaths.size();
                sb.append(size);
                sb.append("\">");
                for (int j = 0; j < size; j++) {
                    int x = blockPaths.get(j).x;
                    int y = blockPaths.get(j).y;
                    sb.append("<pt x=\"").append(x).append("\" y=\"").append(y).append("\"/>");
                }
                sb.append("</path>");
                sb.append("<grid ptNum=\"");
                size = blockGrids.size();
                sb.append(size);
                sb.append("\">");
                for (int j = 0; j < size; j++) {
                    int x = blockGrids.get(j).x;
                    int y = blockGrids.get(j).y;
                    sb.append("<pt x=\"").append(x).append("\" y=\"").append(y).append("\"/>");
                }
                sb.append("</grid>");
                sb.append("</block>");
            } else {
                // ox and oy are the smallest x and y among the saved cells, the same origin the
                // stage button used to build the block's path.
                sb.append("<tblock id=\"").append(i + 1).append("\" ")
                        .append("r=\"").append(mBlocksInitPositions.get(block).r).append("\" ")
                        .append("c=\"").append(mBlocksInitPositions.get(block).c).append("\" ")
                        .append("typeId=\"").append(type).append("\" ")
                        .append("ox=\"").append(findLeft(blockGrids)).append("\" ")
                        .append("oy=\"").append(findTop(blockGrids))
                        .append("\"></tblock>");
            }
        }

        sb.append("</level>");

        Log.e(TAG, sb.toString());
    }

    /**
     * Sets up paints and empty collections and reads the column count. Alpha 128 makes filled
     * cells half transparent, so overlapping layers stay visible.
     */
    private void init(Context context) {
        mContext = context;

        //black border
        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(Color.BLACK);

        //blue map grids
        mMapGridsPaint = new Paint();
        mMapGridsPaint.setStyle(Paint.Style.FILL);
        mMapGridsPaint.setColor(Color.BLUE);
        mMapGridsPaint.setAlpha(128);

        mMapPathPaint = new Paint();
        mMapPathPaint.setStyle(Paint.Style.FILL);
        mMapPathPaint.setColor(Color.MAGENTA);
        mMapPathPaint.setAlpha(128);
        // Stroke width sets the size of the dot that drawPoint paints for each path corner.
        mMapPathPaint.setStrokeWidth(10);

        mBlockGridsPaint = new Paint();
        mBlockGridsPaint.setStyle(Paint.Style.FILL);
        mBlockGridsPaint.setColor(Color.GREEN);
        mBlockGridsPaint.setAlpha(128);

        mBlockPathPaint = new Paint();
        mBlockPathPaint.setStyle(Paint.Style.FILL);
        mBlockPathPaint.setColor(Color.MAGENTA);
        mBlockPathPaint.setStrokeWidth(10);

        mMapGrids = new ArrayList<>();
        mMapPath = new ArrayList<>();
        mBlocksGrids = new ArrayList<>();
        mBlocksPaths = new ArrayList<>();
        mBlocksInitPositions = new HashMap<>();

        mBlocksHintGrids = new ArrayList<>();
        mBlocksHintPaths = new ArrayList<>();

        // Only the column count is fixed; the number of rows follows from the view's height in
        // onSizeChanged.
        mXTileCount = mContext.getResources().getInteger(R.integer.xTileCount);
    }

    /**
     * Clears all collected data and returns to the first stage in ALWAYS mode, at row 0 and column
     * 0, with the row chooser disabled. Runs at setup and again after each level is logged.
     */
    private void reset() {
        mMapGrids.clear();
        mMapPath.clear();
        mBlocksGrids.clear();
        mBlocksPaths.clear();
        mBlocksInitPositions.clear();

        mBlocksHintGrids.clear();
        mBlocksHintPaths.clear();

        mLastX = 0;
        mLastY = 0;

        mGeneratingStage = STAGE_GEN_MAP_GRIDS;
        mGeneratingStageButton.setText(STATGE_GEN_MAP_GRIDS_TEXT);
        mStageInfo.setText("-");

        mRowChooserButton.setText(ROW_NOT_READY_TEXT);
        mRowChooserButton.setEnabled(false);
        mRowInfo.setText("-");

        mGridAddModeButton.setText(GRID_ADD_MODE_ALWAYS_TEXT);
        mGridAddMode = GRID_ADD_MODE_ALWAYS;

        mCurrRowIndex = ROW_INDEX_0;
        mCurrColumnIndex = 0;
    }

    /**
     * Each click checks and closes the current stage, then redraws. Entering the block-grid stage
     * creates the first empty block in both block lists.
     */
    private void setGeneratingStageButton(Button btn) {
        mGeneratingStageButton = btn;
        mGeneratingStageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_MAP_PATH_TEXT);
                    mStageInfo.setText("-");
                } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_BLOCKS_GRIDS_TEXT);
                    mStageInfo.setText("-");

                    // The new empty block becomes the last entry, which every block-editing touch
                    // writes to.
                    ArrayList<Coordinate> ptsGrid = new ArrayList<>();
                    mBlocksGrids.add(ptsGrid);

                    ArrayList<Coordinate> ptsPath = new ArrayList<>();
                    mBlocksPaths.add(ptsPath);
                } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
                    // A block with no cells is refused and the stage stays where it is.
                    if (mBlocksGrids.get(mBlocksGrids.size() - 1).size() == 0) {
                        Toast.makeText(mContext, ERROR_NO_GRIDS_FOR_BLOCK, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_BLOCKS_PATHS_TEXT);
                    mStageInfo.setText("-");
                } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
                    // With fewer than two path points the block may be a known shape: if
                    // TetrisBlocks.checkType recognises its cells, any single point is dropped and
                    // the path comes from TetrisBlocks.getPathGrids at the cells' top-left.
                    // Otherwise the block needs a path of at least two points.
                    boolean isTetrisBlock = false;
                    if (mBlocksPaths.get(mBlocksPaths.size() - 1).size() < 2) {  //predefined block
                        int type = TetrisBlocks.checkType(mBlocksGrids.get(mBlocksGrids.size() - 1));
                        if (type != -1) {
                            mBlocksPaths.get(mBlocksPaths.size() - 1).clear();
                            isTetrisBlock = true;

                            int oy = findTop(mBlocksGrids.get(mBlocksGrids.size() - 1));
                            int ox = findLeft(mBlocksGrids.get(mBlocksGrids.size() - 1));
                            Coordinate[] pathGrids = TetrisBlocks.getPathGrids(type, ox, oy);
                            for (Coordinate g : pathGrids) {
                                mBlocksPaths.get(mBlocksPaths.size() - 1).add(g);
                            }
                        }
                    }

                    if (!isTetrisBlock && mBlocksPaths.get(mBlocksPaths.size() - 1).size() < 2) {
                        Toast.makeText(mContext, ERROR_BLOCK_PATH_NOT_COMPLETED, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //sum up grids of all blocks, including the current one
                    int blocksGridsCount = 0;
                    for (int index = 0; index < mBlocksGrids.size(); index++) {
                        blocksGridsCount += mBlocksGrids.get(index).size();
                    }

                    // Example: on a 20-cell map, blocks of 8 and 12 cells finish here; blocks of 8
                    // and 4 go back for another block; a total above 20 throws.
                    if (blocksGridsCount == mMapGrids.size()) { //all blocks are added!!!
                        mGeneratingStage++;
                        mGeneratingStageButton.setText(STAGE_MOVE_ALL_BLOCKS_TEXT);
                        mStageInfo.setText("-");

                        //save block grids positions
                        for (int index = 0; index < mBlocksGrids.size(); index++) {
                            ArrayList<Coordinate> grids = new ArrayList<>();
                            for (int j = 0; j < mBlocksGrids.get(index).size(); j++) {
                                grids.add(new Coordinate(mBlocksGrids.get(index).get(j).x,
                                        mBlocksGrids.get(index).get(j).y));
                            }
                            mBlocksHintGrids.add(grids);
                        }

                        //save block path positions
                        for (int index = 0; index < mBlocksPaths.size(); index++) {
                            ArrayList<Coordinate> path = new ArrayList<>();
                            for (int j = 0; j < mBlocksPaths.get(index).size(); j++) {
                                path.add(new Coordinate(mBlocksPaths.get(index).get(j).x,
                                        mBlocksPaths.get(index).get(j).y));
                            }
                            mBlocksHintPaths.add(path);
                        }

                        // From here the block lists hold every block, and the saved copies fix
                        // each block's drawn shape for printData.
                        Toast.makeText(mContext, TIP_MOVE_BLOCKS, Toast.LENGTH_SHORT).show();
                    } else if (blocksGridsCount > mMapGrids.size()) {
                        throw new RuntimeException(ERROR_BLOCKS_EXCEEDED);
                    } else {
                        // Back to the grid stage with a fresh empty block appended to both lists;
                        // finished blocks keep their cells and paths.
                        mGeneratingStage--; //return to STAGE_GEN_BLOCKS_GRIDS
                        mGeneratingStageButton.setText(STAGE_GEN_BLOCKS_GRIDS_TEXT);
                        mStageInfo.setText("-");

                        ArrayList<Coordinate> ptsGrid = new ArrayList<>();
                        mBlocksGrids.add(ptsGrid);

                        ArrayList<Coordinate> ptsPath = new ArrayList<>();
                        mBlocksPaths.add(ptsPath);
                    }
                } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
                    // Dragging ends, and the row chooser is enabled at row 0 for marking start
                    // positions.
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_INIT_POSITION_TEXT);
                    mStageInfo.setText("-");

                    mRowChooserButton.setEnabled(true);
                    mRowChooserButton.setText(ROW_0_TEXT);

                    Toast.makeText(mContext, TIP_MARK_ALL_BLOCKS_WITH_ROWS, Toast.LENGTH_LONG).show();
                } else if (mGeneratingStage == STAGE_GEN_INIT_POSITION) {
                    // Each mark adds one key and a marked block cannot be marked again, so equal
                    // counts mean every block has a start position; then the level is logged and
                    // everything resets.
                    if (mBlocksInitPositions.size() != mBlocksPaths.size()) {
                        Toast.makeText(mContext, TIP_SOME_BLOCK_NOT_MARKED_POSITION, Toast.LENGTH_LONG).show();
                        return;
                    }

                    printData();
                    reset();
                }

                invalidate();
            }
        });
    }

    /**
     * Flips between the two add modes; stage changes leave the mode as it is, and only reset sets
     * it back to ALWAYS.
     */
    private void setGridAddModeButton(Button btn) {
        mGridAddModeButton = btn;
        mGridAddModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                    mGridAddMode = GRID_ADD_MODE_CHANGE;
                    mGridAddModeButton.setText(GRID_ADD_MODE_CHANGE_TEXT);
                } else {
                    mGridAddMode = GRID_ADD_MODE_ALWAYS;
                    mGridAddModeButton.setText(GRID_ADD_MODE_ALWAYS_TEXT);
                }
            }
        });
    }

    private void setStageInfoView(TextView view) {
        mStageInfo = view;
    }

    /**
     * Moves to the next row only if some block already has the current row, and restarts the
     * column at 0. Reaching row 4 disables the button; the else branch throws for any row past 4.
     */
    private void setRowRowChooserButton(Button btn) {
        mRowChooserButton = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean found = false;
                // Scans blocks in list order and stops at the first one marked with the current
                // row.
                for (ArrayList<Coordinate> block : mBlocksGrids) {
                    if (mBlocksInitPositions.get(block) != null &&
                            mBlocksInitPositions.get(block).r == mCurrRowIndex) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    Toast.makeText(mContext, ERROR_CURR_ROW_INDEX_NOT_MARKED, Toast.LENGTH_LONG).show();
                    return;
                }

                mCurrColumnIndex = 0;
                mRowInfo.setText("-");

                if (mCurrRowIndex == ROW_INDEX_0) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_1_TEXT);
                } else if (mCurrRowIndex == ROW_INDEX_1) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_2_TEXT);
                } else if (mCurrRowIndex == ROW_INDEX_2) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_3_TEXT);
                } else if (mCurrRowIndex == ROW_INDEX_3) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_4_TEXT);
                    mRowChooserButton.setEnabled(false);
                } else
                    throw new RuntimeException(ERROR_TOO_MANY_ROWS);
            }
        });
    }

    private void setRowInfo(TextView view) {
        mRowInfo = view;
    }

    /**
     * Touch-down handling per stage. In the map stage, ALWAYS mode adds the touched cell; in
     * block-grid ALWAYS mode it adds the cell to the current block if it is a map cell that no
     * earlier block owns. In the drag stage it picks the touched block and moves it to the end of
     * all four block lists, so it becomes the dragged block.
     */
    private boolean actionDown(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate grid = pixelToGrid(x, y);

                Coordinate target = contain(mMapGrids, grid);
                if (target == null) {
                    mMapGrids.add(grid);
                }
                mStageInfo.setText(GRID_SIZE + mMapGrids.size());
            }
        } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {

        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
            // Cells outside the map or already in a finished block are ignored silently, and true
            // is returned so the gesture continues.
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) { //here means: can override!!!
                Coordinate grid = pixelToGrid(x, y);

                //only coordinate within map!!
                Coordinate target = contain(mMapGrids, grid);
                if (target == null) {
                    return true;
                }
                //only coordinate within unused area!!
                if (mBlocksGrids.size() > 1) {
                    // Checks every block except the last, which is the one being edited.
                    for (int index = 0; index < mBlocksGrids.size() - 1; index++) {
                        target = contain(mBlocksGrids.get(index), grid);
                        if (target != null) {
                            return true;
                        }
                    }
                }

                target = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), grid);
                if (target == null) {
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(grid);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            }
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
            //do nothing!!!
        } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
            //only touch block grids!!!
            ArrayList<Coordinate> block = touchWhichBlock(x, y);
            if (block == null) {
                return false;
            }
            // The index is read before reordering because the path and saved lists are looked up
            // by position, so their entries for the same block move with it.
            int blockIndex = mBlocksGrids.indexOf(block);

            //move current open one to the end of grids
            mBlocksGrids.remove(block);
            mBlocksGrids.add(block);

            //move path from same index open one to the end of paths
            ArrayList<Coordinate> paths = mBlocksPaths.get(blockIndex);
            mBlocksPaths.remove(paths);
            mBlocksPaths.add(paths);

            ArrayList<Coordinate> hintPaths = mBlocksHintPaths.get(blockIndex);
            mBlocksHintPaths.remove(hintPaths);
            mBlocksHintPaths.add(hintPaths);

            //move grids from same index open one to the end of grids
            ArrayList<Coordinate> hintGrids = mBlocksHintGrids.get(blockIndex);
            mBlocksHintGrids.remove(hintGrids);
            mBlocksHintGrids.add(hintGrids);

            // The drag starts from this touch point, and actionMove measures from it.
            mLastX = x;
            mLastY = y;
        } else if (mGeneratingStage == STAGE_GEN_INIT_POSITION) {

        }

        invalidate();
        return true;
    }

    /**
     * Move handling repeats the touch-down cell painting in ALWAYS mode. In the drag stage it only
     * grows the pixel offset; cells change on release.
     */
    private boolean actionMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate grid = pixelToGrid(x, y);

                Coordinate target = contain(mMapGrids, grid);
                if (target == null) {
                    mMapGrids.add(grid);
                }
                mStageInfo.setText(GRID_SIZE + mMapGrids.size());
            }
        } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {

        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) { //here means: can override!!!
                Coordinate grid = pixelToGrid(x, y);

                //only coordinate within map!!
                Coordinate target = contain(mMapGrids, grid);
                if (target == null) {
                    return true;
                }
                //only coordinate within unused area!!
                if (mBlocksGrids.size() > 1) {
                    for (int index = 0; index < mBlocksGrids.size() - 1; index++) {
                        target = contain(mBlocksGrids.get(index), grid);
                        if (target != null) {
                            return true;
                        }
                    }
                }

                target = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), grid);
                if (target == null) {
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(grid);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            }
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
            //do nothing!!!
        } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
            //accumulate drag offset for the last touched block
            mDeltaX += (x - mLastX);
            mDeltaY += (y - mLastY);

            mLastX = x;
            mLastY = y;
        } else if (mGeneratingStage == STAGE_GEN_INIT_POSITION) {

        }

        invalidate();
        return true;
    }

    /**
     * Release handling commits most edits: it toggles cells in CHANGE mode, toggles path points,
     * snaps a dragged block by whole cells and, in the last stage, records a tapped block's start
     * row and column.
     */
    private boolean actionUp(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
            Coordinate grid = pixelToGrid(x, y);

            Coordinate target = contain(mMapGrids, grid);
            // In CHANGE mode an existing cell is removed and a missing one is added.
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                if (target == null) {
                    mMapGrids.add(grid);
                }
            } else { //GRID_ADD_MODE_CHANGE
                if (target == null) {
                    mMapGrids.add(grid);
                } else {
                    mMapGrids.remove(target);
                }
            }
            mStageInfo.setText(String.valueOf(mMapGrids.size()));
        } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
            // Path points snap to the nearest cell corner, not to a cell.
            Coordinate coord = pixelToCoordinate(x, y);

            //always be changable for path coordinates
            Coordinate target = contain(mMapPath, coord);
            if (target == null) {
                mMapPath.add(coord);
            } else {
                mMapPath.remove(target);
            }
            mStageInfo.setText(PATH_PT_SIZE + String.valueOf(mMapPath.size()));
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) { //here means: can override!!!
                Coordinate grid = pixelToGrid(x, y);

                //only coordinate within map!!
                Coordinate target = contain(mMapGrids, grid);
                if (target == null) {
                    return true;
                }
                //only coordinate within unused area!!
                if (mBlocksGrids.size() > 1) {
                    for (int index = 0; index < mBlocksGrids.size() - 1; index++) {
                        target = contain(mBlocksGrids.get(index), grid);
                        if (target != null) {
                            return true;
                        }
                    }
                }

                target = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), grid);
                if (target == null) {
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(grid);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            } else {  //add/delete current grid.
                // CHANGE mode toggles one cell on release and explains each rejection with a toast
                // instead of ignoring it.
                Coordinate grid = pixelToGrid(x, y);

                //always coordinate within map!!
                Coordinate target = contain(mMapGrids, grid);
                if (target == null) {
                    Toast.makeText(mContext, GRID_NOT_WITHIN_MAP, Toast.LENGTH_SHORT).show();
                    return true;
                }

                //only coordinate within unused area!!
                if (mBlocksGrids.size() > 1) {
                    for (int index = 0; index < mBlocksGrids.size() - 1; index++) {
                        target = contain(mBlocksGrids.get(index), grid);
                        if (target != null) {
                            Toast.makeText(mContext, GRID_WITHIN_OTHER_BLOCK, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                }

                target = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), grid);
                if (target == null) {
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(grid);
                } else {
                    mBlocksGrids.get(mBlocksGrids.size() - 1).remove(target);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            }
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
            Coordinate coord = pixelToCoordinate(x, y);

            //always be modifiable for path coordinates
            Coordinate target = contain(mBlocksPaths.get(mBlocksPaths.size() - 1), coord);
            if (target == null) {
                mBlocksPaths.get(mBlocksPaths.size() - 1).add(coord);
            } else {
                mBlocksPaths.get(mBlocksPaths.size() - 1).remove(target);
            }
            mStageInfo.setText(PATH_PT_SIZE +
                    mBlocksPaths.get(mBlocksPaths.size() - 1).size());
        } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
            // The pixel offset is rounded to whole cells. Example: with tile 100, offset 160 gives
            // 2, offset -140 gives -1 and offset 40 gives 0, so the block snaps back. Cells and
            // path points shift in place.
            int deltaX = Math.round(mDeltaX / mTileSize);
            int deltaY = Math.round(mDeltaY / mTileSize);

            for (Coordinate c : mBlocksGrids.get(mBlocksGrids.size() - 1)) {
                c.x += deltaX;
                c.y += deltaY;
            }
            for (Coordinate c : mBlocksPaths.get(mBlocksPaths.size() - 1)) {
                c.x += deltaX;
                c.y += deltaY;
            }
            // Cleared so the next drag starts from zero and the block is not drawn shifted twice.
            mDeltaX = 0;
            mDeltaY = 0;

        } else if (mGeneratingStage == STAGE_GEN_INIT_POSITION) {
            //could never cancel marked block!
            ArrayList<Coordinate> block = touchWhichBlock(x, y);
            if (block == null) {
                Toast.makeText(mContext, TIP_INVALID_BLOCK_AREA, Toast.LENGTH_SHORT).show();
                return false;
            }
            // A block that is already marked is rejected, so each block gets exactly one start
            // position.
            if (mBlocksInitPositions.containsKey(block)) {
                Toast.makeText(mContext, TIP_BLOCK_INIT_POS_MARKED, Toast.LENGTH_SHORT).show();
                return false;
            }

            // Reordered the same way as a drag pick, so the marked block is drawn as the current
            // one.
            int blockIndex = mBlocksGrids.indexOf(block);

            //move block to the end of grids
            mBlocksGrids.remove(block);
            mBlocksGrids.add(block);

            //move path from same index open one to the end of paths
            ArrayList<Coordinate> paths = mBlocksPaths.get(blockIndex);
            mBlocksPaths.remove(paths);
            mBlocksPaths.add(paths);

            ArrayList<Coordinate> hintPaths = mBlocksHintPaths.get(blockIndex);
            mBlocksHintPaths.remove(hintPaths);
            mBlocksHintPaths.add(hintPaths);

            //move grids from same index open one to the end of grids
            ArrayList<Coordinate> hintGrids = mBlocksHintGrids.get(blockIndex);
            mBlocksHintGrids.remove(hintGrids);
            mBlocksHintGrids.add(hintGrids);

            //mark current row and current column with grids
            if (mCurrColumnIndex >= MAX_COLUMN_COUNT) {
                throw new RuntimeException(ERROR_COLUMN_EXCEEDED);
            }
            // The five branches differ only in the stored row and the label. Example: the third
            // block marked in row 1 gets row 1, column 2, and the next column becomes 3.
            if (mCurrRowIndex == ROW_INDEX_0) {
                mBlocksInitPositions.put(block, new InitPositionCfg(ROW_INDEX_0,
                        mCurrColumnIndex));
                mRowInfo.setText("row=0," + "column=" + mCurrColumnIndex);
                mCurrColumnIndex++;
            } else if (mCurrRowIndex == ROW_INDEX_1) {
                mBlocksInitPositions.put(block, new InitPositionCfg(ROW_INDEX_1,
                        mCurrColumnIndex));
                mRowInfo.setText("row=1," + "column=" + mCurrColumnIndex);
                mCurrColumnIndex++;
            } else if (mCurrRowIndex == ROW_INDEX_2) {
                mBlocksInitPositions.put(block, new InitPositionCfg(ROW_INDEX_2,
                        mCurrColumnIndex));
                mRowInfo.setText("row=2," + "column=" + mCurrColumnIndex);
                mCurrColumnIndex++;
            } else if (mCurrRowIndex == ROW_INDEX_3) {
                mBlocksInitPositions.put(block, new InitPositionCfg(ROW_INDEX_3,
                        mCurrColumnIndex));
                mRowInfo.setText("row=3," + "column=" + mCurrColumnIndex);
                mCurrColumnIndex++;
            } else if (mCurrRowIndex == ROW_INDEX_4) {
                mBlocksInitPositions.put(block, new InitPositionCfg(ROW_INDEX_4,
                        mCurrColumnIndex));
                mRowInfo.setText("row=4," + "column=" + mCurrColumnIndex);
                mCurrColumnIndex++;
            }
        }

        invalidate();
        return true;
    }

    /**
     * Maps a pixel to the cell containing it by flooring. Example: offset 0, tile 120, x=170 is
     * 1.42, which gives cell 1. Negative values clamp to 0, and values past the last cell clamp
     * to the last cell.
     */
    private Coordinate pixelToGrid(float pixelX, float pixelY) {
        Coordinate ret = new Coordinate();

        float x = pixelX - mXOffset;
        float y = pixelY - mYOffset;

        float fx = x / mTileSize;
        float fy = y / mTileSize;
        if (fx < 0) ret.x = 0;
        else ret.x = (int) Math.floor(fx);
        if (fy < 0) ret.y = 0;
        else ret.y = (int) Math.floor(fy);

        if (ret.x >= mXTileCount) ret.x = mXTileCount - 1;
        if (ret.y >= mYTileCount) ret.y = mYTileCount - 1;

        return ret;
    }

    /**
     * Maps a pixel to the nearest cell corner by rounding, clamped to 0 through the cell count,
     * one more than pixelToGrid allows. Example: offset 0, tile 120, x=170 gives 1.42 and corner
     * 1; x=190 gives 1.58 and corner 2.
     */
    private Coordinate pixelToCoordinate(float pixelX, float pixelY) {
        Coordinate ret = new Coordinate();

        float x = pixelX - mXOffset;
        float y = pixelY - mYOffset;

        float fx = x / mTileSize;
        float fy = y / mTileSize;
        if (fx < 0) ret.x = 0;
        else ret.x = Math.round(fx);
        if (fy < 0) ret.y = 0;
        else ret.y = Math.round(fy);

        if (ret.x > mXTileCount) ret.x = mXTileCount;
        if (ret.y > mYTileCount) ret.y = mYTileCount;

        return ret;
    }

    /**
     * Returns the stored element equal to origin by Coordinate.equals, or null if there is none or
     * either argument is null. Callers remove the returned element, so removal takes that exact
     * stored instance.
     */
    private Coordinate contain(ArrayList<Coordinate> list, Coordinate origin) {
        Coordinate ret = null;

        if (list == null || origin == null) return ret;

        for (Coordinate g : list) {
            if (g.equals(origin)) {
                ret = g;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the first block in list order that has a cell whose pixel square holds the point, or
     * null. Squares are half-open, so a point on a shared edge belongs to the right or lower cell.
     * The drag offset is not applied, so the test uses the cells' stored positions.
     */
    private ArrayList<Coordinate> touchWhichBlock(float x, float y) {
        ArrayList<Coordinate> ret = null;

        for (ArrayList<Coordinate> block : mBlocksGrids) {
            boolean breakPoint = false;
            for (Coordinate g : block) {
                if (x >= mXOffset + g.x * mTileSize &&
                        x < mXOffset + (g.x + 1) * mTileSize &&
                        y >= mYOffset + g.y * mTileSize &&
                        y < mYOffset + (g.y + 1) * mTileSize) {
                    ret = block;
                    breakPoint = true;
                    break;
                }
            }
            if (breakPoint) break;
        }

        return ret;
    }

    /**
     * Smallest x among the cells, the left edge of the shape; a null array gives 0.
     */
    private static int findLeft(Coordinate[] grids) {
        if (grids == null) return 0;

        int minX = Integer.MAX_VALUE;
        for (Coordinate grid : grids) {
            if (minX > grid.x) minX = grid.x;
        }

        return minX;
    }

    /**
     * Same as the array form, and an empty list also gives 0.
     */
    private static int findLeft(ArrayList<Coordinate> grids) {
        if (grids == null || grids.size() == 0) return 0;

        int minX = Integer.MAX_VALUE;
        for (Coordinate grid : grids) {
            if (minX > grid.x) minX = grid.x;
        }

        return minX;
    }

    /**
     * Smallest y among the cells, the top edge of the shape; a null array gives 0.
     */
    private static int findTop(Coordinate[] grids) {
        if (grids == null) return 0;

        int minY = Integer.MAX_VALUE;
        for (Coordinate grid : grids) {
            if (minY > grid.y) minY = grid.y;
        }

        return minY;
    }

    /**
     * Same as the array form, and an empty list also gives 0.
     */
    private static int findTop(ArrayList<Coordinate> grids) {
        if (grids == null || grids.size() == 0) return 0;

        int minY = Integer.MAX_VALUE;
        for (Coordinate grid : grids) {
            if (minY > grid.y) minY = grid.y;
        }

        return minY;
    }

    /**
     * Draws the board lines, then a red line through the middle of the bottom row. Example:
     * yOffset 37, 13 rows and tile 125 put it at 37 + 1625 - 62 = 1600.
     */
    private void drawBg(Canvas canvas) {
        //draw grid lines
        int x1 = mXOffset;
        int y1 = mYOffset;
        int x2 = x1 + (mXTileCount * mTileSize);
        int y2 = y1 + (mYTileCount * mTileSize);
        mBgPaint.setColor(Color.BLACK);
        // Drawing one more line than there are cells on each axis closes the outer border.
        for (int y = 0; y < mYTileCount + 1; y++) {
            canvas.drawLine(x1, mYOffset + (y * mTileSize), x2, y1 + (y * mTileSize), mBgPaint);
        }
        for (int x = 0; x < mXTileCount + 1; x++) {
            canvas.drawLine(x1 + (x * mTileSize), y1, x1 + (x * mTileSize), y2, mBgPaint);
        }

        //draw base-line
        mBgPaint.setColor(Color.RED);
        y1 = mYOffset + (mYTileCount * mTileSize) - mTileSize / 2;
        y2 = y1;
        canvas.drawLine(x1, y1, x2, y2, mBgPaint);
    }

    /**
     * Each map cell fills its own square in translucent blue.
     */
    private void drawMapGrids(Canvas canvas) {
        for (Coordinate g : mMapGrids) {
            canvas.drawRect(mXOffset + g.x * mTileSize,
                    mYOffset + g.y * mTileSize,
                    mXOffset + (g.x + 1) * mTileSize,
                    mYOffset + (g.y + 1) * mTileSize, mMapGridsPaint);
        }
    }

    /**
     * Path points lie on corners, so each is drawn at the top-left corner of the square its
     * indices name.
     */
    private void drawMapCorners(Canvas canvas) {
        for (Coordinate g : mMapPath) {
            canvas.drawPoint(mXOffset + g.x * mTileSize, mYOffset + g.y * mTileSize, mMapPathPaint);
        }
    }

    /**
     * Finished blocks get a red-green shade by their position; the last block is drawn in
     * translucent black and shifted by the current drag offset. Example with 3 blocks: step 85,
     * block 0 gets rgb(85, 170, 0) and block 1 gets rgb(170, 85, 0).
     */
    private void drawBlocksGrids(Canvas canvas) {
        int count = mBlocksGrids.size();
        for (int i = 0; i < count; i++) {
            ArrayList<Coordinate> grids = mBlocksGrids.get(i);
            if (i < count - 1) {  // all already selected
                // Color.rgb is fully opaque and setColor replaces the alpha, so alpha is set again
                // after each colour.
                int color = 255 / count;
                mBlockGridsPaint.setColor(Color.rgb((i + 1) * color,
                        (count - i - 1) * color, 0));
                mBlockGridsPaint.setAlpha(175);
            } else if (i == count - 1) {  //current select, always black
                mBlockGridsPaint.setColor(Color.BLACK);
                mBlockGridsPaint.setAlpha(128 + 16);
            }
            for (Coordinate g : grids) {
                if (i == count - 1) {  //current block should use deltaX and deltaY
                    canvas.drawRect(mDeltaX + mXOffset + g.x * mTileSize,
                            mDeltaY + mYOffset + g.y * mTileSize,
                            mDeltaX + mXOffset + (g.x + 1) * mTileSize,
                            mDeltaY + mYOffset + (g.y + 1) * mTileSize, mBlockGridsPaint);
                } else {
                    canvas.drawRect(mXOffset + g.x * mTileSize,
                            mYOffset + g.y * mTileSize,
                            mXOffset + (g.x + 1) * mTileSize,
                            mYOffset + (g.y + 1) * mTileSize, mBlockGridsPaint);
                }
            }
        }
    }

    private void drawBlockCorners(Canvas canvas) {
        //always draw last one.
        int index = mBlocksPaths.size();
        // Before the block stages there are no blocks, so nothing is drawn.
        if (index == 0) return;
        for (Coordinate g : mBlocksPaths.get(index - 1)) {
            canvas.drawPoint(mXOffset + g.x * mTileSize,
                    mYOffset + g.y * mTileSize, mBlockPathPaint);
        }
    }
}
