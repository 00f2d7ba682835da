/*
 * Shows a loading screen that either asks a first-time user to confirm terms in a dialog or, on
 * later launches, moves to the login screen after a delay. A flag in private shared preferences
 * picks the path, and confirming the dialog clears it and starts the same timer. The timer thread
 * clears the log file and posts message 0 to the handler, which opens the login activity and
 * finishes this one. onDestroy cancels any pending timer or message and releases the drawables and
 * dialog.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evberex.telematic.session.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity{

	private Timer timer;
	protected AlertDialog dialog;
	
	/**
	 * Created on the main thread, so the timer thread's message is handled there, where starting
	 * an activity is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Intent actionIntent = new Intent();
				actionIntent.setClass(LoadingActivity.this, LoginActivity.class);
				startActivity(actionIntent);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		//首次进入
		checkFirstRun();

	}
	
	private void scheduleTimer(int delay) {
		// A second confirm while the first timer waits schedules nothing more.
		if (timer != null) {
			return;
		}

		timer = new Timer();

		// The 60 s period never applies, because the task cancels the timer after its first run;
		// it fires once, after 1000 ms from the dialog or 2000 ms otherwise.
		timer.schedule(new TimerTask() {
			public void run() {

				LogUtil.clearLogFile();
				handler.sendEmptyMessage(0);

				timer.cancel();
				timer = null;
			}
		}, delay, 60 * 1000);
	}


	@Override
	protected void onDestroy() {
		// Leaving before the delay ends cancels the move to the login screen.
		Timer pending = timer;
		// Reading the field once keeps the check and the cancel on the same object even if the
		// timer thread sets the field to null in between.
		if (pending != null) {
			pending.cancel();
		}
		// Drops a message the timer may already have posted, so the login screen does not open
		// after this activity is gone.
		handler.removeMessages(0);
		RelativeLayout rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlLoading.setBackgroundDrawable(null);

		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
		ivLoading.setBackgroundDrawable(null);

		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
		super.onDestroy();
	}
	
	protected void checkFirstRun() {
	    final SharedPreferences prefs = getSharedPreferences("cheryLogin", Context.MODE_PRIVATE);
	    // A missing key defaults to true, so a fresh install counts as a first run.
	    boolean isFirstRun = prefs.getBoolean("isFirst", true);
	    if (isFirstRun) {
			if (dialog != null) {
				return;
			}
			// 创建AlertDialog构造器
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			DialogRelativeLayout dialogLayout = new DialogRelativeLayout(this,
					new DialogRelativeLayout.DialogListener() {

						@Override
						public void onConfirm() {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("isFirst", false);
							editor.apply();
							// The dialog stays open here; onDestroy dismisses it when the activity
							// finishes.
							scheduleTimer(1000);
						}

						@Override
						public void onCancel() {
							if (dialog != null) {
								dialog.cancel();
								dialog = null;
							}
							finish();
						}
					}, new DialogRelativeLayout.PrivacyClickListener() {
				@Override
				public void onPrivacyClauseClick() {
					WebViewActivity.start(LoadingActivity.this, WebViewActivity.class,
							LoadingActivity.this.getString(R.string.privacy),
							"https://storage.example/tsp/privacy.html");
				}

				@Override
				public void onServiceAgreementClick() {
					WebViewActivity.start(LoadingActivity.this, WebViewActivity.class,
							LoadingActivity.this.getString(R.string.service),
							"");
				}
			});


			// Back presses are handled by the key listener below instead of cancelling the dialog.
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// A zero repeat count acts only on the first event of a held key.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& event.getRepeatCount() == 0) {
						finish();
						System.exit(0);
						return true;
					}
					return false;
				}
			});
			dialog = builder.create();
			dialog.show();
			dialog.getWindow().setContentView(dialogLayout);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The parameter shadows the field, so the outer instance is named to clear the
					// stored dialog.
					LoadingActivity.this.dialog = null;
				}
			});
	    }
	    else {
	    	scheduleTimer(2 * 1000);
	    }
	}
}
