/*
 * Shows the third help page by inflating its layout; it keeps no state and sets no listeners, and
 * its onResume only calls the base class.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpThreeFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_help_three, container, false);

	    return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

}
