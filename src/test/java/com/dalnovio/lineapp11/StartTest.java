package com.dalnovio.lineapp11;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsPitch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        Class<?> cls = Class.forName(launchers.get(0).activityInfo.name);
        DrawPortraitActivity activity = (DrawPortraitActivity) Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Team XI", ((TextView) activity.findViewById(R.id.teamNameTV)).getText().toString());
        for (int i = 0; i < 11; i++) {
            System.out.println(((TextView) activity.findViewById(Constants_ids(i)).findViewById(R.id.nameTV)).getText() + " at " + activity.findViewById(Constants_ids(i)).getLeft() + "," + activity.findViewById(Constants_ids(i)).getTop());
        }
    }
    static int Constants_ids(int i) { return com.dalnovio.lineapp11.util.Constants.player_view_ids[i]; }
}
