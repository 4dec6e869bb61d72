/*
 * Main menu: its four buttons open the level packs screen, the tutorial, the settings, or a
 * send-text chooser that shares a store link. onCreate raises a play counter in PromptAppUtil and,
 * until the rate prompt has been shown, one in RateNotifUtil. onResume reapplies the background
 * and logo from SettingsUtil and, when RateNotifUtil says so and the prompt has not been shown,
 * opens the rate dialog and records that it was shown. A sound pool for the button click is built
 * in onStart and freed in onStop, at once when finishing and after a delay otherwise.
 */
package com.solvorio.games.cleverblocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvorio.games.cleverblocks.util.PromptAppUtil;
import com.solvorio.games.cleverblocks.util.RateNotifUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;

public class MainMenuActivity extends Activity implements View.OnClickListener {

	private static final String MARKET_SEARCH_BLOCKS_APP = "market://details?id=com.example.puzzle.one";
	private static final String MARKET_SEARCH_BLOCKS_2_APP = "market://details?id=com.example.puzzle.two";
	private static final String MARKET_SEARCH_JEWELS_POP_APP = "market://details?id=com.example.puzzle.three";
	private static final String MARKET_SEARCH_YUMMY_DROPS_APP = "market://details?id=com.example.puzzle.four";
	private static final String MARKET_SEARCH_TANGRAM_HD_APP = "market://details?id=com.example.puzzle.five";

	private static final int BUTTON_PROMPT_ID_BLOCKS_2 = 1;
	private static final int BUTTON_PROMPT_ID_JEWELS_POP = 2;
	private static final int BUTTON_PROMPT_ID_TANGRAM_HD = 3;
	private static final int BUTTON_PROMPT_ID_YUMMY_DROPS = 4;

	/**
	 * Wait in milliseconds before a stopped, unfinished menu frees its sound pool.
	 */
	private static final long RELEASE_SOUND_POOL_DELAY = 1000;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int RATE_MARKET_ID = 1;

	private int mButtonPromptId;
	private ImageView mGameLogo;

	private Button mStart;
	private Button mTutorials;
	private Button mSettings;
	private Button mShare;
	private Button mPromptApp;
	private ImageView mPromptAppIndicator;
	private SoundPoolUtil spUtil;
	private View mRoot;
	private Handler spHandler;
	private Runnable spRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main_menu);

		mRoot = findViewById(R.id.root);
		mGameLogo = (ImageView) findViewById(R.id.gameLogo);
		mStart = (Button) findViewById(R.id.start);
		mTutorials = (Button) findViewById(R.id.tutorial);
		mSettings = (Button) findViewById(R.id.settings);
		mShare = (Button) findViewById(R.id.share);
		mStart.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		mTutorials.setOnClickListener(this);
		mShare.setOnClickListener(this);

		spHandler = new Handler();
		spRunnable = new Runnable() {
			@Override
			public void run() {
				if (spUtil != null) {
					spUtil.release();
					spUtil = null;
				}
			}
		};

		final PromptAppUtil paUtil = PromptAppUtil.getInstance(getApplicationContext());
		// Raised once each time the menu is created.
		paUtil.increaseGamePlayCountForPrompt();
		PromptAppUtil.getInstance(this).getGamePlayCountForPrompt();

		// Once the rate prompt is recorded as shown, this counter stops growing.
		if (!RateNotifUtil.getInstance(getApplicationContext()).isRateNotified()) {
			RateNotifUtil.getInstance(getApplicationContext()).increaseGamePlayCount();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		initSoundPool();
	}

	@Override
	protected void onResume() {
		// Reapplied on each resume, so background and logo changes made in SettingsActivity appear
		// on return.
		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
		mGameLogo.setImageResource(SettingsUtil.getInstance().getGameLogoRes());
		mStart.setBackgroundResource(R.drawable.button_bg_blue);
		mSettings.setBackgroundResource(R.drawable.button_bg_blue);
		mTutorials.setBackgroundResource(R.drawable.button_bg_blue);
		mShare.setBackgroundResource(R.drawable.button_bg_blue);
		super.onResume();

		if (!RateNotifUtil.getInstance(getApplicationContext()).isRateNotified()
				&& RateNotifUtil.getInstance(getApplicationContext()).isShowRateDialog()) {
			showDialog(RATE_MARKET_ID);
			// Recorded right after showing, so later resumes skip the dialog even if the user
			// never pressed a button.
			RateNotifUtil.getInstance(getApplicationContext()).persistRateNotified();
		}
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

		case R.id.start:
			final Intent chooser = new Intent();
			chooser.setClass(this, LevelPacksActivity.class);
			startActivity(chooser);
			break;

		case R.id.tutorial:
			final Intent tutorial = new Intent();
			tutorial.setClass(this, TutorialActivity.class);
			startActivity(tutorial);
			break;

		case R.id.settings:
			final Intent settingsIntent = new Intent();
			settingsIntent.setClass(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;

		case R.id.share:

			final Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_extra_subject));
			// The shared text is the store link itself.
			shareIntent.putExtra(Intent.EXTRA_TEXT, MARKET_SEARCH_BLOCKS_APP);

			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.share_apps_chooser_title)));
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Only RATE_MARKET_ID builds a dialog; any other id returns null.
		if (id == RATE_MARKET_ID) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_icon);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.rate_market_msg);
			// Not cancelable, so the dialog closes only through OK or Cancel.
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					playSoundEffect();

					// Starting the view intent throws when no installed app handles the link; the
					// error is caught and shown as a toast.
					try {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(MARKET_SEARCH_BLOCKS_APP));
						startActivity(marketIntent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.launch_market_fail,
								Toast.LENGTH_LONG).show();
					}
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playSoundEffect();
						}
					});

			dialog = builder.create();
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initSoundPool() {
		// Cancels a pending delayed release before checking the pool, so a pool kept across a
		// short stop is reused, not freed.
		spHandler.removeCallbacks(spRunnable);
		if (spUtil == null) {
			spUtil = new SoundPoolUtil(this);
			spUtil.addSound(R.raw.button_common);
		}
	}

	private void releaseSoundPool() {
		// A finishing menu frees the pool at once; otherwise the release is delayed so a quick
		// return keeps it.
		if (isFinishing()) {
			if (spUtil != null) {
				spUtil.release();
				spUtil = null;
			}
		} else {
			spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
		}
	}

	private void playSoundEffect() {
		// Plays nothing when sound effects are off or the pool has been released.
		if (!SettingsUtil.getInstance().isSoundEffectOn()) {
			return;
		}

		if (spUtil == null) {
			return;
		}

		spUtil.playSound(R.raw.button_common);
	}

}
