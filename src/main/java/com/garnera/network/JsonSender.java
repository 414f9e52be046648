/*
 * Sends a JSON object to a URL as a Volley POST and reports the result through ResponseCallback.
 * postJson puts the whole object into the query string. It creates the static request queue from
 * the given context on the first call and reuses it afterward, so every JsonSender instance shares
 * one queue. The callback hears of success only when the response is non-null, and a transport
 * error reports false with a null object.
 */
package com.garnera.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.net.URLEncoder;

public class JsonSender
{
    /**
     * Static, so one queue serves all instances; it is built from whichever context the first
     * postJson call passed in.
     */
    private static RequestQueue		requestQueue	= null;
    private static StringBuilder	buffer			= null;
    private static JSONObject		cachedJson		= null;
    private static String			lastUrl			= null;

    public interface ResponseCallback
    {
        public abstract void onResult(boolean status, JSONObject response);
    }

    public static JsonSender create()
    {
        return new JsonSender();
    }

    public void postJson(String urlHost, Context context, final JSONObject json, final ResponseCallback callback)
    {
        // If building the URL or the request throws, the exception is swallowed: nothing is queued
        // and the callback is never called.
        try
        {
            // The JSON travels in the query string as the object's URL-encoded text form. The
            // request body is null, so nothing is posted in the body.
            String url = urlHost + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }

            Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response)
                {
                    if (response != null && callback != null)
                    {
                        callback.onResult(true, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    error.printStackTrace();
                    if (callback != null)
                    {
                        callback.onResult(false, null);
                    }
                }
            });
            // Each attempt waits 60000 ms and there is one retry; the backoff multiplier of 1.0
            // gives the retry the same 60-second timeout.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            requestQueue.add(jsonObjReq);
            return;
        }
        catch (Exception e)
        {
        }
    }
}
