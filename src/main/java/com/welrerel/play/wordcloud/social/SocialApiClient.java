/*
 * Sends the game's POST requests to the social server through a Volley RequestQueue and reports
 * results to one ResponseListener. Each request method picks an endpoint number, then buildParams
 * chooses the form fields and getEndpointUrl the address. A JSON request is then queued whose
 * callbacks carry the caller's requestId and the endpoint back. Authenticate and register send
 * AES-encrypted fields under a per-request IV built from the timestamp. Session endpoints instead
 * send the first 16 characters of a SHA-256 digest over the session key, the app key, the
 * timestamp and sometimes more, with that timestamp also sent as TT.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SocialApiClient {

    private final RequestQueue requestQueue;
    private ResponseListener listener;
    /**
     * Created on first use by getRetryPolicy and then shared by every request that sets a policy.
     */
    private RetryPolicy retryPolicy;

    public SocialApiClient(RequestQueue requestQueue, ResponseListener listener) {
        this.requestQueue = requestQueue;
        this.listener = listener;
    }

    /**
     * Used by authenticate, register and socialAuth. Success is wrapped in a ServerResponse for
     * onServerResponse. No retry policy is set, so the request keeps Volley's default. It returns
     * the queue sequence number used as the tag, which those three callers ignore.
     */
    private int sendRequest(final int endpoint, UserSession session, final int requestId) {
        Map<String, String> params = buildParams(session, endpoint);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onServerResponse(new ServerResponse(response, endpoint), requestId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        // Each call yields a fresh number from the queue, so the tag identifies this one request,
        // for example to RequestQueue.cancelAll(tag).
        int sequence = requestQueue.getSequenceNumber();
        request.setTag(sequence);
        // With caching off, Volley sends every call to the server rather than answering from
        // stored responses.
        request.setShouldCache(false);
        requestQueue.add(request);
        return sequence;
    }

    private RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // A 15000 ms timeout, 0 retries and backoff multiplier 1.0 give each request exactly
            // one attempt that fails after 15 seconds without a reply.
            retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);
        }
        return retryPolicy;
    }

    /**
     * GoogleCloudMessaging.register is a blocking network call, so this method belongs off the
     * main thread. An IOException is printed and gives null.
     */
    public static String getGcmRegistrationId(Context context) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String registrationId = null;
        String senderId = context.getString(R.string.gcm_sender_id);
        try {
            registrationId = gcm.register(senderId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return registrationId;
    }

    /**
     * Maps endpoint numbers 1–3 and 5–15 to server scripts. Any other number, 4 included, leaves
     * url null, and the replace below then throws NullPointerException.
     */
    private String getEndpointUrl(int endpoint) {
        String url = null;
        switch (endpoint) {
            case 1:
                url = "http://www.game-server.example/wcsocial/authenticate.php";
                break;
            case 2:
                url = "http://www.game-server.example/wcsocial/register.php";
                break;
            case 11:
                url = "http://www.game-server.example/wcsocial/search_user.php";
                break;
            case 3:
                url = "http://www.game-server.example/wcsocial/updateinfo.php";
                break;
            case 7:
                url = "http://www.game-server.example/wcsocial/social_auth.php";
                break;
            case 8:
                url = "http://www.game-server.example/wcsocial/sync_all.php";
                break;
            case 9:
                url = "http://www.game-server.example/wcsocial/new_friend_que.php";
                break;
            case 10:
                url = "http://www.game-server.example/wcsocial/new_friend_que_social.php";
                break;
            case 6:
                url = "http://www.game-server.example/wcsocial/update_score.php";
                break;
            case 5:
                url = "http://www.game-server.example/wcsocial/new_game.php";
                break;
            case 12:
                url = "http://www.game-server.example/wcsocial/invitation.php";
                break;
            case 13:
                url = "http://www.game-server.example/wcsocial/set_dp.php";
                break;
            case 14:
                url = "http://www.game-server.example/wcsocial/set_fb.php";
                break;
            case 15:
                url = "http://www.game-server.example/wcsocial/rematch.php";
                break;
        }
        // Sent over HTTPS; the setting wordcloud.server points the client at another game server.
        return url.replace("http://www.game-server.example", System.getProperty("wordcloud.server", "https://www.game-server.example"));
    }

    /**
     * Endpoints 2 and 7 share the registration fields. 5, 14 and any unlisted number fall to the
     * default, which builds the same game fields as 6, 9, 10, 12 and 15.
     */
    private Map<String, String> buildParams(UserSession session, int endpoint) {
        Map<String, String> params;
        switch (endpoint) {
            case 1:
                params = buildAuthenticateParams(session);
                break;
            case 2:
            case 7:
                params = buildRegisterParams(session);
                break;
            case 3:
                params = buildUpdateInfoParams(session);
                break;
            case 8:
                params = buildSyncParams(session);
                break;
            case 11:
                params = buildSearchParams(session);
                break;
            case 13:
                params = buildSetDpParams(session);
                break;
            case 6:
            case 9:
            case 10:
            case 12:
            case 15:
                params = buildGameParams(session);
                break;
            default:
                params = buildGameParams(session);
                break;
        }
        return params;
    }

    /**
     * A new AesCipher is made for each request, with IV text equal to the app key followed by the
     * current milliseconds. For a timestamp of 1000, that is the key followed by "1000", so the IV
     * changes with every call. appID is the app key encrypted under itself, the password is
     * encrypted under the same IV, and TT carries the timestamp.
     */
    private Map<String, String> buildAuthenticateParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(6);
        long timestamp = System.currentTimeMillis();
        AesCipher cipher = new AesCipher("YOUR_APP_SECRET_KEY", "YOUR_APP_SECRET_KEY" + timestamp);
        params.put("appID", cipher.encrypt("YOUR_APP_SECRET_KEY"));
        params.put("deviceID", session.deviceId);
        params.put("email", session.email);
        params.put("password", cipher.encrypt(session.password));
        params.put("gcmID", session.gcmId);
        params.put("TT", timestamp + "");
        return params;
    }

    /**
     * Uses the same cipher scheme as authentication and adds nick and dpID. Concatenating with ""
     * writes dpId as decimal text.
     */
    private Map<String, String> buildRegisterParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(8);
        long timestamp = System.currentTimeMillis();
        AesCipher cipher = new AesCipher("YOUR_APP_SECRET_KEY", "YOUR_APP_SECRET_KEY" + timestamp);
        params.put("appID", cipher.encrypt("YOUR_APP_SECRET_KEY"));
        params.put("nick", session.screenName);
        params.put("email", session.email);
        params.put("password", cipher.encrypt(session.password));
        params.put("deviceID", session.deviceId);
        params.put("dpID", session.dpId + "");
        params.put("gcmID", session.gcmId);
        params.put("TT", timestamp + "");
        return params;
    }

    /**
     * The digest input is sessionKey, then the app key, then the timestamp, in that order.
     */
    private Map<String, String> buildUpdateInfoParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(7);
        long timestamp = System.currentTimeMillis();
        String digestInput = session.sessionKey + "YOUR_APP_SECRET_KEY" + timestamp;
        String appIdB64 = AesCipher.sha256Base64(digestInput);
        // Keeps the first 16 of the 43 Base64 characters. A null digest result makes this throw.
        String appId = appIdB64.substring(0, 16);

        params.put("appID", appId);
        params.put("mID", session.userId);
        params.put("sessionID", session.sessionId + "");
        params.put("dpID", session.userId + "");
        params.put("TT", timestamp + "");
        return params;
    }

    private Map<String, String> buildSetDpParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(7);
        long timestamp = System.currentTimeMillis();
        // This is the only digest that starts with dpId: dpId, sessionKey, app key, timestamp. For
        // dpId 7, the input begins with "7".
        String digestInput = String.valueOf(session.dpId) + session.sessionKey + "YOUR_APP_SECRET_KEY" + timestamp;
        String appIdB64 = AesCipher.sha256Base64(digestInput);
        String appId = appIdB64.substring(0, 16);

        params.put("appID", appId);
        params.put("mID", session.userId);
        params.put("sessionID", session.sessionId + "");
        params.put("dpID", session.userId + "");
        params.put("TT", timestamp + "");
        return params;
    }

    private Map<String, String> buildSyncParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(4);
        long timestamp = System.currentTimeMillis();
        String digestInput = session.sessionKey + "YOUR_APP_SECRET_KEY" + timestamp;
        String appIdB64 = AesCipher.sha256Base64(digestInput);
        String appId = appIdB64.substring(0, 16);

        params.put("appID", appId);
        params.put("sessionID", session.sessionId + "");
        params.put("mID", session.userId);
        params.put("TT", timestamp + "");

        // The GCM id is sent only while the DIRTY_GCM flag is set in the store; this method reads
        // the flag but never resets it.
        if (session.store.getBoolean("DIRTY_GCM")) {
            params.put("gcmID", session.gcmId);
        }
        return params;
    }

    private Map<String, String> buildGameParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(4);
        long timestamp = System.currentTimeMillis();
        // The game digest appends screenName after the timestamp, so a change of nickname changes
        // appID.
        String digestInput = session.sessionKey + "YOUR_APP_SECRET_KEY" + timestamp + session.screenName;
        String appIdB64 = AesCipher.sha256Base64(digestInput);
        String appId = appIdB64.substring(0, 16);

        params.put("appID", appId);
        params.put("sessionID", session.sessionId + "");
        params.put("mID", session.userId);
        params.put("nick", session.screenName);
        params.put("mDP", session.dpId + "");
        params.put("TT", timestamp + "");
        return params;
    }

    /**
     * Carries only mID, with no digest or timestamp. The search terms themselves come from the map
     * that searchUser merges in.
     */
    private Map<String, String> buildSearchParams(UserSession session) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("mID", session.userId);
        return params;
    }

    protected void authenticate(UserSession session, int requestId) {
        // Goes through sendRequest, so the reply arrives as a ServerResponse rather than raw JSON.
        sendRequest(1, session, requestId);
    }

    protected void register(UserSession session, int requestId) {
        sendRequest(2, session, requestId);
    }

    protected void socialAuth(UserSession session, int requestId) {
        sendRequest(7, session, requestId);
    }

    /**
     * Unlike sendRequest, this passes raw JSON to onJsonResponse, applies the shared one-attempt
     * policy, tags the request with the caller's requestId and returns that same id. Volley calls
     * these listeners on the main thread.
     */
    protected int syncAll(UserSession session, int requestId) {
        final int endpoint = 8;
        Map<String, String> params = buildParams(session, endpoint);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is printed before it is passed on with the endpoint, so failures stay
                // visible even when the listener ignores them.
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        // Tagging with requestId lets the caller cancel by its own id. Two requests given the same
        // id share one tag.
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * The caller's fields are merged after the built ones, so a duplicate key such as "TT"
     * replaces the generated value.
     */
    protected int newGame(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 5;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Follows the same pattern as newGame against endpoint 15, signed with the game digest over
     * sessionKey, app key, timestamp and screenName.
     */
    protected int rematch(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 15;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Sends the caller's score fields together with the game digest fields, to endpoint 6.
     */
    protected int updateScore(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 6;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Merges the caller's search fields onto the lone mID field.
     */
    protected int searchUser(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 11;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        // This is the only request method that leaves Volley's response cache on, so a repeated
        // search can be answered from the cache.
        request.setShouldCache(true);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Sends a friend request to endpoint 9, with the game digest fields plus the caller's map.
     */
    protected int requestFriend(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 9;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Same as requestFriend, but to endpoint 10.
     */
    protected int requestFriendSocial(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 10;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Sends an invitation to endpoint 12, with the game digest fields plus the caller's map.
     */
    protected int invite(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 12;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setTag(requestId);
        request.setShouldCache(false);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Endpoint 13 uses buildSetDpParams, whose digest begins with dpId.
     */
    protected int setDp(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 13;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setShouldCache(false);
        request.setTag(requestId);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * Endpoint 14 has no case in buildParams, so it sends the default game fields.
     */
    protected int setFb(UserSession session, Map<String, String> requestParams, int requestId) {
        final int endpoint = 14;
        Map<String, String> params = buildParams(session, endpoint);
        params.putAll(requestParams);
        String url = getEndpointUrl(endpoint);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onJsonResponse(response, requestId, endpoint);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listener.onRequestFailed(error, requestId, endpoint);
            }
        });
        request.setRetryPolicy(getRetryPolicy());
        request.setShouldCache(false);
        request.setTag(requestId);
        requestQueue.add(request);
        return requestId;
    }

    /**
     * onServerResponse receives replies to authenticate, register and socialAuth. onJsonResponse
     * receives replies from every other request method. onRequestFailed receives failures from all
     * of them, with the endpoint number.
     */
    public interface ResponseListener {
        public void onServerResponse(ServerResponse response, int requestId);

        public void onRequestFailed(VolleyError error, int requestId, int endpoint);

        public void onJsonResponse(JSONObject response, int requestId, int endpoint);
    }

    /**
     * Inner, non-static class, so it can only be built with an enclosing SocialApiClient, as
     * sendRequest does.
     */
    public class ServerResponse {
        int status;
        String sessionKey;
        String sessionID;
        String mID;
        String nick;

        public ServerResponse(JSONObject response, int endpoint) {
            // Missing keys take defaults. For example, {"sessionKey":"x"} gives status 12,
            // sessionKey "x" and empty sessionID, mID and nick.
            this.status = response.optInt("status", 12);
            this.sessionKey = response.optString("sessionKey", "");
            this.sessionID = response.optString("sessionID", "");
            this.mID = response.optString("mID", "");
            this.nick = response.optString("nick", "");
        }
    }
}
