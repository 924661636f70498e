package com.welrerel.play.wordcloud.social;

import android.support.v4.app.Fragment;

/**
 * Both hooks are no-ops by default: onGameUpdated ignores the game, and onBackPressed returns
 * false unless a subclass overrides it.
 */
public class BaseFragment extends Fragment {

	public void onGameUpdated(WordCloudGame game) {
		
	}
	
	public boolean onBackPressed() {
		return false;
	}
}
