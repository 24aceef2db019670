/*
 * Robolectric tests of MAppActivity's launch and of the static methods that script calls. Every
 * script the app sends shows up as a log line under the bridge's tag, and AppsFlyer calls appear
 * under their own tag, so the tests read the logs back to check them. Most behaviour that reaches
 * script is checked both before and after initCocos, to show that nothing is sent until the engine
 * is marked ready.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MAppActivityTest {

    @Before
    public void reset() {
        // These flags are static, so without this reset a test that called initCocos would let a
        // later test's scripts through before that test calls it.
        MAppActivity.cocosHasInit = false;
        MAppActivity.cocosJsbBridgeHasInit = false;
    }

    static ViewGroup content(MAppActivity activity) {
        // The content FrameLayout. Its child 0 is the view that CocosActivity sets, and
        // MAppActivity adds its launch image and overlays after it.
        return activity.findViewById(android.R.id.content);
    }

    static List<String> scripts() {
        // Lists every script passed to evalString, in order, as recorded in the bridge's log
        // lines.
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static String logsOf(String tag) {
        // Joins each message logged under the tag, one per line. It gives the empty string when
        // nothing was logged, which the not-task-root test compares against.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void launchSetsUpTheAppAndAddsTheHiddenLaunchImage() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();

        // Flags are tested as single bits because other window flags may also be set.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, MAppActivity.app);
        assertSame(activity, JavaToolClass.app);
        assertSame(activity, FileProviderUtils.app);
        // A non-empty stored token shows that the token fetch stored its result during the launch.
        assertFalse(JavaUtils.getLcoalDataByKey("firebaseToken").isEmpty());
        String appsFlyer = logsOf("AppsFlyerLib");
        // The first argument makes a failed assertion print the whole AppsFlyer log.
        assertTrue(appsFlyer, appsFlyer.contains("init devKey=" + activity.getString(R.string.appsflyer_key) + " listener=true"));
        assertTrue(appsFlyer.contains("start com.cocos.game"));
        assertTrue(appsFlyer.contains("setMinTimeBetweenSessions 1"));
        // Code 1 is JavaToolClass's storage request code, so a default launch ends on the storage
        // request.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        ViewGroup content = content(activity);
        // Exactly two children: the content view at index 0 and the launch image at index 1, which
        // stays invisible until openLaunch.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals(View.INVISIBLE, content.getChildAt(1).getVisibility());
    }

    @Test
    public void launchNotTaskRootStopsAfterTheToken() {
        ActivityController<MAppActivity> controller = Robolectric.buildActivity(MAppActivity.class);
        // Set on the shadow before create, so onCreate already sees that the activity is not the
        // task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        MAppActivity activity = controller.create().get();

        // The token is still stored while AppsFlyer, the permission request and the launch image
        // are all missing. So the token fetch comes before the task-root check, and the rest comes
        // after it.
        assertFalse(JavaUtils.getLcoalDataByKey("firebaseToken").isEmpty());
        assertEquals("", logsOf("AppsFlyerLib"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, content(activity).getChildCount());
    }

    @Test
    public void launchAsksNotificationsUnlessRefusedBefore() {
        Application application = RuntimeEnvironment.getApplication();
        // With notifications off and write storage granted, the last request is 100002 rather than
        // the storage code 1 seen in a default launch.
        shadowOf(application.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MAppActivity first = Robolectric.buildActivity(MAppActivity.class).setup().get();
        assertEquals(100002, shadowOf(first).getLastRequestedPermission().requestCode);

        // Once refuseNotifications holds "1", the next launch asks for no permission at all.
        JavaUtils.setLcoalDataByKey("refuseNotifications", "1");
        MAppActivity second = Robolectric.buildActivity(MAppActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void emulatorAbisShowAnUncancellableDialogThatKillsTheProcess() {
        // Listing an x86 ABI together with an ARM one is what marks an emulator, as the cpu-info
        // test shows.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "arm64-v8a"});
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Because the dialog is not cancelable, back and outside touches leave it open.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.simulator_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's listener is delivered through a message on the main looper, so the looper
        // must be idled before checking for the kill.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void armOnlyDeviceGoesOn() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        Robolectric.buildActivity(MAppActivity.class).setup();

        // An ARM-only ABI list shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
    @Test
    public void settingsReadTheirResources() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();

        assertEquals(activity.getString(R.string.official_link), MAppActivity.GetOfficialLink());
        assertEquals(activity.getString(R.string.app_id), MAppActivity.GetAppID());
        assertEquals("EN", MAppActivity.GetLocalLanguage());
        assertEquals(activity.getString(R.string.web_to_app_send_uri), MAppActivity.getWebToAppSendUri());
        // This returns the resource id itself, not a loaded drawable.
        assertEquals(R.mipmap.ic_launcher, MAppActivity.getIclauncher());
    }

    @Test
    public void cpuInfoListsAbisAndEmulatorNeedsBothX86AndArm() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        // Each ABI is followed by a comma, the last one included.
        assertEquals("arm64-v8a,armeabi-v7a,", MAppActivity.getCpuInfo());
        assertFalse(MAppActivity.isEmulator());
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "x86"});
        // x86 alone is not an emulator: only a mix of x86 and ARM is. For example, {x86,
        // armeabi-v7a} gives true.
        assertFalse(MAppActivity.isEmulator());
        ShadowBuild.setSupportedAbis(new String[]{"x86", "armeabi-v7a"});
        assertTrue(MAppActivity.isEmulator());
    }

    @Test
    public void localFirebaseTokenIsTheOneLaunchKept() {
        Robolectric.buildActivity(MAppActivity.class).setup();

        // Reads the same firebaseToken key that the launch wrote.
        String token = MAppActivity.getLocalFirebaseToken();
        assertFalse(token.isEmpty());
        assertEquals(token, JavaUtils.getLcoalDataByKey("firebaseToken"));
    }

    @Test
    public void rotationReachesScriptOnlyAfterInitCocos() {
        ActivityController<MAppActivity> controller = Robolectric.buildActivity(MAppActivity.class).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;

        // Before initCocos, a rotation sends nothing to script.
        controller.configurationChange(landscape);
        assertTrue(scripts().isEmpty());
        // Called statically, as script would call it, to mark the engine ready.
        MAppActivity.initCocos();
        controller.configurationChange(portrait);
        controller.configurationChange(landscape);
        // One script per change, named after the new orientation and sent in the order the changes
        // happened.
        assertEquals(Arrays.asList("globalThis.portrait()", "globalThis.landscape()"), scripts());
    }

    /**
     * A provider that answers any query with one row. The row holds a path containing a double
     * quote, so the test can see how that quote is escaped inside the script string.
     */
    public static class ImageProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor uses the caller's projection, so the single value lands in whichever
            // column MAppActivity asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/a\"b.png"});
            return cursor;
        }

        /**
         * The remaining operations are never reached by the test and return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void galleryPickSendsTheEscapedPath() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();
        Robolectric.setupContentProvider(ImageProvider.class, "images");

        // A single call both requests read storage under code 1 and starts the pick intent under
        // code 2.
        MAppActivity.SelectPicFromGallery();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);

        // A cancelled pick sends no script.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(scripts().isEmpty());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://images/1")));
        // The path's double quote reaches script with a backslash in front of it, so it does not
        // end the quoted argument early.
        assertEquals(Collections.singletonList("globalThis.getOnePicFromGallery(\"/sdcard/DCIM/a\\\"b.png\")"), scripts());
    }

    @Test
    public void blackDrapeCoversAndUncoversTheContent() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();
        ViewGroup content = content(activity);

        MAppActivity.openBlack();
        // The drape is added as the last child, so it draws over everything else.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof DrapeView);
        MAppActivity.closeBlack();
        // Every child is checked, not only the last one, so a drape left anywhere fails the test.
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof DrapeView);
        }
    }

    @Test
    public void launchImageOpensAndCloses() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();
        // Index 1 is the launch image that the setup added.
        View launchImage = content(activity).getChildAt(1);

        MAppActivity.openLaunch();
        assertEquals(View.VISIBLE, launchImage.getVisibility());
        MAppActivity.closeLaunch();
        assertEquals(View.INVISIBLE, launchImage.getVisibility());
    }

    @Test
    public void curtainAnimationIsAddedHiddenThenShownAndHidden() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();
        ViewGroup content = content(activity);

        activity.addCurtainAnim();
        // The curtain is added as the last child and starts invisible.
        View curtain = content.getChildAt(content.getChildCount() - 1);
        assertTrue(curtain instanceof LottieAnimationView);
        assertEquals(View.INVISIBLE, curtain.getVisibility());
        // Both measure specs are 0 (unspecified), so the view takes the width read from its
        // animation asset, which is expected to be 200.
        curtain.measure(0, 0);
        assertEquals(200, curtain.getMeasuredWidth());
        MAppActivity.openCurtainAnim();
        assertEquals(View.VISIBLE, curtain.getVisibility());
        MAppActivity.closeCurtainAnim();
        assertEquals(View.INVISIBLE, curtain.getVisibility());
    }

    @Test
    public void barsBehaviorSetsTheCutoutMode() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();

        activity.setBarsBehavior();
        // The mode is read back from the window's attributes, so setBarsBehavior must have applied
        // it to the window.
        assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void networkChangesReachScriptUntilDestroy() {
        ActivityController<MAppActivity> controller = Robolectric.buildActivity(MAppActivity.class).setup();
        Application application = RuntimeEnvironment.getApplication();

        // Registers NetworkChangeReceiver, and initCocos follows so the broadcast is forwarded to
        // script.
        controller.get().setNetWorkListener();
        MAppActivity.initCocos();
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is queued on the main looper, and idling it runs onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        // The "1" shows that the test's default active network counts as connected.
        assertEquals(Collections.singletonList("globalThis.onNetworkChange(\"1\")"), scripts());

        // After destroy, none of the receivers still registered may be a NetworkChangeReceiver.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof NetworkChangeReceiver);
        }
    }

    @Test
    public void permissionResultsReachScriptAfterInitCocos() {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        // A result that arrives before initCocos is dropped.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{granted});
        assertTrue(scripts().isEmpty());
        MAppActivity.initCocos();
        // A worked pair of inputs and outputs: code 100002 with notifications denied and storage
        // granted gives "100002|2", and code 1 with read storage granted gives "1|1".
        activity.onRequestPermissionsResult(100002, new String[]{Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{denied, granted});
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{granted});
        assertEquals(Arrays.asList("globalThis.onRequestPermissionsResult(\"100002|2\")",
                "globalThis.onRequestPermissionsResult(\"1|1\")"), scripts());
        // The denied notification result also stores refuseNotifications as "1", which makes later
        // launches skip asking.
        assertEquals("1", JavaUtils.getLcoalDataByKey("refuseNotifications"));
    }

    @Test
    public void windowFocusSetsImmersiveFlags() {
        ActivityController<MAppActivity> controller = Robolectric.buildActivity(MAppActivity.class).setup();

        // Losing focus and then regaining it applies the immersive flags again.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        // The exact flag set is checked, so adding or dropping any flag changes this expected
        // value.
        assertEquals(5894, controller.get().getWindow().getDecorView().getSystemUiVisibility());
    }
}
