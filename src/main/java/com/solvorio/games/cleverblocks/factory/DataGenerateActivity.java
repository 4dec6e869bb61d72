/*
 * Sets up the full-screen, untitled screen for the level data generator and hands its buttons and
 * text fields to the DataGenerateView. All behaviour comes from that view; the activity only
 * inflates the layout and wires up the widgets.
 */
package com.solvorio.games.cleverblocks.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvorio.games.cleverblocks.R;

public class DataGenerateActivity extends Activity {

	private DataGenerateView mView;
	private Button mGeneratingStageButton, mGridAddModeButton;
	private TextView mStageInfo;
	private Button mRowChooserButton;
	private TextView mRowInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// On Android, window features must be requested before setContentView, which is why this
		// line comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.generate_data);

		mView = (DataGenerateView) findViewById(R.id.dataView);
		mGeneratingStageButton = (Button) findViewById(R.id.generating_stage);
		mGridAddModeButton = (Button) findViewById(R.id.grid_add_mode);
		mStageInfo = (TextView) findViewById(R.id.stage_info);
		mRowChooserButton = (Button) findViewById(R.id.row_chooser);
		mRowInfo = (TextView) findViewById(R.id.row_info);

		mView.setupViews(mGeneratingStageButton, mGridAddModeButton, mStageInfo, mRowChooserButton, mRowInfo);
	}

}
