/*
 * Holds fixed team-formation data: two lists of display names, the sizes of three drawing areas,
 * and, for each formation, an array of eleven {first, second} coordinate pairs.
 * getPortraitFormation and getFormation take ids 0 to 12, which are also indices into formations.
 * getFormation2 takes ids 0 to 19, which are indices into formations2. Each lookup walks an
 * if-else chain to a private builder that allocates a new array on every call, and returns null
 * for an unknown id. getFormationName, getFormationName2 and getThemeDimensions return the
 * matching label or area size.
 */
package com.dalnovio.lineapp11.tactic;

//=====================================================================================
public class Formation {
	
	//==================================================================================
	
	public static final String formations[] =
		{
			"4-3-3",
			"4-3-3 Attack",
			"4-2-3-1",
			"4-1-3-2",
			"4-2-1-3",
			"4-4-2",
			"4-1-4-1",
			"4-1-2-1-2",
			"4-5-1",
			"4-4-1-1",
			"3-4-3",
			"3-4-1-2",
			"5-4-1"
		};
	/**
	 * Names for the getFormation2 ids: each f2-suffixed constant below equals the index of its
	 * name here, so formations2[_433f2] is "4-3-3". The same label can sit at a different index
	 * than in formations: "4-3-3" is index 0 there but 11 here.
	 */
	public static final String formations2[] =
		{
			"3-4-3 Diamond",
			"3-4-3",
			"3-4-1-2",
			"3-3-3-1",
			"3-2-3-2",
			"4-5-1",
			"4-4-2 Diamond",
			"4-4-2",
			"4-4-1-1",
			"4-3-3 Defend",
			"4-3-3 Attack",
			"4-3-3",
			"4-3-2-1",
			"4-2-3-1",
			"4-2-2-2",
			"4-1-4-1",
			"4-1-3-2",
			"5-4-1 Diamond",
			"5-4-1",
			"5-3-2"
		};
	/**
	 * These four arrays have length zero, so any index into them throws
	 * ArrayIndexOutOfBoundsException; neither name lookup reads them.
	 */
	public static final String formations9x9[] =
		{};
	public static final String formations7x7[] =
		{};
	public static final String formations6x6[] =
		{};
	public static final String formations5x5[] =
		{};
	
	//==================================================================================
	
	public static final int FORMATION_11 		= 0;
	/**
	 * getPortraitFormation and getFormation add offsets to FORMATION_11. Because FORMATION_11 is
	 * 0, the ids they accept, 0 to 12, are plain indices into formations.
	 */
	public static final int FORMATION_9  		= 1;
	public static final int FORMATION_7  		= 2;
	public static final int FORMATION_6  		= 3;
	public static final int FORMATION_5  		= 4;
	
	/**
	 * This width and height bound every getFormation layout, whose points reach about top 777 and
	 * left 1145.
	 */
	public static final int pitchWidth 			= 1314;
	/**
	 * getThemeDimensions returns this value together with pitchWidth for theme 2, as {1314, 984}.
	 */
	public static final int pitchHeight 		= 984;
	
	/**
	 * Every getPortraitFormation point fits inside this box, with top up to about 968 and left up
	 * to about 906.
	 */
	public static final int pitchWidthPortrait 	= 1080;
	/**
	 * getThemeDimensions returns this pair for theme 1, width first, as {1080, 1168}.
	 */
	public static final int pitchHeightPortrait = 1168;
	
	/**
	 * Every getFormation2 point fits inside this box, with top up to about 1163 and left up to
	 * about 903.
	 */
	public static final int pitchWidth2 		= 1080;
	/**
	 * No theme number passed to getThemeDimensions returns pitchWidth2 and pitchHeight2.
	 */
	public static final int pitchHeight2 		= 1626;
	
	//==================================================================================
	
