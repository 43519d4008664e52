/*
 * Starts the app through its launcher and checks the first screen: it must be
 * DrawPortraitActivity, titled My Team XI. Each of its eleven player markers must be labelled
 * Player 1 to Player 11, shown with a width, and placed inside the pitch view. No squad server is
 * started, so tearDown is given null.
 */
package com.dalnovio.lineapp11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.dalnovio.lineapp11.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        AppTestSupport.tearDown(null);
    }

    @Test
    public void theLauncherShowsThePitchWithElevenPlayersAndTheTeamName() throws Exception {
        Activity activity = AppTestSupport.startLauncher().get();
        AppTestSupport.idle();
        assertTrue(activity instanceof DrawPortraitActivity);
        assertEquals("My Team XI", ((TextView) activity.findViewById(R.id.teamNameTV)).getText().toString());
        View pitch = activity.findViewById(R.id.drag_layer);
        // Players' left and top are relative to their parent, so their bounds are compared with
        // the pitch's own area starting at 0,0.
        Rect pitchArea = new Rect(0, 0, pitch.getWidth(), pitch.getHeight());
        for (int i = 0; i < 11; i++) {
            // The first eleven ids of Constants.player_view_ids name the markers in order,
            // matching the expected Player n labels.
            View player = activity.findViewById(Constants.player_view_ids[i]);
            assertEquals("Player " + (i + 1), ((TextView) player.findViewById(R.id.nameTV)).getText().toString());
            assertTrue(player.isShown() && player.getWidth() > 0);
            assertTrue(pitchArea.contains(new Rect(player.getLeft(), player.getTop(), player.getRight(), player.getBottom())));
        }
    }
}
