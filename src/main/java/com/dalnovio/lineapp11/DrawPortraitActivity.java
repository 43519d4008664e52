/*
 * Drives a portrait pitch screen where the user arranges eleven players and seven substitutes,
 * edits their names and squad numbers, and saves or shares the result as a PNG. onCreate loads
 * stored preferences and wires the UI; when the drag layer is first laid out, its size feeds
 * drawLineup, which paints the shirts, tags each player view and places it by the chosen formation
 * scaled to the pitch. Competition, team and squad lists come from JSON endpoints through Volley,
 * or from the application's cached copy when one is held, and the chosen team id gates the squad
 * picker. Edits pass through the playerView and selectPlayerObject fields, which a click sets and
 * the finished edit or pick clears. Lineups are stored through the lineup DAO as delimited
 * strings, and a background task writes the pitch image.
 */
package com.dalnovio.lineapp11;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnovio.lineapp11.adapter.ImageAdapter;
import com.dalnovio.lineapp11.adapter.LineupAdapter;
import com.dalnovio.lineapp11.adapter.PlayerListAdapter;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.db.dao.LineupDMDAO;
import com.dalnovio.lineapp11.db.dao.PreferencesDMDAO;
import com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl;
import com.dalnovio.lineapp11.db.dao.impl.PreferencesDMDAOImpl;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.ModelDM;
import com.dalnovio.lineapp11.db.model.PreferencesDM;
import com.dalnovio.lineapp11.model.Competition;
import com.dalnovio.lineapp11.model.Player;
import com.dalnovio.lineapp11.model.Team;
import com.dalnovio.lineapp11.tactic.Formation;
import com.dalnovio.lineapp11.util.Constants;
import com.dalnovio.lineapp11.util.ErrorHandler;
import com.dalnovio.lineapp11.util.GoogleAnalyticsHelper;
import com.dalnovio.lineapp11.util.ImageUtils;
import com.dalnovio.lineapp11.util.Logger;
import com.dalnovio.lineapp11.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, long-click and touch listeners itself, so setPlayerListeners can give
 * every pitch player view the same three handlers.
 */
public class DrawPortraitActivity extends AppCompatActivity implements OnLongClickListener, OnClickListener, OnTouchListener {
    private static final String					TAG										= DrawPortraitActivity.class.getName();
    /**
     * Theme value written into every lineup saved here. The open-lineup action filters on it, so
     * only lineups stored with this value are listed.
     */
    public static final int						DRAW_THEME								= 1;
    /**
     * Tells showKitIndicatorDialog which of the two shirt indices a grid choice replaces.
     */
    private static final int					CHANGE_TYPE_KEEPER						= 0;
    private static final int					CHANGE_TYPE_OUTFIELD					= 1;

    private DragLayer							mDragLayer;
    private DragController						mDragController;

    private ActionBarHideHandlerThread			actionBarHideHandlerThread;

    /**
     * Created with the activity on the main thread, so runnables the hide thread posts here run
     * where the action bar may be changed.
     */
    private Handler								handler									= new Handler();

    /**
     * Pitch size in pixels, read from the drag layer at its first layout. Both are zero until
     * then, and every formation position is scaled by them.
     */
    private int									pitchHeight;
    private int									pitchWidth;

    /**
     * Index into Constants.kit_shirt_indicators and Constants.shirt_fg for the goalkeeper's shirt.
     * Stored preferences or a loaded lineup replace the starting value.
     */
    private int									goalkeeperKitShirtIndicator				= 28;

    /**
     * Outfield counterpart of the goalkeeper index. formation is the index passed to
     * Formation.getPortraitFormation.
     */
    private int									outfieldKitShirtIndicator				= 44;
    private int									formation								= 1;

    private int									displayWidth;
    /**
     * Competition and team chosen in the team dialog. They preselect spinner entries when data
     * arrives, and an empty team id blocks the squad picker.
     */
    private String								selectedCompetitionId					= "";
    private String								selectedTeamId							= "";
    private String								selectedTeamName						= "";
    private int									selectedBg								= 1;

    /**
     * Set by getOutputMediaFile when external storage is not mounted. onPostExecute reads it to
     * choose between the no-storage message and the generic save error.
     */
    private boolean								noSDCard								= false;

    /**
     * Milliseconds the action bar has been showing, counted by the hide thread. It is volatile
     * because toggleActionBar also resets it from the UI thread.
     */
    private volatile long						elasped									= 0;

    private String								teamName								= "";
    private TextView							teamNameTV;

    /**
     * Lineup currently open. It is null until a lineup is loaded or first saved; after that, later
     * saves update the same record.
     */
    private LineupDM							lineupDM								= null;

    /**
     * Seven substitute slots. Their Player tags fill positions 11 to 17 of the saved name and
     * number arrays, after the eleven pitch players at 0 to 10.
     */
    private View[]								subViews;

    /**
     * View waiting for a choice from the squad list. showSelectPlayerDialog sets it, and setPlayer
     * clears it once a player has been applied.
     */
    private Object								selectPlayerObject;

    private ArrayAdapter<Competition>			competitionAdapter;
    private ProgressBar							competitionProgressBar;
    private Spinner								competitionSpinner;
    private ArrayAdapter<Team>					teamAdapter;
    private ProgressBar							teamProgressBar;
    private Spinner								teamSpinner;
    private ArrayAdapter<Player>				playerAdapter;
    private ProgressBar							playerProgressBar;

    private InterstitialAd						interstitialAd;

    /**
     * clickCount counts player clicks made while an ad is loaded and cycles from 0 to 10.
     * triesLeft bounds retries of the squad request and is reset each time the squad dialog opens.
     */
    private int									clickCount								= 0;
    private int									triesLeft								= 4;

    /**
     * When true, a long press starts a drag and a plain click edits the player. When false, a
     * touch down starts the drag at once.
     */
    private boolean								mLongClickStartsDrag					= true;

