package com.dalnovio.lineapp11;

import static com.dalnovio.lineapp11.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.lineapp11.model.Player;
import com.dalnovio.lineapp11.tactic.Formation;
import com.dalnovio.lineapp11.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import squadserver.SquadServer;

/** The landscape screen and the five screens it starts for a result. */
@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {
    private SquadServer server;

    @After
    public void tearDown() {
        AppTestSupport.tearDown(server);
    }

    /** The screen the parent started last, started as Android would start it. */
    static <T extends Activity> T started(Activity parent, Class<T> screen) {
        // Peeking leaves the start record in place, so returnResult can still take it; calling
        // started twice without returnResult between would build the same child again.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the child through create, start and resume to visible, like a real start.
        T child = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.idle();
        return child;
    }

    /** Hands the child's result back to the parent that started it. */
    static void returnResult(Activity parent, Activity child) {
        // The child must already have called finish, which each screen does right after setResult.
        assertTrue(child.isFinishing());
        // Consumes the record that started peeked at; receiveResult then hands the result to the
        // parent's onActivityResult for the matching request.
        IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppTestSupport.idle();
    }

    /** Types a name and number into the player screen, presses Done, and gives what it showed. */
    static String editPlayer(Activity parent, String name, String number) {
        EditPlayerActivity editor = started(parent, EditPlayerActivity.class);
        // Read before typing, so the caller sees what the screen was opened with.
        String shown = ((EditText) editor.findViewById(R.id.playerNameET)).getText() + " "
                + ((EditText) editor.findViewById(R.id.playerSquadNoET)).getText();
        ((EditText) editor.findViewById(R.id.playerNameET)).setText(name);
        ((EditText) editor.findViewById(R.id.playerSquadNoET)).setText(number);
        editor.findViewById(R.id.doneBt).performClick();
        returnResult(parent, editor);
        return shown;
    }

    static String shown(View player) {
        // Name and number joined with a space, so a blank number shows as "Smith " with a trailing
        // space.
        return ((TextView) player.findViewById(R.id.nameTV)).getText() + " " + ((TextView) player.findViewById(R.id.shirtTV)).getText();
    }

    static String sub(DrawActivity activity, int position) {
        Player sub = (Player) ((ListView) activity.findViewById(R.id.subsList)).getItemAtPosition(position);
        return sub.getName() + " " + sub.getSquadNo();
    }

    @Test
    public void tappingAPlayerOrASubRenamesIt() {
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        View player = activity.findViewById(R.id.player3);
        player.performClick();
        // Padded input checks trimming: the player then shows "Kane 9".
        editPlayer(activity, "  Kane ", " 9 ");
        assertEquals("Kane 9", shown(player));

        player.performClick();
        // The screen opens with the current values; the number 100 leaves the shirt blank while
        // the name Smith is taken.
        assertEquals("Kane 9", editPlayer(activity, "Smith", "100"));
        assertEquals("Smith ", shown(player));
        player.performClick();
        // A name of one space trims to empty, and the expected text shows that neither the blank
        // name nor the number 7 was applied.
        editPlayer(activity, " ", "7");
        assertEquals("Smith ", shown(player));

        ((ListView) activity.findViewById(R.id.subsList)).performItemClick(null, 2, 2);
        // Sub row 2 starts with an empty name and number, shown as a lone space.
        assertEquals(" ", editPlayer(activity, "Rice", "4"));
        assertEquals("Rice 4", sub(activity, 2));
    }

    /** Presses the pick button of the player screen that the parent started last. */
    static void pressPick(Activity parent) {
        EditPlayerActivity editor = started(parent, EditPlayerActivity.class);
        editor.findViewById(R.id.pickPlayerBt).performClick();
        returnResult(parent, editor);
    }

    @Test
    public void thePickButtonPutsASquadPlayerOnThePlayerOrSub() throws Exception {
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        View player = activity.findViewById(R.id.player2);
        player.performClick();
        pressPick(activity);
        // Before any team is chosen, pick shows this toast.
        assertEquals("Please Select a team first!", ShadowToast.getTextOfLatestToast());

        server = AppTestSupport.startSquadServer();
        shadowOf(activity).clickMenuItem(R.id.action_team);
        EditSquadActivity squad = started(activity, EditSquadActivity.class);
        waitFor("the teams", () -> ((android.widget.Spinner) squad.findViewById(R.id.teamSpinner)).getCount() == 2);
        squad.buttonClick(null);
        returnResult(activity, squad);

        player.performClick();
        pressPick(activity);
        // Row 7 of the squad list puts Walsh, number 11, on player 2.
        pickFromSquad(activity, 7);
        assertEquals("Walsh 11", shown(player));

        ((ListView) activity.findViewById(R.id.subsList)).performItemClick(null, 0, 0);
        pressPick(activity);
        // Row 0 of the same squad goes to sub 0 as Hale 1.
        pickFromSquad(activity, 0);
        assertEquals("Hale 1", sub(activity, 0));
    }

    private static void pickFromSquad(DrawActivity activity, int position) throws InterruptedException {
        SelectPlayerActivity select = started(activity, SelectPlayerActivity.class);
        // The title names the team chosen on the squad screen.
        assertEquals("HARBOUR ROVERS SQUAD", ((TextView) select.findViewById(R.id.titleView)).getText().toString());
        ListView list = select.findViewById(R.id.listView);
        waitFor("the squad", () -> list.getCount() == 8);
        list.performItemClick(null, position, position);
        returnResult(activity, select);
    }

    @Test
    public void theFormationScreenMovesThePlayers() {
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_formation);
        FormationActivity formations = started(activity, FormationActivity.class);
        ListView list = formations.findViewById(R.id.listView);
        // One row per formation name.
        assertEquals(Formation.formations.length, list.getCount());
        list.performItemClick(null, 9, 9);
        returnResult(activity, formations);
        PitchTest.assertPlaced(activity, Formation.getFormation(9), 1314, 984);
    }

    /** Opens the kit screen through the menu item, checks its title and taps the kit at position. */
    static void chooseKit(DrawActivity activity, int menuItem, int title, int position) {
        shadowOf(activity).clickMenuItem(menuItem);
        EditKitActivity kits = started(activity, EditKitActivity.class);
        assertEquals(activity.getString(title), ((TextView) kits.findViewById(R.id.titleView)).getText().toString());
        ((GridView) kits.findViewById(R.id.kitIndicatorGridView)).performItemClick(null, position, position);
        returnResult(activity, kits);
    }

    @Test
    public void theKitScreensChangeTheKeeperAndOutfieldShirts() {
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        // Keeper kit 30 and outfield kit 7 come back through the same screen, told apart by the
        // menu item that opened it.
        chooseKit(activity, R.id.action_keeper_indicator, R.string.select_keeper_indicator, 30);
        chooseKit(activity, R.id.action_outfield_indicator, R.string.select_outfield_indicator, 7);
        PitchTest.assertKits(activity, 30, 7);
    }

    @Test
    public void theBackgroundScreenChangesThePitch() {
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_bg);
        EditBackgroundActivity backgrounds = started(activity, EditBackgroundActivity.class);
        GridView grid = backgrounds.findViewById(R.id.kitIndicatorGridView);
        assertEquals(Constants.backgrounds.length, grid.getCount());
        // Cell 2 is the third background, which the pitch must then show as bg3.
        grid.performItemClick(null, 2, 2);
        returnResult(activity, backgrounds);
        assertTrue(PitchTest.sameImage(activity.findViewById(R.id.pitchView).getBackground(), R.drawable.bg3));
    }

    @Test
    public void anOpenedLineupRestoresThePitch() throws Exception {
        DrawActivity saved = PitchTest.start(DrawActivity.class);
        shadowOf(saved).clickMenuItem(R.id.action_open_lineup);
        // With nothing saved yet, the menu item shows the no-saved-lineups toast.
        assertEquals(saved.getString(R.string.no_saved_lineups), ShadowToast.getTextOfLatestToast());

        saved.findViewById(R.id.player5).performClick();
        editPlayer(saved, "Bell", "8");
        ((ListView) saved.findViewById(R.id.subsList)).performItemClick(null, 6, 6);
        editPlayer(saved, "Mount", "19");
        // Moves player 5 by 40, 30 before saving, so the restore checks a dragged position too.
        PitchTest.drag(saved.findViewById(R.id.player5), 40, 30);
        saved.editTeamName(null);
        EditTeamActivity team = started(saved, EditTeamActivity.class);
        ((EditText) team.findViewById(R.id.teamNameET)).setText("Reds");
        team.buttonClick(null);
        returnResult(saved, team);
        chooseKit(saved, R.id.action_keeper_indicator, R.string.select_keeper_indicator, 12);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PitchTest.save(saved, "Saved Lineup #1");
        // Kept from the saved screen to compare its left and top with the restored player.
        View player = saved.findViewById(R.id.player5);

        // A new DrawActivity, so everything checked below has to come from the opened lineup.
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_open_lineup);
        LineupActivity lineups = started(activity, LineupActivity.class);
        ListView list = lineups.findViewById(R.id.listView);
        // Only the one lineup saved above is listed.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        returnResult(activity, lineups);

        View restored = activity.findViewById(R.id.player5);
        assertEquals("Bell 8", shown(restored));
        assertEquals(player.getLeft(), restored.getLeft());
        assertEquals(player.getTop(), restored.getTop());
        assertEquals("Mount 19", sub(activity, 6));
        assertEquals("Reds", ((TextView) activity.findViewById(R.id.teamNameTV)).getText().toString());
        // Keeper kit 12 was chosen before saving; outfield kit 44 was never changed in this test.
        PitchTest.assertKits(activity, 12, 44);
    }

    @Test
    public void deletingTheLastLineupEndsTheLineupScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        PitchTest.save(activity, "Saved Lineup #1");
        shadowOf(activity).clickMenuItem(R.id.action_open_lineup);
        LineupActivity lineups = started(activity, LineupActivity.class);
        ListView list = lineups.findViewById(R.id.listView);
        // A row view is built straight from the adapter and its delete icon clicked, without
        // laying the list out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteIV).performClick();
        assertTrue(lineups.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lineups).getResultCode());
        // The database must be empty afterwards, not just the list.
        assertTrue(new com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl().readAll().isEmpty());
    }

    @Test
    public void onTheLandscapeScreenFromTheLauncherTheKeepersShirtAndTheTeamNameEachTakeTheirOwnTap() throws Exception {
        // Starts from the real launcher, so DrawActivity opens through the landscape theme menu
        // item in its manifest orientation.
        ActivityController<? extends Activity> launcher = AppTestSupport.startLauncher();
        shadowOf(launcher.get()).clickMenuItem(R.id.action_landscape_theme);
        DrawActivity activity = AppTestSupport.startNext(launcher, DrawActivity.class).get();
        // tap dispatches through the window, so the DragLayer's interception runs; the shirt tap
        // has to open the player screen.
        AppTestSupport.tap(activity, activity.findViewById(R.id.player11).findViewById(R.id.shirtTV));
        assertEquals(EditPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The team name, tapped next, must open the team screen rather than being taken as a
        // player tap.
        AppTestSupport.tap(activity, activity.findViewById(R.id.teamNameTV));
        assertEquals(EditTeamActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tappingTheTeamNameRenamesTheTeamAndABlankNameKeepsIt() {
        DrawActivity activity = PitchTest.start(DrawActivity.class);
        TextView teamName = activity.findViewById(R.id.teamNameTV);
        teamName.performClick();
        EditTeamActivity editor = started(activity, EditTeamActivity.class);
        // The team screen opens with the default name.
        assertEquals("My Team XI", ((EditText) editor.findViewById(R.id.teamNameET)).getText().toString());
        ((EditText) editor.findViewById(R.id.teamNameET)).setText(" Blues ");
        // Saving " Blues " shows it trimmed.
        editor.buttonClick(null);
        returnResult(activity, editor);
        assertEquals("Blues", teamName.getText().toString());

        teamName.performClick();
        editor = started(activity, EditTeamActivity.class);
        ((EditText) editor.findViewById(R.id.teamNameET)).setText("  ");
        // A name of two spaces trims to empty and leaves Blues in place.
        editor.buttonClick(null);
        returnResult(activity, editor);
        assertEquals("Blues", teamName.getText().toString());
    }
}
