/*
 * Lets the user pick a tournament and then one of its teams from two spinners, and returns both
 * choices to the caller. Tournament and team ids passed in the intent are preselected once the
 * lists arrive. Tournaments load on create, and each tournament selection resets the team list to
 * its placeholder and loads that tournament's teams. Each list is read from the application cache
 * when present, otherwise requested over the network while a progress bar shows.
 * selectedCompetitionId and selectedTeamId are shared by the listeners, the loaders and
 * buttonClick, which sends the ids and display names back with RESULT_OK.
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.model.Competition;
import com.dalnovio.lineapp11.model.Team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSquadActivity extends Activity {
    private Spinner competitionSpinner;
    private ProgressBar competitionProgressBar;

    private Spinner teamSpinner;
    private ProgressBar teamProgressBar;

    private ArrayAdapter<Team> teamAdapter;
    private ArrayAdapter<Competition> competitionAdapter;

    /**
     * Tournament whose teams were last requested; it picks the preselected tournament and tells
     * current team replies from stale ones.
     */
    private String selectedCompetitionId;
    /**
     * Team to report back; it starts as the passed team and only changes on a real team choice or
     * when a team list is shown.
     */
    private String selectedTeamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_squad);

        Bundle bundle = getIntent().getExtras();
        selectedCompetitionId = bundle.getString("COMPETITION");
        selectedTeamId = bundle.getString("TEAM");
        // Missing ids become empty strings so the later length() and equals() calls always have a
        // value to work on.
        if(selectedCompetitionId == null) {
            selectedCompetitionId = "";
        }
        if(selectedTeamId == null) {
            selectedTeamId = "";
        }

        teamProgressBar = (ProgressBar) findViewById(R.id.teamProgressBar);
        competitionProgressBar = (ProgressBar) findViewById(R.id.competitionProgressBar);

        List<Competition> competitions = new ArrayList<Competition>();
        // Placeholder entry with an empty id, shown until the tournament list loads and kept if
        // the loaded list is empty.
        competitions.add(new Competition("", "Select Tournament"));
        competitionSpinner = (Spinner) findViewById(R.id.competitionSpinner);
        competitionAdapter = new ArrayAdapter<Competition>(this, R.layout.team_list_item, competitions);
        competitionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        competitionSpinner.setAdapter(competitionAdapter);

        teamSpinner = (Spinner) findViewById(R.id.teamSpinner);
        teamAdapter = new ArrayAdapter<Team>(this, R.layout.team_list_item, new ArrayList<Team>());
        // The team list starts with its placeholder too, which an empty team list keeps.
        teamAdapter.add(new Team("","Select Team"));
        teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teamSpinner.setAdapter(teamAdapter);

        competitionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous tournament's teams are dropped first, so a slow or failed load
                // never leaves another tournament's teams on screen.
                teamAdapter.clear();
                teamAdapter.add(new Team("","Select Team"));
                teamAdapter.notifyDataSetChanged();
                // Passing the placeholder's empty id makes fetchTeams return without a request.
                fetchTeams(competitionAdapter.getItem(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder's empty id is no choice, so the team passed in stays selected
                // until its tournament's teams arrive.
                if (teamAdapter.getItem(position).getId().length() > 0) {
                    selectedTeamId = teamAdapter.getItem(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Team loading follows from the tournament selection made once this list arrives.
        fetchCompetitions();
    }

    private void fetchCompetitions() {
        String url = "http://squadserver.example/api/tournaments";
        Application app = Application.getInstance();

        // Check Cache
        String cachedData = app.getCachedData(url);
        // A cached body for the same URL is shown without a request; a malformed body is only
        // printed and the list keeps its placeholder.
        if (cachedData != null) {
            try {
                JSONArray res = new JSONArray(cachedData);
                processCompetitions(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Show Progress
        showCompetitionsProgress(true);
        // making fresh volley request and getting json
        JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showCompetitionsProgress(false);
                        processCompetitions(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());
                // The progress bar is hidden on failure too, and the tournament list keeps its
                // placeholder.
                showCompetitionsProgress(false);
                message("Failed to fetch tournaments! Please check your data connection and try again.");
            }
        });

        // Adding request to volley request queue
        jsonReq.setShouldCache(true);
        app.addToRequestQueue(jsonReq, "competitions_req");
    }

    /**
     * An empty id stands for the placeholder: nothing is fetched and the team choice is kept.
     * Otherwise the id becomes the selected tournament.
     */
    private void fetchTeams(final String competitionId) {
        if (competitionId.length() == 0) {
            return;
        }
        // Set before any request goes out so the reply handler below can compare its own id
        // against it.
        selectedCompetitionId = competitionId;

        String url = "http://squadserver.example/api/teams?id=" + competitionId;
        Application app = Application.getInstance();

        // Check Cache
        String cachedData = app.getCachedData(url);
        // A cached team list is shown at once, so it needs none of the stale-reply check that
        // network replies get.
        if (cachedData != null) {
            try {
                JSONArray res = new JSONArray(cachedData);
                processTeams(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Show Progress
        showTeamsProgress(true);

        // making fresh volley request and getting json
        JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Hidden before the stale check, so even a dropped reply clears the
                        // progress bar.
                        showTeamsProgress(false);
                        // A late reply for a tournament no longer selected is dropped.
                        if (competitionId.equals(selectedCompetitionId)) {
                            processTeams(response);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());
                showTeamsProgress(false);
                message("Failed to fetch teams! Please check your data connection and try again.");
            }
        });

        // Adding request to volley request queue
        jsonReq.setShouldCache(true);
        app.addToRequestQueue(jsonReq, "teams_req");
   }

    /**
     * Replaces the placeholder with the parsed tournaments and selects the one whose id matches
     * selectedCompetitionId, else the first; for ids "a", "b", "c" and selectedCompetitionId "b",
     * pos ends at 1. A JSON error is logged and skips the selection step.
     */
    private void processCompetitions(JSONArray arr) {
        int pos = 0;
        try {
            // Clearing only on a non-empty reply keeps the placeholder when the server returns no
            // tournaments.
            if (arr.length() > 0) {
                competitionAdapter.clear();
            }
            // Parse json array into array of model objects
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("name");
                Competition c = new Competition(id, name);
                competitionAdapter.add(c);
                // If an id appears twice, the later index wins.
                if (id.equals(selectedCompetitionId)) {
                    pos = i;
                }
            }
            competitionAdapter.notifyDataSetChanged();
            // For pos above 0 this changes the selection, so the spinner listener resets the team
            // list and fetches that tournament's teams.
            competitionSpinner.setSelection(pos);
            // A selection that stays at position 0 keeps the same position and id, so the listener
            // cannot be relied on to fire; the first tournament's teams are fetched here instead,
            // and with an empty reply this is the placeholder and fetchTeams returns at once.
            if (pos == 0) {
                fetchTeams(competitionAdapter.getItem(pos).getId());
            }
        } catch(JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Same pattern as processCompetitions: with selectedTeamId "7" and ids "3", "7", "9", pos is 1
     * and "7" stays selected; if "7" is absent, pos stays 0 and "3" becomes the selected team.
     */
    private void processTeams(JSONArray arr) {
        int pos = 0;
        try {
            if (arr.length() > 0) {
                teamAdapter.clear();
            }
            // Parse json array into array of model objects
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("name");
                Team team = new Team(id, name);
                teamAdapter.add(team);
                if (id.equals(selectedTeamId)) {
                    pos = i;
                }
            }
            teamAdapter.notifyDataSetChanged();
            teamSpinner.setSelection(pos);
            // The shown team becomes the reported one, so a passed team missing from the list is
            // replaced by the first team; on an empty reply this is the placeholder's id.
            selectedTeamId = teamAdapter.getItem(pos).getId();
        } catch(JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void message(String str) {
        Toast.makeText(EditSquadActivity.this, str, Toast.LENGTH_LONG).show();
    }

    private void showCompetitionsProgress(boolean show) {
        competitionProgressBar.setIndeterminate(show);
        competitionProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showTeamsProgress(boolean show) {
        teamProgressBar.setIndeterminate(show);
        teamProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The ids come from the fields, not the spinners, so they can differ from the shown text:
     * while teams are still loading, the passed team id is returned alongside the placeholder's
     * text.
     */
    public void buttonClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("COMPETITION", selectedCompetitionId);
        intent.putExtra("TEAM", selectedTeamId);
        intent.putExtra("COMPETITION_NAME", competitionSpinner.getSelectedItem().toString());
        intent.putExtra("TEAM_NAME", teamSpinner.getSelectedItem().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

}