	public static String getFormationName(int formationID)
	{
		// The empty string is the result for any id outside 0 to 12, including negative ids.
		String ret = "";
		// Java throws ArrayIndexOutOfBoundsException for both negative and too-large indices, and
		// the empty catch turns either case into "" instead of an error; for example, id 13
		// returns "".
		try
		{
			ret = formations[formationID];	
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {}
		
		return ret;
	}
		
	//==================================================================================
	
	public static String getFormationName2(int formationID)
	{
		// Uses the same fallback as getFormationName, but over formations2, so the valid ids are 0
		// to 19: id 11 gives "4-3-3", while 20 or -1 gives "".
		String ret = "";
		try
		{
			ret = formations2[formationID];	
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {}
		
		return ret;
	}
		
	//==================================================================================
	
	public static final int[] getThemeDimensions(int theme)
	{
		// Stays null for any theme other than 1 or 2, so a caller passing another number gets null
		// and not an array.
		int ret[] = null;
		// Theme 1 selects the portrait box and theme 2 the landscape box. A new two-element array
		// is built on each call, so changing it leaves the constants untouched.
		switch (theme)
		{
			case 1:
				ret = new int[] {pitchWidthPortrait, pitchHeightPortrait};
			break;
			
			case 2:
				ret = new int[] {pitchWidth, pitchHeight};
			break;
		}
		return ret;
	}
	
	//==================================================================================
	
	public static final int _433 	= 0;
	/**
	 * Each constant equals both the index of its name in formations and the id that selects the
	 * matching layout. For example, _442 is 5, formations[5] is "4-4-2", and id 5 reaches
	 * get442PortraitFormation or get442Formation.
	 */
	public static final int _433_attack = 1;
	public static final int _4231 	= 2;
	public static final int _4132 	= 3;
	public static final int _4213 	= 4;
	public static final int _442 	= 5;
	public static final int _4141 	= 6;
	public static final int _41212	= 7;
	/**
	 * _4411 is 9 and _451 is 8, out of textual order, matching the positions of "4-4-1-1" (index
	 * 9) and "4-5-1" (index 8) in formations.
	 */
	public static final int _4411 	= 9;
	public static final int _451 	= 8;
	public static final int _343	= 10;
	public static final int _3412 	= 11;
	public static final int _541 	= 12;
	
	//==================================================================================
	
	public static int[][] getPortraitFormation(int formationID) 
	{
		// Stays null for any id outside 0 to 12, so callers receive null for an unknown id.
		int[][] formation = null;
		
		// Each id is tested as FORMATION_11 plus an offset n, which is id n. The +9 case comes
		// last, but every id matches at most one branch, so the order does not change the result:
		// id 9 still reaches get4411PortraitFormation.
		if ( FORMATION_11 == formationID)
			formation = get433PortraitFormation();
		else if ( FORMATION_11+1  == formationID)
			formation = get433AttackPortraitFormation();
		else if ( FORMATION_11+2 == formationID)
			formation = get4231PortraitFormation();
		else if ( FORMATION_11+3 == formationID)
			formation = get4132PortraitFormation();
		else if ( FORMATION_11+4 == formationID)
			formation = get4213PortraitFormation();
		else if ( FORMATION_11+5 == formationID)
			formation = get442PortraitFormation();
		else if ( FORMATION_11+6 == formationID)
			formation = get4141PortraitFormation();
		else if ( FORMATION_11+7 == formationID)
			formation = get41212PortraitFormation();
		else if ( FORMATION_11+8 == formationID)
			formation = get451PortraitFormation();
		else if ( FORMATION_11+10 == formationID)
			formation = get343PortraitFormation();
		else if ( FORMATION_11+11 == formationID)
			formation = get3412PortraitFormation();
		else if ( FORMATION_11+12 == formationID)
			formation = get541PortraitFormation();		
		else if ( FORMATION_11+9 == formationID)
			formation = get4411PortraitFormation();
		
		return formation;
	}
	
	//==================================================================================
	
	public static int[][] getFormation(int formationID)
	{
		// Same id mapping and null-on-unknown rule as getPortraitFormation, but it returns the
		// layouts sized for the pitchWidth by pitchHeight area.
		int[][] formation = null;
		
		// Each branch calls a builder that allocates a new array, so two calls with the same id
		// return separate arrays that can be changed independently.
		if ( FORMATION_11 == formationID)
			formation = get433Formation();
		else if ( FORMATION_11+1  == formationID)
			formation = get433AttackFormation();
		else if ( FORMATION_11+2 == formationID)
			formation = get4231Formation();
		else if ( FORMATION_11+3 == formationID)
			formation = get4132Formation();
		else if ( FORMATION_11+4 == formationID)
			formation = get4213Formation();
		else if ( FORMATION_11+5 == formationID)
			formation = get442Formation();
		else if ( FORMATION_11+6 == formationID)
			formation = get4141Formation();
		else if ( FORMATION_11+7 == formationID)
			formation = get41212Formation();
		else if ( FORMATION_11+8 == formationID)
			formation = get451Formation();
		else if ( FORMATION_11+10 == formationID)
			formation = get343Formation();
		else if ( FORMATION_11+11 == formationID)
			formation = get3412Formation();
		else if ( FORMATION_11+12 == formationID)
			formation = get541Formation();		
		else if ( FORMATION_11+9 == formationID)
			formation = get4411Formation();
		
		return formation;
	}

	//==================================================================================

	
	public static final int _343df2 	= 0;
	/**
	 * The values 0 to 19 each occur exactly once and equal the index of the matching name in
	 * formations2; for example, _3232f2 is 4 and formations2[4] is "3-2-3-2". The constants are
	 * listed in a different order from their values.
	 */
	public static final int _343f2 		= 1;
	public static final int _3232f2 	= 4;
	public static final int _3331f2 	= 3;
	public static final int _433df2 	= 9;
	public static final int _433af2 	= 10;
	public static final int _4321f2 	= 12;
	public static final int _4222f2 	= 14;
	public static final int _4411f2 	= 8;
	public static final int _451f2		= 5;
	public static final int _442df2		= 6;
	public static final int _442f2		= 7;
	public static final int _4231f2 	= 13;
	public static final int _4132f2 	= 16;
	public static final int _4141f2 	= 15;
	public static final int _3412f2 	= 2;
	public static final int _541df2 	= 17;
	public static final int _541f2 		= 18;
	public static final int _532f2 		= 19;
	/**
	 * _433f2 is 11, matching formations2[11]; it is not interchangeable with _433, which is 0 and
	 * indexes formations.
	 */
	public static final int _433f2 		= 11;
	
		
	/**
	 * Returns a fresh eleven-pair layout for ids 0 to 19, or null when no constant matches, for
	 * example 20 or -1.
	 */
	public static int[][] getFormation2(int formationID)
	{
		int[][] formation = null;
		
		// The branches compare against the named constants, not offsets, and their order does not
		// matter because the twenty values are distinct. For example, id 14 fails nine earlier
		// tests and then selects get4222F2.
		if ( formationID == _3412f2)
			formation = get3412F2();
		else if (formationID == _343df2)
			formation = get343DF2();
		else if (formationID == _3232f2)
			formation = get3232F2();
		else if (formationID == _3331f2)
			formation = get3331F2();
		else if (formationID == _343f2)
			formation = get343F2();
		else if (formationID == _433f2)
			formation = get433F2();
		else if (formationID == _4321f2)
			formation = get4321F2();
		else if (formationID == _4411f2)
			formation = get4411F2();
		else if (formationID == _451f2)
			formation = get451F2();
		else if (formationID == _4222f2)
			formation = get4222F2();
		else if (formationID == _442df2)
			formation = get442DF2();
		else if (formationID == _4231f2)
			formation = get4231F2();
		else if (formationID == _433df2)
			formation = get433DF2();
		else if (formationID == _4132f2)
			formation = get4132F2();
		else if (formationID == _433af2)
			formation = get433AF2();
		else if (formationID == _4141f2)
			formation = get4141F2();
		else if (formationID == _442f2)
			formation = get442F2();
		else if (formationID == _541df2)
			formation = get541DF2();
		else if (formationID == _532f2)
			formation = get532F2();
		else if (formationID == _541f2)
			formation = get541F2();	
		
		return formation;
	}
	
	//==================================================================================

	private static int[][] get4321F2() 
	{
		// Pairs are grouped four, three, two and one, then a closing pair. In every getFormation2
		// layout that closing pair has the smallest first value, between 169 and 191, with a
		// second value between 453 and 468.
		return new int[][] 	{ 
				{403,66},{400,320},{404,613},{401,870},
				
				{678,188},{680,463},{683,756},
				
				{936,321},{933,611},
				
				{1159,447},
				
				{172,459},
			};
	}

	//==================================================================================
	
	private static int[][] get4411F2() 
	{
		// The single pair {912,451} is listed before the row of four near 699, so the array is not
		// ordered by first value; index 4 holds the 912 point.
		return new int[][] 	{ 
				{428,69},{431,304},{427,618},{426,876},
				
				{912,451},
				
				{701,52},{699,302},{699,618},{697,893},
				
				{1160,447},
				
				{177,453},
			};
	}

	//==================================================================================
	
	private static int[][] get451F2() 
	{
		// The five pairs after the first four are not in ascending order; {884,902} and {883,37}
		// sit at the two ends of the second-value range, 865 apart.
		return new int[][] 	{ 
				{412,65},{411,320},{408,602},{407,877},
				
				{772,687},{680,453},
				
				{884,902},{883,37},{774,220},
				
				{1083,456},
				
				{173,461},
			};
	}

	//==================================================================================
	
	private static int[][] get4222F2() 
	{
		// After the first four, three groups of two have first values rising from about 651 to 882
		// to 1135. The last group lists the larger second value, 616, first.
		return new int[][] 	{ 
				{370,64},{369,307},{368,628},{369,880},
				
				{651,288},{648,619},
				
				{882,277},{884,619},
				
				{1136,616},{1133,260},
				
				{175,462},
			};
	}

	//==================================================================================
	
	private static int[][] get442DF2() 
	{
		// The middle four form a diamond in the numbers: first values 606 and 966 at a second
		// value near 460, and 775 and 777 at second values 272 and 648.
		return new int[][] 	{
				{387,70},{385,316},{385,626},{385,876},
				
				{606,463},{775,272},{777,648},{966,457},
				
				{1163,281},{1162,613},
				
				{177,464},
			};
	}

	//==================================================================================
	
	private static int[][] get442F2() 
	{
		// Two rows of four with nearly equal first values, about 465 and 767, are followed by two
		// pairs at about 1082.
		return new int[][] 	{
				{462,60},{465,310},{467,608},{466,876},
				
				{764,42},{768,305},{768,610},{766,886},
				
				{1081,313},{1084,600},
				
				{179,458},
			};
	}

	//==================================================================================
	
	private static int[][] get4231F2() 
	{
		// The middle group holds five pairs: two with first values near 679 and three near 879.
		return new int[][] 	{ 
				{407,74},{407,318},{408,612},{407,861},
				
				{680,307},{678,619},{879,114},{881,455},{877,807},
				
				{1155,451},
				
				{177,457},
			};	}

	//==================================================================================
	
	private static int[][] get4132F2() 
	{
		// {1125,635} is listed second in the middle group, next to {613,465}, though its first
		// value is close to the later {1121,306}.
		return new int[][] 	{ 
				{400,64},{399,320},{396,623},{392,878},
				
				{613,465},{1125,635},
				
				{864,164},{864,461},{866,780},
				
				{1121,306},
				
				{171,460},
			};
	}

	//==================================================================================
	
	private static int[][] get4141F2() 
	{
		// One pair at 656 is followed by four near 882 that span second values 33 to 889, then one
		// at 1133.
		return new int[][] 	{
				{405,55},{403,316},{406,626},{405,880},
				
				{656,459},
				
				{884,33},{880,297},{882,615},{883,889},
				
				{1133,441},
				
				{179,460},
			};
	}

	//==================================================================================
	
	private static int[][] get3412F2 ()
	{
		// The three pairs with first values near 410 sit at indices 1, 2 and 6 rather than in one
		// block, and {711,901} opens the array.
		return new int[][] {
				{711,901},{409,135},{411,457},{710,613},

				{713,41},{711,308},{409,794},{1153,252},{943,461},

				{1150,666},

				{171,457}
			};
	}

	//==================================================================================
	
	private static int[][] get343F2() 
	{
		// {736,306} is listed among the pairs near 1085, so grouping in the listing does not
		// follow first value.
		return new int[][] 	{ 
				{426,763},{428,169},{423,459},
				
				{735,616},{733,49},{736,903},
				
				{1083,772},{736,306},{1086,175},
				
				{1086,462},{174,465}
			};
	}

	//==================================================================================
	
	private static int[][] get3232F2() 
	{
		// First values fall in bands near 399, 663, 882 and 1148, plus the closing pair at 175;
		// the 882 band holds three pairs.
		return new int[][] 	{ 
				{397,799},{398,151},{400,470},

				{665,625},{661,305},{883,807},
				{883,472},{880,137},{1146,303},
				
				{1150,636},
				
				{175,459}
			};
	}

	//==================================================================================
	
	private static int[][] get3331F2() 
	{
		// The three bands near 404, 667 and 913 each have three pairs, but the 667 and 913 pairs
		// are interleaved in listing order.
		return new int[][] 	{ 
				{405,764},{402,160},{405,466},

				{668,765},{665,459},{913,466},
				
				{916,776},{667,156},{910,160},
				
				{1155,449},
				
				{175,453}
			};
	}

	//==================================================================================
	
	private static int[][] get343DF2() 
	{
		// {1155,776} is listed inside the middle group, while {1154,155} and {1155,454}, which
		// share its first value, follow it.
		return new int[][] 	{				
				{390,771},{395,163},{393,458},
				
				{632,462},{773,240},{765,698},{1155,776},{900,461},
				
				{1154,155},{1155,454},
				
				{169,460}
				
			};
	}

	//==================================================================================
	
	private static int[][] get433F2() 
	{
		// The closing pair here has first value 191, the largest among getFormation2 closing
		// pairs.
		return new int[][] 	{ 
			{468,65},{463,303},{457,600},{455,878},	
			{777,197},{773,739},{775,460},{1081,191},{1081,736},		
			{1082,456},	
			{191,459},
		};
	}

	//==================================================================================
	
	private static int[][] get433AF2() 
	{
		// {666,458} is listed between the two pairs near 872, and three pairs near 1137 come
		// before the closing pair.
		return new int[][] 	{ 
				{412,65},{408,313},{401,605},{397,876},
				
				{872,293},{666,458},
				{873,633},
				
				{1137,101},{1135,842},
				{1140,465},
				
				{175,456}
			};
	}
	
	//==================================================================================
		
	private static int[][] get433DF2() 
	{
		// {888,456} sits between {1143,121} and {1145,798}, so the three pairs near 1143 are split
		// by one with a smaller first value.
		return new int[][] 	{ 
				{394,66},{397,300},{399,616},{398,877},
				
				{680,298},{676,619},
				
				{1143,121},{888,456},{1145,798},
				
				{1142,453},
				
				{176,457}
			};
	}

	//==================================================================================
	
	private static int[][] get541DF2 ()
	{
		// The opening four pair the outer second values, 50 and 888, with first values above 520,
		// and the inner ones, 226 and 695, with first values near 345.
		return new int[][] {
				{522,50},{343,226},{346,695},{529,888},
				{671,456},
				{415,445},{815,744},{816,189},
				{928,456},
				{1154,457},
				{180,458}
				
			};
	}

	//==================================================================================
	
	private static int[][] get532F2 ()
	{
		// All eleven pairs are written on one line. The first four follow the get541DF2 pattern:
		// outer second values 44 and 895 with first values near 580, and inner ones near 394.
		return new int[][] {

				{583,44},{398,227},{389,695},{579,895},{811,470},{455,465},{815,730},{809,212},{1100,623},{1109,315},{180,468}
			};
	}

	//==================================================================================
	
	private static int[][] get541F2 ()
	{
		// The sixth pair, {460,452}, has a smaller first value than the fifth, {791,317}; pairs
		// are not sorted within this array.
		return new int[][] {
				{576,53},{421,229},{415,681},{575,885},{791,317},{460,452},{787,601}
				,{921,79},{928,857},{1091,456},{172,463}
				
			};
	}

	//==================================================================================
	
	private static int[][] get4411PortraitFormation()
	{
		// In every getPortraitFormation layout, the closing pair has a first value between 1 and 8
		// and a second value between 440 and 458; here it is {1,444}.
		return new int[][] { 
				{218,31},
				
				{217,287},{217,605},{211,869},
				
				{692,454},
				
				{494,32},
				{493,294},{493,610},{493,879},
				
				{931,445},
				
				{1,444},
			};
	}
	
	//==================================================================================
	
	private static int[][] get433PortraitFormation()
	{
		// The three pairs before the closing one have second values 110, 768 and 443, so the
		// middle point of that row is listed last.
		return new int[][] { 
				{228,22},
				
				{227,304},{228,607},{227,901},
				
				{525,130},
				{525,447},{530,768},
				
				{833,110},{834,768},{835,443},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4231PortraitFormation()
	{
		// {968,441} has the largest first value of any portrait layout, 200 below
		// pitchHeightPortrait.
		return new int[][] { 
				{268,26},
				
				{192,288},{198,610},{270,884},
				
				{471,276},{476,607},
				
				{702,53},{704,430},{703,855},
				
				{968,441},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get442PortraitFormation()
	{
		// Two pairs near first value 867, at second values 286 and 620, come before the closing
		// pair.
		return new int[][] { 
				{227,26},
				
				{227,291},{229,622},{226,889},
				
				{564,38},{566,304},
				{567,609},{569,892},
				
				{866,286},{869,620},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4141PortraitFormation()
	{
		// The closing pair {8,450} has the largest first value among portrait closing pairs.
		return new int[][] { 
				{230,39},
				
				{233,297},{229,605},{230,875},
				
				{466,450},
				
				{672,35},{675,305},
				{672,605},{671,884},
				
				{927,441},
				
				{8,450},
			};
	}
	
	//==================================================================================
	
	private static int[][] get41212PortraitFormation()
	{
		// The first four are written as separate groups; {138,261} and {138,667} have smaller
		// first values than {264,29} and {265,883}.
		return new int[][] { 
				{264,29},
				
				{138,261},
				{138,667},
				
				{265,883},
				
				{389,447},
				
				{527,163},{530,728},
				
				{709,444},
				
				{906,233},{904,662},
				
				{4,458},
			};
	}
	
	//==================================================================================
	
	private static int[][] get451PortraitFormation()
	{
		// Two pairs share first value 730, at second values 885 and 41, yet they fall in different
		// groups of the listing.
		return new int[][] { 
				{268,20},
				
				{191,278},{199,603},{270,884},
				
				{579,697},{477,455},{730,885},
				
				{730,41},{577,215},
				
				{911,460},
				
				{4,448},
			};
	}
	
	//==================================================================================
	
	private static int[][] get343PortraitFormation()
	{
		// {510,286} is listed among the pairs near first value 908, not beside {516,644}.
		return new int[][] { 
				{225,813},
				{227,98},{230,449},
				{516,644},
				{608,50},
				{615,884},
				
				{908,783},{510,286},
				{909,130},
				
				{906,459},
				
				{6,451},
				
			};
	}
	
	//==================================================================================
	
	private static int[][] get3412PortraitFormation()
	{
		// {602,904} opens the array, while {207,94}, {210,455} and {200,825} carry the smallest
		// first values apart from the closing pair.
		return new int[][] { 
				
				{602,904},{207,94},{210,455},
				{480,642},
				{608,19},{476,271},
				
				{200,825},{945,253},
				{752,452},{951,649},
				
				{5,449},
				
			};
	}
	
	//==================================================================================
	
	private static int[][] get541PortraitFormation()
	{
		// {199,439} is listed between {585,271} and {597,605}, though its first value matches the
		// 193 to 196 pairs.
		return new int[][] { 
				{355,15},
				
				{193,171},{196,718},{350,901},
				
				{585,271},
				{199,439},{597,605},
				
				{719,25},{718,879},
				
				{935,443},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4213PortraitFormation()
	{
		// {640,432} sits between {932,62} and {925,838} in the listing, and {929,420} follows
		// them.
		return new int[][] { 
				{268,26},
				
				{187,266},{198,610},{270,884},
				
				{471,195},{471,682},
				
				{932,62},{640,432},{925,838},
				
				{929,420},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4132PortraitFormation()
	{
		// {944,637} is listed alone before the row near 703, and its counterpart {941,263} comes
		// after that row.
		return new int[][] { 
				{268,26},
				
				{192,288},{198,610},{270,884},
				
				{445,435},
				
				{944,637},
				
				{702,53},{704,430},{703,855},
				
				{941,263},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get433AttackPortraitFormation()
	{
		// The opening pairs have first values 338 and 323 at the outer second values, and 189 and
		// 193 at the inner ones.
		return new int[][] { 
				{338,33},
				
				{189,257},{193,634},{323,906},
				
				{607,187},{437,451},{607,700},
				
				{842,45},{851,878},
				
				{911,434},
				
				{2,440},
			};
	}
	
	//==================================================================================
	
	private static int[][] get433Formation()
	{
		// In every getFormation layout, the closing pair has a first value between 7 and 34 and a
		// second value between 539 and 575; here it is {20,572}.
		return new int[][] {
				{227,77},
				
				{222,382},{226,789},{228,1135},
				
				{486,223},{486,584},{491,974},
				
				{749,226},{747,970},{748,583},
				
				{20,572},
			};
	}
	
	//==================================================================================
	
	private static int[][] get433AttackFormation()
	{
		// {357,555} is listed between two pairs near first value 560, so the middle group reads
		// 557, 357, 566.
		return new int[][] {
				{340,42},
				
				{183,310},{193,828},{365,1084},
				
				{557,302},{357,555},{566,827},
				
				{738,64},{752,1082},{753,531},
				
				{11,544},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4231Formation()
	{
		// {216,1145} has the largest second value among getFormation layouts.
		return new int[][] {
				{216,34},
				
				{163,320},{156,857},{216,1145},
				
				{395,327},{403,848},
				
				{520,112},{529,586},{526,1080},
				
				{766,572},
				
				{19,575},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4132Formation()
	{
		// {765,804} and {758,335} are written as separate groups but have first values within 7 of
		// each other.
		return new int[][] {
				{240,40},
				
				{155,301},{155,840},{246,1126},
				
				{310,554},
				
				{556,149},{561,554},{561,999},
				
				{765,804},
				
				{758,335},
				
				{14,545},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4213Formation()
	{
		// {520,550} is listed between {751,200} and {759,928}.
		return new int[][] {
				{265,34},
				
				{150,305},{149,808},{279,1111},
				
				{412,303},{406,805},
				
				{751,200},
				{520,550},
				{759,928},
				
				{756,536},
				
				{17,539},
			};
	}
	
	//==================================================================================
	
	private static int[][] get442Formation()
	{
		// The closing pair {34,555} has the largest first value among getFormation closing pairs.
		return new int[][] {
				{241,77},
				
				{246,377},{247,746},{247,1107},
				
				{499,70},{504,380},
				{505,739},{508,1094},
				
				{759,379},{761,730},
				
				{34,555},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4141Formation()
	{
		// One pair at 401 is followed by four between 554 and 574 that span second values 79 to
		// 1091, then one at 769.
		return new int[][] {
				{190,79},
				
				{194,369},{203,804},{197,1109},
				
				{401,585},
				
				{554,79},{558,367},{574,800},{571,1091},
				
				{769,573},
				
				{14,569},
			};
	}
	
	//==================================================================================
	
	private static int[][] get41212Formation()
	{
		// {609,557} ends the group that starts near 456, though its first value is about 150
		// larger.
		return new int[][] {
				{200,53},
				
				{166,318},{171,824},{218,1120},
				
				{326,563},
				
				{456,267},{458,862},{609,557},
				
				{765,332},
				
				{769,800},
				
				{11,547},
			};
	}
	
	//==================================================================================
	
	private static int[][] get451Formation()
	{
		// {514,827} is written as the fifth pair of the opening line, though its first value is
		// about 270 to 320 above the other four.
		return new int[][] {
				{244,58},
				
				{201,313},{195,836},{252,1133},{514,827},
				
				{409,568},
				
				{630,1110},{627,73},{511,324},
				
				{761,552},
				
				{26,553},
			};
	}
	
	//==================================================================================
	
	private static int[][] get541Formation()
	{
		// {271,556} is listed apart from the opening four, yet its first value lies within their
		// range of 221 to 314.
		return new int[][] {
				{311,47},
				
				{222,273},{221,853},{314,1097},
				
				{545,749},
				
				{271,556},
				{671,1094},
				
				{660,59},
				{543,365},
				
				{770,549},
				
				{21,546},
			};
	}
	
	//==================================================================================
	
	private static int[][] get343Formation()
	{
		// {494,358} is listed after {759,945}, among the pairs near first value 750.
		return new int[][] {

				{247,943},{238,225},{247,567},
				
				{494,763},
				
				{487,42},
				{491,1131},
				
				{759,945},{494,358},{742,221},
				
				{754,563},
				
				{26,557},
			};
	}
	
	//==================================================================================
	
	private static int[][] get3412Formation()
	{
		// {225,966} is listed among the middle pairs, though its first value is close to the 212
		// and 214 of the second and third pairs.
		return new int[][] {
				{486,1120},
				
				{212,129},{214,554},
				
				{430,783},
				
				{478,49},
				{421,345},{225,966},{773,342},
				
				{609,558},
				
				{775,770},
				
				{7,549},
			};
	}
	
	//==================================================================================
	
	private static int[][] get4411Formation()
	{
		// {777,567} has the largest first value of any getFormation layout.
		return new int[][] {
				{167,85},

				{173,362},{174,813},{175,1102},

				{435,98},{437,363},{437,812},{442,1095},

				{560,579},{777,567},

				{11,563}
			};
	}
	
	//==================================================================================
}
