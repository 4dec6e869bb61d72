/*
 * Shows the settings screen, where six buttons open selection or confirmation dialogs or flip
 * stored toggles, and every choice is written through the shared SettingsUtil singleton, whose
 * values the screen reads back for its background and button labels. The two picker views are
 * inflated once in onCreate and handed to the managed dialogs built in onCreateDialog, whose click
 * handlers persist the choice and dismiss the dialog by id. A SoundPoolUtil exists only between
 * onResume and onPause, and playSoundEffect checks for it and for the sound setting, so clicks
 * outside that window are silent. Confirming the reset dialog clears hints and quick starts and
 * re-initializes user solutions.
 */
package com.solvorio.games.cleverblocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.solvorio.games.cleverblocks.util.HintsUtil;
import com.solvorio.games.cleverblocks.util.QuickStartUtil;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

/**
 * Handles clicks for its own six buttons, while the picker images and the dialog buttons use
 * separate anonymous listeners.
 */
public class SettingsActivity extends Activity implements OnClickListener {

	
	/**
	 * These ids are passed to showDialog and dismissDialog and switched on in onCreateDialog, so
	 * they must stay distinct for each id to map to one cached dialog.
	 */
	private final static int BACKGROUND_SELECTION_ID = 1;
	private final static int BLOCK_THEMES_ID = 2;
	private final static int RESET_GAME_PROGRESS_ID = 3;
	private final static int ABOUT_DIALOG_ID = 4;
	
	
	private View mRoot;
	private Button mBackground, mBlockThemes, mSounds, mMode, mReset, mAbout;
	
	private View bgSelectionRoot;
	private ImageView bgLight, bgDark;
	private OnClickListener bgSelectionListener;
	
	private View mBlockThemesSelectionRoot;
	private ImageView mBlockTheme1, mBlockTheme2, mBlockTheme3;
	private OnClickListener mBlockThemesListener;
	
	/**
	 * Non-null only between onResume and onPause.
	 */
	private SoundPoolUtil spUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Full-screen and no-title are set before setContentView, since requestWindowFeature fails
		// once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.settings);
		
		initViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// The picker views are inflated without a parent because each becomes the content of an
		// AlertDialog in onCreateDialog, and they are created once and reused every time that
		// dialog is shown.
		bgSelectionRoot = inflater.inflate(R.layout.bg_selection, null);
		bgLight = (ImageView) bgSelectionRoot.findViewById(R.id.bg_light);
		bgDark = (ImageView) bgSelectionRoot.findViewById(R.id.bg_dark);
		
		mBlockThemesSelectionRoot = inflater.inflate(R.layout.block_theme_selection, null);
		mBlockTheme1 = (ImageView) mBlockThemesSelectionRoot.findViewById(R.id.block_theme_1);
		mBlockTheme2 = (ImageView) mBlockThemesSelectionRoot.findViewById(R.id.block_theme_2);
		mBlockTheme3 = (ImageView) mBlockThemesSelectionRoot.findViewById(R.id.block_theme_3);
		
		// register selection listener
		OnClickListener listener = new OnClickListener() {
			
			public void onClick(View v) {
				playSoundEffect(R.raw.button_function);
				
				// A background choice is stored only when it differs from the stored one: with
				// dark stored, tapping light stores 0 and repaints the root, while tapping the
				// option already stored just dismisses. An unknown id returns without dismissing.
				switch (v.getId()) {
				case R.id.bg_light:
					if (SettingsUtil.getInstance().isDarkBg()){
						SettingsUtil.getInstance().persistBgSelection(0);
						onBgChanged(); // change background
					} else {
						dismissDialog(BACKGROUND_SELECTION_ID);
						return;
					}					
					break;
				case R.id.bg_dark:
					if (SettingsUtil.getInstance().isDarkBg()){
						dismissDialog(BACKGROUND_SELECTION_ID);
						return;
					} else {
						SettingsUtil.getInstance().persistBgSelection(1);
						onBgChanged(); // change background
					}
					break;

				default:
					return;
				}
				
				dismissDialog(BACKGROUND_SELECTION_ID); // dismiss dialog
			}
		};
		
		this.bgSelectionListener = listener;
		bgLight.setOnClickListener(listener);
		bgDark.setOnClickListener(listener);
		
		
		// register block themes listener
		listener = new OnClickListener() {
			
			public void onClick(View v) {
				playSoundEffect(R.raw.button_function);
				
				// Theme indexes 0, 1 and 2 are stored even when already selected, and any other id
				// only dismisses.
				switch (v.getId()) {
				case R.id.block_theme_1:
					SettingsUtil.getInstance().persistBlockThemeSelection(0);
					dismissDialog(BLOCK_THEMES_ID);
					break;
				case R.id.block_theme_2:
					SettingsUtil.getInstance().persistBlockThemeSelection(1);
					dismissDialog(BLOCK_THEMES_ID);
					break;
				case R.id.block_theme_3:
					SettingsUtil.getInstance().persistBlockThemeSelection(2);
					dismissDialog(BLOCK_THEMES_ID);
					break;

				default:
					dismissDialog(BLOCK_THEMES_ID);
					break;
				}
			}
		};
		mBlockThemesListener = listener;
		
