/*
 * Robolectric tests and shared helpers for player placement, dragging, the formation and kit
 * dialogs, and Save and Share on the three draw screens. A screen is started and idled so that its
 * first layout has run. Placement is checked by scaling a formation's coordinates, given for a
 * reference pitch size, to the drag layer's real size. Kits are checked by comparing each shirt's
 * background bitmap and text colour with the Constants tables. Save is driven from the menu and
 * awaited through its toast, and the picture it writes is found under the public Pictures
 * directory.
 */
package com.dalnovio.lineapp11;

import static com.dalnovio.lineapp11.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.lineapp11.db.dao.impl.LineupDMDAOImpl;
import com.dalnovio.lineapp11.db.model.LineupDM;
import com.dalnovio.lineapp11.db.model.ModelDM;
import com.dalnovio.lineapp11.tactic.Formation;
import com.dalnovio.lineapp11.util.Constants;
import com.dalnovio.lineapp11.util.ImageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Placing, dragging, formations, kits, and saving and sharing the picture, on the draw screens. */
@RunWith(RobolectricTestRunner.class)
public class PitchTest {

    @After
    public void tearDown() {
        AppTestSupport.tearDown(null);
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup runs the activity through its lifecycle to a visible state, and idling then lets
        // posted work such as the first layout run before callers measure views.
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /** Each player stands where the formation, drawn on a width x height pitch, falls on this one. */
    static void assertPlaced(Activity activity, int[][] formation, float width, float height) {
        View layer = activity.findViewById(R.id.drag_layer);
        for (int i = 0; i < 11; i++) {
            View player = activity.findViewById(Constants.player_view_ids[i]);
            // Each formation row is {top, left} on the reference pitch. For example, a top of 584
            // on a 1168-high reference and an 876-high layer gives round(584 × 0.75) = 438.
            assertEquals("top of player " + (i + 1), Math.round(formation[i][0] * (layer.getHeight() / height)), player.getTop());
            assertEquals("left of player " + (i + 1), Math.round(formation[i][1] * (layer.getWidth() / width)), player.getLeft());
        }
    }

    static boolean sameImage(Drawable drawable, int drawableId) {
        // Unwraps the drawable currently in use and compares its bitmap pixel for pixel with the
        // decoded resource. It only works when that drawable is a BitmapDrawable.
        Bitmap expected = ((BitmapDrawable) drawable.getCurrent().getConstantState().newDrawable().getCurrent()).getBitmap();
        Bitmap wanted = BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(), drawableId);
        return expected.sameAs(wanted);
    }

    static void assertKits(Activity activity, int keeperKit, int outfieldKit) {
        for (int i = 0; i < 11; i++) {
            // Index 10, player 11, wears the keeper kit; both kit numbers index
            // Constants.kit_shirt_indicators and Constants.shirt_fg.
            int kit = i == 10 ? keeperKit : outfieldKit;
            TextView shirt = activity.findViewById(Constants.player_view_ids[i]).findViewById(R.id.shirtTV);
            assertTrue("kit of player " + (i + 1), sameImage(shirt.getBackground(), Constants.kit_shirt_indicators[kit]));
            assertEquals((int) Constants.shirt_fg[kit], shirt.getCurrentTextColor());
        }
    }

    @Test
    public void eachScreenPlacesItsPlayersByTheStoredFormationOnItsFirstLayout() {
        // On a fresh start the portrait screen uses portrait formation 1, landscape uses formation
        // 0, and buttons uses formation2 index 11.
        assertPlaced(start(DrawPortraitActivity.class), Formation.getPortraitFormation(1), 1080, 1168);
        assertPlaced(start(DrawActivity.class), Formation.getFormation(0), 1314, 984);

        DrawButtonsActivity buttons = start(DrawButtonsActivity.class);
        assertPlaced(buttons, Formation.getFormation2(11), 1080, 1626);
        // The markers are read off the picture that Save takes of the whole content view.
        View content = buttons.findViewById(R.id.contentView);
        // Works in the picture's own coordinates: window positions are shifted by the content
        // view's window origin.
        Bitmap drawn = ImageUtils.getViewBitmap(content);
        int[] origin = new int[2];
        content.getLocationInWindow(origin);
        for (int i = 0; i < 11; i++) {
            View indicator = buttons.findViewById(Constants.player_view_ids[i]).findViewById(R.id.indicIV);
            int[] at = new int[2];
            indicator.getLocationInWindow(at);
            // x is the marker's horizontal centre and y its top edge.
            int x = at[0] - origin[0] + indicator.getWidth() / 2, y = at[1] - origin[1];
            assertEquals(0xFFFFD600, drawn.getPixel(x, y + indicator.getHeight() / 2));
            // Five pixels below the top edge lies the border, and player 11's border colour
            // differs from the outfield players'.
            assertEquals("border of marker " + (i + 1), i == 10 ? 0xFF7A7A7A : 0xFFFFFFFF, drawn.getPixel(x, y + 5));
        }
    }

