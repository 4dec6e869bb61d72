/*
 * Hosts the tutorial playback screen by parsing the tutorial level from an XML resource, handing
 * it to the TutorialView and listening for the view's finish callback. The watch-again button
 * starts disabled, is enabled by onFinishWatching and is disabled again on each replay, so it
 * works only after a run has ended. A click-sound pool exists only between onResume and onPause,
 * and onDestroy stops the view's animation thread.
 */
package com.solvorio.games.cleverblocks;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.TutorialView.OnFinishWatchingListener;
import com.solvorio.games.cleverblocks.data.LevelData;
import com.solvorio.games.cleverblocks.data.LevelDataPullParser;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;

public class TutorialActivity extends Activity implements OnClickListener,
		OnFinishWatchingListener {

	private View mRoot;
	private TextView mTip, mWarning;
	private Button mWatchAgainBtn, mBackBtn;
	private TutorialView mTutorialView;
	private LevelData mTutorialData;
	private SoundPoolUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.tutorial);
		
		// Parsed before the views are bound, and startWatching only stores it here, because
		// playback begins once the view has been sized.
		mTutorialData = LevelDataPullParser.parseXmlLevelsData(
				getApplicationContext(), R.xml.tutorial);

		initLayoutResources();
		mTutorialView.setOnFinishWatchingListener(this);
		mTutorialView.startWatching(mTutorialData);

	}

	@Override
	protected void onResume() {
		super.onResume();

		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());

		spUtil = new SoundPoolUtil(this);
		spUtil.addSound(R.raw.button_function);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (spUtil != null) {
			spUtil.release();
			spUtil = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and joins the animation thread before the activity is torn down.
		mTutorialView.notifyDestoryed();
		super.onDestroy();
	}

	public void onClick(View v) {
		playSoundEffect();

		switch (v.getId()) {
		case R.id.tutorialBackBtn:
			finish();
			break;

		case R.id.watchAgainBtn:
			// Stays disabled until the replay ends and onFinishWatching enables it again.
			mWatchAgainBtn.setEnabled(false);
			mTutorialView.watchAgain();
			break;
		}
	}

	private void initLayoutResources() {
		mRoot = findViewById(R.id.root);

		mTutorialView = (TutorialView) findViewById(R.id.tutorialView);
		mWatchAgainBtn = (Button) findViewById(R.id.watchAgainBtn);
		mBackBtn = (Button) findViewById(R.id.tutorialBackBtn);
		mTip = (TextView) findViewById(R.id.tutorialTip);
		mWarning = (TextView) findViewById(R.id.tutorialWarning);

		// register listener
		mWatchAgainBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

		mWatchAgainBtn.setEnabled(false);
		// Text colors are chosen once at creation to contrast with the stored background.
		mTip.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
		mWarning
				.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
	}
	
	private void playSoundEffect() {
		if (!SettingsUtil.getInstance().isSoundEffectOn()) {
			return;
		} else if (spUtil == null) {
			return;
		}
		spUtil.playSound(R.raw.button_function);
	}

	/**
	 * Runs on the UI thread, posted through the view's Handler when playback ends.
	 */
	public void onFinishWatching() {
		mWatchAgainBtn.setEnabled(true);
	}

}
