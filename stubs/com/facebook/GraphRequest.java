/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the Graph API, answered on the
 * main thread from a small in-memory graph. POST to a path stores the parameters as a new object
 * listed under that path; GET answers "me", a stored object or a path's list; DELETE removes a stored
 * object. Anything else answers an error and no JSON. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final int ERROR_UNKNOWN_PATH = 100;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    private static final Map<String, List<String>> edges = new HashMap<String, List<String>>();
    private static int lastId = 0;

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
        setParameters(parameters);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            Callback callback) {
        // graphObject is dropped, so the POST stores only Bundle parameters (none unless
        // setParameters is called); the Facebook SDK sends graphObject as the request body.
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.POST, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Answered from memory on the main looper, returning nothing; the Facebook SDK sends the
     * request over the network off the main thread and returns the task it started.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                try {
                    response = answer();
                } catch (JSONException e) {
                    response = new GraphResponse(null, new FacebookRequestError(ERROR_UNKNOWN_PATH, e.getMessage()));
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() throws JSONException {
        if (httpMethod == HttpMethod.POST) {
            JSONObject object = new JSONObject();
            for (String key : parameters.keySet()) {
                object.put(key, JSONObject.wrap(parameters.get(key)));
            }
            String id = String.valueOf(++lastId);
            object.put("id", id);
            objects.put(id, object);
            if (!edges.containsKey(graphPath)) {
                edges.put(graphPath, new ArrayList<String>());
            }
            edges.get(graphPath).add(id);
            return new GraphResponse(new JSONObject().put("id", id), null);
        }
        if (httpMethod == HttpMethod.DELETE && objects.remove(graphPath) != null) {
            return new GraphResponse(new JSONObject().put("success", true), null);
        }
        if (httpMethod == HttpMethod.GET) {
            if (graphPath.equals("me")) {
                // Only the token's user id is answered for me, with no other fields.
                return new GraphResponse(new JSONObject().put("id", accessToken.getUserId()), null);
            }
            if (objects.containsKey(graphPath)) {
                return new GraphResponse(objects.get(graphPath), null);
            }
            if (edges.containsKey(graphPath)) {
                JSONArray data = new JSONArray();
                for (String id : edges.get(graphPath)) {
                    if (objects.containsKey(id)) {
                        data.put(objects.get(id));
                    }
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        }
        return new GraphResponse(null, new FacebookRequestError(ERROR_UNKNOWN_PATH,
                "Unsupported " + httpMethod + " request: " + graphPath));
    }
}
