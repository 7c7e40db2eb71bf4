/*
 * Robolectric tests that start Readactivity through the package's launcher intent. They check the
 * window setup, the nine-page pager and its buttons, sharing the shown page through the storage
 * permission, the permission-result toasts, the MarshMallowPermission helper and the ads. Each
 * test builds a fresh activity with start(). Permissions, storage state and network are arranged
 * through Robolectric shadows before the calls that read them. The private interstitial is read by
 * reflection.
 */
package com.renrolix.sim.codesinformation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadactivityTest {
    /**
     * Toast text expected whenever a permission result is refused or arrives empty.
     */
    private static final String DENIED = "Permission Denied By User, you are not Allowed to use this feature";

    private static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity, which the first test asserts is Readactivity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app as a phone would: from the package's launcher intent. */
    static Readactivity start() {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views exist and are laid out before tests read them.
        return Robolectric.buildActivity(Readactivity.class, launchIntent()).setup().get();
    }

    @Test
    public void startsFromLauncherFullScreenWithoutTitleUnderMultiDexClass() {
        assertEquals(Readactivity.class.getName(), launchIntent().getComponent().getClassName());
        Readactivity activity = start();
        assertTrue(activity.getApplication() instanceof MultiDexClass);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The mask isolates the fullscreen bit, so the check holds whatever other window flags are
        // set.
        assertEquals(fullScreen, activity.getWindow().getAttributes().flags & fullScreen);
    }

    @Test
    public void pagerHoldsNinePagesOpeningOnTheLast() {
        Readactivity activity = start();
        assertEquals(9, activity.adapter.getCount());
        // Index 8 is the last of nine pages, so the activity opens at the end.
        assertEquals(8, activity.viewPager.getCurrentItem());
        RelativeLayout first = (RelativeLayout) activity.adapter.instantiateItem(activity.viewPager, 0);
        RelativeLayout last = (RelativeLayout) activity.adapter.instantiateItem(activity.viewPager, 8);
        // Each page is recognised by the colour at its image's top-left pixel.
        assertEquals(Color.parseColor("#C62828"), pixelOf(first));
        assertEquals(Color.parseColor("#4E342E"), pixelOf(last));
    }

    private static int pixelOf(RelativeLayout page) {
        TouchImageView image = (TouchImageView) page.findViewById(R.id.pagercontent);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void backAndNextMoveOnePageAndStopAtTheEnds() {
        Readactivity activity = start();
        // From the last page next has nowhere to go and stays at 8. Back then moves to 7; from
        // page 0 back stays at 0, and next moves to 1.
        activity.nextbutton.performClick();
        assertEquals(8, activity.viewPager.getCurrentItem());
        activity.backbutton.performClick();
        assertEquals(7, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(0);
        activity.backbutton.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.nextbutton.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void shareAsksForStorageSavesTheShownPageAndStartsChooser() throws Exception {
        Readactivity activity = start();
        activity.sharebutton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Code 2 is the storage request whose grant continues the share.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, asked.requestedPermissions);
        // Nothing is saved or shared until the grant arrives; then the share goes on.
        assertFalse(new File(activity.getFilesDir(), "SimInfo").exists());
        // Robolectric records the permission request as a started activity. Popping it here leaves
        // the chooser as the next started activity read further down.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED; the shadow grant above makes later permission checks agree with
        // this result.
        activity.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{0});

        // Storage is not set to mounted in this test, so the picture is saved under the app's
        // files directory. The next test mounts storage and finds it there instead.
        File[] saved = new File(activity.getFilesDir(), "SimInfo").listFiles();
        assertEquals(1, saved.length);
        // The name is four digits, three letters, three or four digits and four digits, then
        // ".9.JPEG", as in "0001Abc1230001.9.JPEG".
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{4}[A-Za-z]{3}\\d{3,4}\\d{4}\\.9\\.JPEG"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
        // The saved area shows the last page's colour, not a blank picture.
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int centre = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // JPEG compression shifts colours slightly, so red and blue are checked within 8 of
        // #4E342E, the last page's colour.
        assertTrue(Integer.toHexString(centre), Math.abs(Color.red(centre) - 0x4E) < 8 && Math.abs(Color.blue(centre) - 0x2E) < 8);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share photo", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The send intent streams the saved file through its file Uri.
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareShowsOnlyTheRationaleWhenDueAndOnceGrantedSavesOnMountedStorage() {
        // With storage mounted, the save goes to external storage, which the later assertions
        // check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Readactivity activity = start();
        // With a rationale due, the share only shows a toast, so no permission request is
        // recorded.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", true);
        activity.sharebutton.performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("External Storage permission needed. Please allow in App Settings for additional functionality.", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), "SimInfo");
        assertFalse(folder.exists());
        // Once granted, a second share saves at once, with no request, in the external SiimInfo
        // folder and nothing under the files directory.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.sharebutton.performClick();
        assertEquals(1, folder.listFiles().length);
        assertFalse(new File(activity.getFilesDir(), "SimInfo").exists());
    }

    @Test
    public void permissionResultsShowTheirToasts() {
        Readactivity activity = start();
        // For codes 1, 3, 4 and 5, a grant result of 0 toasts "Permission Granted" and -1
        // (PERMISSION_DENIED) toasts the denial.
        for (int code : new int[]{1, 3, 4, 5}) {
            activity.onRequestPermissionsResult(code, new String[0], new int[]{0});
            assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
            activity.onRequestPermissionsResult(code, new String[0], new int[]{-1});
            assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // A granted code 2 shows no toast because it continues the share instead; an empty result
        // array counts as refused.
        activity.onRequestPermissionsResult(2, new String[0], new int[]{0});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        // Overlay refused: its own toast, then the request-code-1 handling of the empty result.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(1234, new String[0], new int[0]);
        // Both toasts are counted because the count was reset just before.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marshMallowPermissionChecksAndRequestsEachPermission() {
        Readactivity activity = start();
        // MarshMallowPermission is an inner class, so it needs an enclosing Readactivity instance.
        Readactivity.MarshMallowPermission permission = activity.new MarshMallowPermission(activity);
        // Robolectric grants nothing by default, so the check is false before the grant.
        assertFalse(permission.checkPermissionForCamera());
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(
                "android.permission.GET_TASKS", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        assertTrue(permission.checkPermissionToGetTasks() && permission.checkPermissionForSysAlertWindow()
                && permission.checkPermissionForRecord() && permission.checkPermissionForExternalStorage()
                && permission.checkPermissionForCamera());

        Runnable[] requests = {permission::requestPermissionForExternalStorage, permission::requestPermissionForCamera,
                permission::requestPermissionForSysAlertWindow, permission::requestPermissionForRecord,
                permission::requestPermissionToGetTasks};
        String[] asked = {"WRITE_EXTERNAL_STORAGE", "CAMERA", "SYSTEM_ALERT_WINDOW", "RECORD_AUDIO", "GET_TASKS"};
        // Storage, camera and overlay have codes 2, 3 and 4, while RECORD_AUDIO and GET_TASKS
        // share code 1, so their results reach the same handling.
        int[] codes = {2, 3, 4, 1, 1};
        for (int i = 0; i < requests.length; i++) {
            requests[i].run();
            // Only the most recent request is read, so each pass checks the request it just made.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertEquals("android.permission." + asked[i], request.requestedPermissions[0]);
        }
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        permission.requestPermissionForCamera();
        assertEquals("Camera permission needed. Please allow in App Settings for additional functionality.", ShadowToast.getTextOfLatestToast());
        // Code 1 is still the GET_TASKS request from the loop, which shows the camera call with a
        // rationale due asked for nothing new.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void bannerSitsInAdLayoutShownOnlyWithANetwork() throws Exception {
        Readactivity online = start();
        LinearLayout adLayout = (LinearLayout) online.findViewById(R.id.adLayout);
        // The banner is the layout's first child.
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // With the stub, isLoaded is true only after loadAd, so this shows the activity loaded the
        // interstitial.
        assertTrue(interstitialOf(online).isLoaded());

        ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next activity started hides the ad layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start().findViewById(R.id.adLayout).getVisibility());
    }

    private static InterstitialAd interstitialOf(Readactivity activity) throws Exception {
        // mInterstitial is private, so it is read by reflection.
        java.lang.reflect.Field field = Readactivity.class.getDeclaredField("mInterstitial");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    @Test
    public void backKeyFinishesWithTheInterstitialLoaded() throws Exception {
        Readactivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The stub never clears its loaded flag, so the interstitial still reports loaded after
        // the back key.
        assertTrue(interstitialOf(activity).isLoaded());
    }
}
