// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
// Its settings: the user that a session opens for, and that user's friends.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookStandIn {
    public static GraphUser user = new GraphUser("100001", "Robin", "Reader", "robin.reader", "robin@example.com", true);
    public static List<GraphUser> friends = new ArrayList<GraphUser>();
}
