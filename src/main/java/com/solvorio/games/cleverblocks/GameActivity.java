/*
 * Runs a single puzzle screen. It loads the level through BlockApp, hands it to GameView, and
 * reacts to GameView's callbacks for ready, restored, solved, end of effects and sounds. When a
 * puzzle is solved it saves the solution and time, unlocks the next level or pack, and may award a
 * hint. Challenge mode adds a one-second timer that stops while the screen is paused. It also runs
 * the hint panel and the retry and next-level buttons, and on pause it stores a quick-start level.
 */
package com.solvorio.games.cleverblocks;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvorio.games.cleverblocks.GameView.GameCallbacksListener;
import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.data.LevelsConstants;
import com.solvorio.games.cleverblocks.elements.LevelBlocks;
import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.RateNotifUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;
import com.solvorio.games.cleverblocks.util.UserSolution;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

public class GameActivity extends Activity implements OnClickListener, GameCallbacksListener {
	
	
	private View mRoot;
	private GameView mGameView;
	private TextView mTimer;
	private TextView mLevelInfoTop;
	private TextView mLevelInfoBottom;
	private Button mUseHint;
	private Button mBackFromHint;
	private TextView mHintsLeftInfo;
	private ImageButton mHintBtn;
	private ImageButton mRetryBtn;
	private ImageButton mNextBtn;
	
	private SoundPoolUtil mSoundPoolUtil;
	
	private BlockApp mApp;
	private LevelData mCurrLevelData;
	private int mPackId;
	private int mLevelPosition;
	
	/**
	 * The timer runnable reschedules itself every second on this handler and stops only when
	 * removeCallbacks is called.
	 */
	private Handler mTimerHandler;
	private Runnable mTimerRunnable;
	/**
	 * True from onPuzzleReadyToPlay until onPuzzleSolved. It decides whether onResume restarts the
	 * timer and which level onPause saves for quick start.
	 */
	private boolean mIsGamePlaying;
	private boolean mIsChallengeModeOn;
	/**
	 * Holds the next value to display, one ahead of what the timer shows, because the runnable
	 * shows the value first and then increments it.
	 */
	private int mTimeTaken = 0;
	
	private Handler bugWorkaroundHandler;
	
	/**
	 * Set while the hint panel is open, so Back closes the panel instead of leaving the screen.
	 */
	private boolean mIsShowingHints;

	private AdView adView;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window flags and features are set before setContentView. requestWindowFeature has no
		// effect once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hardware volume keys then control the music stream that the sound effects play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.game);
		
