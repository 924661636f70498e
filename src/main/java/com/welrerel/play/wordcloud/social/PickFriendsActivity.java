/*
 * Hosts the Facebook friend picker and returns the selection through the application's friends
 * field rather than the result intent. putPickerExtras builds the intent extras that the picker
 * reads. onCreate builds the picker or finds the restored one, then wires its error, done and
 * filter handlers. onStart preselects any stored friends and loads the list. Any error shows a
 * toast and clears the stored friends.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import java.util.List;

public class PickFriendsActivity extends FragmentActivity {

	FriendPickerFragment friendPicker;
	
    /**
     * The user id is only added when given. The "installed" field requested here is the one that
     * the filter below reads.
     */
    public static void putPickerExtras(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
        if (userId != null) {
            intent.putExtra("com.facebook.widget.FriendPickerFragment.UserId", userId);
        }

        intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect", multiSelect);
        intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar", showTitleBar);
        intent.putExtra("com.facebook.widget.PickerFragment.ExtraFields", "installed");
    }
	
	private void showError(Exception e){
		Toast.makeText(this, "Oops! Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
		((AuricApp)getApplication()).setFriends(null);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 setContentView(R.layout.activity_friend_picker);
		
		 FragmentManager fm = getSupportFragmentManager();
	     
		 // On recreation, the fragment manager has already restored the picker, so it is looked up
		 // instead of added again.
		 if (savedInstanceState == null) {
	            Bundle args = getIntent().getExtras();
	            friendPicker = new FriendPickerFragment(args);
	            fm.beginTransaction()
	                    .add(R.id.holder, friendPicker)
	                    .commit();
	        } else {
	            friendPicker = (FriendPickerFragment) fm.findFragmentById(R.id.holder);
	        }
		 
		 friendPicker.setOnErrorListener(new PickerFragment.OnErrorListener() {
	            @Override
	            public void onError(PickerFragment<?> fragment, FacebookException error) {
	                showError(error);
	            }
	        });
		 
		 friendPicker.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
	            @Override
	            public void onDoneButtonClicked(PickerFragment<?> fragment) {
	                
	            	List<GraphUser> selection = friendPicker.getSelection();
	            	((AuricApp)getApplication()).setFriends(selection == null || selection.isEmpty() ? null : selection);            	
	            	
	                // The result carries no data; callers read the friends from the application.
	                setResult(RESULT_OK, null);
	            	finish();
	            	
	            	
	            }
	     });
		 
		 // Only list friends who have the app installed
		 friendPicker.setFilter(new PickerFragment.GraphObjectFilter() {
	            
				public boolean isInstalled(GraphUser user) {
                    return user.getProperty("installed") != null;
                }

				@Override
				public boolean includeItem(Object graphObject) {
					return isInstalled((GraphUser) graphObject);
				}
		 });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			
			List<GraphUser> friends = ((AuricApp)getApplication()).friends;
			// Stored friends are preselected only when there is at least one.
			if((friends != null) && !friends.isEmpty()){
				friendPicker.setSelection(friends);
			}
			
			friendPicker.loadData(false);
		} catch (Exception ex) {
			showError(ex);
		}
	}
	
}
