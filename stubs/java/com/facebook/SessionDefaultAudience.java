// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
