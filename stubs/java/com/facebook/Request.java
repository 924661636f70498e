// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
// Answers from FacebookStandIn: "me" is its user, "me/friends" its friends; a POST (me/scores)
// is accepted once the session holds publish_actions.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    /**
     * graphPath is never stored, so a request's answer depends only on its method and session,
     * where the real SDK sends the path and parameters to the Graph API.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.getError() == null ? FacebookStandIn.user : null, response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.getError() == null ? new ArrayList<GraphUser>(FacebookStandIn.friends) : null, response);
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    /**
     * Answers on the main thread with no network call, where the real SDK runs the HTTP calls off
     * the main thread.
     */
    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests)
                    request.callback.onCompleted(request.execute());
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened())
            return new Response(new FacebookRequestError("The session is not open."));
        if (httpMethod == HttpMethod.POST && !session.getPermissions().contains("publish_actions"))
            return new Response(new FacebookRequestError("The publish_actions permission is needed."));
        return new Response(null);
    }
}
