package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MAppActivityTest {

    @Before
    public void reset() {
        MAppActivity.cocosHasInit = false;
        MAppActivity.cocosJsbBridgeHasInit = false;
    }

    static ViewGroup content(MAppActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static String logsOf(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    // Job 1
    @Test
    public void launchSetsUpTheAppAndAddsTheHiddenLaunchImage() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, MAppActivity.app);
        assertSame(activity, JavaToolClass.app);
        assertSame(activity, FileProviderUtils.app);
        assertFalse(JavaUtils.getLcoalDataByKey("firebaseToken").isEmpty());
        String appsFlyer = logsOf("AppsFlyerLib");
        assertTrue(appsFlyer, appsFlyer.contains("init devKey=" + activity.getString(R.string.appsflyer_key) + " listener=true"));
        assertTrue(appsFlyer.contains("start com.cocos.game"));
        assertTrue(appsFlyer.contains("setMinTimeBetweenSessions 1"));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        ViewGroup content = content(activity);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());
    }

    @Test
    public void launchNotTaskRootStopsAfterTheToken() {
        ActivityController<MAppActivity> controller = Robolectric.buildActivity(MAppActivity.class);
        shadowOf(controller.get()).setIsTaskRoot(false);
        MAppActivity activity = controller.create().get();

        assertFalse(JavaUtils.getLcoalDataByKey("firebaseToken").isEmpty());
        assertEquals("", logsOf("AppsFlyerLib"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, content(activity).getChildCount());
    }

    @Test
    public void launchAsksNotificationsUnlessRefusedBefore() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MAppActivity first = Robolectric.buildActivity(MAppActivity.class).setup().get();
        assertEquals(100002, shadowOf(first).getLastRequestedPermission().requestCode);

        JavaUtils.setLcoalDataByKey("refuseNotifications", "1");
        MAppActivity second = Robolectric.buildActivity(MAppActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    // Job 2
    @Test
    public void emulatorAbisShowAnUncancellableDialogThatKillsTheProcess() {
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "arm64-v8a"});
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.simulator_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void armOnlyDeviceGoesOn() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        Robolectric.buildActivity(MAppActivity.class).setup();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