    /**
     * View whose details the edit dialog will change. A click sets it, and it is cleared once the
     * edit is applied or handed to the squad picker.
     */
    private View								playerView;
    /**
     * Posted through handler by the background thread, because the action bar has to be hidden on
     * the UI thread.
     */
    private Runnable							hideActionBar							= new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                getSupportActionBar().hide();
                                                                                            }
                                                                                        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_draw_portrait);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Kept for the dialogs, which all take 90% of this width.
        displayWidth = metrics.widthPixels;

        // Ads are limited to the "G" content rating, in this first request and in the replacement
        // requests that showAd builds.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // An interstitial is loaded up front so showAd can display it on a later click. showAd
        // builds a replacement after each showing.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

        // Preferences are read before setUpUi, so the formation and shirt indices are in place
        // when the first layout draws the lineup.
        loadPreferences();

        setUpUi();
    }

    /**
     * Hides the given view and frees its space, because GONE removes it from layout, unlike
     * INVISIBLE.
     */
    public void dismissView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Flips the action bar. Showing it resets the elapsed count, so the hide thread gives it a
     * fresh five seconds.
     */
    private void toggleActionBar() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            elasped = 0;
            getSupportActionBar().show();
        }
    }

    /**
     * Connects the drag layer and controller, delays drawing the lineup until the layer has a
     * size, and prepares the team label and substitute slots.
     */
    private void setUpUi() {
        /*
         * Set up the Drag Controller
         */
        mDragController = new DragController(this);

        /*
         * Grab the drag layer
         */
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);

        /*
         * Set the on touch listener to toggle the action bar
         */
        mDragLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the down event toggles the bar and is consumed. Other events return false,
                // so one tap toggles the bar once rather than once per event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleActionBar();
                    view.performClick();

                    return true;
                }

                return false;
            }
        });

        /*
         * Set the drag controller reference in the drag layer
         */
        mDragLayer.setDragController(mDragController);

        mDragLayer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Sizes are known only after layout, so drawing waits for this callback. The
                // listener removes itself after the first run because drawLineup gives every
                // player a new tag and label, and a later layout would otherwise wipe the user's
                // edits.
                pitchWidth = mDragLayer.getWidth();
                pitchHeight = mDragLayer.getHeight();
                drawLineup();

                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDragLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mDragLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        /*
         * Add the drag layer as a drop target to the drag controller
         */
        mDragController.addDropTarget(mDragLayer);

        teamNameTV = (TextView) findViewById(R.id.teamNameTV);
        teamName = "My Team XI";
        teamNameTV.setText(teamName);

        subViews = new View[7];

        int[] sub_ids = { R.id.sub1, R.id.sub2, R.id.sub3, R.id.sub4, R.id.sub5, R.id.sub6, R.id.sub7 };

        // Each substitute starts with an empty Player tag. A click stores the slot in playerView
        // and opens the same edit dialog the pitch players use, and it counts toward the ad cycle.
        for (int i = 0; i < sub_ids.length; i++) {
            subViews[i] = findViewById(sub_ids[i]);

            subViews[i].setTag(new Player());
            subViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerView = v;
                    Player p = (Player) playerView.getTag();
                    showEditPlayerDialog(p);
                    showAd();
                }
            });

        }
    }

    /**
     * Only the first stored row is read. With no rows, the field defaults stay in place.
     */
    private void loadPreferences() {
        PreferencesDMDAO dao = new PreferencesDMDAOImpl();

        List<ModelDM> list = dao.readAll();
        if (!list.isEmpty()) {
            PreferencesDM p = (PreferencesDM) list.get(0);

            goalkeeperKitShirtIndicator = p.goalkeeperShirtIndicator;
            outfieldKitShirtIndicator = p.outfieldShirtIndicator;
            this.formation = p.formation;
            // The formation list is indexed from 0 to 12, so larger stored values fall back to 0.
            // For example, a stored 15 opens with formation 0.
            if (this.formation > 12) {
                this.formation = 0;
            }
            selectedCompetitionId = p.selectedCompetitionId;
            selectedTeamId = p.selectedTeamId;
            selectedTeamName = p.selectedTeamName;
            selectedBg = p.selectedBg;
        }
    }

    /**
     * Reuses the first stored row, or builds a new one when there is none, then copies every
     * remembered choice into it.
     */
    private void savePreferences() {
        PreferencesDMDAO dao = new PreferencesDMDAOImpl();

        List<ModelDM> list = dao.readAll();

        PreferencesDM p = list.isEmpty() ? new PreferencesDM() : (PreferencesDM) list.get(0);
        p.goalkeeperShirtIndicator = goalkeeperKitShirtIndicator;
        p.outfieldShirtIndicator = outfieldKitShirtIndicator;
        p.formation = formation;
        p.selectedCompetitionId = selectedCompetitionId;
        p.selectedTeamId = selectedTeamId;
        p.selectedTeamName = selectedTeamName;
        p.selectedBg = selectedBg;

        // An id of 0 marks a row not yet stored, so it is created; otherwise the existing row is
        // updated.
        if (p.id == 0) {
            dao.create(p);
        } else {
            dao.update(p);
        }
    }

    /**
     * Maps the one-letter position code from the squad data to a label. Any other code, including
     * lower-case letters or an empty string, yields an empty label.
     */
    private String getPosition(String pos) {
        if (pos.equals("G")) {
            return "Goalkeeper";
        } else if (pos.equals("D")) {
            return "Defender";
        } else if (pos.equals("M")) {
            return "Midfielder";
        } else if (pos.equals("F")) {
            return "Foward";
        } else {
            return "";
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // A new hide thread starts each time the window gains focus, and the running one is told
        // to stop when focus is lost. The countdown therefore only runs while the window has
        // focus.
        if (hasFocus) {
            actionBarHideHandlerThread = new ActionBarHideHandlerThread();
            actionBarHideHandlerThread.start();
        } else {
            if (actionBarHideHandlerThread != null) {
                actionBarHideHandlerThread.shutDown();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Preferences are written each time the activity pauses, before the next screen is
        // created and reads them, so changes made in this screen carry over.
        savePreferences();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_portrait, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action logs an analytics event and then acts. Switching to another drawing screen
        // finishes this one, and onPause still stores the preferences on the way out.
        switch (item.getItemId()) {
        case R.id.action_buttons_theme:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "draw_button_theme");

            startActivity(new Intent(this, DrawButtonsActivity.class));
            finish();

            return true;
        case R.id.action_keeper_indicator:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_keeper_indicator");

            showKitIndicatorDialog(CHANGE_TYPE_KEEPER);

            return true;
        case R.id.action_landscape_theme:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "draw_landscape_theme");

            startActivity(new Intent(this, DrawActivity.class));
            finish();

            return true;
        case R.id.action_open_lineup:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "open_lineup");

            LineupDMDAO dao = new LineupDMDAOImpl();

            // Only lineups whose theme equals DRAW_THEME, the value saveLineup writes, are
            // offered. An empty result shows a toast instead of an empty dialog.
            List<ModelDM> list = dao.readForeignKey("theme", DRAW_THEME);
            if (list.isEmpty()) {
                Toast.makeText(this, getString(R.string.no_saved_lineups), Toast.LENGTH_SHORT).show();
            } else {
                showLineupDialog(list);
            }

            return true;
        case R.id.action_outfield_indicator:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_outfield_indicator");

            showKitIndicatorDialog(CHANGE_TYPE_OUTFIELD);

            return true;
        case R.id.action_save:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "save_lineup");

            // Save and share follow the same path. The flag only decides whether the written image
            // is then sent to a chooser.
            saveLineup(false);

            return true;
        case R.id.action_share:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "share_lineup");

            saveLineup(true);

            return true;

        case R.id.action_team:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_team");

            showTeamDialog();

            return true;

        case R.id.action_formation:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_formation");

            showFormationDialog();

            return true;

        case R.id.action_help:
            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "help_menu");

            Toast.makeText(getApplicationContext(), getString(R.string.draw_portrait_help), Toast.LENGTH_LONG).show();

            return true;

        case R.id.action_toggle_subs:
            // The drag layer keeps the height measured at first layout. With the subs bar hidden
            // it is centred in the pitch view; with the bar shown it sits between the team name
            // and the subs bar.
            View subsView = findViewById(R.id.subsView);
            boolean isShowing = subsView.getVisibility() == View.VISIBLE;
            subsView.setVisibility(isShowing ? View.GONE : View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pitchHeight);
            if (isShowing) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.addRule(RelativeLayout.ABOVE, R.id.subsView);
                params.addRule(RelativeLayout.BELOW, R.id.teamNameTV);
            }
            RelativeLayout pitchView = (RelativeLayout) findViewById(R.id.pitchView);
            pitchView.updateViewLayout(mDragLayer, params);

            GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press",
                    "toggle_subs_" + (isShowing ? "off" : "on"));

            return true;
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both spinners start with placeholder entries that have empty ids. fetchCompetitions fills
     * the competition list after the dialog is shown, and each competition choice refills the team
     * list.
     */
    public void showTeamDialog() {
        final Dialog dialog = getDialogInstance();

        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.team_dialog, null, false);

        competitionProgressBar = (ProgressBar) v.findViewById(R.id.competitionProgressBar);
        teamProgressBar = (ProgressBar) v.findViewById(R.id.teamProgressBar);

        TextView titleView = (TextView) v.findViewById(R.id.titleView);
        titleView.setText(getString(R.string.select_team));

        competitionSpinner = (Spinner) v.findViewById(R.id.competitionSpinner);

        ArrayList<Competition> tempCompetitions = new ArrayList<>();
        tempCompetitions.add(new Competition("", "Select Competition"));

        // Both spinner adapters override getView only to draw the closed spinner's text in white;
        // the drop-down rows use dialog_list_item.
        competitionAdapter = new ArrayAdapter<Competition>(this, R.layout.team_list_item, tempCompetitions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView t = (TextView) v;
                t.setTextColor(Color.WHITE);

                return v;
            }
        };

        competitionAdapter.setDropDownViewResource(R.layout.dialog_list_item);
        competitionSpinner.setAdapter(competitionAdapter);

        teamSpinner = (Spinner) v.findViewById(R.id.teamSpinner);
        teamAdapter = new ArrayAdapter<Team>(this, R.layout.team_list_item, new ArrayList<Team>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView t = (TextView) v;
                t.setTextColor(Color.WHITE);

                return v;
            }
        };

        // The team list starts with its placeholder too, which an empty team list keeps.
        teamAdapter.add(new Team("", "Select Team"));
        teamAdapter.setDropDownViewResource(R.layout.dialog_list_item);
        teamSpinner.setAdapter(teamAdapter);

        competitionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any competition selection, including the placeholder, resets the teams to the
                // placeholder before fetching. fetchTeams returns at once for the placeholder's
                // empty id.
                teamAdapter.clear();
                teamAdapter.add(new Team("", "Select Team"));
                teamAdapter.notifyDataSetChanged();

                Competition c = competitionAdapter.getItem(position);
                fetchTeams(c.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        teamSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Team t = teamAdapter.getItem(position);
                // The placeholder's empty id is no choice, so the saved team stays selected until
                // its competition's teams arrive.
                if (t.getId().length() > 0) {
                    selectedTeamId = t.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // OK only records the team's display name and logs the choice. The team id was already
        // stored by the team listener or by processTeams.
        Button okButton = (Button) v.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedCompetitionName = competitionSpinner.getSelectedItem().toString();
                selectedTeamName = teamSpinner.getSelectedItem().toString();

                GoogleAnalyticsHelper.handleEvent(DrawPortraitActivity.this,
                        "draw_screen_action", "team_selection",
                        selectedCompetitionName + " - " + selectedTeamName);

                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();

        fetchCompetitions();
    }

    /**
     * When the application has cached text for the URL, it is parsed on the spot. Otherwise a
     * Volley request runs with the progress bar shown, and the bar is hidden on reply or on error.
     */
    private void fetchCompetitions() {
        String url = "http://lineup-data.example/api/tournaments";

        String savedData = Application.getInstance().getCachedData(url);

        if (savedData != null) {
            try {
                // Cached text that is not valid JSON is only printed, and the list keeps its
                // placeholder.
                processCompetitions(new JSONArray(savedData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showCompetitionsProgress(true);

            JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray teamsJsonArray) {
                    showCompetitionsProgress(false);
                    processCompetitions(teamsJsonArray);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());

                    showCompetitionsProgress(false);

                    toast("Failed to fetch tournaments! Please check your data connection and try again.");
                }
            });

            // Volley may keep the response under the standard HTTP caching rules; the string cache
            // checked above is a separate lookup held by Application.
            jsonRequest.setShouldCache(true);

            Application.getInstance().addToRequestQueue(jsonRequest, "competitions_req");
        }
    }

    private void fetchTeams(final String selectedCompetitionId) {
        // An empty id belongs to the placeholder entry; it keeps the team choice and sends no
        // request.
        if (selectedCompetitionId.length() == 0) {
            return;
        }

        // The field is updated before the request, so the reply check below can tell whether this
        // competition is still the current one.
        this.selectedCompetitionId = selectedCompetitionId;

        String url = "http://lineup-data.example/api/teams?id=" + selectedCompetitionId;

        String savedData = Application.getInstance().getCachedData(url);

        if (savedData != null) {
            try {
                processTeams(new JSONArray(savedData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTeamsProgress(true);

            JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray teamsJsonArray) {
                    showTeamsProgress(false);
                    // A late reply for a competition no longer selected is dropped.
                    if (selectedCompetitionId.equals(DrawPortraitActivity.this.selectedCompetitionId)) {
                        processTeams(teamsJsonArray);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());

                    showTeamsProgress(false);

                    toast("Failed to fetch teams! Please check your data connection and try again.");
                }
            });

            jsonRequest.setShouldCache(true);

            // Both the cached and network paths end in processTeams, which fills the spinner and
            // fixes selectedTeamId.
            Application.getInstance().addToRequestQueue(jsonRequest, "teams_req");
        }
    }

    private void processCompetitions(JSONArray competitionsJsonArray) {
        try {
            // The placeholder is cleared only when data arrived, so an empty array leaves it as
            // the only entry.
            if (competitionsJsonArray.length() > 0) {
                competitionAdapter.clear();
            }

            int indexToBeSelected = 0;

            for (int i = 0; i < competitionsJsonArray.length(); i++) {
                JSONObject competitionObj = competitionsJsonArray.getJSONObject(i);

                String id = competitionObj.getString("id");
                String name = competitionObj.getString("name");

                Competition c = new Competition(id, name);
                competitionAdapter.add(c);

                // If ids repeat, the last match wins, because each match overwrites the index.
                if (id.equals(selectedCompetitionId)) {
                    indexToBeSelected = i;
                }
            }

            competitionAdapter.notifyDataSetChanged();

            // For a saved id at index 3, setSelection moves the spinner there, and the competition
            // listener fetches its teams. When the index is 0, as with no match, the teams are
            // fetched here directly.
            competitionSpinner.setSelection(indexToBeSelected);

            if (indexToBeSelected == 0) {
                Competition c = competitionAdapter.getItem(indexToBeSelected);
                fetchTeams(c.getId());
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void processTeams(JSONArray teamsJsonArray) {
        try {
            if (teamsJsonArray.length() > 0) {
                teamAdapter.clear();
            }

            int indexToBeSelected = 0;

            for (int i = 0; i < teamsJsonArray.length(); i++) {
                JSONObject teamObj = teamsJsonArray.getJSONObject(i);

                String id = teamObj.getString("id");
                String name = teamObj.getString("name");

                Team t = new Team(id, name);
                teamAdapter.add(t);

                if (id.equals(selectedTeamId)) {
                    indexToBeSelected = i;
                }
            }

            teamAdapter.notifyDataSetChanged();

            teamSpinner.setSelection(indexToBeSelected);

            // The selected entry's id always becomes the team id. A saved id missing from the list
            // is replaced by the first team's id, and an empty reply leaves the placeholder's
            // empty id. For saved id "7" and ids "3", "7", "9", index 1 is chosen and the id stays
            // "7".
            Team t = teamAdapter.getItem(indexToBeSelected);
            selectedTeamId = t.getId();
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void showCompetitionsProgress(boolean isBusy) {
        // Indeterminate mode and visibility change together, so the bar spins only while it is
        // shown. The team and player versions below work the same way.
        competitionProgressBar.setIndeterminate(isBusy);
        competitionProgressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
    }

    private void showTeamsProgress(boolean isBusy) {
        teamProgressBar.setIndeterminate(isBusy);
        teamProgressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists stored lineups, and the adapter also receives the dialog. Picking a row closes the
     * dialog, logs the row position and loads that lineup into the screen.
     */
    public void showLineupDialog(List<ModelDM> list) {
        final Dialog dialog = getDialogInstance();

        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_dialog, null, false);

        TextView titleView = (TextView) v.findViewById(R.id.titleView);
        titleView.setText(getString(R.string.select_lineup));

        ListView listView = (ListView) v.findViewById(R.id.listView);

        LineupAdapter adapter = new LineupAdapter(this, R.layout.lineup_list_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setBackgroundResource(R.drawable.color_selector_3);

                TextView bg = (TextView) v.findViewById(R.id.nameTV);
                bg.setTextColor(Color.WHITE);

                bg = (TextView) v.findViewById(R.id.teamTV);
                bg.setTextColor(Color.WHITE);

                return v;
            }
        };

        adapter.setLineupDialog(dialog);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                GoogleAnalyticsHelper.handleEvent(DrawPortraitActivity.this,
                        "draw_screen_action",
                        "list_item_selection", "lineup_" + position
                        + "_list_item_selection");

                loadLineup((LineupDM) parent.getItemAtPosition(position));
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * The clicked list position becomes the formation index, so the order of Formation.formations
     * has to match the indices getPortraitFormation accepts. The players are moved at once.
     */
    public void showFormationDialog() {
        final Dialog dialog = getDialogInstance();

        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_dialog, null, false);

        TextView titleView = (TextView) v.findViewById(R.id.titleView);
        titleView.setText(getString(R.string.select_formation));

        ListView listView = (ListView) v.findViewById(R.id.listView);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_list_item, Formation.formations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                String formation = (String) parent.getItemAtPosition(position);

                GoogleAnalyticsHelper.handleEvent(DrawPortraitActivity.this,
                        "draw_screen_action",
                        "formation_list_item_selection", formation
                        + "_list_item_selection");

                DrawPortraitActivity.this.formation = position;

                setPlayerLocations();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * The grid position becomes the new index into the shirt arrays for the chosen kind of player,
     * and setIndicators then repaints every shirt.
     */
    public void showKitIndicatorDialog(final int changeType) {
        final Dialog dialog = getDialogInstance();

        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.kit_indicator_dialog, null, false);

        TextView titleView = (TextView) v.findViewById(R.id.titleView);
        titleView.setText(changeType == CHANGE_TYPE_KEEPER ? getString(R.string.select_keeper_indicator)
                : getString(R.string.select_outfield_indicator));

        GridView gridView = (GridView) v.findViewById(R.id.kitIndicatorGridView);

        ImageAdapter adapter = new ImageAdapter(this, R.layout.kit_grid_item, Constants.kit_shirt_indicators);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();

                if (changeType == CHANGE_TYPE_KEEPER) {
                    GoogleAnalyticsHelper.handleEvent(DrawPortraitActivity.this,
                            "draw_screen_action",
                            "list_item_selection", "keeper_indicator_shirt_" + position
                            + "_list_item_selection");

                    goalkeeperKitShirtIndicator = position;

                } else if (changeType == CHANGE_TYPE_OUTFIELD) {
                    GoogleAnalyticsHelper.handleEvent(DrawPortraitActivity.this,
                            "draw_screen_action",
                            "list_item_selection", "outfield_indicator_shirt_" + position
                            + "_list_item_selection");

                    outfieldKitShirtIndicator = position;
                }

                setIndicators();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Shows the current name for editing. The field takes focus whenever the dialog window gains
     * it, and Done keeps the old name when the trimmed input is empty.
     */
    public void editTeamName(View v) {
        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.team_edit_dialog, null, false);

        final EditText teamNameET = (EditText) view.findViewById(R.id.teamNameET);
        Button doneBt = (Button) view.findViewById(R.id.doneBt);

        teamNameET.setText(teamName);

        final Dialog dialog = new Dialog(this, R.style.transparent_dialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The width is set in onCreate, once the window exists: 90% of the display, for
                // example 972 px on a 1080 px display.
                getWindow().setLayout((int) (displayWidth * 0.9), LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus) {
                    teamNameET.requestFocus();
                }
            }

        };

        doneBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String s = teamNameET.getText().toString().trim();
                if (s.length() > 0) {
                    teamName = s;
                }

                teamNameTV.setText(teamName, BufferType.SPANNABLE);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Restores the team, shirt indices, eleven players and seven substitutes from a stored lineup.
     * Positions are applied from the record, so the current formation setting is not re-applied.
     */
    private void loadLineup(LineupDM lineup) {
        lineupDM = lineup;

        selectedCompetitionId = lineupDM.selectedCompetitionId;
        selectedTeamId = lineupDM.selectedTeamId;
        selectedTeamName = lineupDM.selectedTeamName;
        teamName = lineupDM.teamName;

        teamNameTV.setText(teamName);

        goalkeeperKitShirtIndicator = lineupDM.keeperIndicator;
        outfieldKitShirtIndicator = lineupDM.outfieldIndicator;

        setIndicators();

        // populate
        String[] nameArray = StringUtils.convertStringToArray(lineupDM.playerNames, "__,__");
        String[] noArray = StringUtils.convertStringToArray(lineupDM.playerNos, "__,__");
        // Each stored field is a list joined with "__,__", and each location is a "top,left" pair.
        // For example, "120,45" puts a player 120 px down and 45 px across.
        String[] locArray = StringUtils.convertStringToArray(lineupDM.playerLocations, "__,__");

        // Eleven entries are read from each array, so a stored lineup needs at least that many
        // names, numbers and locations.
        for (int i = 0; i < 11; i++) {
            String name = nameArray[i];
            String no = noArray[i];

            String loc[] = StringUtils.convertStringToArray(locArray[i], ",");

            int top = Integer.parseInt(loc[0]);
            int left = Integer.parseInt(loc[1]);

            // Constants.player_view_ids gives the pitch view for each index, in the same order
            // saveLineup used when storing.
            int resId = Constants.player_view_ids[i];
            RelativeLayout playerView = (RelativeLayout) findViewById(resId);

            Player p = (Player) playerView.getTag();
            p.setName(name);
            p.setSquadNo(no);

            TextView nameTV = (TextView) playerView.findViewById(R.id.nameTV);
            TextView shirtTV = (TextView) playerView.findViewById(R.id.shirtTV);

            // An empty name is shown as "player N", with N counted from 1, while the Player tag
            // keeps the empty name.
            if (name.length() > 0) {
                nameTV.setText(name, BufferType.SPANNABLE);
            } else {
                nameTV.setText("player " + (i + 1), BufferType.SPANNABLE);
            }
            shirtTV.setText(no, BufferType.SPANNABLE);

            // MyAbsoluteLayout params take left before top, the reverse of the stored order.
            MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, left, top);
            mDragLayer.updateViewLayout(playerView, params);
        }

        // sub players
        for (int i = 0; i < 7; i++) {
            int pos = 11 + i;

            // setPlayerDetails writes to the playerView field, so each slot is stored there before
            // it is called.
            playerView = subViews[i];

            // Older saves may hold fewer than 18 names; substitutes with no stored entry or an
            // empty name are cleared, as setPlayerDetails ignores an empty name.
            if (nameArray.length <= pos || nameArray[pos].length() == 0) {
                Player p = (Player) playerView.getTag();
                p.setName("");
                p.setSquadNo("");

                TextView nameTV = (TextView) playerView.findViewById(R.id.nameTV);
                TextView shirtTV = (TextView) playerView.findViewById(R.id.shirtTV);

                nameTV.setText("");
                shirtTV.setText("");
            } else {
                setPlayerDetails(nameArray[pos], noArray[pos]);
            }
        }
    }

    /**
     * Collects eleven pitch players and seven substitutes into 18-slot arrays and stores them in
     * lineupDM, then captures the pitch view as a bitmap for saveLineupBitmap.
     */
    private void saveLineup(boolean share) {
        String[] nameArray = new String[18];
        String[] noArray = new String[18];
        String[] locationArray = new String[18];

        for (int i = 0; i < 11; i++) {
            RelativeLayout playerView = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
            Player p = (Player) playerView.getTag();

            nameArray[i] = p.getName();
            noArray[i] = p.getSquadNo();

            int top = playerView.getTop();
            int left = playerView.getLeft();

            // Stored as "top,left", the order loadLineup parses. Only the eleven pitch entries get
            // a location.
            locationArray[i] = top + "," + left;
        }

        // save sub players
        for (int i = 0; i < 7; i++) {
            int pos = 11 + i;

            Player p = (Player) subViews[i].getTag();

            nameArray[pos] = p.getName();
            noArray[pos] = p.getSquadNo();
        }

        // Seconds since the epoch, narrowed to an int.
        int currentTimeStamp = (int) (System.currentTimeMillis() / 1000);

        if (lineupDM == null) {
            lineupDM = new LineupDM();
            currentTimeStamp = lineupDM.modifiedDateTimeStamp;
        }

        lineupDM.playerNames = StringUtils.convertArrayToString(nameArray, "__,__");
        lineupDM.playerNos = StringUtils.convertArrayToString(noArray, "__,__");
        lineupDM.playerLocations = StringUtils.convertArrayToString(locationArray, "__,__");
        lineupDM.modifiedDateTimeStamp = currentTimeStamp;

        lineupDM.teamName = teamName;
        lineupDM.selectedCompetitionId = selectedCompetitionId;
        lineupDM.selectedTeamId = selectedTeamId;
        lineupDM.selectedTeamName = selectedTeamName;
        lineupDM.keeperIndicator = goalkeeperKitShirtIndicator;
        lineupDM.outfieldIndicator = outfieldKitShirtIndicator;
        lineupDM.theme = DRAW_THEME;

        LineupDMDAO dao = new LineupDMDAOImpl();
        // The name is set after create so it can include the record's id, which is why an update
        // always follows. For example, id 5 gives "Lineup #5", and the image file takes that name.
        if (lineupDM.id == 0) {
            dao.create(lineupDM);
        }

        lineupDM.lineupName = "Lineup #" + lineupDM.id;

        dao.update(lineupDM);

        // The bitmap is taken here on the UI thread; only compressing and writing it move to the
        // background task.
        saveLineupBitmap(lineupDM.lineupName, ImageUtils.getViewBitmap(findViewById(R.id.pitchView)), share);
    }

    /**
     * Logs the pitch size and each player's position in braces, in the same top-then-left order as
     * the formation tables and the saved locations.
     */
    @SuppressWarnings("unused")
    private void printPlayerLocations() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            RelativeLayout playerView = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("{").append(playerView.getTop()).append(", ").append(playerView.getLeft()).append("}");
        }

        Log.d("PITCH SIZE", mDragLayer.getWidth() + "x" + mDragLayer.getHeight());
        Log.d("PLAYER LOCATIONS", sb.toString());
    }

    /**
     * A null bitmap skips the save with no message. Otherwise an AsyncTask shows a progress
     * dialog, writes the file off the UI thread, then reports the result or shares the file.
     */
    private void saveLineupBitmap(final String filename, final Bitmap lineupBmp, final boolean share) {
        if (lineupBmp != null) {
            new AsyncTask<Void, Void, File>() {
                MyProgressDialog	progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = new MyProgressDialog(DrawPortraitActivity.this, "Saving Lineup...");
                    progressDialog.show();
                };

                @Override
                protected File doInBackground(Void... params) {
                    FileOutputStream out = null;
                    File pictureFile = null;

                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 0 has no effect.
                        lineupBmp.compress(CompressFormat.PNG, 0, stream);
                        byte[] byteArray = stream.toByteArray();
                        stream.close();

                        pictureFile = getOutputMediaFile(filename);

                        // A null file means the storage or its folder was unavailable. Nothing is
                        // written, and the null result reaches onPostExecute.
                        if (pictureFile != null) {
                            if (!pictureFile.exists()) {
                                pictureFile.createNewFile();
                            }

                            out = new FileOutputStream(pictureFile);
                            out.write(byteArray, 0, byteArray.length);
                            out.flush();

                            // Scanning the new file adds it to the media store, so gallery apps
                            // can see it.
                            MediaScannerConnection.scanFile(DrawPortraitActivity.this,
                                    new String[] { pictureFile.getPath() }, new String[] { "image/png" }, null);
                        }

                    } catch (IOException e) {
                        ErrorHandler.handleError(TAG, 279, e);
                        // A failed write returns no file, so it is neither shared nor reported as
                        // saved.
                        pictureFile = null;
                    } finally {
                        // The stream is closed even after a failed write. An error while closing
                        // is ignored, because the result was already decided.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    return pictureFile;
                }

                @Override
                protected void onPostExecute(File pictureFile) {
                    progressDialog.dismiss();

                    // A plain save shows the toast unless writing failed on mounted storage. A
                    // failure is reported using noSDCard to pick the message.
                    if (!share && (pictureFile != null || noSDCard)) {
                        toast(getString(R.string.saved) + " " + lineupDM.lineupName);
                    } else {
                        if (pictureFile != null) {
                            // The share intent carries a file URI pointing at the written PNG and
                            // is wrapped in a chooser.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
                            sendIntent.setType("image/png");
                            startActivity(Intent.createChooser(sendIntent,
                                    DrawPortraitActivity.this.getResources().getText(R.string.share_to)));
                        } else {
                            if (noSDCard) {
                                Toast.makeText(getApplicationContext(), getString(R.string.requires_sd),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.save_error),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }.execute();

        }
    }

    /**
     * Builds Pictures/<app name>/<filename>.png on shared external storage and creates the folder
     * when needed. It returns null when storage is not mounted or the folder cannot be made, and
     * leaves creating the file itself to the caller.
     */
    private File getOutputMediaFile(String filename) {

        String state = Environment.getExternalStorageState();
        File mediaStorageDir;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getString(R.string.app_name));

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Logger.logToConsole(getString(R.string.app_name), "Failed to create directory");
                    return null;
                }
            }
        } else {
            noSDCard = true;
            return null;
        }

        // Create a media file name
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + filename + ".png");

        return mediaFile;
    }

    /**
     * Applies a player chosen from the squad list to the view held in selectPlayerObject, then
     * clears that field. Nothing happens when either the player or the target is null.
     */
    private void setPlayer(Player p) {
        if (p == null || selectPlayerObject == null) {
            return;
        }

        String name = p.getName();
        // Only the text after the first space is kept. For example, "Alex Jordan Reyes" becomes
        // "Jordan Reyes", and a one-word name stays whole.
        if (name.contains(" ")) {
            name = name.substring(name.indexOf(" ") + 1);
        }
        String squadNo = p.getSquadNo();

        // A squad number survives only if it parses as an int no greater than 99. For example,
        // "100" and "10a" both become empty.
        try {
            int sNo = Integer.parseInt(squadNo);
            if (sNo > 99) {
                throw new Exception();
            }
        } catch (Exception e) {
            squadNo = "";
        }

        View selectedPlayer = (View) selectPlayerObject;

        Player selectedPlayerObj = (Player) selectedPlayer.getTag();
        selectedPlayerObj.setName(name);
        selectedPlayerObj.setSquadNo(squadNo);

        TextView nameTV = (TextView) selectedPlayer.findViewById(R.id.nameTV);
        TextView shirtTV = (TextView) selectedPlayer.findViewById(R.id.shirtTV);
        shirtTV.setText(squadNo, BufferType.SPANNABLE);

        // Views that are RelativeLayouts, like the pitch players, show the name as given and are
        // pinned again at their current left and top, so the layout pass after the text change
        // keeps them in place. Other views show the name in upper case.
        if (selectPlayerObject instanceof RelativeLayout) {
            nameTV.setText(name, BufferType.SPANNABLE);

            MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, selectedPlayer.getLeft(), selectedPlayer.getTop());
            mDragLayer.updateViewLayout(selectedPlayer, params);
        } else {
            nameTV.setText(name.toUpperCase(), BufferType.SPANNABLE);
        }

        selectPlayerObject = null;
    }

    /**
     * The last id in Constants.player_view_ids is treated as the goalkeeper, and every other view
     * gets the outfield shirt.
     */
    private void setIndicators() {
        for (int i = 0; i < Constants.player_view_ids.length; i++) {
            int resId = Constants.player_view_ids[i];
            RelativeLayout playerView = (RelativeLayout) findViewById(resId);

            TextView shirtTV = (TextView) playerView.findViewById(R.id.shirtTV);
            if (i + 1 == Constants.player_view_ids.length) {
                shirtTV.setBackgroundResource(Constants.kit_shirt_indicators[goalkeeperKitShirtIndicator]);

                int fg = Constants.shirt_fg[goalkeeperKitShirtIndicator];
                shirtTV.setTextColor(fg);

                // A black shirt number gets a transparent shadow; any other colour gets a black
                // one.
                fg = fg == Color.BLACK ? Color.TRANSPARENT : Color.BLACK;
                shirtTV.setShadowLayer(1.5f, 1.5f, 1.5f, fg);

                // The chosen drawable is also stored in the static fields of Constants, where code
                // outside this activity can read it.
                Constants.keeperIndicator = Constants.kit_shirt_indicators[goalkeeperKitShirtIndicator];
            } else {
                shirtTV.setBackgroundResource(Constants.kit_shirt_indicators[outfieldKitShirtIndicator]);

                int fg = Constants.shirt_fg[outfieldKitShirtIndicator];
                shirtTV.setTextColor(fg);

                fg = fg == Color.BLACK ? Color.TRANSPARENT : Color.BLACK;
                shirtTV.setShadowLayer(1.5f, 1.5f, 1.5f, fg);

                Constants.outfieldIndicator = Constants.kit_shirt_indicators[outfieldKitShirtIndicator];
            }
        }
    }

    /**
     * Every pitch player gets this activity as its click, long-click and touch listener, a default
     * label and a new empty Player tag. Any details the view held before are discarded.
     */
    private void setPlayerListeners() {
        for (int i = 0; i < Constants.player_view_ids.length; i++) {
            int resId = Constants.player_view_ids[i];
            RelativeLayout playerView = (RelativeLayout) findViewById(resId);

            TextView nameTV = (TextView) playerView.findViewById(R.id.nameTV);
            nameTV.setText("Player " + (i + 1));

            playerView.setOnClickListener(this);
            playerView.setOnLongClickListener(this);
            playerView.setOnTouchListener(this);
            playerView.setTag(new Player());
        }
    }

    private void setPlayerLocations() {
        // Scales the formation's reference coordinates to the measured pitch. For example, if the
        // reference height were 800 and the pitch 1200 px tall, the factor would be 1.5, and a
        // stored top of 100 would land at 150.
        float heightFactor = pitchHeight * 1.0f / Formation.pitchHeightPortrait;
        float widthFactor = pitchWidth * 1.0f / Formation.pitchWidthPortrait;

        int[][] playerPositions = Formation.getPortraitFormation(formation);

        // Formation rows are read in the order of Constants.player_view_ids, each as a {top, left}
        // pair.
        for (int j = 0; j < Constants.player_view_ids.length; j++) {
            int resId = Constants.player_view_ids[j];
            RelativeLayout playerView = (RelativeLayout) findViewById(resId);

            int top = Math.round(playerPositions[j][0] * heightFactor);
            int left = Math.round(playerPositions[j][1] * widthFactor);

            MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, left, top);
            mDragLayer.updateViewLayout(playerView, params);
        }
    }

    /**
     * Runs once, from the first layout: the shirts are painted, the views get their listeners and
     * fresh tags, and then they are placed for the current formation.
     */
    private void drawLineup() {
        setIndicators();

        setPlayerListeners();

        setPlayerLocations();
    }

    /**
     * Passes the view and the drag layer to the controller with the move action, and reports the
     * drag as started regardless of what the controller does.
     */
    public boolean startDrag(View v) {
        mDragController.startDrag(v, mDragLayer, // The source view
                v, // The drag view
                DragController.DRAG_ACTION_MOVE // Drag action
                );

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // With long-click dragging on, touches return false so the view still receives clicks and
        // long clicks. Otherwise a touch down starts a drag at once and also performs a click.
        if (mLongClickStartsDrag) {
            // return false if we are using long click to trigger dragging
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean b = startDrag(v);
            if (b) {
                v.performClick();
            }
            return b;
        }
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        // Clicks edit a player only in long-click mode, because in touch mode the down event has
        // already begun a drag.
        if (mLongClickStartsDrag) {
            playerView = v;
            Player p = (Player) playerView.getTag();
            showEditPlayerDialog(p);

            showAd();
        }
    }

    /**
     * Works only while an ad is loaded. The click at count 0 shows the ad and loads a replacement,
     * then counts 1 to 10 pass before the next showing. Clicks made while nothing is loaded are
     * not counted.
     */
    private void showAd() {
        if (interstitialAd.isLoaded()) {
            if (clickCount == 0) {
                interstitialAd.show();
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }

            clickCount++;

            if (clickCount == 11) {
                clickCount = 0;
            }
        }
    }

    /**
     * Fills the fields from the Player passed in, but both buttons act on the playerView field,
     * which the caller has to set first.
     */
    public void showEditPlayerDialog(Player p) {
        final Dialog dialog = getDialogInstance();

        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.player_edit_dialog, null, false);

        final EditText playerNameET = (EditText) v.findViewById(R.id.playerNameET);
        final EditText playerSquadNoET = (EditText) v.findViewById(R.id.playerSquadNoET);

        Button doneBt = (Button) v.findViewById(R.id.doneBt);
        ImageView pickPlayerBt = (ImageView) v.findViewById(R.id.pickPlayerBt);

        String name = p.getName();
        String squadNo = p.getSquadNo();

        // A Player built without details may hold null values, so the fields are filled only when
        // a value exists.
        if (name != null) {
            playerNameET.setText(name);
        }

        if (squadNo != null) {
            playerSquadNoET.setText(squadNo);
        }

        doneBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String name = playerNameET.getText().toString().trim();
                String squadNo = playerSquadNoET.getText().toString().trim();

                setPlayerDetails(name, squadNo);
            }
        });

        pickPlayerBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // With no team chosen there is no squad to fetch, so a toast asks for one.
                // playerView is cleared either way, because the squad dialog now holds its own
                // reference.
                if (selectedTeamId.length() == 0) {
                    toast("Please Select a team first!");
                } else {
                    showSelectPlayerDialog(playerView);
                }

                playerView = null;
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Keeps the target view in selectPlayerObject for setPlayer, shows an empty squad list titled
     * with the team name, and fills it through fetchPlayers.
     */
    public void showSelectPlayerDialog(Object v) {
        this.selectPlayerObject = v;
        final Dialog dialog = getDialogInstance();

        LayoutInflater inflater = (LayoutInflater) DrawPortraitActivity.this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_dialog, null, false);

        TextView titleView = (TextView) view.findViewById(R.id.titleView);
        titleView.setText((selectedTeamName + " squad").toUpperCase());

        playerProgressBar = (ProgressBar) view.findViewById(R.id.playerProgressBar);

        playerAdapter = new PlayerListAdapter(this, R.layout.player_list_item, new ArrayList<Player>());

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(playerAdapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                Player player = (Player) parent.getItemAtPosition(position);
                setPlayer(player);
            }
        });

        dialog.setContentView(view);
        dialog.show();

        // Resetting here gives each opening of the dialog its own four retries, whatever an
        // earlier opening used up.
        triesLeft = 4;

        fetchPlayers(selectedTeamId);
    }

    /**
     * An empty id sends no request and leaves the list empty. Cached text is parsed on the spot,
     * as for competitions and teams.
     */
    private void fetchPlayers(final String id) {
        if (id.length() == 0) {
            return;
        }

        String url = "http://lineup-data.example/api/players?id=" + id;

        String savedData = Application.getInstance().getCachedData(url);

        if (savedData != null) {
            try {
                processPlayers(new JSONArray(savedData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            showPlayersProgress(true);

            JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray playersJsonArray) {
                    showPlayersProgress(false);
                    processPlayers(playersJsonArray);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());

                    showPlayersProgress(false);

                    // Each failure retries the same id while tries remain, so one opening sends at
                    // most five requests before the toast appears.
                    if (triesLeft > 0) {
                        triesLeft--;
                        fetchPlayers(id);
                    } else {
                        toast("Failed to fetch players! Please check your data connection and try again.");
                    }
                }
            });

            jsonRequest.setShouldCache(true);

            Application.getInstance().addToRequestQueue(jsonRequest, "teams_req");
        }
    }

    private void processPlayers(JSONArray playersJsonArray) {
        try {
            // An empty squad clears the team id, so the next pick asks for a team to be chosen
            // again.
            if (playersJsonArray.length() == 0) {
                toast("Please select team again");
                selectedTeamId = "";
            }

            // Every listed field has to be present. A missing one raises JSONException, which
            // skips the remaining players along with the sort.
            for (int j = 0; j < playersJsonArray.length(); j++) {
                JSONObject playerObj = playersJsonArray.getJSONObject(j);

                String name = playerObj.getString("name");
                String squadNo = playerObj.getString("squadNo");
                String position = playerObj.getString("position");
                String pob = playerObj.getString("pob");
                String dob = playerObj.getString("dob");
                String nationality = playerObj.getString("nationality");
                String photo = playerObj.getString("photo");
                String height = playerObj.getString("height");

                Player p = new Player(name, squadNo, getPosition(position), pob, dob, nationality, photo, height);
                playerAdapter.add(p);

            }

            // The list order comes from Player.compareTo.
            playerAdapter.sort(new Comparator<Player>() {
                @Override
                public int compare(Player p1, Player p2) {
                    return p1.compareTo(p2);
                }
            });

            playerAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void showPlayersProgress(boolean isBusy) {
        playerProgressBar.setIndeterminate(isBusy);
        playerProgressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies typed or stored details to the playerView field, using the same 0 to 99 squad number
     * rule and the same RelativeLayout split as setPlayer. An empty name changes nothing and
     * leaves playerView set.
     */
    private void setPlayerDetails(String name, String squadNo) {
        if (name.length() == 0) {
            return;
        }

        try {
            int sNo = Integer.parseInt(squadNo);
            if (sNo > 99) {
                throw new Exception();
            }
        } catch (Exception e) {
            squadNo = "";
        }

        Player p = (Player) playerView.getTag();
        p.setName(name);
        p.setSquadNo(squadNo);

        TextView nameTV = (TextView) playerView.findViewById(R.id.nameTV);
        TextView shirtTV = (TextView) playerView.findViewById(R.id.shirtTV);
        shirtTV.setText(squadNo, BufferType.SPANNABLE);

        if (playerView instanceof RelativeLayout) {
            nameTV.setText(name, BufferType.SPANNABLE);

            MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, playerView.getLeft(), playerView.getTop());
            mDragLayer.updateViewLayout(playerView, params);
        } else {
            nameTV.setText(name.toUpperCase(), BufferType.SPANNABLE);
        }
        playerView = null;
    }

    @Override
    public boolean onLongClick(View v) {
        // Drags start only from a long press in touch mode. A long press from keys or a trackball
        // gets a toast and returns false.
        if (mLongClickStartsDrag) {
            // Return early if this is not initiated from a touch
            if (!v.isInTouchMode()) {
                toast("isInTouchMode returned false. Try touching the view again.");
                return false;
            }
            return startDrag(v);
        }
        return false;
    }

    // The argument is ignored; the dialog always takes 90% of the display width and wraps its content.
    public Dialog getDialogInstance(int height) {
        return getDialogInstance((int) (displayWidth * 0.9), LayoutParams.WRAP_CONTENT);
    }

    /**
     * The dialog uses the transparent style, and its window size is applied in onCreate, once the
     * window exists when the dialog is first shown.
     */
    public Dialog getDialogInstance(final int width, final int height) {
        return new Dialog(this, R.style.transparent_dialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getWindow().setLayout(width, height);
            }

        };
    }

    /**
     * Default used by every dialog in this screen: 90% of the display width, with the height
     * wrapping the content.
     */
    public Dialog getDialogInstance() {
        return getDialogInstance(LayoutParams.WRAP_CONTENT);
    }

    /**
     * Background loop that hides the action bar after it has been showing for five seconds. Each
     * one-second tick adds 1000 ms while the bar shows, and the hide itself is posted to the UI
     * thread.
     */
    private class ActionBarHideHandlerThread extends HandlerThread {
        private volatile boolean	stopped;

        public ActionBarHideHandlerThread() {
            super("actionBarHideHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        public void run() {
            // The stopped flag is volatile and is read once per second; after shutDown the loop
            // ends within about one tick.
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // A hidden bar resets the count, so the five seconds start again each time the bar
                // is shown.
                if (!getSupportActionBar().isShowing() || stopped) {
                    elasped = 0;
                    continue;
                }

                elasped += 1000;

                // From the fifth tick on, a hide is posted every second until a tick finds the bar
                // hidden.
                if (elasped >= 5000) {
                    handler.post(hideActionBar);
                }
            }
        }

        /**
         * Only sets the flag; the loop checks it after its current sleep.
         */
        public void shutDown() {
            stopped = true;
        }
    }

    public void trace(String msg) {
    }

    public void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
