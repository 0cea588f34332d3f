/*
 * Fetches the injury report as JSON through the shared Volley request queue, then on a
 * low-priority worker thread replaces every stored Injuries row with one row per entry in the
 * reply. getInjuries queues the request and returns at once, so the stored rows change later and
 * the caller is not told when. Request errors are only logged, and the stored report is left as it
 * was.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.Injuries;

import org.json.JSONArray;
import org.json.JSONObject;

public class InjuriesService
{
    Context context;
    String TAG = "InjuriesService";

    public InjuriesService(Context _context)
    {
        context = _context;
    }

    public void getInjuries() {
        Log.i(TAG,"UpdateInjuries");
        final String urlInjuries = "http://mlb.mlb.com/fantasylookup/json/named.wsfb_news_injury.bam";

        // Volley runs this listener on its delivery thread. The JSON walk and the database writes
        // are moved to a new thread so that thread is not held up.
        final JsonObjectRequest injuriesReq = new JsonObjectRequest(Request.Method.GET, urlInjuries, new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());

                        final JSONObject resp = response;

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    // If any level of this path is missing, or "row" is not an
                                    // array, this throws before the lock is taken. The catch then
                                    // only logs, and the previous rows survive because deleteAll
                                    // has not run.
                                    JSONArray arr = resp.getJSONObject("wsfb_news_injury").getJSONObject("queryResults").getJSONArray("row");
                                    Log.i(TAG, "Injuries: " + String.valueOf(arr.length()));
                                    // The stored report is replaced only once a new one has arrived, and
                                    // one refresh at a time, so that two quick refreshes do not both
                                    // save their rows.
                                    synchronized (InjuriesService.class) {
                                        // Once the old rows are deleted, a row missing any of the
                                        // fields below makes getString throw. The table then keeps
                                        // only the entries saved before that row.
                                        Injuries.deleteAll(Injuries.class);
                                        for (int i=0;i<arr.length();i++)
                                        {
                                            JSONObject obj = arr.getJSONObject(i);

                                            Injuries objInjury = new Injuries();
                                            objInjury.teamId = obj.getString("team_id");
                                            // Stored as "Last, First", joined from two separate
                                            // fields.
                                            objInjury.playerName = obj.getString("name_last") + ", " + obj.getString("name_first");
                                            objInjury.playerId = obj.getString("player_id");
                                            objInjury.playerPosition = obj.getString("position");
                                            objInjury.injuryDesc = obj.getString("injury_desc");
                                            objInjury.injuryStatus = obj.getString("injury_status");
                                            objInjury.injuryUpdate = obj.getString("injury_update");
                                            objInjury.dueDate = obj.getString("due_back");

                                            objInjury.save();
                                        }
                                    }

                                    Log.i(TAG, "Injuries Loaded");

                                } catch (Exception ex) {
                                    // Covers both JSON errors and failures while saving; nothing
                                    // is retried.
                                    Log.i(TAG, ex.getMessage());
                                }
                            }
                        });

                        // Minimum priority keeps this background save from competing with the UI
                        // for CPU time.
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
            }
        });

        // adding request to request queue
        AppController.getInstance().addToRequestQueue(injuriesReq);
    }
}
