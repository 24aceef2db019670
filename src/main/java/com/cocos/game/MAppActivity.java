/*
 * Hosts the Cocos game as its Android activity and exposes static methods that script calls
 * through the Java bridge, mostly returning string resources such as channel and version values.
 * onCreate stores the instance in the static app field and hands it to the helper classes. It then
 * asks for notification and storage permissions, runs AppsFlyer start-up and the emulator check
 * for the task root, and builds a hidden launch image. Overlay views (a drape view, the launch
 * image and a Lottie animation) live in static fields and are shown or hidden by static calls.
 * Gallery picks, permission results and orientation changes go back to script by evaluating
 * globalThis functions on the game thread; permission results and orientation changes are
 * forwarded only after initCocos has set cocosHasInit.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

public class MAppActivity extends CocosActivity {

    /**
     * Set in onCreate. Every static getter and overlay method below dereferences it, so none may
     * run before the activity is created.
     */
    public static MAppActivity app;

    /**
     * Obtained from the clipboard system service in onCreate and null until then.
     */
    public static ClipboardManager _clipboardManager;
    /**
     * Both constants equal 1, the same code isGrantExternalRW passes to requestPermissions, so
     * those results arrive in onRequestPermissionsResult with requestCode 1.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 1;
    private static final int REQUEST_CODE = 1;//设置权限申请的标志

    /**
     * Set to true only by script-side calls. cocosHasInit gates the evalString calls in
     * onConfigurationChanged and onRequestPermissionsResult.
     */
    public static boolean cocosJsbBridgeHasInit = false;
    public static boolean cocosHasInit = false;
    private NetworkChangeReceiver networkChangeReceiver;
    private IntentFilter intentFilter;
    /**
     * Request code passed by SelectPicFromGallery and matched in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 2;
    private String mPicturePath = "";
    /**
     * Weak reference to the overlay added by openBlack; closeBlack clears it after removing the
     * view.
     */
    private static WeakReference<DrapeView> drapeViewRef;
    public static Bitmap bmp ;
    /**
     * Launch image created in createLaunch; openLaunch and closeLaunch dereference it without a
     * null check.
     */
    private static ImageView imageView;
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Request code for the notification request; onRequestPermissionsResult stores a denial only
     * for this code.
     */
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 100002;

    /**
     * Like the other Get methods below, reads a string resource through the static app, so each
     * value is fixed by the build's resources.
     */
    public static String GetPublishType()
    {
        return app.getString(R.string.publish_type);
    }


    public static String GetOfficialLink()
    {
        return app.getString(R.string.official_link);
    }
    public static String GetInitCdnLink()
    {
        return app.getString(R.string.init_cdn_link);
    }
    public static String GetOpenQSu()
    {
        return "";
    }

    public static String GetHttpMode()
    {
        return app.getString(R.string.http_mode);
    }


    public static String GetAppID(){
        return app.getString(R.string.app_id);
    }

    public static String GetFeedbackLink()
    {
        return app.getString(R.string.feedback_link);
    }

    public static String GetChannelId(){
        return app.getString(R.string.channel_id);
    }

    public static String GetLineChannelId(){
        return app.getString(R.string.line_channel_id);
    }

    public static String GetInivitUid(){
        Log.i("js","GetInivitUid:" + app.getString(R.string.invite_uid));
        return app.getString(R.string.invite_uid);
    }


    public static void addScriptEvent(){
    }
    public static void appInit(String params){
    }

    /**
     * Marks the script engine as ready; from then on orientation changes and permission results
     * are forwarded to script.
     */
    public static void initCocos(){
        Log.i("js","initCocos111: ");
        cocosHasInit = true;
    }

    public static void cocosJsbBridgeInit(){
        cocosJsbBridgeHasInit = true;
    }
    //js侧调用获取apk版本号
    public static String getNativeVer(){
        return app.getString(R.string.native_ver);
    }
    public static String getBuildVer(){
        return app.getString(R.string.build_ver);
    }

    //js侧调用获取android的cpu架构
    public static String getCpuInfo()
    {
        // Joins every supported ABI with a trailing comma. For example, {arm64-v8a, armeabi-v7a}
        // gives "arm64-v8a,armeabi-v7a,", and an empty array gives an empty string.
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder sb = new StringBuilder();
        for (String abi : abis) {
            sb.append(abi).append(',');
        }
        return sb.toString();
    }


    public static int getIclauncher(){ return R.mipmap.ic_launcher; }

    //检测是否是模拟器
    public static boolean isEmulator(){
        // Reports an emulator only when the ABI list mixes x86 and ARM entries.
        // "x86_64,arm64-v8a," sets both flags and returns true, while "arm64-v8a,armeabi-v7a," or
        // "x86_64,x86," return false.
        String cpuInfo = getCpuInfo();
        if(cpuInfo !=null && cpuInfo.length() >0){
            boolean isX86 = false;
            if(cpuInfo.contains("x86_64")||cpuInfo.contains("x86")){
                isX86 = true;
            }
            boolean isARM = false;
            if(cpuInfo.contains("armeabi") || cpuInfo.contains("armeabi-v7a") || cpuInfo.contains("arm64-v8a")){
                isARM = true;
            }
            if( isX86 && isARM ){
                return true;
            }
        }
        return false;
    }
    public static String getBossId(){
        Log.i("js","native getBossId: "+app.getString(R.string.boss_id));
        return app.getString(R.string.boss_id);
    }
    public static String GetLocalLanguage(){
        return app.getString(R.string.local_language);
    }

    public static String getWebToAppServerUri(){
        return app.getString(R.string.web_to_app_server_uri);
    }
    public static String getWebToAppSendUri(){
        return app.getString(R.string.web_to_app_send_uri);
    }

    public static String getLocalFirebaseToken(){
        // Reads the value JavaUtils holds in local storage under the key firebaseToken.
        return JavaUtils.getLcoalDataByKey("firebaseToken");
    }


    public static void SelectPicFromGallery(){
        // Asks for the permission when the check reports -1, but launches the picker right away in
        // either case. The pick comes back to onActivityResult with RESULT_LOAD_IMAGE.
        if(JavaToolClass.checkPermissions(1)==-1){
            JavaToolClass.openPermission("1");
        }

        Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        app.startActivityForResult(i, RESULT_LOAD_IMAGE);
    }
    public static void openBlack(){
        Log.i("js","?>>>>>>>openBlack");
        // Posts to the UI thread because views may only be changed there. Each call adds a new
        // DrapeView on top of the content root, and only the latest is kept in drapeViewRef, so
        // closeBlack removes just that one.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup contentView = app.findViewById(android.R.id.content);
                DrapeView drapeView = new DrapeView(app);
                contentView.addView(drapeView);
                drapeViewRef = new WeakReference<>(drapeView);
            }
        });
    }
    public static void closeBlack(){
        Log.i("js","?>>>>>>>closeBlack");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no overlay is tracked or it has been collected. The reference
                // is cleared and nulled, so a second closeBlack does nothing.
                if(drapeViewRef!=null && drapeViewRef.get()!=null){
                    ViewGroup contentView = app.findViewById(android.R.id.content);
                    contentView.removeView(drapeViewRef.get());
                    drapeViewRef.clear();
                    drapeViewRef = null;
                }
            }
        });
    }
    public static void openLaunch(){
        Log.i("js","?>>>>>>>openBlack");
        // Shows the image built by createLaunch, changing it on the UI thread.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }
    public static void closeLaunch(){
        Log.i("js","?>>>>>>>closeBlack");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.INVISIBLE);
            }
        });
    }



    /**
     * Created by addCurtainAnim. openCurtainAnim and closeCurtainAnim change its visibility
     * directly without posting, so they need it created and must be called on the UI thread.
     */
    private static LottieAnimationView lottieAnimationView;
    /**
     * Loops the wheel.json animation with its images taken from images/, sizes it to its content
     * and adds it hidden, so later calls only have to toggle visibility.
     */
    public void addCurtainAnim(){
        ViewGroup contentView = app.findViewById(android.R.id.content);   // 获取当前activity布局的根布局

        lottieAnimationView = new LottieAnimationView(this);
        // 读取的assets中没有.json，要加上。
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("wheel.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();
        // 设置宽，高
        lottieAnimationView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        lottieAnimationView.setVisibility(View.INVISIBLE);
        // 将动画添加到当前布局
        contentView.addView(lottieAnimationView);
    }

    public static void openCurtainAnim(){
        lottieAnimationView.setVisibility(View.VISIBLE);
    }

    public static void closeCurtainAnim(){
        lottieAnimationView.setVisibility(View.INVISIBLE);
    }

    public void createLaunch(){

        // With inScaled false, the bitmap keeps the resource's pixel size instead of being scaled
        // to screen density, so the logged width and height are the source dimensions.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;  // 设置为false可防止缩放
         bmp = BitmapFactory.decodeResource(app.getResources(), R.drawable.launch_image, options);

        ViewGroup contentView = findViewById(android.R.id.content);   // 获取当前activity布局的根布局
        imageView = new ImageView(this);
        Log.i("js saveAppPublicFils:", "Original bitmap size: " + bmp.getWidth() + "x" + bmp.getHeight());
        // Full width with wrap-content height and CENTER_CROP scaling; the image is added to the
        // content root above the game view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        contentView.addView(imageView);

        // closeLaunch posts the hide to the UI thread, so the image starts invisible until
        // openLaunch is called.
        closeLaunch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags make the activity fullscreen and keep the screen on while it is shown.
        super.onCreate(savedInstanceState);
        //界面全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseApp.initializeApp(this);// app为Activity的实例
        // app must be set before notificationEnabled below, which reads it; the same instance goes
        // to each helper class's own static app field.
        app = this;
        Log.i("js","?>>>>>>>initializeApp");
        JavaToolClass.app = this;
        ThirdSDK.app = this;
        JavaUtils.app = this;
        CocosAppsFlyerLib.app = this;
        mZaloSDK.app = this;
        AmpService.app = this;
        FileProviderUtils.app = this;
        ThirdSDK.getAdvertisingIdInfoId();
        //获取消息通知的状态
        Log.i("JS areNotifi0", "");
        notificationEnabled(app);
        _clipboardManager = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        ThirdSDK.getGoogleFCMToken();
        // An instance that is not the task root stops here, skipping AppsFlyer, the emulator
        // check, the storage request and createLaunch.
        if(!isTaskRoot()){
            return;
        }
        // The listener is created before init because init receives
        // CocosAppsFlyerLib.conversionListener; startAppsFlyerLib follows init.
        CocosAppsFlyerLib.addConversionListener();
        //appsflyer的初始化操作
        AppsFlyerLib.getInstance().init(app.getString(R.string.appsflyer_key), CocosAppsFlyerLib.conversionListener,app);
        CocosAppsFlyerLib.startAppsFlyerLib();
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(1);
        //是否是模拟器（仅在非调试包中检测）
        int appFlags = getApplicationInfo().flags;
        // The emulator check runs only when the build is not debuggable.
        if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != ApplicationInfo.FLAG_DEBUGGABLE) {
            try {
                Log.i("js","checkSimulator");
                boolean isSimulator = isEmulator();
                Log.i("js","checkSimulator1: "+isSimulator );
                if(isSimulator) {
                    onStop();
                    //获取语言
                    String language = GetLocalLanguage();
                    String message = app.getString(R.string.simulator_message);
                    // Language codes PT and VN pick the matching localized message; any other
                    // value keeps the default.
                    if(language.equals("PT")){
                        message=app.getString(R.string.simulator_message_pt);
                    }
                    else if(language.equals("VN")){
                        message=app.getString(R.string.simulator_message_vn);
                    }
                    // The dialog cannot be cancelled, so its ok button, which ends the process
                    // through JavaToolClass.killAppProcess, is the only way out. Any exception in
                    // the check is swallowed and start-up continues.
                    AlertDialog.Builder builder = new AlertDialog.Builder(app);
                    builder.setMessage(message).setPositiveButton("ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JavaToolClass.killAppProcess();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
                else{
                    Log.i("js","checkSimulator: 不是模拟器");
                }
            }catch (Exception e){ }
        }
        //添加回调事件
        addScriptEvent();
        //调用存储读写
        isGrantExternalRW(this);
        createLaunch();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes reach script only after initCocos. Landscape calls
        // globalThis.landscape(); every other orientation, including undefined, calls
        // globalThis.portrait(), both on the game thread.
        if(cocosHasInit){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                Log.i("js","onConfigurationChanged 1");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("globalThis.landscape()");
                    }
                });
            } else {
                // 竖屏
                Log.i("js","onConfigurationChanged 2");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("globalThis.portrait()");
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if setNetWorkListener ran, so it is unregistered only then.
        if(networkChangeReceiver!=null){
            unregisterReceiver(networkChangeReceiver);
        }
        isTaskRoot();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static void ScanQRCode(){
    }

    //从相册中选择图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("js","onActivityResult:"+requestCode);
        // Cancelled or empty results return early; only a successful gallery pick is handled
        // below.
        if(resultCode == RESULT_CANCELED){
            return;
        }
        if (data == null) {
            return;
        }
        if(requestCode==RESULT_LOAD_IMAGE) {
            if (resultCode == RESULT_OK) {
                Cursor cursor = null;
                try {

                    Uri selectedImage = data.getData();
                    // The path comes from the media DATA column of the first cursor row. A null
                    // cursor or missing row throws into the catch, which closes any cursor and
                    // sends nothing to script.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mPicturePath = cursor.getString(columnIndex);
                    Log.i("js","PickPicture:"+mPicturePath);
                    cursor.close();
                    // The path is escaped before being placed inside the double-quoted JavaScript
                    // literal, so a quote or backslash in it cannot end the literal early.
                    final String picturePathArg = escapeJsString(mPicturePath);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString(String.format("globalThis.getOnePicFromGallery(\"%s\")",picturePathArg));
                        }
                    });

                } catch (Exception e) {
                    Log.i("js","getImg:");
                    if (cursor != null) cursor.close();
                }
            }
        }

    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 设置刘海屏的显示模式，低版本则按可见区域顶部留出边距
    public void setBarsBehavior(){
        // From Android P, the window is set to the never-use-cutout mode through CutoutHelper;
        // older versions use detectCutout, which pushes the given view down by the top of the
        // visible frame.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            CutoutHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
            window.setAttributes(lp);
        }
        else{
            detectCutout(this, getWindow()
                    .getDecorView().getRootView());
        }
    }

    /**
     * The visible frame is read only on M and later; below that it stays all zero and no margin is
     * set. When its top is positive, for example 80 pixels, the view's top margin becomes 80. The
     * view's layout params must be MarginLayoutParams or the cast throws.
     */
    private static void detectCutout(Activity activity, View view) {
        activity.getWindowManager().getDefaultDisplay().getSize(new Point());
        Rect visibleFrame = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        }
        int top = visibleFrame.top;
        if (top > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = top;
            view.setLayoutParams(lp);
        }
    }

    public void setNetWorkListener(){
        // Registers for connectivity change broadcasts; onDestroy unregisters the receiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver,intentFilter);
    }


    public static void notificationEnabled(Context context){
        Log.i("JS areNotifi1", String.valueOf(Build.VERSION.SDK_INT));
        // New SDK for Notification Permission Request
        if (!NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            String localrefuseNotifications = JavaUtils.getLcoalDataByKey("refuseNotifications");
            if(localrefuseNotifications.contains("1")){
                return;
            }
            ActivityCompat.requestPermissions(app, new String[]{Manifest.permission.POST_NOTIFICATIONS,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * On M and later, it requests access when write permission is missing and returns false
     * whether or not it asked. Below M it returns true, since runtime permission requests start at
     * M.
     */
    public static boolean isGrantExternalRW(Activity activity) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission_group.STORAGE
        };
        String[] PERMISSIONS_NOTIFICATION_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.i("js", "isGrantExternalRW 3333");
                activity.requestPermissions(PERMISSIONS_NOTIFICATION_STORAGE, 1);
            }
            else  if ((activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                activity.requestPermissions(permissions, 1);
                return false;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults[0] is the result for the first requested permission, which for code 100002
        // is POST_NOTIFICATIONS, so only that entry decides whether the refusal is stored.
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted for notifications
                Log.d("js", "Notification permission granted");
            } else {
                // Permission denied for notifications; remember it so it is not requested again
                JavaUtils.setLcoalDataByKey("refuseNotifications","1");
                Log.d("js", "Notification permission denied");
            }
        }

        // Any single denial marks the whole request as refused; an empty grantResults array leaves
        // it true.
        boolean isAllGranted =true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        // Script receives the request code and an outcome flag, 1 for all granted and 2 otherwise,
        // e.g. "100002|2" after a notification denial, but only once cocosHasInit is set.
        if(cocosHasInit){
            if(isAllGranted ){
                final String message = String.format("globalThis.onRequestPermissionsResult(\"%s|1\")",requestCode+"");
                Log.i("JS onRequest",message);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(message);
                    }
                });
            }
            else{
                final String message = String.format("globalThis.onRequestPermissionsResult(\"%s|2\")",requestCode+"");
                Log.i("JS onRequest",message);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(message);
                    }
                });
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky flags hide the status and navigation bars and lay content out behind
        // them. They are reapplied each time the window regains focus and left alone when focus is
        // lost.
        int immersiveUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        Log.i("js", "?>>>>>>>onWindowFocusChanged");
        if(hasFocus) {
            Log.i("js", "?>>>>>>>onWindowFocusChanged2");
            getWindow().getDecorView().setSystemUiVisibility(immersiveUiFlags);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
