/*
 * Shows the license screen with accept and decline buttons and reports the user's choice to the
 * hosting activity. Accepting calls onLicenseAgreed, so the host must be a LoadingActivity for the
 * cast to work. Declining opens a confirm dialog with this fragment as its listener.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class LicenseFragment extends BaseFragment implements ConfirmListener
{
	Button acceptButton, declineButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_license, container, false);

		acceptButton = (Button) rootView.findViewById(R.id.bt_accept);
		declineButton = (Button) rootView.findViewById(R.id.bt_decline);
		
	    return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Listeners are attached in onResume, so the buttons must already have been found in
		// onCreateView.
		declineButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Declining does not leave right away. The activity finishes only when this dialog
				// calls onCancel.
				ConfirmDialog dialog = ConfirmDialog.newInstance("You must accept the license agreement to play.", null);
				dialog.setListener(LicenseFragment.this);
				dialog.show(getChildFragmentManager(), "confirm");
			}
		});
		
		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LoadingActivity)getActivity()).onLicenseAgreed();
			}
		});
	}

	/**
	 * Confirming the dialog does nothing, which leaves the license screen open so the user can
	 * still accept.
	 */
	@Override
	public void onConfirm(Bundle args)
	{
	}

	@Override
	public void onCancel(Bundle args)
	{
		getActivity().finish();
	}
}
