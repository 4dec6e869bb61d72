package com.solvorio.games.cleverblocks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvorio.games.cleverblocks.data.LevelsConstants;
import com.solvorio.games.cleverblocks.util.SettingsUtil;
import com.solvorio.games.cleverblocks.util.SoundPoolUtil;
import com.solvorio.games.cleverblocks.util.UserSolutionUtil;

/**
 * And activity used to let user select level pack that they are interested in.
 * 
 */
public class LevelPacksActivity extends Activity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "LevelPacksActivity";

    private Drawable mFinished; // drawable shown when user solved all levels from the package
    private Drawable mLocked;   // drawable shown when user not unlock the package yet

    private TextView mBeginnerTxt;
    private TextView mStandardTxt;
    private TextView mDifficultTxt;
    private TextView mExpertTxt;

    private Button mBeginnerBtn;
    private Button mStandardBtn;
    private Button mDifficultBtn;
    private Button mExpertBtn;

    private ImageView mBeginnerImage;
    private ImageView mStandardImage;
    private ImageView mDifficultImage;
    private ImageView mExpertImage;
    
    private View mRoot;

    private SoundPoolUtil spUtil;
    private Handler spHandler;
    private Runnable spRunnable;
    /**
     * In milliseconds; the pool is kept this long after onStop() so a quick return can reuse it.
     */
    private final static long RELEASE_SOUND_POOL_DELAY = 1000;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the status bar and title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // requestWindowFeature() must be called before setContentView(), or the platform throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
        // let the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.level_packs);
        
        mRoot = findViewById(R.id.root);

        mBeginnerBtn = (Button) findViewById(R.id.packBeginnerBtn);
        mStandardBtn = (Button) findViewById(R.id.packStandardBtn);
        mDifficultBtn = (Button) findViewById(R.id.packDifficultBtn);
        mExpertBtn = (Button) findViewById(R.id.packExpertBtn);

        mBeginnerImage = (ImageView) findViewById(R.id.packBeginnerPrgsImage);
        mStandardImage = (ImageView) findViewById(R.id.packStandardPrgsImage);
        mDifficultImage = (ImageView) findViewById(R.id.packDifficultPrgsImage);
        mExpertImage = (ImageView) findViewById(R.id.packExpertPrgsImage);

        mBeginnerTxt = (TextView) findViewById(R.id.packBeginnerPrgs);
        mStandardTxt = (TextView) findViewById(R.id.packStandardPrgs);
        mDifficultTxt = (TextView) findViewById(R.id.packDifficultPrgs);
        mExpertTxt = (TextView) findViewById(R.id.packExpertPrgs);

        mBeginnerBtn.setOnClickListener(this);
        mStandardBtn.setOnClickListener(this);
        mDifficultBtn.setOnClickListener(this);
        mExpertBtn.setOnClickListener(this);

        mLocked = getResources().getDrawable(R.drawable.pack_locked_icon);
        mFinished = getResources().getDrawable(R.drawable.pack_solved_icon);

        // set button background drawable states
        mBeginnerBtn.setBackgroundResource(R.drawable.button_bg_blue);
        mStandardBtn.setBackgroundResource(R.drawable.button_bg_blue);
        mDifficultBtn.setBackgroundResource(R.drawable.button_bg_blue);
        mExpertBtn.setBackgroundResource(R.drawable.button_bg_blue);
        
        spHandler = new Handler();
        spRunnable = new Runnable() {
           @Override
           public void run() {
               if (spUtil != null) {
                  // Clearing the field after release makes initSoundPool() build a new pool the
                  // next time the activity starts.
                  spUtil.release();
                  spUtil = null;
               }
           }
        };
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // init sound pool data
        initSoundPool();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume() so a background picked in settings shows on return.
        mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());

        // update pack status
        setupAllPrgsInfo();
    }
    
    @Override
    public void onStop() {
       super.onStop();
       
       //release sound pool resources
       releaseSoundPool();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // let sound pool play some sound effect
        playSoundEffect();

        // Each button maps to a pack id from 0 to 3; these must match the ids used in
        // setupAllPrgsInfo().
        int packId = 0;

        switch (v.getId()) {

        case R.id.packBeginnerBtn:
            packId = LevelsConstants.PACK_ID_BEGINNER;
            break;

        case R.id.packStandardBtn:
            packId = LevelsConstants.PACK_ID_STANDARD;
            break;

        case R.id.packDifficultBtn:
            packId = LevelsConstants.PACK_ID_DIFFICULT;
            break;

        case R.id.packExpertBtn:
            packId = LevelsConstants.PACK_ID_EXPERT;
            break;

        default:
            // Clicks from other views return here, after the sound has already played.
            return;
        }

        // before load the pack, check if already unlocked
        if (UserSolutionUtil.getInstance(getApplicationContext()).isPackLocked(packId)) {
            // A locked pack only shows a message; LevelsActivity is never started for it.
            Toast.makeText(getApplicationContext(), R.string.pack_locked, Toast.LENGTH_LONG).show();
        }
        else {
            // launch the level chooser for this selected pack
            Intent proceedIntent = new Intent(LevelPacksActivity.this, LevelsActivity.class);
            // LevelsActivity reads the pack id with this extra key, so both sides must use the
            // same string.
            proceedIntent.putExtra(BlockApp.EXTRA_LEVELS_PACK_ID, packId);

            startActivity(proceedIntent);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Update the puzzle pack status for all packs.
     */
    private void setupAllPrgsInfo() {

        if (mLocked != null && mFinished != null) {
            setupPrgsInfoForPack(LevelsConstants.PACK_ID_BEGINNER, mBeginnerImage, mBeginnerTxt);
            setupPrgsInfoForPack(LevelsConstants.PACK_ID_STANDARD, mStandardImage, mStandardTxt);
            setupPrgsInfoForPack(LevelsConstants.PACK_ID_DIFFICULT, mDifficultImage, mDifficultTxt);
            setupPrgsInfoForPack(LevelsConstants.PACK_ID_EXPERT, mExpertImage, mExpertTxt);
        }
    }

    /**
     * Update this selected pack's status, such as pack locked/unlocked, solved/unsolved or partly solved
     * by user, etc.
     * 
     * @param packId the id of the package to update
     * @param iconView view used to show the icon status for the package
     * @param txtView view used to show the text status for the package
     */
    private void setupPrgsInfoForPack(int packId, ImageView iconView, TextView txtView) {

        // let's update pack solving progress info
        UserSolutionUtil uSolutionUtil = UserSolutionUtil.getInstance(getApplicationContext());
        int solved = uSolutionUtil.getSolvedLevelNumberFromPack(packId);
        int total = LevelsConstants.getTotalLevelNumberFromPack(packId);
        boolean isLocked = uSolutionUtil.isPackLocked(packId);
        // Here solved == total gives the same text as the solved/total branch below; the
        // difference is the finished icon.
        boolean allFinished = (solved == total);

        // if user not unlocked yet
        if (isLocked) {
            iconView.setImageDrawable(mLocked);
            // Locked packs show only the lock icon and no progress text.
            txtView.setText("");
        }
        else {
            // wrap change icon + text in one
            // ImageSwitcher & TextSwitcher could be one way, but need to do it later instead,
            // since it's a bit undocumented, lack of enough learning materials
            String text = "";
            if (allFinished)
                text = total + "/" + total;
            else
                text = solved + "/" + total;
            // Setting null clears the icon, so an icon left from an earlier state does not stay
            // after progress changes.
            iconView.setImageDrawable(allFinished ? mFinished : null);
            txtView.setText(text);
        }
    }
    
    /**
     * Init sound pool and load all the sounds to be used.
     */
    private void initSoundPool() {
       // Cancelling a pending delayed release keeps the pool alive when the activity starts again
       // within the delay.
       spHandler.removeCallbacks(spRunnable);
       
       // The pool is created only when none exists, so a pool kept alive by the delayed release is
       // reused.
       if (spUtil == null) {
           spUtil = new SoundPoolUtil(this);
           spUtil.addSound(R.raw.button_common);
       }
    }
    
    private void releaseSoundPool() {
       // When the activity is finishing it will not start again, so the pool is released at once.
       if (isFinishing()) {
           if (spUtil != null) {
               spUtil.release();
               spUtil = null;
           }
       } 
       else {
           // release the sound pool after a delay, so it can be reused if the activity starts again soon
           spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
       }
    }
    
    private void playSoundEffect() {
      // if settings not set for this, we return directly
      if (!SettingsUtil.getInstance().isSoundEffectOn())
          return;
 
      // The pool is null between its release and the next onStart(), and a click then plays no
      // sound.
      if (spUtil == null)
          return;
 
      spUtil.playSound(R.raw.button_common);
    }
}
