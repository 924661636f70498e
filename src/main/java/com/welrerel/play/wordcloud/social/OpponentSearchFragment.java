/*
 * Lets the player find an opponent by email or nick, or through Facebook friends, and invite them.
 * Requests go out through SearchListener, and answers come back when the host calls
 * onSearchResult, onFriendsLoaded and onInviteSent. The search and Facebook controls are disabled
 * while a search or invite is pending. They are enabled again when its answer arrives or when the
 * fragment resumes. As a ConfirmListener it handles the dialog raised when no Facebook friend has
 * the app: accepting asks the host for its invite dialog, and declining shows a toast whose button
 * opens the Facebook request dialog directly.
 */
package com.welrerel.play.wordcloud.social;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.actions.ToastAction;
import in.impulse.utils.InputValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OpponentSearchFragment extends BaseFragment implements ConfirmListener {
    Button facebookButton;
    Button searchButton;
    EditText emailField;
    LinearLayout resultsLayout;
    TextView nickText;
    ImageView avatarView;
    Button inviteButton;
    /**
     * Actions the host performs for this screen: searching, friend picking, invites and showing
     * errors.
     */
    public interface SearchListener {
        public void openFriendPicker();
        public void showError(String error);
        public void showFacebookInviteDialog();
        public void searchFor(String query);
        public void searchFacebook();
        public void onInviteUser(long userId);
    }
    SearchListener listener;
    /**
     * Last friend list passed to onFriendsLoaded.
     */
    List<GraphUser> friends;
    public void setListener(SearchListener l) {
        this.listener = l;
    }


    /**
     * Runs when the user accepts the "invite them" dialog from onFriendsLoaded, and opens the
     * Facebook invite dialog.
     */
    @Override
    public void onConfirm(Bundle options) {
        listener.showFacebookInviteDialog();
    }
    /**
     * Called by the host once an invite has gone out. It replaces any toast with a short info
     * toast and re-enables the controls that the invite click disabled.
     */
    public void onInviteSent(String nick) {
        SuperActivityToast.cancelAllSuperActivityToasts();
        SuperActivityToast toast = new SuperActivityToast(this.getActivity());
        toast.setText("Invitation sent to "+nick);
        toast.setDuration(2750);
        toast.setIcon(SuperToast.Icon.Light.INFO, SuperToast.IconPosition.LEFT);
        toast.setBackground(SuperToast.Background.BLUE);
        toast.setTextColor(Color.BLACK);
        toast.setTouchToDismiss(true);
        toast.show();
        setControlsEnabled(true);
    }
    /**
     * Only a Boolean true "installed" property counts; a missing or false property does not. For
     * example, three friends with none marked installed give an empty list and the confirm dialog,
     * while one installed friend opens the friend picker instead.
     */
    public void onFriendsLoaded(List<GraphUser> users, Response response) {
        friends = users;
        // Only the size of this list is used.
        final ArrayList<String> installedFriendIds = new ArrayList<String>();
        for (GraphUser user : users) {
            Boolean isInstalled = (Boolean)user.getProperty("installed");
            if (isInstalled != null && isInstalled.booleanValue())
                installedFriendIds.add(user.getId());
        }
        if (installedFriendIds.size() == 0) {
            ConfirmDialog dialog = ConfirmDialog.newInstance("Looks like your friends haven't discovered Word Cloud yet! Lets invite them.", null);
            dialog.setListener(this);
            // This fragment is the dialog's listener, so the answer arrives in onConfirm or
            // onCancel.
            dialog.show(getFragmentManager(), null);
        } else {
            listener.openFriendPicker();
        }

    }
    /**
     * First cancels the progress toast from searchUser. Result 15 shows "No such user" with avatar
     * 0 and hides Invite. Result 104 fills the nick, avatar and Invite button from the JSON. Other
     * codes leave the result area unchanged. Controls are re-enabled for every code.
     */
    public void onSearchResult(final JSONObject json, int result) {
        SuperActivityToast.cancelAllSuperActivityToasts();
        switch (result) {
            case 15:
                inviteButton.setVisibility(View.INVISIBLE);
                nickText.setText("No such user");
                avatarView.setImageDrawable(AvatarCatalog.getAvatarDrawable(0, this.getActivity().getApplicationContext()));
            break;
            case 104:
                inviteButton.setVisibility(View.VISIBLE);
                nickText.setText(json.optString("oNick"));
                // optInt gives 0 when "dpID" is absent, which is the same avatar shown for no
                // match.
                int dpId = json.optInt("dpID");
                avatarView.setImageDrawable(AvatarCatalog.getAvatarDrawable(dpId, this.getActivity().getApplicationContext()));
                // The click listener captures this json, so Invite sends the "oID" of the latest
                // 104 result; optLong gives 0 if that key is missing.
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onInviteUser(json.optLong("oID"));
                        // Controls stay disabled until onInviteSent enables them again.
                        setControlsEnabled(false);
                    }
                });
            break;
            default:
                break;
        }
        this.setControlsEnabled(true);

    }
    public void setControlsEnabled(boolean enabled) {
        emailField.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        searchButton.setEnabled(enabled);
    }
    /**
     * The trimmed input must pass either the email check or the alphanumeric check. Otherwise an
     * error shows on the field and nothing is sent.
     */
    public void searchUser() {
        String input = emailField.getText().toString().trim();
        if (!InputValidator.isValidEmail(input) &&
                !InputValidator.isAlphanumeric(input)) {
            emailField.setError(
                    "Invalid email or nick.");

        } else {
            listener.searchFor(input);
            SuperActivityToast.cancelAllSuperActivityToasts();
            // This indeterminate toast cannot be dismissed by touch; it stays until onSearchResult
            // or another toast call cancels all toasts.
            SuperActivityToast toast = new SuperActivityToast(getActivity(), SuperToast.Type.PROGRESS);
            toast.setText("Searching...");
            toast.setIndeterminate(true);
            toast.setBackground(SuperToast.Background.BLUE);
            toast.setTextColor(Color.WHITE);
            toast.setTouchToDismiss(false);
            toast.show();
            // Disabling the controls stops a second query from being sent while the first is
            // pending.
            setControlsEnabled(false);
        }
    }

    /**
     * Runs when the user declines the dialog raised by onFriendsLoaded.
     */
    @Override
    public void onCancel(Bundle options)
    {
        SuperActivityToast.cancelAllSuperActivityToasts();
        SuperActivityToast toast = new SuperActivityToast(this.getActivity(), SuperToast.Type.BUTTON);
        toast.setText("Share the fun! Invite a few friends to Wordly goodness.");
        toast.setBackground(SuperToast.Background.BLUE);
        toast.setTextColor(Color.WHITE);
        toast.setButtonIcon(SuperToast.Icon.Dark.SHARE);
        toast.setButtonText("Invite Friends!");
        toast.setTouchToDismiss(false);
        toast.setOnClickWrapper(new ToastAction(null, new View.OnClickListener()

        {

            @Override
            public void onClick (View v)

            {
                WebDialog requestsDialog;

                Bundle params = new Bundle();
                            params.putString("message",
                                    "Hey! I challenge you to a fast paced game of Word Cloud! Are you up for it?");
                // Uses the active Facebook session and the "apprequests" dialog with a fixed
                // challenge message.
                requestsDialog = (new WebDialog.Builder(getActivity(), Session.getActiveSession(),
                        "apprequests", params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete (Bundle values, FacebookException error)

                    {
                        // A cancel by the user is silent; any other error is passed to showError.
                        if (error != null) {
                            if (!(error instanceof FacebookOperationCanceledException)) {
                                listener.showError("Oops. Unable to contact Facebook server");
                            }
                        }
                        // Pops the back stack after every outcome: success, cancel or error.
                        getFragmentManager().popBackStack();
                    }
                })
                        .build();

                requestsDialog.setTitle("Invite Friends");
                requestsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestsDialog.show();
            }
        }));

        toast.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_opponent, container, false);
        facebookButton = (Button) v.findViewById(R.id.bt_seatchFB);
        searchButton = (Button) v.findViewById(R.id.bt_search);
        emailField = (EditText) v.findViewById(R.id.et_searchEmail);
        resultsLayout = (LinearLayout) v.findViewById(R.id.ll_searchResults);
        // The result views are looked up inside resultsLayout rather than the whole view.
        nickText = (TextView) resultsLayout.findViewById(R.id.tv_searchNick);
        avatarView = (ImageView) resultsLayout.findViewById(R.id.iv_searchDP);
        inviteButton = (Button) resultsLayout.findViewById(R.id.bt_invite);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action starts a search; returning false for any other action leaves
                // it to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    searchUser();
                    handled = true;
                }
                return handled;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        // Controls are re-enabled on every resume, so a search left pending when the fragment
        // paused no longer blocks input.
        setControlsEnabled(true);
        // These listeners read the listener field at click time, so setListener must have been
        // called before the first click.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.searchFacebook();
            }
        });
        super.onResume();
    }
}
