/*
 * Drives the app's squad screens under Robolectric against a local SquadServer that each test
 * starts fresh: EditSquadActivity, SelectPlayerActivity, and the team and player dialogs of
 * DrawPortraitActivity and DrawButtonsActivity. Tests open a screen, wait for the server's replies
 * to fill spinners or lists, make a choice, and check the result intent, the player marker or a
 * toast. Several tests stop or replace the server to show that answers come from the app's cache,
 * or to count its retries. The static helpers chooseTeam and openSquadForPlayer1 are also called
 * from other tests.
 */
package com.dalnovio.lineapp11;

import static com.dalnovio.lineapp11.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovio.lineapp11.model.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import squadserver.SquadServer;

/** Tournaments, teams and squads from the squad server stand-in, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SquadTest {
    /**
     * Started before each test and stopped in tearDown; some tests stop it or replace it with a
     * server on other data, so tearDown stops whichever one is current.
     */
    private SquadServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startSquadServer();
    }

    @After
    public void tearDown() {
        // One test turns on real spinner selection; clearing it here keeps immediate selection for
        // every later test.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppTestSupport.tearDown(server);
    }

    /**
     * Opens with empty COMPETITION and TEAM extras, so the first tournament is chosen. The return
     * waits for its two teams, Harbour Rovers first, and then for every outstanding reply, so no
     * late answer can replace the lists afterwards.
     */
    private static EditSquadActivity startEditSquad() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSquadActivity.class)
                .putExtra("COMPETITION", "").putExtra("TEAM", "");
        EditSquadActivity activity = Robolectric.buildActivity(EditSquadActivity.class, intent).setup().get();
        Spinner teams = activity.findViewById(R.id.teamSpinner);
        waitFor("the first tournament's teams", () -> teams.getCount() == 2 && teams.getItemAtPosition(0).toString().equals("Harbour Rovers"));
        AppTestSupport.waitForReplies();
        return activity;
    }

    @Test
    public void editSquadReturnsTheChosenTournamentAndTeam() throws Exception {
        EditSquadActivity activity = startEditSquad();
        Spinner competitions = activity.findViewById(R.id.competitionSpinner);
        Spinner teams = activity.findViewById(R.id.teamSpinner);
        // Tournaments appear in the order of the server's data rows.
        assertEquals("Northern League", competitions.getItemAtPosition(0).toString());
        assertEquals("Coastal Cup", competitions.getItemAtPosition(1).toString());

        // Changing the tournament starts a new teams fetch; the wait holds until Sandport
        // Athletic, the first Coastal Cup team, heads the list.
        competitions.setSelection(1);
        waitFor("the second tournament's teams", () -> teams.getItemAtPosition(0).toString().equals("Sandport Athletic"));
        AppTestSupport.waitForReplies();
        // Index 1 of the Coastal Cup teams is Cliffside United, so the result carries its id 202
        // with the tournament id cc, each beside its display name.
        teams.setSelection(1);
        AppTestSupport.idle();
        activity.buttonClick(null);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("cc", result.getStringExtra("COMPETITION"));
        assertEquals("202", result.getStringExtra("TEAM"));
        assertEquals("Coastal Cup", result.getStringExtra("COMPETITION_NAME"));
        assertEquals("Cliffside United", result.getStringExtra("TEAM_NAME"));
    }

    @Test
    public void editSquadOpensOnTheTournamentAndTeamItWasGiven() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSquadActivity.class)
                .putExtra("COMPETITION", "cc").putExtra("TEAM", "202");
        // The activity is opened through openBeforeReplies, so the wait below checks the team list
        // as the server's answer arrives.
        EditSquadActivity activity = AppTestSupport.openBeforeReplies(() -> Robolectric.buildActivity(EditSquadActivity.class, intent).setup().get());
        Spinner teams = activity.findViewById(R.id.teamSpinner);
        waitFor("the given tournament's teams", () -> teams.getItemAtPosition(0).toString().equals("Sandport Athletic"));
        AppTestSupport.waitForReplies();
        // The given TEAM id 202 is selected once its tournament's teams arrive, not left on the
        // first team.
        assertEquals("Cliffside United", teams.getSelectedItem().toString());
        activity.buttonClick(null);
        assertEquals("202", shadowOf(activity).getResultIntent().getStringExtra("TEAM"));
    }

    @Test
    public void aFirstTournamentWithNoTeamsShowsTheTeamPlaceholderAlsoFromTheCache() throws Exception {
        // The replacement data lists two tournaments and no teams, with Youth Cup first, so the
        // first tournament's team list is empty.
        server.stop();
        Path data = Files.createTempFile("squad", ".tsv");
        Files.write(data, Arrays.asList("tournament\tyc\tYouth Cup", "tournament\tnl\tNorthern League"));
        server = new SquadServer(0, data);
        // The app reaches the server as its HTTP proxy, so pointing http.proxyPort at the new port
        // sends its requests there.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSquadActivity.class)
                .putExtra("COMPETITION", "").putExtra("TEAM", "");
        // As on a device, a spinner reports setSelection at its next layout, not at once. The first
        // visit fetches both lists, and the second reads them from the cache as it opens.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Each visit gathers three team spinners: the one in EditSquadActivity and the team dialog
        // spinners of both drawing screens. All three must show the Select Team placeholder.
        for (int visit = 0; visit < 2; visit++) {
            List<Spinner> teamSpinners = new ArrayList<>();
            teamSpinners.add(Robolectric.buildActivity(EditSquadActivity.class, intent).setup().get().findViewById(R.id.teamSpinner));
            for (Class<? extends Activity> screen : Arrays.asList(DrawPortraitActivity.class, DrawButtonsActivity.class)) {
                // Clicking the team menu item opens the dialog, and getLatestDialog returns the
                // dialog just opened.
                shadowOf(Robolectric.buildActivity(screen).setup().get()).clickMenuItem(R.id.action_team);
                teamSpinners.add(ShadowDialog.getLatestDialog().findViewById(R.id.teamSpinner));
            }
            AppTestSupport.waitForReplies();
            for (Spinner teams : teamSpinners) {
                assertEquals("Select Team", teams.getSelectedItem().toString());
            }
        }
    }

    @Test
    public void aFetchedUrlIsReadFromTheCache() throws Exception {
        // The first visit fetches and caches both lists. With the server stopped, the second can
        // list Coastal Cup only from that cache.
        startEditSquad();
        server.stop();
        EditSquadActivity again = startEditSquad();
        assertEquals("Coastal Cup", ((Spinner) again.findViewById(R.id.competitionSpinner)).getItemAtPosition(1).toString());
    }

    /**
     * TEAM_NAME is always Millbrook Town, whatever team id is passed; the title shows it
     * upper-cased with SQUAD.
     */
    private static SelectPlayerActivity startSelectPlayer(String teamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPlayerActivity.class)
                .putExtra("TEAM", teamId).putExtra("TEAM_NAME", "Millbrook Town");
        return Robolectric.buildActivity(SelectPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void selectPlayerListsTheSquadByPositionAndReturnsTheTappedPlayer() throws Exception {
        SelectPlayerActivity activity = startSelectPlayer("102");
        ListView list = activity.findViewById(R.id.listView);
        // Team 102 has six players in the default data.
        waitFor("the squad", () -> list.getCount() == 6);
        assertEquals("MILLBROOK TOWN SQUAD", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());

        // Each entry is the squad number, the name and the separator header. A header shows only
        // on the first player of a position group, so the entry for Rui Costa Neves, who follows
        // Max Keller among the defenders, ends in a bare space.
        String[] expected = {"1 Ola Berg GOALKEEPERS", "3 Max Keller DEFENDERS", "4 Rui Costa Neves ", "6 Ian Frost MIDFIELDERS", "7 Ahmed Nasser ", "9 Leo Santos FOWARDS"};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position, apart from
            // whatever rows the list has laid out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView separator = row.findViewById(R.id.separatorView);
            String header = separator.getVisibility() == android.view.View.VISIBLE ? separator.getText().toString() : "";
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.squadNoTV)).getText() + " "
                    + ((TextView) row.findViewById(R.id.nameTV)).getText() + " " + header);
        }

        // Position 3 is Ian Frost, number 6, the first midfielder. The tap returns him as a Player
        // parcel and ends the screen.
        list.performItemClick(null, 3, 3);
        Player picked = shadowOf(activity).getResultIntent().getParcelableExtra("PLAYER");
        assertEquals("Ian Frost", picked.getName());
        assertEquals("6", picked.getSquadNo());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTeamWithNoPlayersEndsTheScreenWithNoPlayer() throws Exception {
        // Team 999 has no player rows, so the screen ends at once with RESULT_OK and no result
        // intent.
        SelectPlayerActivity activity = startSelectPlayer("999");
        waitFor("the screen to end", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    /**
     * A linear search by label that returns -1 when the name is absent, so a condition of indexOf
     * >= 0 waits until the team has arrived.
     */
    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the team dialog, chooses the tournament, then the team of that name, and presses OK.
     * Each choice waits for every reply, as a late one would replace the teams listed.
     */
    static void chooseTeam(Activity activity, int competition, String teamName) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_team);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner competitions = dialog.findViewById(R.id.competitionSpinner);
        Spinner teams = dialog.findViewById(R.id.teamSpinner);
        // The first tournament's teams must be settled before the tournament changes; otherwise
        // their late reply could overwrite the new list.
        waitFor("the first tournament's teams", () -> teams.getCount() == 2);
        AppTestSupport.waitForReplies();
        competitions.setSelection(competition);
        waitFor("the team", () -> indexOf(teams, teamName) >= 0);
        AppTestSupport.waitForReplies();
        // The index is found again after the replies settle, because the list it came from may
        // have been replaced.
        teams.setSelection(indexOf(teams, teamName));
        // Idling lets the spinner's selection reach the dialog before OK reads it.
        AppTestSupport.idle();
        dialog.findViewById(R.id.okButton).performClick();
    }

    @Test
    public void theTeamDialogKeepsTheChosenTeamWhenTheScreenStartsAgain() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(DrawPortraitActivity.class, DrawButtonsActivity.class)) {
            // Each drawing screen is tested in turn. The first instance chooses the team, and
            // pause and stop end it before a new instance opens, which must then preselect that
            // team.
            ActivityController<? extends Activity> first = Robolectric.buildActivity(screen).setup();
            chooseTeam(first.get(), 1, "Cliffside United");
            first.pause().stop();

            Activity again = Robolectric.buildActivity(screen).setup().get();
            shadowOf(again).clickMenuItem(R.id.action_team);
            Spinner teams = ShadowDialog.getLatestDialog().findViewById(R.id.teamSpinner);
            waitFor("the kept team", () -> teams.getSelectedItem().toString().equals("Cliffside United"));
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
            // Only the buttons screen is checked for the upper-cased team name label here.
            if (again instanceof DrawButtonsActivity) {
                assertEquals("CLIFFSIDE UNITED", ((TextView) again.findViewById(R.id.teamNameTV)).getText().toString());
            }

            // A third opening, through openBeforeReplies, lets the team list fill from the
            // network. Once Sandport Athletic heads it and all replies are in, Cliffside United
            // must still be selected.
            AppTestSupport.openBeforeReplies(() -> shadowOf(again).clickMenuItem(R.id.action_team));
            Spinner slowTeams = ShadowDialog.getLatestDialog().findViewById(R.id.teamSpinner);
            waitFor("the kept team over the network", () -> slowTeams.getItemAtPosition(0).toString().equals("Sandport Athletic"));
            AppTestSupport.waitForReplies();
            assertEquals("Cliffside United", slowTeams.getSelectedItem().toString());
        }
    }

    /** Taps player1, then the pick button of the player dialog, and returns the squad list. */
    static ListView openSquadForPlayer1(Activity activity) {
        // Idling first lets layout and pending tasks finish, so player1 is ready to be tapped.
        AppTestSupport.idle();
        activity.findViewById(R.id.player1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pickPlayerBt).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    @Test
    public void aPickedPlayerLandsOnThePortraitMarker() throws Exception {
        DrawPortraitActivity activity = Robolectric.buildActivity(DrawPortraitActivity.class).setup().get();
        chooseTeam(activity, 0, "Harbour Rovers");
        ListView squad = openSquadForPlayer1(activity);
        // Harbour Rovers has eight players. Position 6 is Laurent, whose number 9 shows in the
        // portrait marker's shirtTV.
        waitFor("the squad", () -> squad.getCount() == 8);
        squad.performItemClick(null, 6, 6);

        View player = activity.findViewById(R.id.player1);
        assertEquals("Laurent", ((TextView) player.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("9", ((TextView) player.findViewById(R.id.shirtTV)).getText().toString());
    }

    /**
     * Returns 0 when the view holds no bitmap drawable, otherwise the ARGB colour of the bitmap's
     * centre pixel. A 16x16 flag from the server is read at (8, 8).
     */
    private static int centrePixel(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aPickedPlayerShowsHisFlagOnTheButtonsScreen() throws Exception {
        DrawButtonsActivity activity = Robolectric.buildActivity(DrawButtonsActivity.class).setup().get();
        chooseTeam(activity, 0, "Harbour Rovers");
        ListView squad = openSquadForPlayer1(activity);
        int blank = 0xFFC8C8C8;
        int yellow = 0xFFFFD600;
        // Waits until the first row's shirt image is a bitmap whose centre is neither 0 nor the
        // grey named blank.
        waitFor("the flags in the squad list", () -> squad.getChildCount() > 0
                && centrePixel((ImageView) squad.getChildAt(0).findViewById(R.id.shirtIV)) != 0
                && centrePixel((ImageView) squad.getChildAt(0).findViewById(R.id.shirtIV)) != blank);
        squad.performItemClick(null, 6, 6);

        View player = activity.findViewById(R.id.player1);
        ImageView indicator = player.findViewById(R.id.indicIV);
        // The marker's indicator counts as showing the flag once it holds a bitmap whose centre is
        // no longer the yellow.
        waitFor("the flag on the marker", () -> centrePixel(indicator) != yellow && centrePixel(indicator) != 0);
        assertEquals("Laurent", ((TextView) player.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("9", ((TextView) player.findViewById(R.id.noTV)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.posTV).getVisibility());
    }

    @Test
    public void theNumberBesideAFlagIsTheKeptOneAfterAnEditAndAfterOpeningALineup() throws Exception {
        // External storage is marked mounted for the lineup saves below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DrawButtonsActivity activity = Robolectric.buildActivity(DrawButtonsActivity.class).setup().get();
        chooseTeam(activity, 0, "Millbrook Town");
        ListView squad = openSquadForPlayer1(activity);
        waitFor("the squad", () -> squad.getCount() == 6);
        // Position 1 is Max Keller, number 3; the edit below changes his number to 15.
        squad.performItemClick(null, 1, 1);
        View player = activity.findViewById(R.id.player1);
        TextView number = player.findViewById(R.id.noTV);
        assertEquals("Keller 3", ((TextView) player.findViewById(R.id.nameTV)).getText() + " " + number.getText());
        PersistenceTest.editInDialog(player, R.id.playerSquadNoET, "15");
        assertEquals("15", number.getText().toString());
        PitchTest.save(activity, "Saved Lineup #1");
        // The second lineup is saved from a fresh buttons screen where no player was picked.
        PitchTest.save(PitchTest.start(DrawButtonsActivity.class), "Saved Lineup #2");

        // Item 1 opens a lineup that hides the number beside player1. Item 0 brings the number
        // back as the edited 15, not the squad's 3.
        PersistenceTest.openLineups(activity).performItemClick(null, 1, 1);
        assertEquals(View.GONE, number.getVisibility());
        PersistenceTest.openLineups(activity).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("15", number.getText().toString());
    }

    @Test
    public void pickingWithNoTeamAsksForOne() throws Exception {
        DrawButtonsActivity activity = Robolectric.buildActivity(DrawButtonsActivity.class).setup().get();
        // With no team chosen, the pick button shows a toast instead of a squad list, so the
        // returned list goes unused.
        openSquadForPlayer1(activity);
        assertEquals("Please Select a team first!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchPlayersRetriesThenGivesUpWhenTheServerFails() throws Exception {
        DrawPortraitActivity activity = Robolectric.buildActivity(DrawPortraitActivity.class).setup().get();
        chooseTeam(activity, 0, "Harbour Rovers");
        // The real server is stopped, and a local server on a free port answers every request with
        // 503 and no body, counting each request.
        server.stop();
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            openSquadForPlayer1(activity);
            String message = "Failed to fetch players! Please check your data connection and try again.";
            waitFor("the failure toast", () -> message.equals(ShadowToast.getTextOfLatestToast()));
            // Exactly five requests reach the failing server before the app gives up and shows the
            // toast.
            assertEquals(5, requests.get());
        } finally {
            // Runs even when an assertion fails, so the port is released for later tests.
            failing.stop(0);
        }
    }
}
