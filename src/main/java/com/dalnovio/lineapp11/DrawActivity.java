/*
 * Lets the user arrange player views on a pitch and keep a list of seven substitutes. The user can
 * edit names, numbers, kit shirts, formation, background and team, then save or share the lineup.
 * onCreate loads stored preferences first and then builds the UI. A one-shot layout listener waits
 * for the pitch size and places the players from the chosen formation. Edits happen in other
 * screens started with startActivityForResult, and onActivityResult applies each result;
 * playerView, subPosition and selectPlayerObject remember which player a pending result is for.
 * Saving writes the lineup to the database as delimited strings and a PNG snapshot of the pitch to
 * external storage.
 */
package com.dalnovio.lineapp11;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.db.dao.LineupDMDAO;
import com.dalnovio.lineapp11.db.dao.PreferencesDMDAO;
import com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl;
import com.dalnovio.lineapp11.db.dao.impl.PreferencesDMDAOImpl;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.ModelDM;
import com.dalnovio.lineapp11.db.model.PreferencesDM;
import com.dalnovio.lineapp11.model.Player;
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
import java.util.List;

/**
 * Implements the click, long-click and touch listeners itself, so every player view routes its
 * events here: a long click starts a drag and a click opens the player editor.
 */
public class DrawActivity extends AppCompatActivity implements OnLongClickListener, OnClickListener, OnTouchListener {
	
	private static final String TAG = DrawActivity.class.getName();
	/**
	 * Stored in LineupDM.theme on save and used as the filter when saved lineups are listed, so
	 * only lineups saved from this screen are offered.
	 */
	public static final int DRAW_THEME = 2;
	
	/** Kit indicator change types **/
	private static final int CHANGE_TYPE_KEEPER = 0;
	/**
	 * Sent to the kit screen as CHANGE_TYPE and read back from its result to decide which
	 * indicator the chosen position replaces.
	 */
	private static final int CHANGE_TYPE_OUTFIELD = 1;
	
	/** Default keeper shirt indicator **/
	private int goalkeeperKitShirtIndicator = 28;
	
	/** Default outfield shirt indicator **/
	private int outfieldKitShirtIndicator = 44;
	
	/**
	 * Index passed to Formation.getFormation; loadPreferences resets stored values above 12 to 0.
	 */
	private int formation = 0;
	
	/**
	 * Competition and team ids come from the team-editing result, and an empty selectedTeamId
	 * makes showSelectPlayerDialog refuse to open the player picker.
	 */
	private String selectedCompetitionId = "";
	private String selectedTeamId = "";
	private String selectedTeamName = "";
	/**
	 * Index into Constants.backgrounds, applied by setBackground.
	 */
	private int selectedBg = 1;
	
	/**
	 * Set by getOutputMediaFile when external storage is not mounted; nothing in this class sets
	 * it back to false.
	 */
	private boolean noSDCard = false;
	
    private DragLayer mDragLayer;
    private DragController mDragController; 
    
    /**
     * Filled in by the first global layout pass and used to scale formation coordinates to the
     * measured pitch.
     */
    private int pitchWidth;
    private int pitchHeight;
    /**
     * Used by getDialogInstance to size dialogs to 90% of the screen width.
     */
    private int displayWidth;
    
    /**
     * Target of a pending player pick, either a player View on the pitch or a substitute Player
     * from the list; setPlayer branches on which one it is and then clears it.
     */
    private Object selectPlayerObject;
    /**
     * Pitch view whose edit result is awaited for requestPlayer; onClick sets it.
     */
    private View playerView;
    
    private TextView teamNameTV;
    
	private String teamName = "";
	 
	/**
	 * Null until a lineup is loaded or saved; once it holds a record with a nonzero id, saveLineup
	 * updates that record instead of creating a new one.
	 */
	private LineupDM lineupDM = null;
	private ActionBarHideHandlerThread actionBarHideHandlerThread;
	/**
	 * Adapter index of the substitute being edited, read when requestPlayerSub returns.
	 */
	private int subPosition;
	/**
	 * Initialized true and not changed in this class, so drags start on long click and onTouch
	 * lets touch events pass through.
	 */
	private boolean mLongClickStartsDrag = true;
	private ListView subsList;
	private ArrayAdapter<Player> subsListAdapter;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from the
	 * hide thread run on the main looper, where the action bar may be changed.
	 */
	private Handler handler = new Handler();

	private InterstitialAd 	interstitialAd;
	/**
	 * Counts showAd calls made while an ad is loaded; see showAd for how it wraps.
	 */
	private int				clickCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Clears the cached responses of the application's shared request queue each time this
		// screen is created.
		Application.getInstance().getRequestQueue().getCache().clear();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before the getSupportActionBar and findViewById calls that follow, since they
		// need the inflated layout and toolbar.
		setContentView(R.layout.activity_draw);       	
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    displayWidth = dm.widthPixels; 
	    
	    // These extras ask the ad adapter to limit ads to the "G" content rating; showAd builds
	    // the same bundle for each reload.
	    final Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        
		// Prepare the Interstitial Ad.
	    interstitialAd = new InterstitialAd(this);
	    // Insert the Ad Unit ID
	    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
	    
	    // Create ad request adding 'max_ad_content_rating'
	    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
	    
	    // Begin loading your interstitial.
	    interstitialAd.loadAd(adRequest);
	    
