package com.dalnovio.lineapp11;

import static com.dalnovio.lineapp11.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;

import squadserver.SquadServer;

/** Tournaments, teams and squads from the squad server stand-in, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SquadTest {
    private SquadServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startSquadServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.tearDown(server);
    }

    private static EditSquadActivity startEditSquad() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSquadActivity.class)
                .putExtra("COMPETITION", "").putExtra("TEAM", "");
        EditSquadActivity activity = Robolectric.buildActivity(EditSquadActivity.class, intent).setup().get();
        Spinner teams = activity.findViewById(R.id.teamSpinner);
        waitFor("the first tournament's teams", () -> teams.getCount() == 2 && teams.getItemAtPosition(0).toString().equals("Harbour Rovers"));
        return activity;
    }

    @Test
    public void editSquadReturnsTheChosenTournamentAndTeam() throws Exception {
        EditSquadActivity activity = startEditSquad();
        Spinner competitions = activity.findViewById(R.id.competitionSpinner);
        Spinner teams = activity.findViewById(R.id.teamSpinner);
        assertEquals("Northern League", competitions.getItemAtPosition(0).toString());
        assertEquals("Coastal Cup", competitions.getItemAtPosition(1).toString());

        competitions.setSelection(1);
        waitFor("the second tournament's teams", () -> teams.getItemAtPosition(0).toString().equals("Sandport Athletic"));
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
    public void aFetchedUrlIsReadFromTheCache() throws Exception {
        startEditSquad();
        server.stop();
        EditSquadActivity again = startEditSquad();
        assertEquals("Coastal Cup", ((Spinner) again.findViewById(R.id.competitionSpinner)).getItemAtPosition(1).toString());
    }

    private static SelectPlayerActivity startSelectPlayer(String teamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPlayerActivity.class)
                .putExtra("TEAM", teamId).putExtra("TEAM_NAME", "Millbrook Town");
        return Robolectric.buildActivity(SelectPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void selectPlayerListsTheSquadByPositionAndReturnsTheTappedPlayer() throws Exception {
        SelectPlayerActivity activity = startSelectPlayer("102");
        ListView list = activity.findViewById(R.id.listView);
        waitFor("the squad", () -> list.getCount() == 6);
        assertEquals("MILLBROOK TOWN SQUAD", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());

        String[] expected = {"1 Ola Berg GOALKEEPERS", "3 Max Keller DEFENDERS", "4 Rui Costa Neves ", "6 Ian Frost MIDFIELDERS", "7 Ahmed Nasser ", "9 Leo Santos FOWARDS"};
        for (int i = 0; i < expected.length; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView separator = row.findViewById(R.id.separatorView);
            String header = separator.getVisibility() == android.view.View.VISIBLE ? separator.getText().toString() : "";
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.squadNoTV)).getText() + " "
                    + ((TextView) row.findViewById(R.id.nameTV)).getText() + " " + header);
        }

        list.performItemClick(null, 3, 3);
        Player picked = shadowOf(activity).getResultIntent().getParcelableExtra("PLAYER");
        assertEquals("Ian Frost", picked.getName());
        assertEquals("6", picked.getSquadNo());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTeamWithNoPlayersEndsTheScreenWithNoPlayer() throws Exception {
        SelectPlayerActivity activity = startSelectPlayer("999");
        waitFor("the screen to end", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
