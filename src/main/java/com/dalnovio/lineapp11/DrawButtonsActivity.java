/*
 * Lets the user arrange eleven draggable player markers on a pitch, name them by hand or pick them
 * from a squad fetched over the network, and save or share the arrangement as a PNG screenshot
 * plus a database record. onCreate loads stored preferences (formation, kit indicators, team
 * selection) and wires the drag layer, and the first completed layout of that layer triggers
 * drawLineup, which places the markers for the current pitch size. The team dialog chains
 * competition and team lookups, each checking the application's response cache before queuing a
 * Volley request, and the chosen team id later drives the squad lookup. A tapped marker is
 * remembered in playerView, or in selectPlayerObject for squad picks, so that later dialog
 * callbacks know which marker to update. onPause writes the preferences back.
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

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
 * Serves as the click, long-click and touch listener for every player marker; mLongClickStartsDrag
 * decides whether a tap edits and a long press drags, or a touch starts a drag at once.
 */
public class DrawButtonsActivity extends AppCompatActivity implements View.OnLongClickListener,
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Stored in LineupDM.theme on every save and used as the foreign-key filter when listing saved
	 * lineups, so the open dialog only offers lineups saved from this screen.
	 */
	public static final int DRAW_THEME = 3;
	private static final String TAG = DrawPortraitActivity.class.getName();
	private AdView adView;
	/**
	 * The controller moves the dragged view; the drag layer is both the pitch container that holds
	 * the eleven markers and the only registered drop target.
	 */
	private DragController mDragController;
	private DragLayer mDragLayer;

	// these are the custom indicators
	private int goalkeeperKitShirtIndicator = 28;
	/**
	 * Both indicator fields are indices into Constants.kit_shirt_indicators, read by
	 * setIndicators; values from stored preferences or from a loaded lineup replace these
	 * defaults, so they must stay within that array's bounds.
	 */
	private int outfieldKitShirtIndicator = 44;

	private TextView teamNameTV;
	private TextView formationTV;

	/**
	 * Screen width in pixels, taken in onCreate and used to make dialogs 90% as wide as the
	 * display.
	 */
	private int displayWidth;
	/**
	 * Pitch size in pixels, set on the drag layer's first layout; until then both are 0, and
	 * setPlayerLocations would scale every position to 0,0.
	 */
	private int pitchWidth;
	private int pitchHeight;

	/**
	 * An empty string means nothing is selected: fetchTeams and fetchPlayers return early on an
	 * empty id, and the pick-player button refuses to open the squad list while selectedTeamId is
	 * empty.
	 */
	private String selectedCompetitionId = "";
	private String selectedTeamId = "";
	private String selectedTeamName = "";

	private int selectedBg = 1;
	private int buttonIndic = 0;
	/**
	 * Set by getOutputMediaFile when external storage isn't mounted; it picks which error toast a
	 * failed share shows.
	 */
	private boolean noSDCard = false;
	/**
	 * Milliseconds the action bar has stayed visible, advanced by the auto-hide thread once a
	 * second and reset to 0 whenever the bar is shown again or found hidden.
	 */
	private volatile long elasped = 0;

	// saved teamName
	private String teamName = "";
	// saved formationName
	private String formationName = "";

	private Spinner competitionSpinner;
	private Spinner teamSpinner;
	private ArrayAdapter<Competition> competitionAdapter;
	private ArrayAdapter<Team> teamAdapter;
	// cached lineup
	private LineupDM lineupDM = null;
	private ProgressBar competitionProgressBar;
	private ProgressBar teamProgressBar;
	private ProgressBar playerProgressBar;
	private ArrayAdapter<Player> playerAdapter;
	/**
	 * The marker the squad-pick dialog will fill in; setPlayer ignores a pick while this is null
	 * and clears it after use.
	 */
	private Object selectPlayerObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-screen is requested before setContentView, so the window is created without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_draw_buttons);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Only the width is kept; dialog widths are derived from it.
		displayWidth = metrics.widthPixels;

		// The same extras bundle goes into both the banner request and the first interstitial
		// request.
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");

		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new MyAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		adView.loadAd(adRequest);

		// The interstitial is loaded up front so showAd can display it on the first marker tap
		// instead of waiting for a download.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

		// Preferences must be loaded before setUpUi, because setUpUi reads formation to label
		// formationTV.
		loadPreferences();
		setUpUi();
	}

	/**
	 * Hides the given view with GONE, so it also stops taking up layout space.
	 */
	public void dismissView(View view) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Resetting elasped when the bar is shown gives the auto-hide thread a fresh five-second
	 * window.
	 */
	private void toggleActionBar() {
		if (getSupportActionBar().isShowing()) {
			getSupportActionBar().hide();
		}
		else {
			elasped = 0;
			getSupportActionBar().show();
		}
	}

	private void setUpUi() {
		teamNameTV = (TextView) findViewById(R.id.teamNameTV);
		formationTV = (TextView) findViewById(R.id.formationTV);

		// One listener serves both labels; showTitleDialog tells them apart by comparing the view
		// against teamNameTV.
		View.OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTitleDialog(v);
			}
		};
		teamNameTV.setOnClickListener(onClickListener);
		formationTV.setOnClickListener(onClickListener);

		teamNameTV.setText("ENTER TEAM NAME");
		formationTV.setText(Formation.getFormationName2(formation));

		mDragController = new DragController(this);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		// A tap on empty pitch toggles the action bar; only ACTION_DOWN is claimed, so one tap
		// toggles once and later events of the gesture pass through.
		mDragLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					toggleActionBar();
					view.performClick();
					return true;
				}
				return false;
			}
		});

		mDragLayer.setDragController(mDragController);
		// Pitch size is only known after layout, so drawing waits for the first global layout; the
		// listener then removes itself, because drawLineup resets every marker's tag and name and
		// would wipe edits on each later relayout.
		mDragLayer.getViewTreeObserver().addOnGlobalLayoutListener(new
				   ViewTreeObserver.OnGlobalLayoutListener() {
					   @Override
					   @SuppressLint("NewApi")
					   public void onGlobalLayout() {
						   pitchWidth = mDragLayer.getWidth();
						   pitchHeight = mDragLayer.getHeight();
						   drawLineup();
						   // removeOnGlobalLayoutListener exists from API 16; older devices need
						   // the earlier, differently named method.
						   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							   mDragLayer.getViewTreeObserver()
										 .removeOnGlobalLayoutListener(this);
						   }
						   else {
							   mDragLayer.getViewTreeObserver()
										 .removeGlobalOnLayoutListener(this);
						   }
					   }
				   });

		// Registering the drag layer as a drop target lets a dragged marker land anywhere on the
		// pitch.
		mDragController.addDropTarget(mDragLayer);
	}

	/**
	 * Preferences live in a single row: the first stored row is used, and an empty table keeps the
	 * field defaults declared above.
	 */
	private void loadPreferences() {
		PreferencesDMDAO dao = new PreferencesDMDAOImpl();
		List<ModelDM> models = dao.readAll();
		if (!models.isEmpty()) {
			PreferencesDM preferencesDM = (PreferencesDM) models.get(0);
			goalkeeperKitShirtIndicator = preferencesDM.goalkeeperShirtIndicator;
			outfieldKitShirtIndicator = preferencesDM.outfieldShirtIndicator;
			formation = preferencesDM.formation;
			selectedCompetitionId = preferencesDM.selectedCompetitionId;
			selectedTeamId = preferencesDM.selectedTeamId;
			selectedTeamName = preferencesDM.selectedTeamName;
			selectedBg = preferencesDM.selectedBg;
		}
	}

	/**
	 * Reuses the existing row when there is one; an id of 0 marks an unsaved row, which is
	 * created, otherwise it is updated, so the table keeps one row of preferences.
	 */
	private void savePreferences() {
		PreferencesDMDAO dao = new PreferencesDMDAOImpl();
		List<ModelDM> models = dao.readAll();
		PreferencesDM preferencesDM;
		if (models.isEmpty()) {
			preferencesDM = new PreferencesDM();
		}
		else {
			preferencesDM = (PreferencesDM) models.get(0);
		}

		preferencesDM.goalkeeperShirtIndicator = goalkeeperKitShirtIndicator;
		preferencesDM.outfieldShirtIndicator = outfieldKitShirtIndicator;
		preferencesDM.formation = formation;
		preferencesDM.selectedCompetitionId = selectedCompetitionId;
		preferencesDM.selectedTeamId = selectedTeamId;
		preferencesDM.selectedTeamName = selectedTeamName;
		preferencesDM.selectedBg = selectedBg;

		if (preferencesDM.id == 0) {
			dao.create(preferencesDM);
		}
		else {
			dao.update(preferencesDM);
		}
	}

	public void trace(String message) {
	}

	/**
	 * Maps the one-letter position codes from the squad feed to labels for the player list; any
	 * other code gives an empty string.
	 */
	private String getPosition(String shortPosition) {
		if (shortPosition.equals("G")) {
			return "Goalkeeper";
		}
		else if (shortPosition.equals("D")) {
			return "Defender";
		}
		else if (shortPosition.equals("M")) {
			return "Midfielder";
		}
		else if (shortPosition.equals("F")) {
			return "Foward";
		}
		return "";
	}

	/**
	 * Overrides run with a plain polling loop, so no Looper is started on this thread; it checks
	 * once a second and, after five seconds of a visible bar, posts hideActionBar to the
	 * main-thread handler.
	 */
	private class ActionBarHideHandlerThread extends HandlerThread {
		private volatile boolean stopped;

		public ActionBarHideHandlerThread() {
			super("actionBarHideHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}

		@Override
		public void run() {
			while (!stopped) {
				try {
					// An interrupted sleep is ignored; the loop simply checks stopped again.
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
				}
				// stopped is checked again after the sleep so a thread shut down mid-sleep doesn't
				// hide the bar. Example: the bar is shown and elasped reaches 5000 after the fifth
				// tick, so a hide is posted; on the next tick the bar is hidden and elasped drops
				// back to 0.
				if (getSupportActionBar().isShowing() && !stopped) {
					elasped += 1000;
					if (elasped >= 5000) {
						handler.post(hideActionBar);
					}
				}
				else {
					elasped = 0;
				}
			}
		}

		public void shutDown() {
			stopped = true;
		}
	}

	/**
	 * Each gain of window focus starts a fresh auto-hide thread; losing focus, for instance when a
	 * dialog opens, shuts the current one down so the bar isn't hidden behind a dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			actionBarHideHandlerThread = new ActionBarHideHandlerThread();
			actionBarHideHandlerThread.start();
		}
		else {
			if (actionBarHideHandlerThread != null) {
				actionBarHideHandlerThread.shutDown();
			}
		}
	}

	private ActionBarHideHandlerThread actionBarHideHandlerThread;
	/**
	 * Created on the main thread when the activity is constructed, so runnables posted from the
	 * background thread run where the action bar may be touched.
	 */
	private Handler handler = new Handler();
	private Runnable hideActionBar = new Runnable() {
		@Override
		public void run() {
			getSupportActionBar().hide();
		}
	};

	public void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
			 .show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving in onPause keeps the formation, kit indicators and team choice across visits,
		// including when a theme switch finishes this activity: the next screen reads them only
		// after this one is paused.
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

	public int getButtonIndic() {
		return buttonIndic;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.draw_buttons, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch logs an analytics event before acting; the theme switches start the other
		// drawing activity and finish this one so Back doesn't return here.
		switch (item.getItemId()) {
			case android.R.id.home:
				// Navigate up one level in the application structure
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.action_formation:
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_formation");
				showFormationDialog();
				return true;
			case R.id.action_landscape_theme:
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "draw_landscape_theme");
				startActivity(new Intent(this, DrawActivity.class));
				finish();
				return true;
			case R.id.action_open_lineup:
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "open_lineup");
				// Only lineups saved with this screen's theme are listed; with none, a toast
				// replaces the dialog.
				List<ModelDM> lineups = new LineupDMDAOImpl().readForeignKey("theme", DRAW_THEME);
				if (lineups.isEmpty()) {
					Toast.makeText(this, getString(R.string.no_saved_lineups), Toast.LENGTH_SHORT)
						 .show();
				}
				else {
					showLineupDialog(lineups);
				}
				return true;
			case R.id.action_portrait_theme:
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "draw_portrait_theme");
				startActivity(new Intent(this, DrawPortraitActivity.class));
				finish();
				return true;
			case R.id.action_save:
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "save_lineup");
				// false saves and confirms with a toast; the share action passes true, which saves
				// the same way and then opens a share chooser for the PNG.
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
			case R.id.action_help:
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "help_menu");
				Toast.makeText(getApplicationContext(), getString(R.string.draw_buttons_help), Toast.LENGTH_LONG).show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds fresh competition and team spinners each time it opens; the adapter, spinner and
	 * progress-bar fields are reassigned here, so network callbacks always fill the dialog
	 * currently on screen.
	 */
	public void showTeamDialog() {
		// set up the dialog
		final Dialog dialog = getDialogInstance();
		View teamDialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.team_dialog, null, false);
		competitionProgressBar = (ProgressBar) teamDialogView.findViewById(R.id.competitionProgressBar);
		teamProgressBar = (ProgressBar) teamDialogView.findViewById(R.id.teamProgressBar);
		TextView titleTV = (TextView) teamDialogView.findViewById(R.id.titleView);
		titleTV.setText(getString(R.string.select_team));
		competitionSpinner = (Spinner) teamDialogView.findViewById(R.id.competitionSpinner);
		List<Competition> competitionList = new ArrayList<>();
		// Placeholder with an empty id: selecting it makes fetchTeams keep selectedTeamId and
		// return without a request.
		competitionList.add(new Competition("", "Select Competition"));
		// Only the closed spinner view is recoloured white; drop-down rows use dialog_list_item
		// instead.
		competitionAdapter = new ArrayAdapter<Competition>(this, R.layout.team_list_item, competitionList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(Color.WHITE);
				return (v);
			}
		};
		competitionAdapter.setDropDownViewResource(R.layout.dialog_list_item);
		competitionSpinner.setAdapter(competitionAdapter);
		teamSpinner = (Spinner) teamDialogView.findViewById(R.id.teamSpinner);
		teamAdapter = new ArrayAdapter<Team>(this, R.layout.team_list_item, new ArrayList<Team>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(Color.WHITE);
				return (v);
			}
		};
		// The team list starts with its placeholder too, which an empty team list keeps.
		teamAdapter.add(new Team("", "Select Team"));
		teamAdapter.setDropDownViewResource(R.layout.dialog_list_item);
		teamSpinner.setAdapter(teamAdapter);
		competitionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The team list shrinks to a single placeholder before each fetch, so a team from
				// the previous competition can't stay selected while the new list loads.
				teamAdapter.clear();
				teamAdapter.add(new Team("", "Select Team"));
				teamAdapter.notifyDataSetChanged();
				fetchTeams(competitionAdapter.getItem(position).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		teamSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The team id is recorded as soon as a row is selected; the OK button doesn't read
				// it again. The placeholder's empty id is no choice, so the saved team stays
				// selected until its competition's teams arrive.
				if (teamAdapter.getItem(position).getId().length() > 0) {
					selectedTeamId = teamAdapter.getItem(position).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Button okButton = (Button) teamDialogView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String competitionName = competitionSpinner.getSelectedItem().toString();
				// The chained assignment updates both teamName, which titles and is saved with the
				// lineup, and selectedTeamName, which is persisted and used to title the squad
				// dialog.
				teamName = selectedTeamName = teamSpinner.getSelectedItem().toString();
				teamNameTV.setText(teamName.toUpperCase());
				GoogleAnalyticsHelper.handleEvent(DrawButtonsActivity.this, "draw_screen_action", "team_selection", competitionName + " - " + selectedTeamName);
				dialog.dismiss();
			}
		});
		dialog.setContentView(teamDialogView);
		dialog.show();

		// Called last because the fetch and its callbacks write into the adapters and progress
		// bars assigned above.
		fetchCompetitions();
	}

	/**
	 * A cached response is parsed synchronously with no progress bar; on a miss a Volley request
	 * is queued with caching enabled. Malformed cached JSON is only printed, leaving the
	 * placeholder in place.
	 */
	private void fetchCompetitions() {
		String customUrl = "http://lineup-api.example/api/tournaments";
		String response = Application.getInstance().getCachedData(customUrl);
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				processCompetitions(jsonArray);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			showCompetitionsProgress(true);
			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(customUrl, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					showCompetitionsProgress(false);
					processCompetitions(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());
					showCompetitionsProgress(false);
					toast("Failed to fetch tournaments! Please check your data connection and try again.");
				}
			});

			// Asks Volley to cache this response as well.
			jsonArrayRequest.setShouldCache(true);

			// Adding request to request queue
			Application.getInstance().addToRequestQueue(jsonArrayRequest, "competitions_req");
		}
	}

	/**
	 * An empty id, which only the placeholder carries, keeps selectedTeamId and returns before
	 * selectedCompetitionId is touched; a real id is stored first so it is persisted even if the
	 * request fails.
	 */
	private void fetchTeams(final String selectedCompetitionId) {
		if (selectedCompetitionId.length() == 0) {
			return;
		}
		this.selectedCompetitionId = selectedCompetitionId;
		// Same cache-then-network pattern as fetchCompetitions, keyed by the competition id in the
		// request.
		String customUrl = "http://lineup-api.example/api/teams?id=" + selectedCompetitionId;
		String response = Application.getInstance().getCachedData(customUrl);
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				processTeams(jsonArray);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			showTeamsProgress(true);
			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(customUrl,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							showTeamsProgress(false);
							// A late reply for a competition no longer selected is dropped.
							if (selectedCompetitionId.equals(DrawButtonsActivity.this.selectedCompetitionId)) {
								processTeams(response);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d(getClass().getSimpleName(), "Error: " + error.getMessage());
					showTeamsProgress(false);
					toast("Failed to fetch teams! Please check your data connection and try again.");
				}
			});

			jsonArrayRequest.setShouldCache(true);

			// Adding request to request queue
			Application.getInstance().addToRequestQueue(jsonArrayRequest, "teams_req");
		}
	}

	/**
	 * Clears the placeholder only when the response has rows, so an empty array leaves "Select
	 * Competition" in place. The row whose id matches the saved selectedCompetitionId is
	 * reselected; with no match the first row is used.
	 */
	private void processCompetitions(JSONArray jsonArray) {
		try {
			if (jsonArray.length() > 0) {
				competitionAdapter.clear();
			}
			int position = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String id = object.getString("id");
				String name = object.getString("name");
				Competition competition = new Competition(id, name);
				competitionAdapter.add(competition);
				if (id.equals(selectedCompetitionId)) {
					position = i;
				}
			}
			competitionAdapter.notifyDataSetChanged();
			// Example: the saved id matches the third row, so position is 2, the spinner moves
			// there and its selection listener fetches that competition's teams.
			competitionSpinner.setSelection(position);
			// With position 0 the spinner index stays on the slot the placeholder occupied, so
			// teams for the first competition are requested here directly.
			if (position == 0) {
				fetchTeams(competitionAdapter.getItem(position).getId());
			}
		}
		catch (JSONException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Mirrors processCompetitions, restoring the saved team when its id is present. selectedTeamId
	 * is always taken from the row shown: with no match it becomes the first team's id, and for an
	 * empty array the placeholder's empty id.
	 */
	private void processTeams(JSONArray jsonArray) {
		try {
			if (jsonArray.length() > 0) {
				teamAdapter.clear();
			}
			int position = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String id = object.getString("id");
				String name = object.getString("name");
				Team team = new Team(id, name);
				teamAdapter.add(team);
				if (id.equals(selectedTeamId)) {
					position = i;
				}
			}
			teamAdapter.notifyDataSetChanged();
			teamSpinner.setSelection(position);
			selectedTeamId = teamAdapter.getItem(position).getId();
		}
		catch (JSONException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Works on whichever progress bar the latest team dialog assigned; setIndeterminate keeps the
	 * bar animating only while it is visible.
	 */
	private void showCompetitionsProgress(boolean show) {
		competitionProgressBar.setIndeterminate(show);
		competitionProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showTeamsProgress(boolean show) {
		teamProgressBar.setIndeterminate(show);
		teamProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each row gets a selector background and white text; tapping a row closes the dialog and
	 * copies that saved lineup onto the pitch through loadLineup.
	 */
	public void showLineupDialog(List<ModelDM> models) {
		// set up the dialog
		final Dialog dialog = getDialogInstance();
		View lineupDialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_dialog, null, false);
		TextView titleTV = (TextView) lineupDialogView.findViewById(R.id.titleView);
		titleTV.setText(getString(R.string.select_lineup));
		ListView listView = (ListView) lineupDialogView.findViewById(R.id.listView);
		LineupAdapter lineupAdapter = new LineupAdapter(this, R.layout.lineup_list_item, models) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setBackgroundResource(R.drawable.color_selector_3);
				((TextView) v.findViewById(R.id.nameTV)).setTextColor(Color.WHITE);
				((TextView) v.findViewById(R.id.teamTV)).setTextColor(Color.WHITE);
				return (v);
			}
		};
		lineupAdapter.setLineupDialog(dialog);
		listView.setAdapter(lineupAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
                GoogleAnalyticsHelper.handleEvent(DrawButtonsActivity.this, "draw_screen_action", "list_item_selection", "lineup_" + position + "_list_item_selection");
				// pull data from selection
				LineupDM selectedLineup = (LineupDM) parent.getItemAtPosition(position);
				loadLineup(selectedLineup);
			}
		});
		dialog.setContentView(lineupDialogView);
		dialog.show();
	}

	/**
	 * One dialog edits either label; the identity of tv picks the hint, the starting text and
	 * which field receives the result.
	 */
	public void showTitleDialog(final View tv) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View teamNamePopUp = inflater.inflate(R.layout.team_edit_dialog, null, false);
		final EditText teamNameET = (EditText) teamNamePopUp.findViewById(R.id.teamNameET);
		teamNameET.setHint(tv == teamNameTV ? "Team Name" : "Formation Name");
		Button done = (Button) teamNamePopUp.findViewById(R.id.doneBt);

		teamNameET.setText(tv == teamNameTV ? teamName : formationName);

		// set up the dialog
		final Dialog dialog = new Dialog(this, R.style.transparent_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// Example: on a 1080-pixel-wide display the dialog is 972 pixels wide and as tall
				// as its content.
				int width = (int) (displayWidth * 0.9);
				getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				if (hasFocus) {
					// Focus is requested once the dialog window has focus, so the cursor lands in
					// the text field when the dialog appears.
					teamNameET.requestFocus();
				}
			}
		};

		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String title = teamNameET.getText()
										 .toString()
										 .trim();
				// Blank or whitespace-only input leaves both the stored field and the label
				// unchanged.
				if (title.length() > 0) {
					if (tv == teamNameTV) {
						teamName = title;
					}
					else {
						formationName = title;
					}
					( (TextView) tv).setText(title, BufferType.SPANNABLE);
				}
			}
		});
		dialog.setContentView(teamNamePopUp);
		dialog.show();
	}

	/**
	 * The row position becomes the formation index handed to Formation.getFormation2, so the order
	 * of Formation.formations2 must match the position tables.
	 */
	public void showFormationDialog() {
		// set up the dialog
		final Dialog dialog = getDialogInstance();
		View formationDialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_dialog, null, false);
		TextView titleTV = (TextView) formationDialogView.findViewById(R.id.titleView);
		titleTV.setText(getString(R.string.select_formation));
		ListView formationListView = (ListView) formationDialogView.findViewById(R.id.listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_list_item, Formation.formations2) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		formationListView.setAdapter(adapter);
		formationListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				String selectedFormation = (String) parent.getItemAtPosition(position);
                GoogleAnalyticsHelper.handleEvent(DrawButtonsActivity.this, "draw_screen_action", "formation_list_item_selection", selectedFormation + "_list_item_selection");
				// Choosing a formation also replaces the formation title with the formation's
				// name, overwriting any custom text.
				formationName = selectedFormation;
				formationTV.setText(formationName);
				formation = position;
				// Markers move immediately to the new formation's spots; their names and numbers
				// are kept.
				setPlayerLocations();
			}
		});
		dialog.setContentView(formationDialogView);
		dialog.show();
	}

	/**
	 * Here we load saved lineup to screen
	 *
	 * @param selectedLineup lineup we want to load
	 */
	private void loadLineup(LineupDM selectedLineup) {
		// save lineup we selected just in case we update it later
		this.lineupDM = selectedLineup;

		// update title
		selectedCompetitionId = selectedLineup.selectedCompetitionId;
		// Restoring the competition and team ids means the team dialog and the squad picker reopen
		// on this lineup's team.
		selectedTeamId = selectedLineup.selectedTeamId;
		selectedTeamName = selectedLineup.selectedTeamName;
		teamName = selectedLineup.teamName;
		formationName = selectedLineup.formationName;
		teamNameTV.setText(teamName.toUpperCase());
		// An empty stored formation name falls back to the prompt text.
		formationTV.setText(formationName.length() > 0 ? formationName : "ENTER FORMATION NAME");

		// set indicators
		goalkeeperKitShirtIndicator = selectedLineup.keeperIndicator;
		outfieldKitShirtIndicator = selectedLineup.outfieldIndicator;
		// The stored indicator indices are applied at once through setIndicators, which also sets
		// the shared Constants indicators.
		setIndicators();

		// Each field holds eleven entries joined with "__,__", in the same marker order saveLineup
		// writes them.
		String[] playerNames = StringUtils.convertStringToArray(selectedLineup.playerNames, "__,__");
		String[] playerNos = StringUtils.convertStringToArray(selectedLineup.playerNos, "__,__");
		String[] playerLocations = StringUtils.convertStringToArray(selectedLineup.playerLocations, "__,__");
		String[] playerCountries = StringUtils.convertStringToArray(selectedLineup.playerCountries, "__,__");

		// The flag size is 42 dp in pixels: at density 2.0 that is 84 pixels square.
		int flagSize = Math.round(getResources().getDisplayMetrics().density * 42);
		// Names, numbers and locations must each have at least eleven entries; countries may have
		// fewer, and missing ones count as empty.
		for (int i = 0; i < 11; i++) {
			String name = playerNames[i];
			String no = playerNos[i];
			String country = i < playerCountries.length ? playerCountries[i] : "";
			String[] playerPoints = StringUtils.convertStringToArray(playerLocations[i], ",");
			// Each location is "top,left", the order saveLineup writes; note the layout parameters
			// below take left before top.
			int playerTop = Integer.parseInt(playerPoints[0]);
			int playerLeft = Integer.parseInt(playerPoints[1]);

			RelativeLayout playerView = (RelativeLayout) findViewById(Constants.player_view_ids[i]);

			// set player instance data
			Player player = (Player) playerView.getTag();
			player.setName(name);
			player.setSquadNo(no);
			player.setNationality(country);

			TextView nameTV = (TextView) playerView.findViewById(R.id.nameTV);
			ImageView indicIV = (ImageView) playerView.findViewById(R.id.indicIV);
			TextView posTV = (TextView) playerView.findViewById(R.id.posTV);
			TextView noTV = (TextView) playerView.findViewById(R.id.noTV);
			// A non-empty country hides the position label and shows the squad number when there
			// is one; without a country the position label is shown with the number, as
			// setPlayerDetails writes it, and the number beside the flag is hidden.
			noTV.setVisibility(View.GONE);
			if (country.length() > 0) {
				// hide position TV
				posTV.setVisibility(View.GONE);

				if (no.length() > 0) {
					noTV.setVisibility(View.VISIBLE);
					noTV.setText(no);
				}
			}
			else {
				// show position TV
				posTV.setVisibility(View.VISIBLE);
				posTV.setText(no, BufferType.SPANNABLE);
			}

			if (name.length() > 0) {
				nameTV.setText(name, BufferType.SPANNABLE);
			}
			else {
				// Empty names fall back to "player" plus the one-based marker number.
				nameTV.setText("player " + (i + 1), BufferType.SPANNABLE);
			}

			// The flag image is keyed by the lowercased country; while it loads, or if it fails,
			// the yellow button drawable is shown.
			String url = "http://lineup-api.example/api/flag/" + country.toLowerCase();
			Picasso.with(this)
				   .load(url)
				   .resize(flagSize, flagSize)
				   .placeholder(R.drawable.bt_yellow)
				   .error(R.drawable.bt_yellow)
				   .into(indicIV);

			// The layout parameters take width, height, then x (left) and y (top), placing the
			// marker back at its saved pixel position.
			MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, playerLeft, playerTop);
			mDragLayer.updateViewLayout(playerView, params);
		}
	}

	/**
	 * Collects each marker's tag data and its current on-screen top/left, stores them in lineupDM
	 * (reusing a loaded lineup so it is overwritten), then saves a screenshot of the content view
	 * in the background.
	 */
	private void saveLineup(boolean shareMode) {
		String[] names = new String[11];
		String[] squadNos = new String[11];
		String[] locations = new String[11];
		String[] countries = new String[11];
		for (int i = 0; i < 11; i++) {
			RelativeLayout playerView = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
			Player player = (Player) playerView.getTag();
			names[i] = player.getName();
			squadNos[i] = player.getSquadNo();
			countries[i] = player.getNationality();
			// Locations are pixel offsets inside the drag layer, written as "top,left".
			locations[i] = playerView.getTop() + "," + playerView.getLeft();
		}

		int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
		if (lineupDM == null) {
			lineupDM = new LineupDM();
			currentTimestamp = lineupDM.modifiedDateTimeStamp;
		}
		// Each array is joined with "__,__", the separator loadLineup splits on.
		lineupDM.playerNames = StringUtils.convertArrayToString(names, "__,__");
		lineupDM.playerNos = StringUtils.convertArrayToString(squadNos, "__,__");
		lineupDM.playerLocations = StringUtils.convertArrayToString(locations, "__,__");
		lineupDM.playerCountries = StringUtils.convertArrayToString(countries, "__,__");
		lineupDM.modifiedDateTimeStamp = currentTimestamp;
		lineupDM.teamName = teamName;
		lineupDM.formationName = formationName;
        lineupDM.selectedCompetitionId = selectedCompetitionId;
        lineupDM.selectedTeamId = selectedTeamId;
        lineupDM.selectedTeamName = selectedTeamName;
		lineupDM.keeperIndicator = goalkeeperKitShirtIndicator;
		lineupDM.outfieldIndicator = outfieldKitShirtIndicator;
		lineupDM.theme = DRAW_THEME;

		LineupDMDAO dao = new LineupDMDAOImpl();
		// The label embeds lineupDM.id, so a new record is created before the label is built, and
		// the record is then written again by update with the label included.
		if (lineupDM.id == 0) {
			dao.create(lineupDM);
		}
		lineupDM.lineupName = "Lineup #" + lineupDM.id;

		// A blank title only changes the stored team name to the label, such as "Lineup #5"; the
		// on-screen title stays as it is.
		if (teamName.trim()
					.length() == 0) {
			lineupDM.teamName = lineupDM.lineupName;
		}

		dao.update(lineupDM);

		// take a screenshot and save it
		Bitmap lineupBmp = ImageUtils.getViewBitmap(findViewById(R.id.contentView));
		saveLineupBitmap(lineupDM.lineupName, lineupBmp, shareMode);
	}

	/**
	 * Logs each marker's top and left in pixels as "{top, left}" pairs, followed by the pitch
	 * size.
	 */
	private void printPlayerLocations() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 11; i++) {
			RelativeLayout playerView = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
			if (i > 0) {
				builder.append(", ");
			}
			builder.append("{");
			builder.append(playerView.getTop());
			builder.append(", ");
			builder.append(playerView.getLeft());
			builder.append("}");
		}
		Log.d("PITCH SIZE", mDragLayer.getWidth() + "x" + mDragLayer.getHeight());
		Log.d("PLAYER LOCATIONS", builder.toString());
	}

	/**
	 * Here we take the bitmap and save it to local SD drive
	 *
	 * @param lineupLabel what to label this
	 * @param lineupBmp   lineup we're drawing
	 */
	private void saveLineupBitmap(final String lineupLabel, final Bitmap lineupBmp, final boolean shareMode) {
		// A null screenshot ends the save silently, with no dialog or toast; the database record
		// has already been written.
		if (lineupBmp != null) {
			// The progress dialog opens on the UI thread, compression and file writing run in
			// doInBackground, and the result is reported back on the UI thread in onPostExecute.
			new AsyncTask<Void, Void, File>() {
				private MyProgressDialog progressDialog;

				@Override
				protected void onPreExecute() {
					progressDialog = new MyProgressDialog(DrawButtonsActivity.this, "Saving Lineup...");
					progressDialog.show();
				}

				@Override
				protected File doInBackground(Void... params) {
					File pictureFile = null;
					FileOutputStream fos = null;
					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						// Compress Bitmap to PNG format
						lineupBmp.compress(CompressFormat.PNG, 0, stream);
						byte[] byteArray = stream.toByteArray();
						stream.close();

						// A null file means storage is unavailable or the folder couldn't be made;
						// nothing is written and null reaches onPostExecute.
						pictureFile = getOutputMediaFile(lineupLabel);
						if (pictureFile != null) {
							if (!pictureFile.exists()) {
								pictureFile.createNewFile();
							}
							fos = new FileOutputStream(pictureFile);
							fos.write(byteArray, 0, byteArray.length);
							fos.flush();
							// The media scanner is told about the file so gallery apps can list
							// it.
							MediaScannerConnection.scanFile(DrawButtonsActivity.this, new String[]{pictureFile.getPath()}, new String[]{"image/png"}, null);
						}
					}
					catch (IOException e) {
						ErrorHandler.handleError(TAG, 279, e);
						// A failed write returns no file, so it is neither shared nor reported as
						// saved.
						pictureFile = null;
					}
					finally {
						// The stream is closed in finally so the file handle is released even when
						// a write fails.
						if (fos != null) {
							try {
								fos.close();
							}
							catch (IOException e) {
							}
						}
					}

					return pictureFile;
				}

				@Override
				protected void onPostExecute(File file) {
					progressDialog.dismiss();
					// Save mode confirms with the lineup label unless writing failed on mounted
					// storage; share mode sends the PNG through an ACTION_SEND chooser. A null file
					// is reported as missing storage or as another error.
					if (!shareMode && (file != null || noSDCard)) {
						toast(getString(R.string.saved) + " " + lineupDM.lineupName);
					}
					else {
						if (file != null) {
							Intent share = new Intent();
							share.setAction(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							share.setType("image/png");
							startActivity(Intent.createChooser(share, getResources().getText(R.string.share_to)));
						}
						else {
							if (noSDCard) {
								Toast.makeText(getApplicationContext(), getString(R.string.requires_sd), Toast.LENGTH_LONG)
									 .show();
							}
							else {
								Toast.makeText(getApplicationContext(), getString(R.string.save_error), Toast.LENGTH_LONG)
									 .show();
							}
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Builds the path Pictures/<app name>/<label>.png on shared external storage, creating the app
	 * folder on first use. Unmounted storage sets noSDCard and returns null; a failed mkdirs is
	 * logged and returns null.
	 */
	private File getOutputMediaFile(String label) {
		File mediaStorageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Logger.logToConsole(getString(R.string.app_name), "Failed to create directory");
					return null;
				}
			}

			return new File(mediaStorageDir.getPath() + File.separator + label + ".png");
		}
		else {
			noSDCard = true;
		}

		return null;
	}

	/**
	 * Copies a player picked from the squad list onto the marker held in selectPlayerObject;
	 * nothing happens when either the player or the target is null.
	 */
	private void setPlayer(Player player) {
		if (player == null || selectPlayerObject == null) {
			return;
		}
		String name = player.getName();
		if (name.contains(" ")) {
			// Everything up to the first space is dropped: "Sam Lee Ray" becomes "Lee Ray", while
			// a single word stays whole.
			name = name.substring(name.indexOf(" ") + 1);
		}
		String squadNo = player.getSquadNo();
		// The squad number is kept only if it parses as an int no greater than 99: "7" and "-3"
		// stay, while "100", "" or "7a" become empty.
		try {
			int number = Integer.parseInt(squadNo);
			if (number > 99) throw new Exception();
		}
		catch (Exception e) {
			squadNo = "";
		}
		View view = (View) selectPlayerObject;

		// save player instance data
		Player playerData = (Player) view.getTag();
		playerData.setName(name);
		playerData.setSquadNo(squadNo);
		playerData.setNationality(player.getNationality());

		// update UI
		TextView nameTV = (TextView) view.findViewById(R.id.nameTV);
		TextView posTV = (TextView) view.findViewById(R.id.posTV);
		TextView noTV = (TextView) view.findViewById(R.id.noTV);
		ImageView indicIV = (ImageView) view.findViewById(R.id.indicIV);

		// show flag
		String url = "http://lineup-api.example/api/flag/" + playerData.getNationality().toLowerCase();
		int flagSize = Math.round(getResources().getDisplayMetrics().density * 42);
		Picasso.with(this)
			   .load(url)
			   .resize(flagSize, flagSize)
			   .placeholder(R.drawable.bt_yellow)
			   .error(R.drawable.bt_yellow)
			   .into(indicIV);

		// hide position and show squadNo
		posTV.setVisibility(View.GONE);
		noTV.setVisibility(View.VISIBLE);
		noTV.setText(squadNo, BufferType.SPANNABLE);
		// For a marker the name keeps its case and the view is laid out again at its current left
		// and top so its wrap-content size fits the new text; any other view gets the name in
		// upper case.
		if (selectPlayerObject instanceof RelativeLayout) {
			nameTV.setText(name, BufferType.SPANNABLE);
			MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(
					MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT,
					view.getLeft(), view.getTop());
			mDragLayer.updateViewLayout(view, params);
		}
		else {
			nameTV.setText(name.toUpperCase(), BufferType.SPANNABLE);
		}
		// Cleared so a later pick without a new target is ignored.
		selectPlayerObject = null;
	}

	/**
	 * This sets all our indicator information
	 */
	private void setIndicators() {
		// Every marker gets the yellow button drawable; the last id in Constants.player_view_ids
		// is treated as the goalkeeper and also gets a gray border. The shared Constants
		// indicators are set from the two index fields.
		ViewGroup outerViewGroup;
		int outfieldPosition = 1;
		for (int i = 0; i < Constants.player_view_ids.length; i++) {
			if (i == Constants.player_view_ids.length - outfieldPosition) {
				// Goalkeeper is always the last player view
				outerViewGroup = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
				ImageView indic = (ImageView) outerViewGroup.findViewById(R.id.indicIV);
				indic.setImageResource(R.drawable.bt_yellow);
				( (CircularImageView) indic).setBorderColor(getResources().getColor(R.color.pitchGray));
				Constants.keeperIndicator = Constants.kit_shirt_indicators[goalkeeperKitShirtIndicator];
			}
			else {
				outerViewGroup = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
				ImageView indic = (ImageView) outerViewGroup.findViewById(R.id.indicIV);
				indic.setImageResource(R.drawable.bt_yellow);
				Constants.outfieldIndicator = Constants.kit_shirt_indicators[outfieldKitShirtIndicator];
			}
		}
	}

	/**
	 * Gives each marker a fresh Player tag, a default label and this activity as its listener;
	 * because it runs in drawLineup, any earlier names and numbers are reset.
	 */
	private void setPlayerListeners() {
		ViewGroup outerViewGroup;
		for (int i = 0; i < Constants.player_view_ids.length; i++) {
			outerViewGroup = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
			TextView playerName = (TextView) outerViewGroup.findViewById(R.id.nameTV);
			playerName.setText("Player " + (i + 1));
			outerViewGroup.setOnClickListener(this);
			outerViewGroup.setOnLongClickListener(this);
			outerViewGroup.setOnTouchListener(this);
			outerViewGroup.setTag(new Player());
		}
	}

	/**
	 * Index into the Formation tables; loadPreferences replaces this default before the UI is
	 * built.
	 */
	private int formation = 11;

	/**
	 * Formation positions are top/left pairs on a 1080-wide by 1626-high grid, scaled to the real
	 * pitch. Example: on a 540x813 pitch both scales are 0.5, so [800, 540] places a marker at top
	 * 400, left 270.
	 */
	private void setPlayerLocations() {
		float scaleY = pitchHeight * 1.0f / Formation.pitchHeight2;
		float scaleX = pitchWidth * 1.0f / Formation.pitchWidth2;
		int[][] positions = Formation.getFormation2(formation);
		for (int i = 0; i < Constants.player_view_ids.length; i++) {
			RelativeLayout player = (RelativeLayout) findViewById(Constants.player_view_ids[i]);
			int top = Math.round(scaleY * positions[i][0]);
			int left = Math.round(scaleX * positions[i][1]);
			MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(
					MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, left, top);
			mDragLayer.updateViewLayout(player, params);
		}
	}

	/**
	 * Order matters: indicators first, then listeners and fresh tags, then positions; loadLineup
	 * relies on the tags being in place before it fills them.
	 */
	private void drawLineup() {
		setIndicators();
		setPlayerListeners();
		setPlayerLocations();
	}

	public boolean startDrag(View v) {
		// The view is also passed as its own drag info, and the move action relocates the marker
		// instead of copying it.
		mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	/**
	 * While true a tap opens the edit dialog and a long press drags; when false, touching a marker
	 * starts a drag at once.
	 */
	private boolean mLongClickStartsDrag = true;

	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false lets the view's own click and long-click detection run, which onClick
		// and onLongClick depend on.
		if (mLongClickStartsDrag) {
			// return false, so that the OnClickListener gets called
			return false;
		}
		final int action = ev.getAction();
		boolean handledHere = false;
		if (action == MotionEvent.ACTION_DOWN) {
			handledHere = startDrag(v);
			if (handledHere) {
				v.performClick();
			}
		}

		return handledHere;
	}

	/**
	 * Counts marker taps while an interstitial is loaded, from 0 to 10, deciding which tap shows
	 * an ad.
	 */
	private int clickCount = 0;

	@SuppressLint("InflateParams")
	public void onClick(View v) {
		if (mLongClickStartsDrag) {
			// The tapped marker is remembered so the dialog's Done button and pick-player button
			// know which marker to change.
			playerView = v;
			showEditPlayerDialog((Player) v.getTag());
			showAd();
		}
	}

	private InterstitialAd interstitialAd;

	/**
	 * Taps only count while an ad is loaded. A count of 0 shows the ad and starts loading the next
	 * one; the count then wraps from 11 back to 0, so ads appear on the 1st, 12th, 23rd counted
	 * tap and so on.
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

	private View playerView;

	/**
	 * Prefills the marker's current name and number; Done passes the trimmed text to
	 * setPlayerDetails, and the pick button hands the marker to the squad list instead.
	 */
	public void showEditPlayerDialog(Player player) {
		// set up the dialog
		final Dialog dialog = getDialogInstance();
		View playerEditPopUp = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_edit_dialog, null, false);
		final EditText playerNameET = (EditText) playerEditPopUp.findViewById(R.id.playerNameET);
		final EditText playerSquadNoET = (EditText) playerEditPopUp.findViewById(R.id.playerSquadNoET);
		Button done = (Button) playerEditPopUp.findViewById(R.id.doneBt);
		ImageView pickPlayerBt = (ImageView) playerEditPopUp.findViewById(R.id.pickPlayerBt);

		String name = player.getName();
		String squadNo = player.getSquadNo();
		// Null checks matter because a fresh Player tag may not carry a name or number yet.
		if (name != null) {
			playerNameET.setText(name);
		}

		if (squadNo != null) {
			playerSquadNoET.setText(squadNo);
		}

		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				String playerName = playerNameET.getText()
												.toString()
												.trim();
				String playerSquadNo = playerSquadNoET.getText()
													  .toString()
													  .trim();
				setPlayerDetails(playerName, playerSquadNo);
			}
		});

		pickPlayerBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (selectedTeamId.length() == 0) {
					toast("Please Select a team first!");
				} else {
					showSelectPlayerDialog(playerView);
				}
				// playerView is cleared here because the squad picker keeps its own target in
				// selectPlayerObject.
				playerView = null;
			}
		});

		dialog.setContentView(playerEditPopUp);
		dialog.show();
	}

	/**
	 * Stores the target marker, builds an empty list with a new adapter and titles it with the
	 * selected team's name; rows fill in as processPlayers adds them.
	 */
	public void showSelectPlayerDialog(Object selectPlayerObject) {
		this.selectPlayerObject = selectPlayerObject;
		// set up the dialog
		final Dialog dialog = getDialogInstance();
		View dialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_dialog, null, false);
		TextView titleTV = (TextView) dialogView.findViewById(R.id.titleView);
		titleTV.setText((selectedTeamName + " squad").toUpperCase());
		playerProgressBar = (ProgressBar) dialogView.findViewById(R.id.playerProgressBar);
		playerAdapter = new PlayerListAdapter(this, R.layout.player_list_item, new ArrayList<Player>());
		ListView listView = (ListView) dialogView.findViewById(R.id.listView);
		listView.setAdapter(playerAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Player selPlayer = (Player) parent.getItemAtPosition(position);
				setPlayer(selPlayer);
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();

		// Resetting the retry budget gives every opening of the dialog up to four retries, five
		// attempts in all.
		triesLeft = 4;
		fetchPlayers(selectedTeamId);
	}

	private int triesLeft = 4;

	/**
	 * Same cache-then-network pattern as the other fetches, but a failed request calls itself
	 * again while triesLeft is positive; only after the last retry fails does the user see a
	 * toast.
	 */
	private void fetchPlayers(final String teamId) {
		if (teamId.length() == 0) {
			return;
		}
		String customUrl = "http://lineup-api.example/api/players?id=" + teamId;
		String response = Application.getInstance().getCachedData(customUrl);
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				processPlayers(jsonArray);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			showPlayersProgress(true);
			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(customUrl, new Response.Listener<JSONArray>() {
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
					if (triesLeft > 0) {
						triesLeft--;
						fetchPlayers(teamId);
					}
					else {
						toast("Failed to fetch players! Please check your data connection and try again.");
					}
				}
			});

			jsonArrayRequest.setShouldCache(true);

			// Adding request to request queue
			Application.getInstance().addToRequestQueue(jsonArrayRequest, "teams_req");
		}
	}

	/**
	 * An empty squad clears selectedTeamId, so the pick button refuses until a team is chosen
	 * again. Every player object needs all eight keys; a missing key throws JSONException, which
	 * skips the sort and the final notify.
	 */
	private void processPlayers(JSONArray jsonArray) {
		try {
			if (jsonArray.length() == 0) {
				toast("Please select team again");
				selectedTeamId = "";
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String name = object.getString("name");
				String squadNo = object.getString("squadNo");
				String position = object.getString("position");
				String pob = object.getString("pob");
				String dob = object.getString("dob");
				String nationality = object.getString("nationality");
				String photo = object.getString("photo");
				String height = object.getString("height");
				Player player = new Player(name, squadNo, getPosition(position), pob, dob, nationality, photo, height);
				playerAdapter.add(player);
			}
			// The list is ordered by Player.compareTo once all rows have been added.
			playerAdapter.sort(new Comparator<Player>() {
				@Override
				public int compare(Player s1, Player s2) {
					return s1.compareTo(s2);
				}
			});
			playerAdapter.notifyDataSetChanged();
		}
		catch (JSONException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Works on the progress bar belonging to the squad dialog opened last.
	 */
	private void showPlayersProgress(boolean show) {
		playerProgressBar.setIndeterminate(show);
		playerProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * An empty name discards the whole edit, the number included; numbers follow the same rule as
	 * setPlayer, so anything not parsing to 99 or below becomes empty.
	 */
	private void setPlayerDetails(String name, String no) {
		if (name.length() == 0) {
			return;
		}
		try {
			int number = Integer.parseInt(no);
			if (number > 99) throw new Exception();
		}
		catch (Exception e) {
			no = "";
		}
		// Writes into the tag Player first, since saving reads names and numbers from the tag.
		Player player = (Player) playerView.getTag();
		player.setName(name);
		player.setSquadNo(no);
		TextView nameTV = (TextView) playerView.findViewById(R.id.nameTV);
		TextView posTV = (TextView) playerView.findViewById(R.id.posTV);
		TextView noTV = (TextView) playerView.findViewById(R.id.noTV);
		if (playerView instanceof RelativeLayout) {
			nameTV.setText(name, BufferType.SPANNABLE);
			posTV.setText(no, BufferType.SPANNABLE);
			// A flagged marker hides posTV and shows its number beside the flag instead.
			noTV.setText(no, BufferType.SPANNABLE);
			if (posTV.getVisibility() == View.GONE) {
				noTV.setVisibility(View.VISIBLE);
			}
			// Laying the marker out again at its current left and top lets its wrap-content size
			// adjust to the new text without moving it.
			MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(
					MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT,
					playerView.getLeft(), playerView.getTop());
			mDragLayer.updateViewLayout(playerView, params);
		}
		else {
			nameTV.setText(name.toUpperCase(), BufferType.SPANNABLE);
		}
		playerView = null;
	}

	public boolean onLongClick(View v) {
		if (mLongClickStartsDrag) {
			// A drag starts only in touch mode; otherwise a toast asks for another touch and false
			// lets normal long-click handling continue.
			if (!v.isInTouchMode()) {
				toast("isInTouchMode returned false. Try touching the view again.");
				return false;
			}
			return startDrag(v);
		}
		return false;
	}

	public Dialog getDialogInstance(final int width) {
		return getDialogInstance((int) (displayWidth * 0.9), LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A transparent-styled dialog whose window size is applied in onCreate, after the dialog's own
	 * setup.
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
	 * The default dialog comes through the one-argument overload, ending up 90% of the display
	 * width and as tall as its content.
	 */
	public Dialog getDialogInstance() {
		return getDialogInstance(LayoutParams.WRAP_CONTENT);
	}
}
