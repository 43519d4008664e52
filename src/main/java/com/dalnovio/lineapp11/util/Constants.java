/*
 * Static, app-wide constants: feature flags, string keys, request codes, and tables of resource
 * ids for player views, shirt drawables and backgrounds. The shirt table and shirt_fg are parallel
 * arrays read with the same index, so an index chosen for a drawable also picks its text colour.
 * outfieldIndicator and keeperIndicator are the only non-final fields, and each starts as an entry
 * of the shirt table.
 */
package com.dalnovio.lineapp11.util;

import android.graphics.Color;

import com.dalnovio.lineapp11.R;

public class Constants {
	
	public static final boolean DEBUGGING = false;
	
	public static final boolean CACHE = true;
	
	/**
	 * Each key's value equals its constant name, and every value must stay distinct so that
	 * entries stored under different keys don't overwrite each other.
	 */
	public static final String POSITION = "POSITION";
	public static final String PLAYER = "PLAYER";
	public static final String PLAYERS = "PLAYERS";
	public static final String FORMATION = "FORMATION";
	
	public static final String PLAYER_NO = "PLAYER_NO";
	public static final String PLAYER_NAME = "PLAYER_NAME";
	public static final String COMPETITION = "COMPETITION";
	public static final String COMPETITION_NAME = "COMPETITION_NAME";
	public static final String TEAM = "TEAM";
	public static final String TEAM_NAME = "TEAM_NAME";
	
	public static final String BACKGROUND = "BACKGROUND";
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	
	
	/**
	 * Two distinct change-type codes, keeper 0 and outfield 1; compare against these names rather
	 * than the raw numbers.
	 */
	public static final int CHANGE_TYPE_KEEPER = 0;
	public static final int CHANGE_TYPE_OUTFIELD = 1;
	
	/**
	 * Request codes run from 1 to 10 across this group and the next two; each must stay unique so
	 * that a returned code maps to exactly one request.
	 */
	public static final int requestFormation = 1;
	public static final int requestKit = 2;
	public static final int requestTeam = 3;
	public static final int requestLineup = 4;
	public static final int requestBackground = 5;
	public static final int requestPlayer = 6;
	
	public static final int requestPlayerSub = 7;
	public static final int requestPickPlayer = 8; 
	
	public static final int requestTeamName = 9;
	public static final int requestOptions = 10;
	
	/**
	 * Layout ids for the eleven player views in order, so index 0 is player1 and index 10 is
	 * player11.
	 */
	public static final int[] player_view_ids = {R.id.player1, R.id.player2, R.id.player3, R.id.player4, R.id.player5, R.id.player6, R.id.player7, R.id.player8, R.id.player9, R.id.player10, R.id.player11};

	/**
	 * The entries are not in numeric name order (kit_shirt25 follows kit_shirt12), and positions
	 * are what shirt_fg and the indicator defaults rely on. Adding an entry anywhere but the end
	 * shifts every later index, and shirt_fg must grow at the same position.
	 */
	public static final Integer[] kit_shirt_indicators = {	R.drawable.kit_shirt, R.drawable.kit_shirt1, R.drawable.kit_shirt2, R.drawable.kit_shirt3, R.drawable.kit_shirt4, R.drawable.kit_shirt5,
		R.drawable.kit_shirt6, R.drawable.kit_shirt7, R.drawable.kit_shirt8, 
		R.drawable.kit_shirt9, R.drawable.kit_shirt10, R.drawable.kit_shirt11, R.drawable.kit_shirt12, R.drawable.kit_shirt25, 
		R.drawable.kit_shirt13, R.drawable.kit_shirt15, R.drawable.kit_shirt16, R.drawable.kit_shirt17, R.drawable.kit_shirt18, 
		R.drawable.kit_shirt19, R.drawable.kit_shirt20, R.drawable.kit_shirt21, R.drawable.kit_shirt22, R.drawable.kit_shirt23, 
		R.drawable.kit_shirt24, R.drawable.keeper_black, R.drawable.keeper_black2, 
		R.drawable.keeper_green, R.drawable.keeper_pink, R.drawable.keeper_violet,
		R.drawable.keeper_yellow,R.drawable.arsenal,R.drawable.aston_villa,R.drawable.chelsea,R.drawable.everton,R.drawable.manchester_city,R.drawable.manchester_united,R.drawable.swansea,R.drawable.west_bromwich_albion,
		R.drawable.ajax,R.drawable.bvb,R.drawable.fenerbahce,R.drawable.monaco,R.drawable.porto,R.drawable.psg,R.drawable.real_madrid,R.drawable.roma,R.drawable.roma_away,R.drawable.sunderland,
		R.drawable.tottenham_hotspur,R.drawable.lazio,R.drawable.galatasaray,R.drawable.everton2,R.drawable.ac_milan,R.drawable.barcelona,R.drawable.crystal_palace,R.drawable.crystal_palace2,R.drawable.liverpool,R.drawable.az_alkamar,
		R.drawable.newcastle, R.drawable.milan, R.drawable.soton, R.drawable.atletico, R.drawable.fiorentina, R.drawable.inter_milan, R.drawable.borussia, R.drawable.bayern, R.drawable.hull,
		R.drawable.boca,R.drawable.chelsea2};
	
	/**
	 * Background drawables, chosen by index 0 to 2.
	 */
	public static final Integer[] backgrounds = {R.drawable.bg, R.drawable.bg2, R.drawable.bg3};
	
	/**
	 * The outfield default is index 5, which is kit_shirt5. The field is not final, so it can be
	 * reassigned at run time, and every reader sees the one shared static value.
	 */
	public static int outfieldIndicator = Constants.kit_shirt_indicators[5];
	/**
	 * The keeper default is index 19, which is kit_shirt19; inserting entries before it changes
	 * which drawable it picks.
	 */
	public static int keeperIndicator   = Constants.kit_shirt_indicators[19];
	
	// Text colour drawn on each shirt, matching kit_shirt_indicators by index
	public static final Integer[] shirt_fg = {
		Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, 
		Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE,
	    Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE,
	    Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
        Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, 
        Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE
		};
	
	
	

}