		mBlockTheme1.setOnClickListener(listener);
		mBlockTheme2.setOnClickListener(mBlockThemesListener);
		mBlockTheme3.setOnClickListener(mBlockThemesListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapplied on each resume so the root matches the stored background choice.
		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
		
		// Every menu button gets the same blue background drawable each time the screen resumes.
		mBackground.setBackgroundResource(R.drawable.button_bg_blue);
		mBlockThemes.setBackgroundResource(R.drawable.button_bg_blue);
		mSounds.setBackgroundResource(R.drawable.button_bg_blue);
		mMode.setBackgroundResource(R.drawable.button_bg_blue);
		mReset.setBackgroundResource(R.drawable.button_bg_blue);
		mAbout.setBackgroundResource(R.drawable.button_bg_blue);
		
		// The pool is rebuilt on every resume and loads both click sounds this screen plays.
		spUtil = new SoundPoolUtil(this);
		spUtil.addSound(R.raw.button_function);
		spUtil.addSound(R.raw.button_common);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Releasing and nulling the pool makes playSoundEffect skip playback until onResume builds
		// a new one.
		if (spUtil != null) {
			spUtil.release();
			spUtil = null;
		}
	}

	private void initViews() {
		mRoot = findViewById(R.id.root);
		mBackground = (Button) findViewById(R.id.background);
		mBlockThemes = (Button) findViewById(R.id.block_themes);
		mSounds = (Button) findViewById(R.id.sounds);
		mMode = (Button) findViewById(R.id.mode);
		mReset = (Button) findViewById(R.id.resetGame);
		mAbout = (Button) findViewById(R.id.about);
		
		mBackground.setOnClickListener(this);
		mBlockThemes.setOnClickListener(this);
		mSounds.setOnClickListener(this);
		mMode.setOnClickListener(this);
		mReset.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		
		// set buttons text
		setSoundsButtonText();
		// Labels are set once here and refreshed by onClick after each toggle.
		setModeButtonText();
	}

	private void setSoundsButtonText() {
		if (SettingsUtil.getInstance().isSoundEffectOn()) {
			mSounds.setText(R.string.sounds_on);
		} else {
			mSounds.setText(R.string.sounds_off);
		}
	}

	private void setModeButtonText() {
		if (SettingsUtil.getInstance().isChallengeOptionOn()) {
			mMode.setText(R.string.timer_on);
		} else {
			mMode.setText(R.string.timer_off);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// showDialog calls this the first time an id is shown and then reuses the returned dialog,
		// so each picker view belongs to exactly one dialog, and an unknown id yields null.
		switch(id) {
		case BACKGROUND_SELECTION_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_icon);
			builder.setTitle(R.string.background);
			builder.setView(bgSelectionRoot);
			return builder.create();
			
		case BLOCK_THEMES_ID:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_icon);
			builder.setTitle(R.string.block_themes);
			builder.setView(mBlockThemesSelectionRoot);
			return builder.create();
			
		case RESET_GAME_PROGRESS_ID:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_icon);
			builder.setTitle(R.string.reset_progress);
			builder.setMessage(R.string.reset_progress_warning);
			// Only OK clears progress, and Cancel just plays the click sound while the dialog
			// closes.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					playSoundEffect(R.raw.button_common);
					resetProgress();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					playSoundEffect(R.raw.button_common);
				}
			});
			return builder.create();
			
		case ABOUT_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_icon);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.about_msg);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					playSoundEffect(R.raw.button_common);
				}
			});
			return builder.create();
			
		default:
			return null;
		}
	}

	private void onBgChanged() {
		// Reads the stored choice back, so it must run after persistBgSelection.
		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
	}

	public void onClick(View v) {
		// The click sound plays before any toggle is applied, so it follows the old setting:
		// turning sounds off still clicks, and turning them on is silent.
		playSoundEffect(R.raw.button_common);
		
		switch (v.getId()) {
		case R.id.background:
			showDialog(BACKGROUND_SELECTION_ID);
			break;
			
		case R.id.block_themes:
			showDialog(BLOCK_THEMES_ID);
			break;
			
		case R.id.resetGame:
			showDialog(RESET_GAME_PROGRESS_ID);
			break;
			
		case R.id.about:
			showDialog(ABOUT_DIALOG_ID);
			break;
			
		case R.id.sounds:
			// Each toggle reads the current value, stores its inverse, then refreshes the label
			// from the stored value.
			boolean isOn = SettingsUtil.getInstance().isSoundEffectOn();
			SettingsUtil.getInstance().persistSoundEffect(!isOn);
			setSoundsButtonText();
			break;
			
		case R.id.mode:
			boolean isChallengeOn = SettingsUtil.getInstance().isChallengeOptionOn();
			SettingsUtil.getInstance().persistChallengeOption(!isChallengeOn);
			setModeButtonText();
			break;
		}
	}

	/**
	 * Runs only from the reset dialog's OK button, and each store is reached through the
	 * application context.
	 */
	private void resetProgress() {
		// clear all hints
		HintsUtil.getInstance(getApplicationContext()).clear();
		// clear all quick starts
		QuickStartUtil.getInstance(getApplicationContext()).clear();
		// clear all user solutions
		// reInit user solutions
		UserSolutionUtil.getInstance(getApplicationContext()).clearAndInit();
	}
	
	private void playSoundEffect(int resId) {
		// Stays silent when sound effects are off or when the pool is absent because the activity
		// is paused.
		if (!SettingsUtil.getInstance().isSoundEffectOn()) {
			return;
		} else if (spUtil == null) {
			return;
		}
		spUtil.playSound(resId);
	}

}
