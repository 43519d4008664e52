/*
 * Robolectric tests that drive the three draw screens through their menu items and dialogs,
 * checking that lineups saved to the app's SQLite store come back when reopened and that
 * old-schema databases are upgraded without losing rows. They also cover name trimming, theme
 * switching, the subs toggle, help toasts and the action bar. Screens are started and saved
 * through PitchTest helpers, and AppTestSupport idles the main looper, polls with waitFor and does
 * the shared cleanup. The static dialog helpers here are shared with other tests. Each test begins
 * with external storage mounted because Save also writes a picture there.
 */
package com.dalnovio.lineapp11;

import static com.dalnovio.lineapp11.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.lineapp11.db.DatabaseManager;
import com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.PreferencesDM;
import com.dalnovio.lineapp11.tactic.Formation;
import com.dalnovio.lineapp11.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Saved lineups, preferences, the schema upgrade, names and the draw screens' other menu items. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    @Before
    public void setUp() {
        // Without a mounted state, Save and Share cannot write the picture to external storage;
        // the share test in PitchTest shows the unmounted case ending in the requires_sd toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        AppTestSupport.tearDown(null);
    }

    /**
     * Only use this when the current screen already has a saved lineup. With none, the menu item
     * shows the no_saved_lineups toast instead of a dialog, and getLatestDialog would hand back an
     * older dialog or null.
     */
    static ListView openLineups(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_open_lineup);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    /**
     * The tapped view must open a dialog that holds the given EditText and a doneBt button. The
     * team name and the buttons screen's formation name both use teamNameET.
     */
    static void editInDialog(View tapped, int editTextId, String text) {
        tapped.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editTextId)).setText(text);
        dialog.findViewById(R.id.doneBt).performClick();
    }

    /**
     * Same flow as editInDialog, but for the player dialog, which takes both a name and a squad
     * number.
     */
    static void editPlayerInDialog(View tapped, String name, String number) {
        tapped.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playerNameET)).setText(name);
        ((EditText) dialog.findViewById(R.id.playerSquadNoET)).setText(number);
        dialog.findViewById(R.id.doneBt).performClick();
    }

    @Test
    public void theLineupDialogListsThisScreensLineupsRestoresUpdatesAndDeletesThem() throws Exception {
        DrawPortraitActivity portrait = PitchTest.start(DrawPortraitActivity.class);
        shadowOf(portrait).clickMenuItem(R.id.action_open_lineup);
        // With nothing saved yet, Open lineup shows a toast rather than an empty list.
        assertEquals(portrait.getString(R.string.no_saved_lineups), ShadowToast.getTextOfLatestToast());
        editInDialog(portrait.findViewById(R.id.player7), R.id.playerNameET, "Lampard");
        editInDialog(portrait.findViewById(R.id.sub2), R.id.playerNameET, "Cole");
        editInDialog(portrait.findViewById(R.id.teamNameTV), R.id.teamNameET, "Blues");
        // The default name counts lineups across all screens, so the buttons screen's save just
        // below gets number 2.
        PitchTest.save(portrait, "Saved Lineup #1");
        // This lineup belongs to another screen, so it must stay out of the portrait screen's
        // list.
        PitchTest.save(PitchTest.start(DrawButtonsActivity.class), "Saved Lineup #2");

        DrawPortraitActivity again = PitchTest.start(DrawPortraitActivity.class);
        ListView list = openLineups(again);
        // One row: the portrait lineup only, even though two lineups are stored.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Lampard", ((TextView) again.findViewById(R.id.player7).findViewById(R.id.nameTV)).getText().toString());
        // The sub's name comes back upper-cased as "COLE", while the pitch player keeps "Lampard"
        // as typed.
        assertEquals("COLE", ((TextView) again.findViewById(R.id.sub2).findViewById(R.id.nameTV)).getText().toString());
        assertEquals("Blues", ((TextView) again.findViewById(R.id.teamNameTV)).getText().toString());
        // Saving a lineup that was opened updates its row and keeps its name, so the store still
        // holds two rows afterwards.
        PitchTest.save(again, "Saved Lineup #1");
        assertEquals(2, new LineupDMDAOImpl().readAll().size());

        list = openLineups(again);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The row view is built straight from the adapter so that its delete icon can be clicked.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.deleteIV).performClick();
        // Deleting closes the dialog and removes just that row, leaving the buttons-screen lineup
        // in place.
        assertFalse(dialog.isShowing());
        assertEquals(1, new LineupDMDAOImpl().readAll().size());
    }

    @Test
    public void theButtonsScreenRestoresCountriesAndTheFormationName() throws Exception {
        DrawButtonsActivity buttons = PitchTest.start(DrawButtonsActivity.class);
        shadowOf(buttons).clickMenuItem(R.id.action_open_lineup);
        assertEquals(buttons.getString(R.string.no_saved_lineups), ShadowToast.getTextOfLatestToast());
        // On this screen the player dialog also takes a squad number, which is shown in posTV
        // (checked below).
        editPlayerInDialog(buttons.findViewById(R.id.player2), "Terry", "26");
        // The formation label is edited through the same teamNameET dialog as the team name.
        editInDialog(buttons.findViewById(R.id.formationTV), R.id.teamNameET, "Diamond");
        editInDialog(buttons.findViewById(R.id.teamNameTV), R.id.teamNameET, "Old Boys");
        ((com.dalnovio.lineapp11.model.Player) buttons.findViewById(R.id.player3).getTag()).setNationality("Spain");
        PitchTest.save(buttons, "Saved Lineup #1");

        DrawButtonsActivity again = PitchTest.start(DrawButtonsActivity.class);
        openLineups(again).performItemClick(null, 0, 0);
        assertEquals("Terry", ((TextView) again.findViewById(R.id.player2).findViewById(R.id.nameTV)).getText().toString());
        assertEquals("26", ((TextView) again.findViewById(R.id.player2).findViewById(R.id.posTV)).getText().toString());
        assertEquals("Diamond", ((TextView) again.findViewById(R.id.formationTV)).getText().toString());
        // The buttons screen shows the team name upper-cased, unlike the portrait screen's "Blues"
        // above.
        assertEquals("OLD BOYS", ((TextView) again.findViewById(R.id.teamNameTV)).getText().toString());
        assertEquals("Spain", ((com.dalnovio.lineapp11.model.Player) again.findViewById(R.id.player3).getTag()).getNationality());
        // Player 3 was saved without a squad number, so its number field stays hidden after the
        // restore.
        assertEquals(View.GONE, again.findViewById(R.id.player3).findViewById(R.id.posTV).getVisibility());
    }

    @Test
    public void whatAScreenChangedIsReadByTheScreenItStartsNext() throws Exception {
        // The controller is built here instead of through PitchTest.start because
        // AppTestSupport.startNext needs the controller rather than the activity.
        ActivityController<DrawPortraitActivity> portrait = Robolectric.buildActivity(DrawPortraitActivity.class).setup();
        AppTestSupport.idle();
        shadowOf(portrait.get()).clickMenuItem(R.id.action_formation);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 5, 5);
        shadowOf(portrait.get()).clickMenuItem(R.id.action_keeper_indicator);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.kitIndicatorGridView)).performItemClick(null, 3, 3);
        shadowOf(portrait.get()).clickMenuItem(R.id.action_buttons_theme);

        ActivityController<DrawButtonsActivity> buttons = AppTestSupport.startNext(portrait, DrawButtonsActivity.class);
        // Index 5, chosen on the portrait screen, is read here through the buttons screen's own
        // table, getFormation2.
        PitchTest.assertPlaced(buttons.get(), Formation.getFormation2(5), 1080, 1626);
        shadowOf(buttons.get()).clickMenuItem(R.id.action_formation);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 3, 3);
        shadowOf(buttons.get()).clickMenuItem(R.id.action_landscape_theme);

        ActivityController<DrawActivity> landscape = AppTestSupport.startNext(buttons, DrawActivity.class);
        // Formation 3 comes from the buttons screen and keeper kit 3 from the portrait screen,
        // while the outfield kit is still the default 44.
        PitchTest.assertPlaced(landscape.get(), Formation.getFormation(3), 1314, 984);
        PitchTest.assertKits(landscape.get(), 3, 44);
        DrawActivityTest.chooseKit(landscape.get(), R.id.action_outfield_indicator, R.string.select_outfield_indicator, 7);
        shadowOf(landscape.get()).clickMenuItem(R.id.action_portrait_theme);

        DrawPortraitActivity again = AppTestSupport.startNext(landscape, DrawPortraitActivity.class).get();
        // Back on the portrait screen, the latest formation (3) and both kits (3 and 7) are read,
        // whichever screen set them.
        PitchTest.assertPlaced(again, Formation.getPortraitFormation(3), 1080, 1168);
        PitchTest.assertKits(again, 3, 7);
    }

    @Test
    public void version8And6DatabasesAreUpgradedAndKeepTheirLineups() {
        // Version 8 has no formationName; version 6 has no playerCountries either.
        String version8 = LineupDM.TABLE_CREATE_SQL.replace(LineupDM.FORMATION_NAME + " TEXT NOT NULL DEFAULT '',", "");
        assertUpgradeKeepsTheLineup(8, version8);
        // The first run's database is closed and its file deleted, so the version-6 run builds a
        // fresh file.
        DatabaseManager.getInstance(true).stop();
        RuntimeEnvironment.getApplication().deleteDatabase("lineapp11");
        // Version 6 also lacks playerCountries, so both columns are cut out.
        assertUpgradeKeepsTheLineup(6, version8.replace(LineupDM.PLAYER_COUNTRIES + " TEXT NOT NULL DEFAULT '',", ""));
    }

    /**
     * Writes an old-format database file directly, with one lineup row and the given SQLite
     * user_version, then opens the portrait screen so the app meets that file first. It checks
     * that the row restores and reads back with an empty formationName.
     */
    private static void assertUpgradeKeepsTheLineup(int version, String lineupTableSql) {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("lineapp11");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL(lineupTableSql);
        db.execSQL(PreferencesDM.TABLE_CREATE_SQL);
        // Eleven players named "Old 0" to "Old 10", each at "10i,5i"; for example, i = 3 gives
        // "Old 3" at "30,15".
        String[] names = new String[11];
        String[] locations = new String[11];
        for (int i = 0; i < 11; i++) {
            names[i] = "Old " + i;
            locations[i] = (10 * i) + "," + (5 * i);
        }
        ContentValues row = new ContentValues();
        row.put(LineupDM.MODIFIED_DATE_TIME_STAMP, 1700000000);
        row.put(LineupDM.PLAYER_NAMES, StringUtils.convertArrayToString(names, StringUtils.dbSeparator));
        // No squad numbers: an array of eleven nulls is stored in the joined form.
        row.put(LineupDM.PLAYER_NOS, StringUtils.convertArrayToString(new String[11], StringUtils.dbSeparator));
        row.put(LineupDM.PLAYER_LOCATIONS, StringUtils.convertArrayToString(locations, StringUtils.dbSeparator));
        row.put(LineupDM.TEAM_NAME, "Veterans");
        db.insert(LineupDM.TABLE_NAME, null, row);
        // Stores the schema number as SQLite's user_version, which is what marks this file as
        // version 8 or 6.
        db.setVersion(version);
        // The file is closed before the app opens it.
        db.close();

        DrawPortraitActivity activity = PitchTest.start(DrawPortraitActivity.class);
        openLineups(activity).performItemClick(null, 0, 0);
        AppTestSupport.idle();
        assertEquals("Veterans", ((TextView) activity.findViewById(R.id.teamNameTV)).getText().toString());
        View player = activity.findViewById(R.id.player4);
        // player4 is index 3, so it shows "Old 3".
        assertEquals("Old 3", ((TextView) player.findViewById(R.id.nameTV)).getText().toString());
        // Its stored location "30,15" puts its top at 30, so the first number of each pair is the
        // top.
        assertEquals(30, player.getTop());
        // Reading the upgraded row gives an empty formationName for the new column.
        assertEquals("", ((LineupDM) new LineupDMDAOImpl().readAll().get(0)).formationName);
    }

    @Test
    public void aFreshDatabaseOpenedWritableSavesAndAMissingLineupReadsAsNotFound() {
        // Opens the database manager on a fresh store before the DAO is used.
        DatabaseManager.getInstance(false);
        LineupDMDAOImpl dao = new LineupDMDAOImpl();
        LineupDM saved = new LineupDM();
        saved.lineupName = "Fresh";
        // create fills in saved.id, which the reads below build on.
        dao.create(saved);
        LineupDM read = new LineupDM();
        read.id = saved.id;
        assertTrue(dao.read(read));
        assertEquals("Fresh", read.lineupName);
        LineupDM missing = new LineupDM();
        // An id one past the only row cannot exist in this fresh store.
        missing.id = saved.id + 1;
        assertFalse(dao.read(missing));
        // A failed read leaves the new model's lineupName at its initial empty string.
        assertEquals("", missing.lineupName);
    }

    @Test
    public void anOpenedPortraitLineupShowsOnlyItsOwnSubs() throws Exception {
        DrawPortraitActivity portrait = PitchTest.start(DrawPortraitActivity.class);
        View sub = portrait.findViewById(R.id.sub1);
        // Only the first lineup gets a named sub; the second is saved from a fresh screen with
        // sub1 left blank.
        editPlayerInDialog(sub, "Noor Haddad", "19");
        PitchTest.save(portrait, "Saved Lineup #1");
        PitchTest.save(PitchTest.start(DrawPortraitActivity.class), "Saved Lineup #2");

        openLineups(portrait).performItemClick(null, 0, 0);
        // Row 0 holds the first lineup, whose sub shows its name upper-cased together with its
        // number.
        assertEquals("NOOR HADDAD 19", DrawActivityTest.shown(sub));
        openLineups(portrait).performItemClick(null, 1, 1);
        // Opening the other lineup clears the sub instead of leaving the previous name, both on
        // screen and in the Player tag.
        assertEquals(" ", DrawActivityTest.shown(sub));
        assertEquals("", ((com.dalnovio.lineapp11.model.Player) sub.getTag()).getName());
    }

    @Test
    public void blankNamesKeepTheOldOnes() {
        DrawPortraitActivity portrait = PitchTest.start(DrawPortraitActivity.class);
        TextView team = portrait.findViewById(R.id.teamNameTV);
        editInDialog(team, R.id.teamNameET, " Town ");
        // Leading and trailing spaces are trimmed off.
        assertEquals("Town", team.getText().toString());
        // Input that is only whitespace is ignored, and the old name stays.
        editInDialog(team, R.id.teamNameET, "   ");
        assertEquals("Town", team.getText().toString());

        DrawButtonsActivity buttons = PitchTest.start(DrawButtonsActivity.class);
        TextView title = buttons.findViewById(R.id.teamNameTV);
        TextView formation = buttons.findViewById(R.id.formationTV);
        editInDialog(title, R.id.teamNameET, "City");
        // Both an empty string and a single space leave the buttons screen's title and formation
        // label unchanged.
        editInDialog(title, R.id.teamNameET, "");
        editInDialog(formation, R.id.teamNameET, "Box");
        editInDialog(formation, R.id.teamNameET, " ");
        assertEquals("City", title.getText().toString());
        assertEquals("Box", formation.getText().toString());
    }

    @Test
    public void theThemeItemsOpenTheOtherScreensAndFinishThisOne() {
        // Each row holds a starting screen, a theme menu item, and the screen that item must
        // start; every screen is tried with both of the other themes.
        Object[][] switches = {
                {DrawPortraitActivity.class, R.id.action_landscape_theme, DrawActivity.class},
                {DrawPortraitActivity.class, R.id.action_buttons_theme, DrawButtonsActivity.class},
                {DrawActivity.class, R.id.action_portrait_theme, DrawPortraitActivity.class},
                {DrawActivity.class, R.id.action_buttons_theme, DrawButtonsActivity.class},
                {DrawButtonsActivity.class, R.id.action_portrait_theme, DrawPortraitActivity.class},
                {DrawButtonsActivity.class, R.id.action_landscape_theme, DrawActivity.class}};
        for (Object[] change : switches) {
            @SuppressWarnings("unchecked")
            Activity activity = PitchTest.start((Class<? extends Activity>) change[0]);
            shadowOf(activity).clickMenuItem((Integer) change[1]);
            // The next started intent must target the expected class, and the current screen must
            // be finishing, so only the new screen remains.
            assertEquals(((Class<?>) change[2]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void toggleSubsHidesAndShowsTheSubs() {
        DrawPortraitActivity portrait = PitchTest.start(DrawPortraitActivity.class);
        View subs = portrait.findViewById(R.id.subsView);
        // Hiding the subs also makes the drag layer centred in its parent.
        shadowOf(portrait).clickMenuItem(R.id.action_toggle_subs);
        assertEquals(View.GONE, subs.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portrait.findViewById(R.id.drag_layer).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // When the subs are shown again, the drag layer sits above subsView again.
        shadowOf(portrait).clickMenuItem(R.id.action_toggle_subs);
        assertEquals(View.VISIBLE, subs.getVisibility());
        params = (RelativeLayout.LayoutParams) portrait.findViewById(R.id.drag_layer).getLayoutParams();
        assertEquals(R.id.subsView, params.getRules()[RelativeLayout.ABOVE]);

        DrawActivity landscape = PitchTest.start(DrawActivity.class);
        shadowOf(landscape).clickMenuItem(R.id.action_toggle_subs);
        // The landscape screen hides and shows its rightPanel instead of a subsView.
        assertEquals(View.GONE, landscape.findViewById(R.id.rightPanel).getVisibility());
        shadowOf(landscape).clickMenuItem(R.id.action_toggle_subs);
        assertEquals(View.VISIBLE, landscape.findViewById(R.id.rightPanel).getVisibility());
    }

    @Test
    public void helpToastsEachScreensHelpText() {
        // Each screen pairs with its own help string, and the help item shows that string as a
        // toast.
        Object[][] screens = {{DrawPortraitActivity.class, R.string.draw_portrait_help}, {DrawActivity.class, R.string.draw_help}, {DrawButtonsActivity.class, R.string.draw_buttons_help}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = PitchTest.start((Class<? extends Activity>) screen[0]);
            shadowOf(activity).clickMenuItem(R.id.action_help);
            assertEquals(activity.getString((Integer) screen[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aTapOnTheEmptyPitchTogglesTheActionBarWhichHidesItselfAfterFiveSeconds() throws Exception {
        ActivityController<DrawButtonsActivity> controller = Robolectric.buildActivity(DrawButtonsActivity.class).setup();
        // The window is given focus before the taps, and it is taken away again at the end of the
        // test.
        controller.windowFocusChanged(true);
        AppTestSupport.idle();
        DrawButtonsActivity activity = controller.get();
        View layer = activity.findViewById(R.id.drag_layer);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN two pixels inside the layer's bottom-right corner is used as the
        // tap on an empty spot of the pitch.
        MotionEvent tap = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, layer.getWidth() - 2, layer.getHeight() - 2, 0);
        android.support.v7.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        assertTrue(bar.isShowing());
        layer.dispatchTouchEvent(tap);
        AppTestSupport.idle();
        // The first tap hides the bar, which was showing.
        assertFalse(bar.isShowing());
        layer.dispatchTouchEvent(tap);
        AppTestSupport.idle();
        // A second tap shows the bar again.
        assertTrue(bar.isShowing());
        // Wall-clock time is used here. The 4000 ms bound leaves a second of slack against the
        // five seconds in the test's name.
        long shown = System.currentTimeMillis();
        waitFor("the bar to hide itself", () -> !bar.isShowing());
        assertTrue(System.currentTimeMillis() - shown >= 4000);
        controller.windowFocusChanged(false);
    }
}
