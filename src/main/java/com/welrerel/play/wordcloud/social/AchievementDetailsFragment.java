/*
 * Shows one achievement's tiers as swipeable pages. newInstance packs the title and description
 * arrays and two counts into the fragment arguments. onCreateView reads them back, hands them to
 * AchievementPagerAdapter and links a circle page indicator to the pager.
 */
package com.welrerel.play.wordcloud.social;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

public class AchievementDetailsFragment extends BaseFragment {
	
	String[] titles;
	String[] descriptions;
	int unlockedCount;
	int badgeCount;
	
	 private ViewPager pager;
	
	 /**
	  * The values go into the arguments Bundle so they survive the system recreating the fragment.
	  * The keys are "C" for unlockedCount and "M" for badgeCount, which is the reverse of the
	  * parameter order.
	  */
	 public static AchievementDetailsFragment newInstance(String[] titles, String[] descriptions, int badgeCount, int unlockedCount) {
		 AchievementDetailsFragment f = new AchievementDetailsFragment();
		 
		 Bundle args = new Bundle();
		 args.putStringArray("T", titles);
		 args.putStringArray("D", descriptions);
		 args.putInt("C", unlockedCount);
		 args.putInt("M", badgeCount);
		 
		 f.setArguments(args);
		 return f;
	 }
	 
	private AchievementPagerAdapter pagerAdapter;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View rootView = inflater.inflate(R.layout.fragment_acheivement_details, container, false);
	    pager = (ViewPager) rootView.findViewById(R.id.pager);
	    
	    // The fragment must be created through newInstance, because the arguments are used here
	    // without a null check. They are read on every view rebuild, so the fields always match
	    // the arguments.
	    Bundle args = getArguments();
	    titles = args.getStringArray("T");
	    descriptions = args.getStringArray("D");
	    badgeCount = args.getInt("M");
	    unlockedCount = args.getInt("C"); 
	    
	    pagerAdapter = new AchievementPagerAdapter(getActivity(), titles, descriptions, unlockedCount, badgeCount);
	    pager.setAdapter(pagerAdapter);
	    // Opens the last unlocked page. For example, 3 opens page 2, while 0 and 1 both open page
	    // 0.
	    pager.setCurrentItem(Math.max(unlockedCount - 1, 0));
	    
	    CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.pageIndicator);
        indicator.setViewPager(pager);
        // The radius is 10 density-independent pixels converted to pixels, so a screen with
        // density 2.0 gets 20 px.
        indicator.setRadius(getResources().getDisplayMetrics().density * 10);
        indicator.setStrokeColor(Color.BLACK);
        indicator.setStrokeWidth(0.5f);
	    
	    return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
}
