/*
 * Lists the Activity lifecycle and result events a channel plugin can receive, one method per
 * Activity callback with the same arguments.
 */
package com.eltator.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface TWActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onPause();

	void onResume();

	void onNewIntent(Intent newIntent);

	void onStop();

	void onDestroy();

	void onConfigurationChanged(Configuration newConfig);

	/**
	 * As in Activity, grantResults lines up index by index with permissions.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onSaveInstanceState(Bundle outState);

	void onRestart();

	void onWindowFocusChanged(boolean hasFocus);
}
