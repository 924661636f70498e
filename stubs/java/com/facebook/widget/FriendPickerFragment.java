// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
// Lists FacebookStandIn's friends that pass the filter, with a Done button.
package com.facebook.widget;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
    private final List<GraphUser> shown = new ArrayList<GraphUser>();
    private List<GraphUser> selection = new ArrayList<GraphUser>();
    private ListView listView;

    public FriendPickerFragment(Bundle args) {
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stub builds a bare vertical layout of a Done button above a list, unlike the SDK's
        // picker, which inflates its own layout with a title bar.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(getActivity());
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButtonClickedListener.onDoneButtonClicked(FriendPickerFragment.this);
            }
        });
        layout.addView(done);
        listView = new ListView(getActivity());
        boolean multiSelect = getArguments() != null
                && getArguments().getBoolean("com.facebook.widget.FriendPickerFragment.MultiSelect");
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        layout.addView(listView);
        return layout;
    }

    @Override
    public void loadData(boolean forceReload) {
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            onErrorListener.onError(this, new FacebookException("The session is not open."));
            return;
        }
        shown.clear();
        List<String> names = new ArrayList<String>();
        // Friends come from the fixed FacebookStandIn.friends list in this stub, unlike the SDK,
        // which requests the signed-in user's friends from the Graph API.
        for (GraphUser friend : FacebookStandIn.friends) {
            if (filter == null || filter.includeItem(friend)) {
                shown.add(friend);
                names.add(friend.getFirstName() + " " + friend.getLastName());
            }
        }
        int row = listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), row, names));
        for (int i = 0; i < shown.size(); i++)
            for (GraphUser selected : selection)
                if (selected.getId().equals(shown.get(i).getId()))
                    listView.setItemChecked(i, true);
    }

    public List<GraphUser> getSelection() {
        List<GraphUser> checked = new ArrayList<GraphUser>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < shown.size(); i++)
            if (positions != null && positions.get(i))
                checked.add(shown.get(i));
        return checked;
    }

    public void setSelection(List<GraphUser> selection) {
        this.selection = selection;
    }
}
