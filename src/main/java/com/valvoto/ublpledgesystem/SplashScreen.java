package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class SplashScreen extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 2500; // time to display the splash screen in ms
	String number = "";
	String verification = "";
	SharedPreferences settings;
	public static final String PREFS_NAME = "MyPrefsFile";
	String name;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		// Splash screen view
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		number = settings.getString("number", null);
		name = settings.getString("name", null);
		verification = settings.getString("Verified", "");
		// thread for displaying the SplashScreen
		Thread breakthread = new Thread() {
			public void run() {
				try {
					int waited = 0;
					while (_active && (waited < 900)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {

				}
			}
		};
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// 2500 ms in 100 ms steps is 25 sleeps; clearing _active ends the wait early.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// finally runs even after an interrupt, so the next screen is started and this
					// one finished, unless the user left it (Back) or it was recreated (rotation).
					if (!isFinishing() && !isDestroyed()) {
						finish();

						// With both number and name saved, an empty Verified (the default) leads to
						// ThankActivity and anything else to FloorTime; if either is missing,
						// MainActivity opens.
						if (number != null && name != null) {
							if (verification.matches("")) {
								startActivity(new Intent(SplashScreen.this,
										ThankActivity.class));
							} else {
								startActivity(new Intent(SplashScreen.this,
										FloorTime.class));
							}
						}
						else {
							startActivity(new Intent(SplashScreen.this,
									MainActivity.class));
						}
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
			}
		};
		breakthread.start();
		splashTread.start();
	}
}
