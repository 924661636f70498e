/*
 * Sends a Volley request whose body parameters come from the map given at construction and whose
 * reply is parsed as a JSON object. Volley first calls parseNetworkResponse to turn the raw bytes
 * into either a JSONObject or a ParseError. It then hands a success to deliverResponse, which
 * casts it back and passes it to the listener.
 */
package com.welrerel.play.wordcloud.social;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonRequest extends Request {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public ApiJsonRequest(int method, String url, Map<String, String> params,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, falling back to Volley's default when
            // none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.e("JSON Response", jsonString);
            // Cache headers are parsed as well, so Volley can cache the reply when the request
            // allows it.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // A body that is not a valid JSON object is logged again before the error is returned,
            // so the bad reply can be seen.
            try {
                Log.e("Response", new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            return Response.error(new ParseError(je));
        }
    }

    protected void notifyListener(JSONObject result) {
        listener.onResponse(result);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only produces JSONObject successes.
        notifyListener((JSONObject) response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returned unchanged; Volley encodes this map as the form body for POST and PUT requests,
        // and it may be null.
        return params;
    }

}
