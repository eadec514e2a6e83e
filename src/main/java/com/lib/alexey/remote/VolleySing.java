/*
 * Sends temperature readings as JSON to a configurable HTTP endpoint through a single shared
 * Volley request queue. getInstance creates the one instance from the application context and
 * reads the endpoint from private preferences. sendResult builds the body, sets the headers and
 * retry policy, and posts the request to the main thread, which adds it to the queue after a short
 * delay.
 */
package com.lib.alexey.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleySing {
    private static  VolleySing instance;
    private Context ctx;
    private RequestQueue requestQueue;
    public String id ="";

    /**
     * Bound to the main looper, so delayed work runs on the UI thread whatever thread calls
     * sendResult.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The endpoint is a setting: "MTS_API" in the "VolleySing" preferences, by default the
     * integration address.
     */
    private final String MTS_API;
    private final String contentType = "application/json";
    private final String TAG = "NOTIFICATION";

    private VolleySing(Context context){
        ctx=context.getApplicationContext();
        MTS_API = context.getSharedPreferences("VolleySing", Context.MODE_PRIVATE)
                .getString("MTS_API", "https://iotspace.mts.ru/api/v1/integrations/http/YOUR_INTEGRATION_ID");
        // Builds the queue at once, so later getRequestQueue calls reuse it.
        requestQueue= getRequestQueue();
    }

    /**
     * Only the first caller's application context is kept; later contexts are ignored.
     */
    public static synchronized VolleySing getInstance(Context context){
        // Synchronized lazy creation means concurrent first calls still produce one instance.
        if (instance==null){
            instance= new VolleySing(context);
        }
        return instance;
    }
    public RequestQueue getRequestQueue(){
        // Uses the stored application context, so the queue does not hold an activity.
        if (requestQueue==null){
            requestQueue=Volley.newRequestQueue(ctx.getApplicationContext());

        }
        return requestQueue;
    }

    public <T>  void addToRequestQueue(Request<T> request){
        getRequestQueue().add(request);

    }


    /**
     * Posts devName "Smart WT-50", serialNumber and temperature as strings. Because the body is
     * not null, Volley's JsonObjectRequest sends it with POST.
     */
    public void sendResult(String serialNumber, String temperature, Context ctx){
        JSONObject params = new JSONObject();

                try {
                    params.put("devName", "Smart WT-50");
                    params.put("serialNumber", serialNumber);
                    params.put("temperature", temperature);

                }catch (Exception e){
                    e.printStackTrace();
                }

                JsonObjectRequest request = new JsonObjectRequest(MTS_API, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            // Responses and errors are only printed and are not passed back to the
                            // caller.
                            System.out.println("onResponse: "+response.toString());

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            System.out.println(""+error.toString());

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type",contentType);
                        return headers;
                    }
                };
                Log.d("RESULT", params.toString() );
                // 5000 ms timeout, zero retries and multiplier 0.0, so there is one attempt that
                // fails after about five seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        0,
                        0.0F));
        // The request is queued 100 ms later on the main thread, so sendResult returns before it
        // is in the queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addToRequestQueue(request);
            }
        },100);

           }

}
