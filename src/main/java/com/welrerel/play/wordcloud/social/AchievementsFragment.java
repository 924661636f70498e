/*
 * Lists the achievements from the app's preferences. Tapping one with progress opens its detail
 * pages through the home activity.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class AchievementsFragment extends BaseFragment {
	
	private ListViewClipper listView;
	private AchievementAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter is built once in onCreate and reused when the view is recreated. The
		// activity must be attached here, and its application must be an AuricApp.
		adapter = new AchievementAdapter(getActivity(), ((AuricApp)getActivity().getApplication()).getPreferences());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View rootView = inflater.inflate(R.layout.fragment_acheivements, container, false);
	    listView = (ListViewClipper) rootView.findViewById(R.id.lv_acheivements);
	    
	    listView.setAdapter(adapter);
	    return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume scrolls back to the top and attaches a new click listener.
		listView.smoothScrollToPosition(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list position indexes the parallel static arrays in AchievementManager, so
				// the adapter rows must follow the same order. A progress of 0 means there is
				// nothing to show, and the tap is ignored.
				int progress = AchievementManager.progress[position];
				if (progress == 0) return;
				
				String[] titles = AchievementManager.promptTexts[position];
				String[] descriptions = AchievementManager.descriptionTexts[position];
				int goal = AchievementManager.goals[position];
				((ActivityHome)getActivity()).showAchievementDetails(titles, descriptions, progress, goal);
			}
		});
	}
}