		// Preferences load before setUpUi, so setBackground and the layout-time drawLineup use the
		// stored background, formation and kit indicators rather than the field defaults.
		loadPreferences();
		setUpUi();
	}

	/**
	 * A public method taking one View, so a layout can name it as an onClick handler; it only
	 * hides the given view.
	 */
	public void dismissView(View view){
		view.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Showing the bar resets elasped, so the hide thread starts its five-second count again from
	 * zero.
	 */
	private void toggleActionBar() {
		if(getSupportActionBar().isShowing()) {
			getSupportActionBar().hide();
		} else {
			elasped = 0;
			getSupportActionBar().show();
		}
	}
	
	/**
	 * Milliseconds the action bar has been visible; the UI thread and the hide thread both write
	 * it, hence volatile.
	 */
	private volatile long elasped = 0;
	/**
	 * run is overridden without calling super, so no looper runs on this thread; it polls once a
	 * second instead. Each tick with the bar showing adds 1000 ms, and from 5000 on it posts
	 * hideActionBar to the main handler. elasped is not reset there, so the hide is posted each
	 * second until the bar is actually hidden. Example: the bar is shown at tick 0, and ticks 1 to
	 * 5 bring elasped to 5000, so the fifth tick posts the hide.
	 */
	private class ActionBarHideHandlerThread extends HandlerThread {
		
		private volatile boolean stopped;
		
		public ActionBarHideHandlerThread() {
			super("actionBarHideHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}

		@Override
        public void run() {
			while(!stopped) {				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				
				// Rechecks stopped after the sleep, so a thread shut down during the sleep neither
				// counts nor posts.
				if(getSupportActionBar().isShowing() && !stopped) {
					elasped += 1000;
					if(elasped >= 5000) {
						handler.post(hideActionBar);
					}
				} else {
					// Any tick with the bar hidden, or after a stop, resets the count to zero.
					elasped = 0;
				}
			}
		}
		
		/**
		 * Only sets the flag; the loop exits at its next check, up to a second later.
		 */
		public void shutDown() {
			stopped = true;
		}		
	}
	
	/**
	 * Posted through handler, so the hide runs on the UI thread.
	 */
	private Runnable hideActionBar = new Runnable() {
		@Override
		public void run() {
			getSupportActionBar().hide();
		}
	};
	
	private void setUpUi() {
		// The layer gets this controller as its drag controller and is also registered as its drop
		// target, so player views are dragged and dropped within the same layer.
		mDragController = new DragController(this);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mDragLayer.setOnTouchListener(new OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN on the layer toggles the action bar and consumes the gesture;
				// every other action returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					toggleActionBar();
					v.performClick();
					return true;
				}
					
				return false;
			}
		});
        
        mDragLayer.setDragController(mDragController);
        // The pitch size is known only after layout, so players are placed during the first global
        // layout pass. The listener removes itself after one run, so later layouts caused by
        // moving or editing players do not snap them back to their formation positions. The API
        // check chooses the removal method that exists on the running version.
        mDragLayer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				pitchWidth = mDragLayer.getWidth();
				pitchHeight = mDragLayer.getHeight();
				drawLineup();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mDragLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mDragLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
        
        mDragController.addDropTarget(mDragLayer); 
        
        teamNameTV = (TextView) findViewById(R.id.teamNameTV);
		// Loads the team name font from the app's assets.
		Typeface font = Typeface.createFromAsset(getAssets(), "Arista2.0.ttf");  
		teamNameTV.setTypeface(font);
	        
		this.teamName = "My Team XI";
		teamNameTV.setText(teamName);
		
		// Seven placeholders named "Sub 1" to "Sub 7" with empty squad numbers; saveLineup reads
		// exactly seven adapter items.
		final List<Player> subsList = new ArrayList<Player>();
		for(int i=0;i<7;i++) {
			subsList.add(new Player("Sub " + Integer.toString(i+1), ""));
		}
		
		this.subsList = (ListView)findViewById(R.id.subsList);
		// getView inflates a new row on every call without reusing convertView, and fills the
		// number and name views from the Player at that position.
		subsListAdapter = new ArrayAdapter<Player>(this, R.layout.sub_list_item, subsList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = getLayoutInflater().inflate(R.layout.sub_list_item, null, false);
        		TextView playerNoTextView = (TextView)itemView.findViewById(R.id.playerNoTV);
        		TextView playerNameTextView = (TextView)itemView.findViewById(R.id.playerNameTV);
        		Player player = getItem(position);
        		playerNoTextView.setText(player.getSquadNo());
        		playerNameTextView.setText(player.getName());
				return itemView;
			}
		};
		
		this.subsList.setAdapter(subsListAdapter);
		this.subsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				subPosition = position;
				Player player = (Player)parent.getItemAtPosition(position);
				Intent intent = new Intent(DrawActivity.this, EditPlayerActivity.class);
				String playerName = player.getName();
				// A placeholder name is sent as empty so the editor starts blank. For example,
				// position 2 named "Sub 3" sends "", while a renamed substitute sends its own
				// name.
				intent.putExtra("PLAYER_NAME", playerName.equals("Sub " + (position + 1)) ? "" : playerName);
				intent.putExtra("PLAYER_NO", player.getSquadNo());
				startActivityForResult(intent, Constants.requestPlayerSub);
				
				// Opening the editor also counts toward the interstitial rhythm kept in showAd.
				showAd();
			}
        });			
        setBackground();
	}
	
	/**
	 * Reads only the first stored preferences row; if there is none, the field defaults stay.
	 */
	private void loadPreferences() {
		PreferencesDMDAO preferencesDMDAO = new PreferencesDMDAOImpl();
		List<ModelDM> prefList = preferencesDMDAO.readAll();
		if(!prefList.isEmpty()) {
			PreferencesDM preferencesDM = (PreferencesDM) prefList.get(0);
			this.goalkeeperKitShirtIndicator = preferencesDM.goalkeeperShirtIndicator;
			this.outfieldKitShirtIndicator = preferencesDM.outfieldShirtIndicator;
			this.formation = preferencesDM.formation;
			if(this.formation > 12) {
				this.formation = 0;
			}
			this.selectedCompetitionId = preferencesDM.selectedCompetitionId;
			this.selectedTeamId = preferencesDM.selectedTeamId;
			this.selectedTeamName = preferencesDM.selectedTeamName;
			this.selectedBg = preferencesDM.selectedBg;
		}
	}
	
	/**
	 * Reuses the first stored row when one exists, so repeated saves update a single record; an id
	 * of 0 marks a record not yet created.
	 */
	private void savePreferences() {
		final PreferencesDMDAO preferencesDMDAO = new PreferencesDMDAOImpl();
		List<ModelDM> prefList = preferencesDMDAO.readAll();
		final PreferencesDM preferencesDM = prefList.isEmpty() ? new PreferencesDM() : (PreferencesDM) prefList.get(0);
		preferencesDM.goalkeeperShirtIndicator = this.goalkeeperKitShirtIndicator;
		preferencesDM.outfieldShirtIndicator = this.outfieldKitShirtIndicator;
		preferencesDM.formation = this.formation;
		preferencesDM.selectedCompetitionId = this.selectedCompetitionId;
		preferencesDM.selectedTeamId = this.selectedTeamId;
		preferencesDM.selectedTeamName = this.selectedTeamName;
		preferencesDM.selectedBg = this.selectedBg;
		if(preferencesDM.id == 0) {
			preferencesDMDAO.create(preferencesDM);
		} else {
			preferencesDMDAO.update(preferencesDM);
		}
	}

	/**
	 * A new hide thread starts each time the window gains focus, and the current one is told to
	 * stop when focus is lost, for example while another screen is on top.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			actionBarHideHandlerThread = new ActionBarHideHandlerThread();
			actionBarHideHandlerThread.start();
		} else {
			if(actionBarHideHandlerThread != null) {
				actionBarHideHandlerThread.shutDown();
			}
		}
	}
	
	@Override
	protected  void onResume() {
		super.onResume();		
	}
	
	/**
	 * Preferences are saved on every pause, so they survive closing the screen and are stored
	 * before the next screen reads them.
	 */
	@Override
	protected void onPause() {
		super.onPause();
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
		getMenuInflater().inflate(R.menu.draw, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up navigation returns to the parent screen declared for this activity.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		} else if (id == R.id.action_outfield_indicator) {
			GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_outfield_indicator");
			showKitIndicatorDialog(CHANGE_TYPE_OUTFIELD);
			return true;
        } else if(id == R.id.action_keeper_indicator) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_keeper_indicator");
        	showKitIndicatorDialog(CHANGE_TYPE_KEEPER);
        	return true;
        } else if(id == R.id.action_formation) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_formation");
        	Intent intent = new Intent(this, FormationActivity.class);
			startActivityForResult(intent, Constants.requestFormation);
        	return true;
        } else if(id == R.id.action_team) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_team");
        	Intent intent = new Intent(this, EditSquadActivity.class);
			intent.putExtra("COMPETITION", this.selectedCompetitionId);
			intent.putExtra("TEAM", this.selectedTeamId);
        	startActivityForResult(intent, Constants.requestTeam);
        	return true;
        } else if(id == R.id.action_open_lineup) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "open_lineup");
    		LineupDMDAOImpl lineupDMDAOImpl = new LineupDMDAOImpl();
			// Checks for lineups saved with DRAW_THEME before opening the list, so an empty list
			// screen is never opened and a toast is shown instead.
			List<ModelDM> lineupDMs = lineupDMDAOImpl.readForeignKey("theme", DRAW_THEME);
			if(lineupDMs.isEmpty()) {
            	Toast.makeText(this, getString(R.string.no_saved_lineups), Toast.LENGTH_SHORT).show();
            } else {
            	Intent intent = new Intent(this, LineupActivity.class);
            	startActivityForResult(intent, Constants.requestLineup);
            }     		
    		return true;
        } else if(id == R.id.action_save) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "save_lineup");
        	saveLineup(false);
    		return true;
        } else if(id == R.id.action_share) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "share_lineup");
        	saveLineup(true);
        	return true;
        } else if(id == R.id.action_bg) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "change_background");
        	Intent intent = new Intent(this, EditBackgroundActivity.class);
    		startActivityForResult(intent, Constants.requestBackground);
    		return true;
        } else if(id == R.id.action_portrait_theme) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "draw_portrait_theme");
        	Intent intent = new Intent(this, DrawPortraitActivity.class);
    		startActivity(intent);
    		// Finishing after starting the other drawing screen takes this one off the back stack;
    		// onPause still saves preferences on the way out.
    		this.finish();
    		return true;
        } else if(id == R.id.action_buttons_theme) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "draw_button_theme");
        	Intent intent = new Intent(this, DrawButtonsActivity.class);
    		startActivity(intent);
    		this.finish();
    		return true;
        } else if(id == R.id.action_toggle_subs) {
        	View view = findViewById(R.id.rightPanel);
        	// Flips the substitutes panel between visible and gone, and reports the new state as
        	// "on" or "off".
        	boolean visible = view.getVisibility() == View.VISIBLE;
        	view.setVisibility(visible ? View.GONE : View.VISIBLE);
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "toggle_subs_" + (visible ? "off" : "on"));
        	return true;
        } else if(id == R.id.action_help) {
        	GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "menu_press", "help_menu");
        	Toast.makeText(getApplicationContext(), getString(R.string.draw_help), Toast.LENGTH_LONG).show();
        	return true;
        }
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case is handled only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			int position;
    		switch(requestCode) {
    		case Constants.requestFormation:
    			// The formation screen returns a label, used only for analytics, and a POSITION
    			// that becomes the formation index; setPlayerLocations moves the players at once.
    			String formationStr = data.getStringExtra("FORMATION");
    			position = data.getIntExtra("POSITION", 0);
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "formation_list_item_selection", formationStr + "_list_item_selection");	
    			this.formation = position;
    			setPlayerLocations();
    			break;
    		case Constants.requestKit:
    			// A missing POSITION falls back to -1, and such a result is ignored.
    			position = data.getIntExtra("POSITION", -1);
    			if(position == -1) {
    				return;
    			}
    			
    			int changeType = data.getIntExtra("CHANGE_TYPE", -1);
       			if(changeType == CHANGE_TYPE_KEEPER) {
       				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "list_item_selection", "keeper_indicator_shirt_"+position+ "_list_item_selection");
       				this.goalkeeperKitShirtIndicator = position;
       			} else if(changeType == CHANGE_TYPE_OUTFIELD) {
       				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "list_item_selection", "outfield_indicator_shirt_"+position+ "_list_item_selection");
       				this.outfieldKitShirtIndicator = position;
       			}
       			// Reapplies the shirts to every player view after either indicator changes; an
       			// unknown CHANGE_TYPE changes neither but still redraws.
       			setIndicators();
    			break;
    		case Constants.requestTeam:
    			// The team is only stored here for later player picks; the team name label on the
    			// pitch is not changed.
    			this.selectedCompetitionId = data.getStringExtra("COMPETITION");
    			this.selectedTeamId = data.getStringExtra("TEAM");
    			String competitionName = data.getStringExtra("COMPETITION_NAME");
    			this.selectedTeamName = data.getStringExtra("TEAM_NAME");
				GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "team_selection", competitionName + " - " + this.selectedTeamName);							
				break;
    		case Constants.requestLineup:
    			GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "list_item_selection", "load lineup");	
				// The lineup list returns a database id, and 0 or less means nothing was chosen;
				// read fills the record before it is loaded into the views.
				int id = data.getIntExtra("id", 0);
				if(id > 0) {
					LineupDM lineupDM = new LineupDM();
					lineupDM.id = id;
					LineupDMDAO lineupDMDAO = new LineupDMDAOImpl();
					lineupDMDAO.read(lineupDM);
					this.loadLineup(lineupDM);
				}
				break;
    		case Constants.requestBackground:
    			// Keeps the current background if the result has no BACKGROUND extra.
    			this.selectedBg = data.getIntExtra("BACKGROUND", this.selectedBg);
    			setBackground();
    			GoogleAnalyticsHelper.handleEvent(this, "draw_screen_action", "background_selection", "bg_" + this.selectedBg);
    			break;
    		case Constants.requestPlayer:
    			// playerView is set in onClick before requestPlayer starts, and it is cleared below
    			// after any result.
    			if(playerView == null) {
    				toast("Edit player failed. Please try again.");
    			} else {
    				if(data == null) {
    					// A result without data opens the player picker for the same view instead
    					// of applying a typed name.
    					showSelectPlayerDialog(playerView);
    				} else {
	    				String playerName = data.getStringExtra("PLAYER_NAME");
	    				String playerNo = data.getStringExtra("PLAYER_NO");
	    				// An empty name leaves the player as it was.
	    				if(playerName.length() == 0) {
	    					return;
	    				}
	    				
	    				try {
	    					// A squad number is kept only if it parses as an int no greater than
	    					// 99; other text, for example "100" or "7a", becomes empty.
	    					int iPlayerNo = Integer.parseInt(playerNo);
	    					if(iPlayerNo > 99) {
	    						throw new Exception();
	    					}
	    				} catch (Exception e) {
	    					playerNo = "";
	    				}
	   				
	    				TextView nameTV = (TextView)playerView.findViewById(R.id.nameTV);
	    		    	TextView shirtTV = (TextView)playerView.findViewById(R.id.shirtTV);		    		    			    
	    				Player player = (Player)playerView.getTag();
	    				player.setName(playerName);
	    				player.setSquadNo(playerNo);
	        			nameTV.setText(playerName, BufferType.SPANNABLE);
	        			shirtTV.setText(playerNo, BufferType.SPANNABLE);
	        			
	        			// Reapplies layout params at the view's current left and top, so the view
	        			// stays where it was dragged while its size adapts to the new text.
	        			MyAbsoluteLayout.LayoutParams lParams = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, playerView.getLeft(), playerView.getTop());
	        			mDragLayer.updateViewLayout(playerView, lParams);
    				}
    			}    			
    			// Clears the pending target once the result is handled.
    			playerView = null;
    			break;
    		case Constants.requestPlayerSub:
    			if(data == null) {
    				// Same rule as for pitch players: without data the picker opens for the
    				// substitute at subPosition.
    				Player player = subsListAdapter.getItem(subPosition);
    				showSelectPlayerDialog(player);
    			} else {
    				String playerName = data.getStringExtra("PLAYER_NAME");
    				String playerNo = data.getStringExtra("PLAYER_NO");
    				if(playerName.length() == 0) {
    					return;
    				}
    				
    				try {
    					int iPlayerNo = Integer.parseInt(playerNo);
    					if(iPlayerNo > 99) {
    						throw new Exception();
    					}
    				} catch (Exception e) {
    					playerNo = "";
    				}
    				
    				// Updates the Player object held by the adapter in place, then refreshes the
    				// list.
    				Player player = subsListAdapter.getItem(subPosition);
    				player.setName(playerName);
		        	player.setSquadNo(playerNo);		
		        	subsListAdapter.notifyDataSetChanged();
    			}
    			
    			break;
    		case Constants.requestPickPlayer:
    			if(data == null) {
    				// A pick returned without data clears the team, so the next pick first asks
    				// for a team.
    				selectedTeamId = "";
    				toast("Please select team again");
    			} else {
    				Player player = data.getParcelableExtra("PLAYER");
    				setPlayer(player);
    			}
    			break;
    		case Constants.requestTeamName:
                String editTeamName = data.getStringExtra("TEAM_NAME");
                // An empty edited name keeps the previous team name; the label is set either way.
                if(editTeamName.length() > 0) {
                	this.teamName = editTeamName;
                }
            	teamNameTV.setText(teamName, BufferType.SPANNABLE);
    			break;
    		}
		}
	}
	
	public void showKitIndicatorDialog(int changeType) {	
    	Intent intent = new Intent(this, EditKitActivity.class);
    	intent.putExtra("CHANGE_TYPE", changeType);
		startActivityForResult(intent, Constants.requestKit);    	
	}

	public void editTeamName(View view) {
		Intent intent = new Intent(this, EditTeamActivity.class);
		intent.putExtra("TEAM_NAME", this.teamName);
		startActivityForResult(intent, Constants.requestTeamName);
	}

	/**
	 * Restores team, kits, pitch players and substitutes from a saved record and keeps it as
	 * lineupDM, so a later save updates the same record. Fields are split on the "__,__" separator
	 * that saveLineup joins with, and each location reads as "top,left".
	 */
	private void loadLineup(LineupDM lineupDM) {
		this.lineupDM = lineupDM;
		this.selectedCompetitionId = lineupDM.selectedCompetitionId;
		this.selectedTeamId = lineupDM.selectedTeamId;
		this.selectedTeamName = lineupDM.selectedTeamName;
		this.teamName = lineupDM.teamName;
    	teamNameTV.setText(teamName);
    	this.goalkeeperKitShirtIndicator = lineupDM.keeperIndicator;
    	this.outfieldKitShirtIndicator = lineupDM.outfieldIndicator;
    	setIndicators();
    	
    	String[] playerNames = StringUtils.convertStringToArray(lineupDM.playerNames, "__,__");
    	String[] playerNos = StringUtils.convertStringToArray(lineupDM.playerNos, "__,__");
    	String[] playerLocationStrs = StringUtils.convertStringToArray(lineupDM.playerLocations, "__,__");
    	
    	// Slots 0 to 10 map by index to Constants.player_view_ids. For example, location "120,340"
    	// puts player i at top 120 and left 340.
    	for(int i=0;i<11;i++) {
    		final String playerName = playerNames[i];
        	final String playerNo = playerNos[i];	
     		final String[] playerLocationStr = StringUtils.convertStringToArray(playerLocationStrs[i], ",");
    		final int top = Integer.parseInt(playerLocationStr[0]);
    		final int left = Integer.parseInt(playerLocationStr[1]);

    		View playerView = findViewById(Constants.player_view_ids[i]);
    		Player player = (Player)playerView.getTag();
    		player.setName(playerName);
    		player.setSquadNo(playerNo);
        	TextView shirtTV = (TextView)playerView.findViewById(R.id.shirtTV);
        	TextView nameTV = (TextView)playerView.findViewById(R.id.nameTV);
        	
        	// An empty stored name shows "player N", with N counted from 1, while the Player
        	// itself keeps the empty name.
        	if(playerName.length() > 0) {
        		nameTV.setText(playerName, BufferType.SPANNABLE);
        	} else {
        		nameTV.setText("player " + (i+1), BufferType.SPANNABLE);
        	}
        	
        	shirtTV.setText(playerNo, BufferType.SPANNABLE);
        	
        	MyAbsoluteLayout.LayoutParams lParams = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, left, top);
    		mDragLayer.updateViewLayout(playerView, lParams);
        }
    	
    	// Slots from index 11 on become substitutes; if there are none, the seven default
    	// placeholders are restored.
    	subsListAdapter.clear();
    	for(int i=11;i<playerNames.length;i++) {
    		final String playerName = playerNames[i];
        	final String playerNo = playerNos[i];	
    		subsListAdapter.add(new Player(playerName, playerNo));
        }
    	
    	if(subsListAdapter.isEmpty()) {
	    	for(int i=0;i<7;i++) {
				subsListAdapter.add(new Player("Sub " + Integer.toString(i+1), ""));
			}
    	}
        
    	subsListAdapter.notifyDataSetChanged();
		
	}
	
	private void saveLineup(boolean shareLineup) {										
		// Eighteen slots: indexes 0 to 10 for the pitch and 11 to 17 for substitutes. Only pitch
		// slots get a location, built as "top,left" from the view's current layout position.
		String[] playerNames = new String[18];
		String[] playerNos = new String[18];
		String[] playerLocationStrs = new String[18];
		int position = 0;
		for(int i=0;i<11;i++) {
    		final View playerView = findViewById(Constants.player_view_ids[i]);
    		final Player player = (Player)playerView.getTag();
    		String playerName = player.getName();
    		String playerNo = player.getSquadNo();
    		String playerLocation = playerView.getTop() + "," + playerView.getLeft();
    		
    		playerNames[position] = playerName;
    		playerNos[position] = playerNo;
    		playerLocationStrs[position] = playerLocation;
    		position++;
        }
		
		for(int i=0;i<7;i++) {
			Player player = subsListAdapter.getItem(i);
    		String playerName = player.getName();
    		String playerNo = player.getSquadNo();
    		
    		playerNames[position] = playerName;
    		playerNos[position] = playerNo;
    		position++;
		}
        
        // Seconds since the epoch, narrowed to int.
        int timeStamp = (int) (System.currentTimeMillis() / 1000L);
        if(lineupDM == null) {
        	lineupDM = new LineupDM();
        	// A new lineup keeps the timestamp it was created with
        	timeStamp = lineupDM.modifiedDateTimeStamp;
        } 
        
        lineupDM.playerNames = StringUtils.convertArrayToString(playerNames, "__,__");        		
        lineupDM.playerNos = StringUtils.convertArrayToString(playerNos, "__,__");
        lineupDM.playerLocations = StringUtils.convertArrayToString(playerLocationStrs, "__,__");   
        lineupDM.modifiedDateTimeStamp = timeStamp;
        lineupDM.teamName = this.teamName;
        lineupDM.selectedCompetitionId = this.selectedCompetitionId;
        lineupDM.selectedTeamId = this.selectedTeamId;
        lineupDM.selectedTeamName = this.selectedTeamName;
        lineupDM.keeperIndicator = this.goalkeeperKitShirtIndicator;
        lineupDM.outfieldIndicator = this.outfieldKitShirtIndicator;  
        lineupDM.theme = DRAW_THEME;
        
        final LineupDMDAO lineupDMDAO = new LineupDMDAOImpl();	        
        // Save the new lineup or update existing one
        if(lineupDM.id == 0) {
        	lineupDMDAO.create(lineupDM);
        }
        // The name is built from lineupDM.id after the create step and then written with update,
        // so every save, new or existing, ends in an update. For example, id 5 gives "Lineup #5".
        lineupDM.lineupName = "Lineup #" + lineupDM.id;
        lineupDMDAO.update(lineupDM);
        
	    final View pitchView = findViewById(R.id.pitchView);
	    // The snapshot is taken from the pitch view, and the lineup name becomes the image file
	    // name.
	    final Bitmap lineupBmp =  ImageUtils.getViewBitmap(pitchView);
	    saveLineupBitmap(lineupDM.lineupName, lineupBmp, shareLineup);
	}
	
	private void printPlayerLocations() {
		// Logs the pitch size and each player view's {top, left}, in the same order as the saved
		// location strings.
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<11;i++) {
    		final RelativeLayout playerView = (RelativeLayout)findViewById(Constants.player_view_ids[i]);
    		if(i>0) {
    			sb.append(", ");
    		}
    		sb.append("{").append(playerView.getTop()).append(", ").append(playerView.getLeft()).append("}");
        }
		
		Log.d("PITCH SIZE", mDragLayer.getWidth() + "x" + mDragLayer.getHeight());
		Log.d("PLAYER LOCATIONS", sb.toString());
	}
	
	private void saveLineupBitmap(final String fileName, final Bitmap lineupBmp, final boolean shareLineup) {
		 // A null bitmap skips the image; the database record has already been written by this
		 // point.
		 if(lineupBmp != null) {
		        new AsyncTask<Void, Void, File>() {
		            MyProgressDialog progressDialog;
	
		            @Override
		            protected void onPreExecute() {
		            	// Shown on the UI thread before the background work starts and dismissed
		            	// in onPostExecute.
		            	progressDialog = new MyProgressDialog(DrawActivity.this, "Saving Lineup...");
		            	progressDialog.show();
		            }
	
		            @Override
		            protected File doInBackground(Void... params) {
		                FileOutputStream fos = null;
		                File pictureFile = null;
		                try {
		                	ByteArrayOutputStream stream = new ByteArrayOutputStream();
		                	// PNG is lossless, so the quality argument has no effect; the image is
		                	// encoded in memory before any file is opened.
		                	lineupBmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
		                	byte[] byteArray = stream.toByteArray();
		                	stream.close();
		                	
		                    // Null when storage is not mounted or the folder cannot be created,
		                    // and the task then returns null.
		                    pictureFile = getOutputMediaFile(fileName);
		                    if (pictureFile == null) {
		                        return null;
		                    }
	
		                    if (!pictureFile.exists()) {
			                	pictureFile.createNewFile();
			                } 
		                    
		                    // Opening the stream truncates any existing file of that name, so
		                    // saving the same lineup again replaces its image.
		                    fos = new FileOutputStream(pictureFile);	                    	
		                    fos.write(byteArray, 0, byteArray.length);
		                    fos.flush();
	
		                    // Asks the media scanner to index the new PNG so it shows up in
		                    // galleries.
		                    MediaScannerConnection.scanFile(DrawActivity.this, new String[] { pictureFile.getPath() }, new String[] { "image/png" }, null);
	
		                } catch (IOException e) {
		                	ErrorHandler.handleError(TAG, 279, e);
		                	// A failed write returns no file, so it is neither shared nor reported as saved.
		                	pictureFile = null;
		                } finally {
		                    // Closes the stream on every path and ignores a failure to close.
		                    if (fos != null) {
		                        try {
		                            fos.close();
		                        } catch (IOException ignored) {
		                        }
		                    }
		                }
	
		                return pictureFile;
		            }
	
		            @Override
		            protected void onPostExecute(File pictureFile) {
		            	progressDialog.dismiss();
		            	// A save shows a toast unless writing failed on mounted storage. A failure
		            	// is reported as either missing external storage or a save error.
		            	if(!shareLineup && (pictureFile != null || noSDCard)) {
		            		toast(getString(R.string.saved) + " " + lineupDM.lineupName);
		            	} else {
		                    if (pictureFile != null) {
		    	                 // Offers the file through a chooser as an image/png stream.
		    	                 Intent intent = new Intent();
		    	                 intent.setAction(Intent.ACTION_SEND);
		    	                 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
		    	                 intent.setType("image/png");
		    	                 startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
		    	            } else {
		    	            	if(noSDCard) {
		    	            		Toast.makeText(getApplicationContext(), getString(R.string.requires_sd), Toast.LENGTH_LONG).show();
		    	            	} else {
		    		            	Toast.makeText(getApplicationContext(), getString(R.string.save_error), Toast.LENGTH_LONG).show();
		    	            	}
		    	            }
		            	}
		            }
	
		        }.execute();
		 }
	}
	
	/** Create a File for saving an image **/
    private File getOutputMediaFile(String fileName){
        // Check that the SDCard is mounted
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	        // Images go to a folder named after the app inside the public Pictures directory; the
	        // folder is created on first use.
	        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
	
	        // Create the storage directory if it does not exist
	        if (!mediaStorageDir.exists()){
	            if (!mediaStorageDir.mkdirs()){
	                Logger.logToConsole(getString(R.string.app_name) , "Failed to create directory");
	                return null;
	            }
	        }
	        
	        // Create a media file name
	        String mImageName= fileName + ".png"; 
	        // The file is named after the lineup, for example "Lineup #5.png".
	        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
	                	    
	        return mediaFile;
	    } else {			       
	       noSDCard = true;
	    }
        return null;
    }
		
	private void setPlayer(final Player player) {
		// Needs both a picked player and a pending target; otherwise the pick is dropped.
		if(player == null || selectPlayerObject == null) {
        	return;
        }
		
		String playerName = player.getName();
		// Keeps the text after the first space, so "first last" becomes "last" and "first middle
		// last" becomes "middle last"; a name with no space is kept whole.
		if(playerName.contains(" ")) {
			playerName = playerName.substring(playerName.indexOf(" ") + 1);
		} 
		String playerNo = player.getSquadNo();
		// Same squad number rule as for edit results: values above 99 and non-numeric text become
		// empty.
		try {
			int iPlayerNo = Integer.parseInt(playerNo);
			if(iPlayerNo > 99) {
				throw new Exception();
			}
		} catch (Exception e) {
			playerNo = "";
		}
				
		// A View target is a pitch player whose tag holds its Player; any other target is a
		// substitute Player taken from the adapter.
		if(selectPlayerObject instanceof View) {
			final View playerView = (View)selectPlayerObject;
			Player selectedPlayer = (Player)playerView.getTag(); 
			selectedPlayer.setName(playerName);
			selectedPlayer.setSquadNo(playerNo);
			
			TextView nameTV = (TextView)playerView.findViewById(R.id.nameTV);
	    	TextView shirtTV = (TextView)playerView.findViewById(R.id.shirtTV);
	    	
	    	nameTV.setText(playerName, BufferType.SPANNABLE);
	    	shirtTV.setText(playerNo, BufferType.SPANNABLE);
	    	
	    	MyAbsoluteLayout.LayoutParams lParams = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, playerView.getLeft(), playerView.getTop());
			mDragLayer.updateViewLayout(playerView, lParams);
		} else {
			Player selectedPlayer = (Player)selectPlayerObject; 
			selectedPlayer.setName(playerName);
			selectedPlayer.setSquadNo(playerNo);
			
	    	subsListAdapter.notifyDataSetChanged();
		}		

		// Cleared so that a later pick without a new target is ignored.
		selectPlayerObject = null;
	}
	
	private void setBackground() {
		View pitch = findViewById(R.id.pitchView);
		pitch.setBackgroundResource(Constants.backgrounds[this.selectedBg]);
		
	}

    /**
     * The last id in Constants.player_view_ids gets the keeper shirt and every other view the
     * outfield shirt. The text colour comes from Constants.shirt_fg at the same index, with a
     * black shadow unless the text itself is black. The chosen resources are also stored in static
     * Constants fields, so they outlive this activity instance.
     */
    private void setIndicators() {		    		
		for(int i=0;i<Constants.player_view_ids.length;i++) {
			View playerView = findViewById(Constants.player_view_ids[i]);
			TextView shirtTV = (TextView)playerView.findViewById(R.id.shirtTV);
			if(i + 1 == Constants.player_view_ids.length) {
				shirtTV.setBackgroundResource(Constants.kit_shirt_indicators[this.goalkeeperKitShirtIndicator]);
				int fgColor = Constants.shirt_fg[this.goalkeeperKitShirtIndicator];
				shirtTV.setTextColor(fgColor);
				shirtTV.setShadowLayer(1.5f, 1.5f, 1.5f, fgColor == Color.BLACK ? Color.TRANSPARENT : Color.BLACK);
				Constants.keeperIndicator =  Constants.kit_shirt_indicators[this.goalkeeperKitShirtIndicator];
			} else {

				shirtTV.setBackgroundResource(Constants.kit_shirt_indicators[this.outfieldKitShirtIndicator]);
				int fgColor = Constants.shirt_fg[this.outfieldKitShirtIndicator];
				shirtTV.setTextColor(fgColor);
				shirtTV.setShadowLayer(1.5f, 1.5f, 1.5f, fgColor == Color.BLACK ? Color.TRANSPARENT : Color.BLACK);
				Constants.outfieldIndicator = Constants.kit_shirt_indicators[this.outfieldKitShirtIndicator];
			}
		}
	}
    
    /**
     * Gives each player view its default "Player N" label, this activity as click, long-click and
     * touch listener, and a new empty Player as its tag, replacing any earlier tag.
     */
    private void setPlayerListeners() {
		for(int i=0;i<Constants.player_view_ids.length;i++) {
    		final View playerView = findViewById(Constants.player_view_ids[i]);
        	TextView nameTV = (TextView)playerView.findViewById(R.id.nameTV);
        	nameTV.setText("Player " + (i+1));
        	playerView.setOnClickListener(this);
        	playerView.setOnLongClickListener(this);
        	playerView.setOnTouchListener(this);
        	playerView.setTag(new Player());
        }
	}

    /**
     * Formation coordinates are on a Formation.pitchWidth by Formation.pitchHeight grid and are
     * scaled to the measured pitch. Example: if pitchHeight is twice Formation.pitchHeight and the
     * widths are equal, an entry {100, 50} lands at top 200 and left 50.
     */
    private void setPlayerLocations() {
        final float y_scalar = (this.pitchHeight*1.0f)/Formation.pitchHeight;
    	final float x_scalar = (this.pitchWidth*1.0f)/Formation.pitchWidth;
    	final int[][] formation = Formation.getFormation(this.formation);
    	for(int i=0;i<Constants.player_view_ids.length;i++) {
    		final View playerView = findViewById(Constants.player_view_ids[i]);
    		final int top = Math.round(formation[i][0] * y_scalar);
    		final int left = Math.round(formation[i][1] * x_scalar);
    		
    		MyAbsoluteLayout.LayoutParams lParams = new MyAbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, left, top);
    		mDragLayer.updateViewLayout(playerView, lParams);
        }
	}
    
	/**
	 * Order matters: setPlayerListeners creates the Player tags that clicks, edits and saves read.
	 */
	private void drawLineup() {
		setIndicators();
		setPlayerListeners();
		setPlayerLocations();
	}
    
    /** 
     * Start dragging the given view. 
     * Always returns true.
     */
    public boolean startDrag(View v) {
        // The view is passed both as the dragged view and as the drag info, with a move action.
        mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);
        return true;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With long-click drags on, touches are not consumed, so the view's click and long-click
        // listeners still fire.
        if (mLongClickStartsDrag) {
            // Return early if mLongClickStartsDrag == true
            return false;
        }

        boolean handled = false; 
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handled = startDrag(v);
            if(handled) {
            	v.performClick();
            }
        }
        
        return handled;
    }
	
    @SuppressLint("InflateParams")
	@Override
    public void onClick(final View view) {
        if (mLongClickStartsDrag) {
        	// Remembers the tapped view so the requestPlayer result knows which player to update.
        	this.playerView = view;
        	Player player = (Player)playerView.getTag();
        	Intent intent = new Intent(this, EditPlayerActivity.class);
			intent.putExtra("PLAYER_NAME", player.getName());
			intent.putExtra("PLAYER_NO", player.getSquadNo());
        	startActivityForResult(intent, Constants.requestPlayer);
        	
        	showAd();
        }
    }   
    
    private void showAd() {
    	// An ad shows only when one is loaded and clickCount is 0; a new ad object then starts
    	// loading. clickCount advances only on calls made while an ad is loaded and wraps from 11
    	// back to 0, so calls 1, 12 and 23 made with a loaded ad show it.
    	if (interstitialAd.isLoaded()) {
    		if (clickCount == 0) {
	    		interstitialAd.show();
	    		interstitialAd = new InterstitialAd(this);
	    	    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
	    		// The reload adds the same "G" content-rating extras as onCreate.
	    		Bundle extras = new Bundle();
	    		extras.putString("max_ad_content_rating", "G");
	    		interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    		}
    	
	    	clickCount++;
	    	if(clickCount == 11) {
	    		clickCount = 0;
	    	}
        }
    }
    
    public void showSelectPlayerDialog(Object playerViewObj) {
    	// Without a chosen team the pick is refused with a toast, and no target is recorded.
    	if(this.selectedTeamId.length() == 0) {
			this.toast("Please Select a team first!");
		} else {
			// Held until setPlayer applies the picked player.
			selectPlayerObject = playerViewObj;
		    Intent intent = new Intent(this, SelectPlayerActivity.class);
		    intent.putExtra("TEAM_NAME", this.selectedTeamName);
		    intent.putExtra("TEAM", this.selectedTeamId);
		    startActivityForResult(intent, Constants.requestPickPlayer);
		}
    }
    
    @Override
    public boolean onLongClick(View v) {
        if (mLongClickStartsDrag) {
            // Start the drag
            if (!v.isInTouchMode()) {
            	toast("isInTouchMode returned false. Try touching the view again.");
                return false;
            }
            return startDrag(v);
        }

        // If we get here, return false to indicate that we have not
        // taken care of the event.
        return false;
    }
	    
	public Dialog getDialogInstance(int themeResId) {
		// Builds a dialog 90% of displayWidth wide with wrap-content height; for example, a 1080
		// px wide display gives 972.
		return getDialogInstance((int)(displayWidth * 0.9), LayoutParams.WRAP_CONTENT);
	}
	
	public Dialog getDialogInstance(final int width, final int height) {
		// The window size is set in the dialog's onCreate, once its window exists, and the dialog
		// uses the transparent_dialog style.
		return new Dialog(this, R.style.transparent_dialog) {
			@Override
			protected void onCreate (Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				getWindow().setLayout(width, height);			
			}
		};
	}
	
	public Dialog getDialogInstance() {
		// Resolves to the single-int overload, so the result is the same 90%-width dialog.
		return getDialogInstance(LayoutParams.WRAP_CONTENT);
	}
	
	public void toast(final String text) {
	  	// Uses the application context, so the toast can outlive this activity.
	  	Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	public void trace(final String text) {
	}

}
