package com.elnevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.crittercism.app.Crittercism;

/** Shows SplashScreen. */
public class SplashScreen extends Activity {
	public Thread mSplashThread;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		//init Crittercism
		Crittercism.init(getApplicationContext(), Utils.CRITTERCISM_KEY);
		// Start a new activity after this Splash Screen if the user does not
		// press within the next seconds.
		final Intent i = new Intent();
		i.setClass(this, ElneVel.class);

		// Waits up to 2000 ms on the thread's own monitor. A touch wakes it early, and then the
		// same finish and start follow.
		mSplashThread = new Thread() {

			@Override
			public void run() {
				try {
					synchronized (this) {
						wait(2000);
					}
				} catch (InterruptedException ex) {
				}

				// After back the splash is already finishing, so the main screen is not opened.
				if (!isFinishing()) {
					finish();
					startActivity(i);
				}
			}
		};
		mSplashThread.start();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// notifyAll needs the same monitor the splash thread waits on. Returning true consumes
			// every touch event.
			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		return true;
	}
}
