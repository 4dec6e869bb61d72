/*
 * Lets a tester step through levels one at a time. A LevelTestView shows the current level, Solve
 * moves its blocks to the solution, and Next loads the following level. The two buttons take turns
 * being enabled, so each level must be solved before moving on. nextData moves through the
 * positions within a pack and then on to the next pack.
 */
package com.solvorio.games.cleverblocks.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.BlockApp;
import com.solvorio.games.cleverblocks.R;
import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.data.LevelsConstants;

public class LevelTestActivity extends Activity implements View.OnClickListener {
	private static final int INIT_PACK_ID = LevelsConstants.PACK_ID_EXPERT;
	/**
	 * Zero-based position; the label shows it as 200.
	 */
	private static final int INIT_LEVEL_POSITION = 199;

	private BlockApp mApp;
	private LevelTestView mTestView;
	private Button mSolve, mNext;
	private TextView mLevelInfo;

	private int mPackId, mLevelPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.level_test);

		mApp = (BlockApp) getApplication();

		mTestView = (LevelTestView) findViewById(R.id.testView);
		mSolve = (Button) findViewById(R.id.testSolveBtn);
		mNext = (Button) findViewById(R.id.testNextBtn);
		mLevelInfo = (TextView) findViewById(R.id.testLevelInfo);

		mSolve.setOnClickListener(this);
		mNext.setOnClickListener(this);

		mPackId = INIT_PACK_ID;
		mLevelPosition = INIT_LEVEL_POSITION;
		// The view may not have a size yet, in which case it keeps the data and lays it out later
		// in onSizeChanged.
		mTestView.start(mApp.getLevelData(mPackId, mLevelPosition));

		// Next stays disabled until Solve is pressed, so the level shown is always solved before
		// the next one replaces it.
		mNext.setEnabled(false);
		mLevelInfo.setText(LevelsConstants.packIdToPackLabel(this, mPackId) + ": " + (mLevelPosition + 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.testSolveBtn:
			mTestView.solve();
			mSolve.setEnabled(false);
			mNext.setEnabled(true);
			break;
		case R.id.testNextBtn:
			mTestView.next(nextData());
			mSolve.setEnabled(true);
			mNext.setEnabled(false);
			mLevelInfo.setText(LevelsConstants.packIdToPackLabel(this, mPackId) + ": " + (mLevelPosition + 1));
			break;
		}
	}

	/**
	 * Changes mPackId and mLevelPosition in place before loading, so the label set by the caller
	 * shows the new level. Example: at the last position of the beginner pack, the next level is
	 * standard position 0; elsewhere, position 4 becomes 5.
	 */
	private LevelData nextData() {
		int maxPosition = LevelsConstants.getTotalLevelNumberFromPack(mPackId);
		if (mLevelPosition == maxPosition - 1) {
			// Last level of a pack: continue with the first level of the next pack, wrapping 3 -> 0
			switch (mPackId) {
			case LevelsConstants.PACK_ID_BEGINNER:
				mPackId = LevelsConstants.PACK_ID_STANDARD;
				mLevelPosition = 0;
				break;
			case LevelsConstants.PACK_ID_STANDARD:
				mPackId = LevelsConstants.PACK_ID_DIFFICULT;
				mLevelPosition = 0;
				break;
			case LevelsConstants.PACK_ID_DIFFICULT:
				mPackId = LevelsConstants.PACK_ID_EXPERT;
				mLevelPosition = 0;
				break;
			case LevelsConstants.PACK_ID_EXPERT:
				mPackId = LevelsConstants.PACK_ID_BEGINNER;
				mLevelPosition = 0;
				break;
			}
		} else {
			mLevelPosition++;
		}
		return mApp.getLevelData(mPackId, mLevelPosition);
	}
}
