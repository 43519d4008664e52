/*
 * Shows one team's squad as a list and returns the player the user taps. The team name titles the
 * screen and the team id picks which players load: from the application cache when present,
 * otherwise over the network with up to four retries. Parsed players are sorted and shown through
 * PlayerListAdapter. A tap finishes with RESULT_OK and the Player as the PLAYER extra, while an
 * empty squad finishes with RESULT_OK and no data.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dalnovio.lineapp11.adapter.PlayerListAdapter;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.model.Player;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlayerActivity extends Activity {
    private ArrayAdapter<Player> playerAdapter;
    private ProgressBar playerProgressBar;
    private ListView listView;
    private TextView titleView;
    private String selectedTeamName;
    private String selectedTeamId;
    /**
     * Retries left after a failed request: starting at 4 allows five requests in all, and after
     * the fifth failure the error message shows. It is never reset, so it counts failures for the
     * whole screen.
     */
    private int triesLeft = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_player);

        Bundle bundle = getIntent().getExtras();
        selectedTeamName = bundle.getString("TEAM_NAME");
        selectedTeamId = bundle.getString("TEAM");
        // A missing name becomes empty so the title can still be built.
        if(selectedTeamName == null) {
            selectedTeamName = "";
        }

        playerProgressBar = (ProgressBar) findViewById(R.id.playerProgressBar);
        titleView = (TextView) findViewById(R.id.titleView);
        // For a team named Lions the title reads LIONS SQUAD.
        titleView.setText((selectedTeamName + " squad").toUpperCase());

        playerAdapter = new PlayerListAdapter(this, R.layout.player_list_item, new ArrayList<Player>());
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(playerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK);
                Player p = (Player) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("PLAYER", p);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        fetchPlayers(selectedTeamId);
    }

    private void fetchPlayers(final String teamId) {
        // An empty id means no team, so nothing loads and the list stays empty.
        if (teamId.length() == 0) {
            return;
        }
        final String url = "http://squadserver.example/api/players?id=" + teamId;
        Application app = Application.getInstance();

        // Check Cache
        String cachedData = app.getCachedData(url);
        // A cached body is shown without a request; a malformed one is only printed and the list
        // stays empty.
        if (cachedData != null) {
            try {
                JSONArray res = new JSONArray(cachedData);
                processPlayers(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Show Progress
        showPlayersProgress(true);

        // making fresh volley request and getting json
        JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showPlayersProgress(false);
                        processPlayers(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());
                showPlayersProgress(false);
                // A retry runs through fetchPlayers again, so it checks the cache first and shows
                // the progress bar again.
                if (triesLeft > 0) {
                    // try again
                    --triesLeft;
                    fetchPlayers(teamId);
                } else {
                    message("Failed to fetch players! Please check your data connection and try again.");
                }
            }
        });

        // Adding request to volley request queue
        jsonReq.setShouldCache(true);
        app.addToRequestQueue(jsonReq, "teams_req");
    }

    /**
     * Each object must carry all eight string fields; a missing one throws, the rest of the array
     * is skipped and the error is only logged. Players are appended to whatever the adapter
     * already holds.
     */
    private void processPlayers(JSONArray arr) {
        try {
            if (arr.length() == 0) {
                // An empty squad ends the screen with no intent data, so the caller gets RESULT_OK
                // without a player.
                setResult(RESULT_OK);
                finish();
            } else {
                // Parse json array into array of model objects
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String name = obj.getString("name");
                    String squadNo = obj.getString("squadNo");
                    // The one-letter code becomes a readable position via getPosition.
                    String position = getPosition(obj.getString("position"));
                    String pob = obj.getString("pob");
                    String dob = obj.getString("dob");
                    String nationality = obj.getString("nationality");
                    String photo = obj.getString("photo");
                    String height = obj.getString("height");
                    Player p = new Player(name, squadNo, position, pob, dob, nationality, photo, height);
                    playerAdapter.add(p);
                }
                // The order comes from Player.compareTo; ArrayAdapter.sort reorders the items in
                // place.
                playerAdapter.sort(new Comparator<Player>() {
                    @Override
                    public int compare(Player lhs, Player rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                playerAdapter.notifyDataSetChanged();
            }
        } catch(JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void showPlayersProgress(boolean show) {
        playerProgressBar.setIndeterminate(show);
        playerProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Matching is exact and case-sensitive, so "g" or any other unknown code gives an empty
     * string.
     */
    private String getPosition(String p) {
        if (p.equals("G")) {
            return "Goalkeeper";
        } else  if (p.equals("D")) {
            return "Defender";
        } else  if (p.equals("M")) {
            return "Midfielder";
        } else  if (p.equals("F")) {
            return "Foward";
        }
        return "";
    }

    private void message(String str) {
        Toast.makeText(SelectPlayerActivity.this, str, Toast.LENGTH_LONG).show();
    }

}
