/*
 * Shows the levels of one pack as a paged grid of up to 25 cells, for the pack id passed in the
 * launching intent. onCreate works out the page count and opens on the page holding the first
 * unsolved level. The arrows change mPageIndex, and the inner adapter maps each cell to a level
 * position through that index, drawing it as locked, solved (with a solve time when the challenge
 * option is on) or plain. Tapping an unlocked cell or the quick start button starts GameActivity
 * with the pack id and level position. A sound pool is built in onStart and released in onStop, at
 * once when finishing and after a delay otherwise.
 */
package com.solvorio.games.cleverblocks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvorio.games.cleverblocks.data.LevelsConstants;
import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

import java.util.HashMap;

public class LevelsActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Wait in milliseconds before a stopped, unfinished activity frees its sound pool; onStart
     * cancels the pending release, so a quick return reuses the same pool.
     */
    private static final long RELEASE_SOUND_POOL_DELAY = 1000;
    /**
     * Cells per page; it also splits the pack into pages and turns a cell position into a level
     * position in getItemId.
     */
    private static final int MAX_COUNT_PER_PAGE = 25;

    private LayoutInflater mInflater;
    private UserSolutionUtil mUsUtil;

    private View mRoot;
    private TextView mPackLabelTxt;
    private TextView mSolvedPrgsTxt;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private GridView mLevelsGrid;
    private Button mStartLastWorkedLevel;

    private int mCurrentPackId;
    /**
     * Zero-based page shown in the grid; getCount and getItemId both read it, so it must be
     * changed before notifyDataSetChanged is called.
     */
    private int mPageIndex;
    private int mPageCount;
    private int mPackLevelCount;

    // A custom Adapter used to display the grid
    private LevelsAdapter mAdapter;
    /**
     * Null while no pool exists, in which case playSoundEffect plays nothing.
     */
    private SoundPoolUtil spUtil;
    private Handler spHandler;
    /**
     * Posted by releaseSoundPool and removed by initSoundPool.
     */
    private Runnable spRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.pack_levels);

        mInflater = LayoutInflater.from(getApplicationContext());
        mUsUtil = UserSolutionUtil.getInstance(getApplicationContext());
        // Falls back to pack 0 when the intent carries no pack id.
        mCurrentPackId = getIntent().getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, 0);

        mRoot = findViewById(R.id.root);
        mPackLabelTxt = (TextView)findViewById(R.id.packLabel);
        mSolvedPrgsTxt = (TextView)findViewById(R.id.solvedPrgsInfo);
        mLeftArrow = (ImageView)findViewById(R.id.leftArrow);
        mRightArrow = (ImageView)findViewById(R.id.rightArrow);
        mLevelsGrid = (GridView)findViewById(R.id.levelsGrid);
        mStartLastWorkedLevel = (Button)findViewById(R.id.startLastWorkedLevel);

        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);
        mStartLastWorkedLevel.setOnClickListener(this);
        final Drawable bBg = getResources().getDrawable(R.drawable.button_bg_blue);
        mStartLastWorkedLevel.setBackgroundDrawable(bBg);

        mAdapter = new LevelsAdapter();
        mLevelsGrid.setAdapter(mAdapter);
        mLevelsGrid.setOnItemClickListener(this);

        int total = LevelsConstants.getTotalLevelNumberFromPack(mCurrentPackId);
        mPackLevelCount = total;
        // Rounds up: 60 levels give 60 / 25 = 2 full pages, and the remainder of 10 adds a third.
        mPageCount = total / MAX_COUNT_PER_PAGE;

        if(total % MAX_COUNT_PER_PAGE > 0) {
            mPageCount++;
        }

        int solvedLevelCount = 0;
        // Counts only the unbroken run of solved levels from the start and stops at the first
        // unsolved one, so the count equals that level's position. With levels 0 to 29 solved and
        // 30 unsolved, the count is 30 and the grid opens on page 30 / 25 = 1.
        for(int i = 0 ; i < mPackLevelCount ; i++) {

            if(mUsUtil.isLevelSolved(mCurrentPackId, i)) {
                solvedLevelCount++;
            } else {
                break;
            }
        }

        mPageIndex = solvedLevelCount / MAX_COUNT_PER_PAGE;

        // When the whole pack is solved, for example 50 of 50, the count gives 50 / 25 = 2, past
        // the last page index 1, so it is clamped to that last page.
        if(mPageIndex >= mPageCount) {
            mPageIndex = mPageCount - 1;
        }

        // A single page needs neither arrow; otherwise only the arrow pointing past the current
        // end is turned off.
        if(mPageCount == 1) {
            mLeftArrow.setEnabled(false);
            mRightArrow.setEnabled(false);
        } else {

            if(mPageIndex == 0) {
                mLeftArrow.setEnabled(false);
            } else if(mPageIndex == mPageCount - 1) {
                mRightArrow.setEnabled(false);
            }
        }

        spHandler = new Handler();
        spRunnable = new Runnable() {

            @Override
            public void run() {
                // The pool may already have been released by releaseSoundPool or never built,
                // hence the null check.
                if( spUtil != null)
                {
                    spUtil.release();
                    spUtil = null;
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Builds or keeps the pool each time the screen becomes visible, cancelling any delayed
        // release from the last onStop.
        initSoundPool();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
        // Runs on every resume, so progress made in GameActivity shows up when the player comes
        // back.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseSoundPool();
    }

    @Override
    public void onClick(View v) {
        playSoundEffect();

        switch (v.getId()) {

            case R.id.leftArrow:

                // onPageIndexChanged disables the arrow at each end, which keeps the index between
                // 0 and mPageCount - 1.
                mPageIndex--;
                onPageIndexChanged();
                break;

            case R.id.rightArrow:

                mPageIndex++;
                onPageIndexChanged();
                break;

            case R.id.startLastWorkedLevel:

                final QuickStartUtil qsUtil = QuickStartUtil.getInstance(getApplicationContext());
                // The same position fillupSimpleViews shows, one-based, on this button's label.
                final int startLevelNumberIndex = qsUtil.getQuickStartLevelPosition(mCurrentPackId);
                startGameActivity(startLevelNumberIndex);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        playSoundEffect();

        // The item id is the level's position in the whole pack, not in the page, as computed by
        // getItemId.
        int levelPosition = (int) parent.getItemIdAtPosition(index);

        final UserSolutionUtil util = UserSolutionUtil.getInstance(getApplicationContext());
        // A locked level only shows a toast; it never starts the game.
        if(util.isLevelLocked(mCurrentPackId, levelPosition)) {
            Toast.makeText(getApplicationContext(), R.string.level_locked, Toast.LENGTH_SHORT).show();
        } else {
            startGameActivity(levelPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startGameActivity(int levelPosition) {

        final Intent gmIntent = new Intent(this, GameActivity.class);

        gmIntent.putExtra(BlockApp.EXTRA_LEVELS_PACK_ID, mCurrentPackId);
        gmIntent.putExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, levelPosition);

        startActivity(gmIntent);
    }

    /**
     * Serves the cells of the current page only; positions it receives run from 0 to getCount() -
     * 1 within that page.
     */
    private class LevelsAdapter extends BaseAdapter {

        private Drawable mLocked;
        private Drawable mSolved;
        /**
         * Saved solutions keyed by level position, filled only while the challenge option is on
         * and emptied by refresh on each resume, so solve times are read again after play.
         */
        private HashMap<Integer, UserSolution> usCache;

		private LevelsAdapter() {

			final Resources res = LevelsActivity.this.getResources();
			mLocked = res.getDrawable(R.drawable.mini_level_locked_icon);
			mSolved = res.getDrawable(R.drawable.mini_level_solved_icon);
			usCache = new HashMap<Integer, UserSolution>(512);
		}

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Page 2, cell 3 gives 2 * 25 + 3 = 53.
            return mPageIndex * MAX_COUNT_PER_PAGE + position;
        }

        /**
         * Held in each cell view's tag; each child view is looked up on first use and then kept,
         * so recycled cells skip findViewById.
         */
        private class ViewWrapper {

            private View mRoot;
            private ImageView mLevelStateImage;
            private TextView mTimeTakenInfo;
            private TextView mLevelNumber;

            private ViewWrapper(View v) {
                mRoot = v;
            }

            private ImageView getLevelStateImage() {

                if(mLevelStateImage == null) {
                    mLevelStateImage = (ImageView)mRoot.findViewById(R.id.levelStateImage);
                }

                return mLevelStateImage;
            }

            private TextView getTimeTakenInfo() {

                if(mTimeTakenInfo == null) {
                    mTimeTakenInfo = (TextView)mRoot.findViewById(R.id.timeTakenInfo);
                }

                return mTimeTakenInfo;
            }

            private TextView getLevelNumber() {

                if(mLevelNumber == null) {
                    mLevelNumber = (TextView)mRoot.findViewById(R.id.levelNumber);
                }

                return mLevelNumber;
            }
        }

        public int getCount() {

            // Every page before the last one is full.
            if(mPageIndex < mPageCount - 1) {
                return MAX_COUNT_PER_PAGE;
            }

            // The last page may hold fewer items than
            // MAX_COUNT_PER_PAGE
            if(mPageIndex == mPageCount - 1) {
                // With 60 levels and 3 pages, pages 0 and 1 give 25 cells and page 2 gives 60 - 2
                // * 25 = 10.
                return mPackLevelCount - (mPageCount - 1) * MAX_COUNT_PER_PAGE;
            }

            // Past the last page there is nothing to show
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewWrapper holder;
            // A new cell is inflated and tagged with its wrapper; a recycled cell reuses the
            // wrapper from its tag, so every field below is set in every branch to overwrite the
            // old cell's content.
            if(convertView == null) {

                convertView = mInflater.inflate(R.layout.level_grid_item, null);
                holder = new ViewWrapper(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewWrapper)convertView.getTag();
            }

            ImageView solvedImage = holder.getLevelStateImage();
            TextView timeTakenInfo = holder.getTimeTakenInfo();
            TextView levelNumber = holder.getLevelNumber();

            final int levelPosition = (int)this.getItemId(position);

            final UserSolutionUtil util = mUsUtil;
            // Locked is checked first, so a locked level never shows a solved mark or time even if
            // it counts as solved.
            if(util.isLevelLocked(mCurrentPackId, levelPosition)) {
                solvedImage.setImageDrawable(mLocked);
                timeTakenInfo.setText("");
            } else {

                if(util.isLevelSolved(mCurrentPackId, levelPosition)) {

                    solvedImage.setImageDrawable(mSolved);

                    if(SettingsUtil.getInstance().isChallengeOptionOn()) {

                        // Reads the solution once per level and reuses it while scrolling until
                        // clearCache runs.
                        UserSolution userSolution = usCache.get(levelPosition);
                        if(userSolution == null) {

                            userSolution = util.getUserSolution(mCurrentPackId, levelPosition);
                            usCache.put(levelPosition, userSolution);
                        }

                        // A solving time of 0 is shown as empty text
                        timeTakenInfo.setText(userSolution.getTimeTaken() != 0 ? formatTime(userSolution.getTimeTaken()) : "");

                    } else {
                        timeTakenInfo.setText("");
                    }

                } else {
                    solvedImage.setImageDrawable(null);
                    timeTakenInfo.setText("");
                }
            }

            // Positions are zero-based, so labels start at 1.
            final int levelIndex = levelPosition + 1;
            levelNumber.setText(String.valueOf(levelIndex));

            return convertView;
        }

        /**
         * Called by refresh before redrawing, so cached solve times are not reused across resumes.
         */
        public void clearCache() {
            usCache.clear();
        }
    }

    // Update the arrows and the grid for the new page
    private void onPageIndexChanged() {

        // Enables both arrows on middle pages and turns off the one at an end page.
        if(mPageIndex == 0) {
            mLeftArrow.setEnabled(false);
            mRightArrow.setEnabled(true);
        } else if(mPageIndex == mPageCount - 1) {
            mLeftArrow.setEnabled(true);
            mRightArrow.setEnabled(false);
        } else {
            mLeftArrow.setEnabled(true);
            mRightArrow.setEnabled(true);
        }

        // Refresh the grid view
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rewrites the header and quick start label, drops cached solutions, then redraws the current
     * page.
     */
    private void refresh() {

        fillupSimpleViews();
        mAdapter.clearCache();

        // Refresh the grid view
        mAdapter.notifyDataSetChanged();
    }

    private void fillupSimpleViews() {

        final UserSolutionUtil util = mUsUtil;

        int numberSolved = util.getSolvedLevelNumberFromPack(mCurrentPackId);
        // Gives text such as "12/60": solved levels over the pack's level count.
        String solvedPrgsInfo = String.valueOf(numberSolved) + "/" + String.valueOf(mPackLevelCount);
        mPackLabelTxt.setText(LevelsConstants.packIdToPackLabel(getApplicationContext(), mCurrentPackId));
        mSolvedPrgsTxt.setText(solvedPrgsInfo);

        final QuickStartUtil qsUtil = QuickStartUtil.getInstance(getApplicationContext());
        final int startLevelNumberIndex = qsUtil.getQuickStartLevelPosition(mCurrentPackId);
        // The stored quick start position is zero-based, so 1 is added for the label.
        String slwBtnLabel = String.format(getResources().getString(R.string.start_level_number),
                startLevelNumberIndex + 1);

        mStartLastWorkedLevel.setText(slwBtnLabel);
    }

    private void initSoundPool()
    {
        // Cancels a delayed release first, so a pool kept across a short stop is not freed after
        // it is reused.
        spHandler.removeCallbacks(spRunnable);

        if( spUtil == null )
        {
            spUtil = new SoundPoolUtil(this);
            spUtil.addSound(R.raw.button_common);
        }
    }

    private void releaseSoundPool()
    {
        // A finishing activity frees the pool at once; otherwise the release waits
        // RELEASE_SOUND_POOL_DELAY so a quick return keeps it.
        if( isFinishing() )
        {
            if( spUtil != null )
            {
                spUtil.release();
                spUtil = null;
            }
        }
        else
        {
            spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
        }
    }

    private void playSoundEffect()
    {
        // Plays only when sound effects are on in settings and a pool exists.
        if(!SettingsUtil.getInstance().isSoundEffectOn()) {
            return;
        }

        if( spUtil == null )
        {
            return;
        }

        spUtil.playSound(R.raw.button_common);
    }

    /**
     * Treats its argument as seconds and gives minutes and seconds: 125 gives 02:05. Minutes are
     * zero-padded to two digits but not capped, so 6000 gives 100:00.
     */
    private static String formatTime(int time) {

        final int minute = time / 60;
        final int second = time % 60;

        return String.format("%02d:%02d", minute, second);
    }
}