		mApp =(BlockApp) getApplication();
		mIsChallengeModeOn = SettingsUtil.getInstance().isChallengeOptionOn();
		Intent intent = getIntent();
		mPackId = intent.getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, 0);
		mLevelPosition = intent.getIntExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, 0);
		// The level position is used as given, with 0 as the default when the extra is missing,
		// and no range check is done here.
		mCurrLevelData = mApp.getLevelData(mPackId, mLevelPosition);
		initLayoutResources();

		adView  = (AdView) findViewById(R.id.adView);
		
		mTimerHandler = new Handler();
		mTimerRunnable = new Runnable() {
			@Override
			public void run() {
				// Shows the current count and then increments it. The first run shows 00:00 and
				// leaves 1, and after five more seconds 00:05 is shown with 6 stored.
				mTimer.setText(formatTime(mTimeTaken) );
				mTimeTaken++;
				mTimerHandler.postDelayed(this, 1000);
			}
		};
		
		bugWorkaroundHandler = new Handler();
		
		// The listener must be set before newPuzzle so the ready or restored callback that
		// newPuzzle triggers reaches this activity.
		mGameView.setGameCallbacksListener(this);
		mGameView.newPuzzle(mPackId, mLevelPosition, mCurrLevelData);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();

		adView.resume();

		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
		
		// The timer restarts only if a puzzle is in progress, so a solved puzzle's time stays
		// frozen when the screen returns.
		if (mIsChallengeModeOn) {
			if (mIsGamePlaying) {
				mTimerHandler.post(mTimerRunnable);
			}
		}
		
		// A fresh sound pool is built on each resume because onPause releases it.
		initSoundPool();
	}
	
	@Override
	protected void onPause() {

		adView.pause();

		if (mIsChallengeModeOn) {
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
		
		releaseSoundPool();
		
		// Saving in onPause records the quick-start level whenever the screen loses focus,
		// including just before it is destroyed.
		saveQuickStartLevel();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {

		adView.destroy();

		mGameView.notifyDestoryed();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		onPlaySoundEffect(R.raw.button_function);
		HintsUtil hintUtil = HintsUtil.getInstance(getApplicationContext());
		switch (v.getId()) {
		case R.id.hintBtn:
			
			mHintBtn.setEnabled(false);
			mUseHint.setEnabled(true);
			mBackFromHint.setEnabled(true);
			mUseHint.setVisibility(View.VISIBLE);
			mBackFromHint.setVisibility(View.VISIBLE);
			mHintsLeftInfo.setVisibility(View.VISIBLE);
			if (mIsChallengeModeOn) {
				toggleBottomLevelInfoVisibility(false);
			}
			// Hint counts depend on the number of blocks in the current level, which is read from
			// GameView.
			int hintUsed = hintUtil.getHintsUsedForLevel(mPackId, mLevelPosition, mGameView.getLevelBlocksSize());
			int hintLeft = hintUtil.getHintsLeftForLevel(mPackId, mLevelPosition, mGameView.getLevelBlocksSize());	
			String hintMsg = String.format(getResources().getString(R.string.hint_left_msg),
					hintUtil.getTotalAvailableHintsCount(),
					hintLeft);
			mHintsLeftInfo.setText(hintMsg);
			// Use Hint stays disabled when this level has no hints left or the shared pool of
			// hints is empty, though the panel still shows the hints already bought.
			if (hintLeft == 0 || hintUtil.getTotalAvailableHintsCount() <= 0) {
				mUseHint.setEnabled(false);
			}
			mGameView.showHints(hintUsed);
			mIsShowingHints = true;
			break;
		case R.id.backBtn:
			backPressed();
			break;
		case R.id.useHintBtn:
			hintUsed = hintUtil.getHintsUsedForLevel(mPackId, mLevelPosition, mGameView.getLevelBlocksSize());
			hintLeft = hintUtil.getHintsLeftForLevel(mPackId, mLevelPosition, mGameView.getLevelBlocksSize());
			// Checked again at use time because the counts may have changed since the panel
			// opened.
			if (hintLeft <= 0 || hintUtil.getTotalAvailableHintsCount() <= 0) {
				mUseHint.setEnabled(false);
				return;
			}
			// The pre-increment saves the new used count, and the pre-decrement below shows the
			// new remaining count without reading it back. With 2 used and 3 left, 3 is saved and
			// 2 is shown.
			hintUtil.saveHintsUsedForLevel(mPackId, mLevelPosition, ++hintUsed);
			hintUtil.decreaseTotalAvailableHints();
			hintMsg = String.format(getResources().getString(R.string.hint_left_msg),
					hintUtil.getTotalAvailableHintsCount(),
					--hintLeft);
			mHintsLeftInfo.setText(hintMsg);
			if (hintLeft == 0 || hintUtil.getTotalAvailableHintsCount() <= 0) {
				mUseHint.setEnabled(false);
			}
			mGameView.increaseOneBlockHint();
			break;
		case R.id.retryBtn:
			mGameView.replay();
			break;
		case R.id.nextLevelBtn:
			int totalLevelCount = LevelsConstants.getTotalLevelNumberFromPack(mPackId);
			// Past the last pack the sequence wraps back to the first pack, so Next never runs
			// out.
			if (mLevelPosition == (totalLevelCount - 1)) {
				// last level of the pack: move on to the first level of the next pack
				switch (mPackId) {
				case LevelsConstants.PACK_ID_BEGINNER: {
					mPackId = LevelsConstants.PACK_ID_STANDARD;
					mLevelPosition = 0;
					break;
				}
				case LevelsConstants.PACK_ID_STANDARD: {
					mPackId = LevelsConstants.PACK_ID_DIFFICULT;
					mLevelPosition = 0;
					break;
				}
				case LevelsConstants.PACK_ID_DIFFICULT: {
					mPackId = LevelsConstants.PACK_ID_EXPERT;
					mLevelPosition = 0;
					break;
				}
				case LevelsConstants.PACK_ID_EXPERT: {
					mPackId = LevelsConstants.PACK_ID_BEGINNER;
					mLevelPosition = 0;
					break;
				}
				}
			} else {
				++mLevelPosition;
			}
			// Fetches the new level through the app cache and restarts GameView with it. The level
			// label is then shown in the place the current mode uses.
			mCurrLevelData = mApp.getLevelData(mPackId, mLevelPosition);
			mGameView.newPuzzle(mPackId, mLevelPosition, mCurrLevelData);
			if (mIsChallengeModeOn) {
				mLevelInfoBottom.setText(generateLevelInfo());
			} else {
				mLevelInfoTop.setText(generateLevelInfo());
			}
			break;
		}
	}
	
	/**
	 * Closes the hint panel and restores the controls that opening it changed. Both Back paths
	 * call it.
	 */
	private void backPressed() {
		mGameView.stopShowingHints();
		mHintBtn.setEnabled(true);
		mUseHint.setEnabled(false);
		mBackFromHint.setEnabled(false);
		mUseHint.setVisibility(View.GONE);
		mBackFromHint.setVisibility(View.GONE);
		mHintsLeftInfo.setVisibility(View.GONE);
		if (mIsChallengeModeOn) {
			toggleBottomLevelInfoVisibility(true);
		}
		mIsShowingHints = false;
	}
	
	@Override
	public void onBackPressed() {
		if (mIsShowingHints) {
			backPressed();
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Devices below API level 5 have no onBackPressed, so Back is handled here for them.
			// If the version string cannot be parsed, the key goes to the default handling.
			int sdk = Integer.parseInt(Build.VERSION.SDK);
			if (sdk < 5) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsShowingHints) {
					backPressed();
					return true;
				}
			}
		} catch (Exception e) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}
	
	
	private void saveQuickStartLevel() {
		UserSolutionUtil userSolutionUtil = UserSolutionUtil.getInstance(getApplicationContext());
		QuickStartUtil quickStartUtil = QuickStartUtil.getInstance(getApplicationContext());
		if (mIsGamePlaying) {
			//game playing, save current level to quick start
			quickStartUtil.saveQuickStartLevel(mPackId, mLevelPosition);
		} else {
			//game finished, if finished level is the last one of that pack or the next level is solved
			//then save currently selected level to quick start position,
			//else save quick start point to solved position + 1
			boolean isLastLevel = mLevelPosition + 1== LevelsConstants.getTotalLevelNumberFromPack(mPackId);
			// On the last level of a pack the same level is kept. Otherwise the next level is
			// chosen unless it is already solved: finishing level 3 of 10 with level 4 unsolved
			// stores level 4.
			if (isLastLevel) {
				quickStartUtil.saveQuickStartLevel(mPackId, mLevelPosition);
			} else if (userSolutionUtil.isLevelSolved(mPackId, mLevelPosition + 1)) {
					quickStartUtil.saveQuickStartLevel(mPackId, mLevelPosition);
				} else {
					quickStartUtil.saveQuickStartLevel(mPackId, mLevelPosition + 1);
				}
			
		}
	}
	
	private void initLayoutResources() {
		mRoot = findViewById(R.id.root);
		mGameView = (GameView) findViewById(R.id.gameView);
		mTimer = (TextView) findViewById(R.id.timer);
		mHintBtn = (ImageButton) findViewById(R.id.hintBtn);
		mLevelInfoTop = (TextView) findViewById(R.id.levelInfoTop);
		mLevelInfoBottom = (TextView) findViewById(R.id.levelInfoBottom);
		mRetryBtn = (ImageButton) findViewById(R.id.retryBtn);
		mNextBtn = (ImageButton) findViewById(R.id.nextLevelBtn);
		mUseHint = (Button) findViewById(R.id.useHintBtn);
		mBackFromHint = (Button) findViewById(R.id.backBtn);
		mHintsLeftInfo = (TextView) findViewById(R.id.hintsLeftInfo);
		
		mHintBtn.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mUseHint.setOnClickListener(this);
		mBackFromHint.setOnClickListener(this);
		mGameView.setGameCallbacksListener(this);
		
		// Text colors and the hint icon come from the current background setting so they contrast
		// with it.
		mTimer.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
		mLevelInfoTop.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
		mLevelInfoBottom.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
		mHintsLeftInfo.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
		
		mHintBtn.setImageResource(SettingsUtil.getInstance().getHintButtonRes());
		
		String levelInfo = generateLevelInfo();
		
		// Challenge mode moves the level label to the bottom, where it shares space with the hint
		// info. Otherwise it stays at the top.
		if (mIsChallengeModeOn) {
			toggleTopLevelInfoVisibility(false);
			toggleBottomLevelInfoVisibility(true);
			mLevelInfoBottom.setText(levelInfo);
		} else {
			toggleTopLevelInfoVisibility(true);
			toggleBottomLevelInfoVisibility(false);
			mLevelInfoTop.setText(levelInfo);
		}
		
		mUseHint.setEnabled(false);
		mBackFromHint.setEnabled(false);
		mUseHint.setVisibility(View.GONE);
		mBackFromHint.setVisibility(View.GONE);
		mHintsLeftInfo.setVisibility(View.GONE);
		
	}
	
	private void initSoundPool() {
		mSoundPoolUtil = new SoundPoolUtil(this);
		mSoundPoolUtil.addSound(R.raw.button_function);
		mSoundPoolUtil.addSound(R.raw.pieces_selected);
		mSoundPoolUtil.addSound(R.raw.level_finished);
	}
	
	private void releaseSoundPool() {
		if (mSoundPoolUtil != null) {
			mSoundPoolUtil.release();
			mSoundPoolUtil = null;
		}
	}
	
	/**
	 * Positions are shown from one, so position 0 in a 20-level pack reads "label: 1/20".
	 */
	private String generateLevelInfo() {
		return LevelsConstants.packIdToPackLabel(getApplicationContext(), mPackId) 
				+ ": " + (mLevelPosition + 1) + "/" + LevelsConstants.getTotalLevelNumberFromPack(mPackId);
	}
	
	/**
	 * Minutes are not capped at 59, so 125 seconds gives "02:05" and 6000 gives "100:00".
	 */
	private static String formatTime(int seconds) {
		int mins = seconds / 60;
		int secs = seconds % 60;
		return String.format("%02d:%02d", mins, secs);
	}

	private void toggleBottomButtonsVisibility(boolean show) {
		if (show) {
			mRetryBtn.setVisibility(View.VISIBLE);
			mNextBtn.setVisibility(View.VISIBLE);
		} else {
			mRetryBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.GONE);
		}
	}

	private void toggleTopLevelInfoVisibility(boolean show) {
		if (show) {
			mLevelInfoTop.setVisibility(View.VISIBLE);
		} else {
			mLevelInfoTop.setVisibility(View.GONE);
		}
	}
	
	private void toggleBottomLevelInfoVisibility(boolean show) {
		if (show) {
			mLevelInfoBottom.setVisibility(View.VISIBLE);
		} else {
			mLevelInfoBottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A solution is written when none exists, when the stored time is zero, or when the new time
	 * is strictly lower than the stored one. The new time is mTimeTaken minus one so that it
	 * equals the last value the timer showed.
	 */
	private void saveProgress(LevelBlocks levelBlocks) {
		UserSolutionUtil userSolutionUtil = UserSolutionUtil.getInstance(getApplicationContext());
		UserSolution existUserSolution = userSolutionUtil.getUserSolution(mPackId, mLevelPosition);
		if ((existUserSolution == null || existUserSolution.getTimeTaken() == 0)
				|| (mTimeTaken != 0 && existUserSolution.getTimeTaken() > mTimeTaken - 1)) {
			UserSolution userSolution = new UserSolution();
			levelBlocks.saveBlocksPositionsTo(userSolution);
			userSolution.setTimeTaken(mTimeTaken == 0 ? 0 : mTimeTaken - 1);
			userSolutionUtil.saveUserSolution(mPackId, mLevelPosition, userSolution);
			// Only the first solve of a level goes on to unlock levels and packs and award hints.
			// A replay that improves the time only updates the saved solution.
			if (existUserSolution != null) {
				return;
			}
			
			int unlockedCount = unlockNewLevel(mPackId, mLevelPosition);
			// The value compared here is the position of the level just unlocked, or 0 when none
			// was unlocked.
			if (unlockedCount >=  LevelsConstants.needUnlockedLevelsToUnlockNewPack(mPackId)) {
				int packIdToUnlock = 0;
				switch (mPackId) {
				case LevelsConstants.PACK_ID_BEGINNER: {
					packIdToUnlock = LevelsConstants.PACK_ID_STANDARD;
					break;
				}
				case LevelsConstants.PACK_ID_STANDARD: {
					packIdToUnlock = LevelsConstants.PACK_ID_DIFFICULT;
					break;
				}
				case LevelsConstants.PACK_ID_DIFFICULT: {
					packIdToUnlock = LevelsConstants.PACK_ID_EXPERT;
					break;
				}
				}
				// pack 3 is the last one, there is no further pack to unlock
				if (mPackId != LevelsConstants.PACK_ID_EXPERT && userSolutionUtil.isPackLocked(packIdToUnlock)) {
					userSolutionUtil.unlockPack(packIdToUnlock);
					Toast.makeText(getApplicationContext(), R.string.toast_new_pack_unlocked, Toast.LENGTH_LONG).show();
				}
			}
			
			if (HintsUtil.getInstance(getApplicationContext())
					.isReachEarnHintPoint(mPackId, mLevelPosition)) {
				HintsUtil.getInstance(getApplicationContext()).increaseTotalAvailableHints();
				Toast.makeText(getApplicationContext(), R.string.hint_earned_msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private int unlockNewLevel(int packId, int currLevel) {
		UserSolutionUtil userSolutionUtil = UserSolutionUtil.getInstance(getApplicationContext());
		// Unlocks the first locked level after the current one, searching up to position 1999, and
		// returns its position, or 0 if every level in that range is already unlocked.
		for (int level = ++currLevel; level < 2000; level++) {
			if (userSolutionUtil.isLevelLocked(packId, level)) {
				userSolutionUtil.unlockLevel(packId, level);
				return level;
			}
		}
		return 0;
	}
	
	@Override
	public void onPuzzleReadyToPlay() {
		toggleBottomButtonsVisibility(false);
		if (mIsChallengeModeOn) {
			toggleBottomLevelInfoVisibility(true);
		}
		// Each new puzzle restarts the count from zero. The timer is made visible and started only
		// in challenge mode.
		mTimeTaken = 0;
		if (mIsChallengeModeOn) {
			mTimer.setVisibility(View.VISIBLE);
			mTimerHandler.post(mTimerRunnable);
		} else {
			mTimer.setVisibility(View.GONE);
		}
		mIsGamePlaying = true;
		mHintBtn.setEnabled(true);
	}

	@Override
	public void onPuzzleSolutionRestored(final int timeTaken) {
		if (mIsChallengeModeOn) {
			toggleBottomLevelInfoVisibility(false);
		}
		toggleBottomButtonsVisibility(true);
		mHintBtn.setEnabled(false);
		// The timer view is set on a later pass of the main loop instead of during the callback. A
		// zero time shows blank text rather than 00:00.
		Runnable restoreTimer = new Runnable() {
			@Override
			public void run() {
				if (mIsChallengeModeOn) {
					mTimer.setVisibility(View.VISIBLE);
					mTimer.setText(timeTaken == 0 ? "" : formatTime(timeTaken));
				} else {
					mTimer.setVisibility(View.GONE);
				}
			}
		};
		
		bugWorkaroundHandler.post(restoreTimer);
	}

	@Override
	public void onPuzzleSolved(LevelBlocks levelBlocks) {
		// The timer stops before saveProgress so mTimeTaken stays fixed while it is read.
		if (mIsChallengeModeOn) {
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
		saveProgress(levelBlocks);
		// The count of finished levels stops growing once the rate prompt has been marked as
		// shown.
		if (!RateNotifUtil.getInstance(getApplicationContext()).isRateNotified()) {
			RateNotifUtil.getInstance(getApplicationContext()).increaseFinishedLevelCount();
		}
		mIsGamePlaying = false;
		mHintBtn.setEnabled(false);
	}
	
	@Override
	public void onPuzzleSolvedEffectsEnd() {
		if (mIsChallengeModeOn) {
			toggleBottomLevelInfoVisibility(false);
		}
		toggleBottomButtonsVisibility(true);
	}
	
	@Override
	public void onPlaySoundEffect(int soundId) {
		// Sounds are skipped when effects are off, and also while paused, when the pool has been
		// released and set to null.
		if (SettingsUtil.getInstance().isSoundEffectOn() == false)
			return;
		if (mSoundPoolUtil == null)
			return;
		mSoundPoolUtil.playSound(soundId);
	}
}