    @Test
    public void theKitsShowOnTheFirstLayoutAndTheKitDialogsChangeThem() {
        DrawPortraitActivity activity = start(DrawPortraitActivity.class);
        // Default kits are 28 for the keeper and 44 for the outfield.
        assertKits(activity, 28, 44);

        shadowOf(activity).clickMenuItem(R.id.action_keeper_indicator);
        GridView kits = ShadowDialog.getLatestDialog().findViewById(R.id.kitIndicatorGridView);
        // The kit grid offers 70 kits.
        assertEquals(70, kits.getCount());
        kits.performItemClick(null, 3, 3);
        shadowOf(activity).clickMenuItem(R.id.action_outfield_indicator);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.kitIndicatorGridView)).performItemClick(null, 14, 14);
        assertKits(activity, 3, 14);
    }

    /** Long-presses the view, then drags it by dx, dy and lets go. */
    static void drag(View view, int dx, int dy) {
        // The touches go to the parent, so the view must sit directly inside the drag layer.
        View layer = (View) view.getParent();
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 800 ms passes the platform's default long-press timeout, so the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // One move goes halfway, then the release comes at the full offset, so the drop point is
        // the start plus dx and dy.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppTestSupport.idle();
    }

    static void save(Activity activity, String toast) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The toast is polled for rather than checked at once; its text names the lineup, such as
        // "Saved Lineup #1".
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDraggedPlayerStaysWhereItIsDroppedAndTheSavedLineupPutsItBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DrawPortraitActivity activity = start(DrawPortraitActivity.class);
        View player = activity.findViewById(R.id.player4);
        // The expected spot is worked out before the drag: 50 px to the left and 60 px lower.
        int left = player.getLeft() - 50;
        int top = player.getTop() + 60;
        drag(player, -50, 60);
        assertEquals(left, player.getLeft());
        assertEquals(top, player.getTop());
        save(activity, "Saved Lineup #1");

        DrawPortraitActivity again = start(DrawPortraitActivity.class);
        shadowOf(again).clickMenuItem(R.id.action_open_lineup);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        AppTestSupport.idle();
        View restored = again.findViewById(R.id.player4);
        // The restored lineup puts the player back at the dropped position, not at the formation's
        // position.
        assertEquals(left, restored.getLeft());
        assertEquals(top, restored.getTop());
    }

    @Test
    public void theFormationDialogsMoveThePlayers() {
        DrawPortraitActivity portrait = start(DrawPortraitActivity.class);
        shadowOf(portrait).clickMenuItem(R.id.action_formation);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 5, 5);
        AppTestSupport.idle();
        assertPlaced(portrait, Formation.getPortraitFormation(5), 1080, 1168);

        DrawButtonsActivity buttons = start(DrawButtonsActivity.class);
        shadowOf(buttons).clickMenuItem(R.id.action_formation);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 3, 3);
        AppTestSupport.idle();
        // Choosing index 3 on the buttons screen uses formation2 index 3 and labels it "3-3-3-1".
        assertPlaced(buttons, Formation.getFormation2(3), 1080, 1626);
        assertEquals("3-3-3-1", ((TextView) buttons.findViewById(R.id.formationTV)).getText().toString());
    }

    static File picture(String lineupName) {
        // The picture goes to a "Lineup 11" folder under the public Pictures directory, named
        // after the lineup with ".png" added.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lineup 11/" + lineupName + ".png");
    }

    @Test
    public void saveWritesTheLineupAndAPictureOfThePitchInEachScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each row holds a screen, the theme number stored with its lineups, and the view whose
        // size the picture must match; the buttons screen captures the whole contentView.
        Object[][] screens = {{DrawPortraitActivity.class, 1, R.id.pitchView}, {DrawActivity.class, 2, R.id.pitchView}, {DrawButtonsActivity.class, 3, R.id.contentView}};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity activity = start((Class<? extends Activity>) screens[i][0]);
            // Default names count across screens in the same store, so the third screen's save is
            // "Lineup #3".
            String name = "Lineup #" + (i + 1);
            save(activity, "Saved " + name);

            // Exactly one lineup per theme, since each screen saves once.
            List<ModelDM> rows = new LineupDMDAOImpl().readForeignKey("theme", (Integer) screens[i][1]);
            assertEquals(1, rows.size());
            assertEquals(name, ((LineupDM) rows.get(0)).lineupName);
            Bitmap png = BitmapFactory.decodeFile(picture(name).getPath());
            View captured = activity.findViewById((Integer) screens[i][2]);
            // The picture's width and height must equal those of the captured view.
            assertEquals(captured.getWidth(), png.getWidth());
            assertEquals(captured.getHeight(), png.getHeight());
        }
    }

    @Test
    public void shareSendsThePictureThroughTheChooserOrAsksForStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DrawButtonsActivity buttons = start(DrawButtonsActivity.class);
        shadowOf(buttons).clickMenuItem(R.id.action_share);
        // The chooser intent is polled for rather than expected at once.
        waitFor("the chooser", () -> shadowOf(buttons).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(buttons).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is the picture saved as "Lineup #1", and the file exists, so Share
        // writes the lineup's picture before sending it.
        assertEquals(picture("Lineup #1").getPath(), stream.getPath());
        assertTrue(picture("Lineup #1").isFile());

        // With storage unmounted, Share on another screen ends in the requires_sd toast instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DrawPortraitActivity portrait = start(DrawPortraitActivity.class);
        shadowOf(portrait).clickMenuItem(R.id.action_share);
        String requiresSd = portrait.getString(R.string.requires_sd);
        waitFor("the storage toast", () -> requiresSd.equals(ShadowToast.getTextOfLatestToast()));
    }
}
