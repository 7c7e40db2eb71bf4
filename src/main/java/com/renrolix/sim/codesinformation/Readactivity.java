/*
 * A full-screen reader pages through a fixed set of drawable images in a ViewPager, with back and
 * next buttons stepping one page at a time. It shows a banner ad whose container is hidden when
 * offline, and an interstitial that is loaded once and shown on back press. The share button first
 * checks storage permission through the inner MarshMallowPermission helper. It then renders the
 * saveimage layout to a JPEG file and hands that file to a share chooser. If permission is
 * missing, the request result comes back through onRequestPermissionsResult, which repeats the
 * share click once storage is granted.
 */
package com.renrolix.sim.codesinformation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Readactivity extends Activity {
    /**
     * Request codes link each permission request to its branch in onRequestPermissionsResult, so
     * each value must stay unique among them.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int GET_TASKS_PERMISSION_REQUEST_CODE = 5;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    public static final int SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_CODE = 4;
    /**
     * Container for the banner; its visibility is set once in onCreate from the connectivity
     * check.
     */
    private LinearLayout adLayout;
    MyPagerAdapter adapter;
    private AdView adview;
    ImageView backbutton;
    /**
     * Written by saveImage with the JPEG it just saved and read by the share listener to build the
     * stream URI, so saveImage must run before each share.
     */
    File file;
    private InterstitialAd mInterstitial;
    ImageView nextbutton;
    ImageView sharebutton;
    ViewPager viewPager;
    /**
     * Subfolder with slashes on both sides, appended either to the external storage root or to the
     * app's internal files directory.
     */
    private String newFolder = "/SimInfo/";
    /**
     * Read when the activity object is constructed, not at save time.
     */
    private String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag is used as both the flags and the mask, so only
        // that bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readactivity);
        // The interstitial is requested only here, so at most one ad is loaded per activity
        // instance.
        this.mInterstitial = new InterstitialAd(this);
        this.mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestInterstitial();
        // The banner is created in code and added to adLayout before loading, so it needs no entry
        // in the layout file.
        this.adview = new AdView(this);
        this.adview.setAdSize(AdSize.BANNER);
        this.adview.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
        this.adLayout.addView(this.adview);
        this.adview.loadAd(new AdRequest.Builder().build());
        // Connectivity is checked once at creation. The banner still loads when offline; its
        // container is only hidden.
        if (isConnectingToInternet()) {
            this.adLayout.setVisibility(View.VISIBLE);
        } else {
            this.adLayout.setVisibility(View.GONE);
        }
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.adapter = new MyPagerAdapter();
        this.viewPager.setAdapter(this.adapter);
        // ViewPager clamps an index past the end to count minus one, so with 9 pages (0 to 8) this
        // opens on the last page, index 8.
        this.viewPager.setCurrentItem(9);
        this.backbutton = (ImageView) findViewById(R.id.backbutton);
        this.backbutton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // At page 0 this asks for -1, which ViewPager clamps back to 0, so the button does
                // nothing on the first page.
                int stat = Readactivity.this.viewPager.getCurrentItem();
                Readactivity.this.viewPager.setCurrentItem(stat - 1);
            }
        });
        this.sharebutton = (ImageView) findViewById(R.id.sharebutton);
        this.sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // A new helper is built per click, bound to this activity so that request results
                // come back to onRequestPermissionsResult.
                MarshMallowPermission marshMallowPermission = new MarshMallowPermission(Readactivity.this);
                if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                    // This call returns at once and the result arrives later in
                    // onRequestPermissionsResult, which taps share again once storage is granted.
                    marshMallowPermission.requestPermissionForExternalStorage();
                    return;
                }
                // On an IOException the stack trace is printed and the share is dropped. The user
                // only sees a toast when saveImage itself shows one, which happens for
                // FileNotFoundException.
                try {
                    Readactivity.this.saveImage();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The saved JPEG is sent as a file URI, with a wildcard image type so any
                // image-handling app can appear in the chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Readactivity.this.file));
                // If starting the chooser throws, the exception is swallowed and the click ends
                // with no message.
                try {
                    Readactivity.this.startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e2) {
                }
            }
        });
        this.nextbutton = (ImageView) findViewById(R.id.nextbutton);
        this.nextbutton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // On the last page, index 8, this asks for 9, which is clamped to 8, so next does
                // nothing there.
                int star = Readactivity.this.viewPager.getCurrentItem();
                Readactivity.this.viewPager.setCurrentItem(star + 1);
            }
        });
    }

    /**
     * Builds a default request with no targeting and starts loading the interstitial.
     */
    private void requestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitial.loadAd(adRequest);
    }

    /**
     * Only the mounted state counts, so a read-only or removed card sends saveImage to the
     * internal files directory.
     */
    private boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each request in this class asks for one permission, so only the first entry of grantResults
     * is checked in each branch.
     */
    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case OVERLAY_PERMISSION_REQ_CODE:
                // The overlay permission is read from Settings.canDrawOverlays rather than from
                // grantResults, and only on API 23 or later.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "SYSTEM_ALERT_WINDOW Permission Denied ", 1).show();
                }
            case RECORD_PERMISSION_REQUEST_CODE:
                // An empty grantResults array means the request was interrupted, and it is treated
                // as a denial. Toast duration 1 is LENGTH_LONG.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", 1).show();
                    break;
                } else {
                    Toast.makeText(this, "Permission Denied By User, you are not Allowed to use this feature", 1).show();
                    break;
                }
            case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The share that asked for storage goes on now that it is granted.
                    this.sharebutton.performClick();
                    break;
                } else {
                    Toast.makeText(this, "Permission Denied By User, you are not Allowed to use this feature", 1).show();
                    break;
                }
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", 1).show();
                    break;
                } else {
                    Toast.makeText(this, "Permission Denied By User, you are not Allowed to use this feature", 1).show();
                    break;
                }
            case SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", 1).show();
                    break;
                } else {
                    Toast.makeText(this, "Permission Denied By User, you are not Allowed to use this feature", 1).show();
                    break;
                }
            case GET_TASKS_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", 1).show();
                    break;
                } else {
                    Toast.makeText(this, "Permission Denied By User, you are not Allowed to use this feature", 1).show();
                    break;
                }
        }
    }

    /**
     * Wraps the permission checks and requests for one activity; results are delivered to that
     * activity's onRequestPermissionsResult by request code.
     */
    public class MarshMallowPermission {
        Activity activity;

        public MarshMallowPermission(Activity activity) {
            this.activity = activity;
        }

        /**
         * Each check method returns true only for PERMISSION_GRANTED and does not prompt the user.
         */
        public boolean checkPermissionToGetTasks() {
            int result = ContextCompat.checkSelfPermission(this.activity, "android.permission.GET_TASKS");
            // Any other result counts as not granted.
            return result == PackageManager.PERMISSION_GRANTED;
        }

        public boolean checkPermissionForSysAlertWindow() {
            int result = ContextCompat.checkSelfPermission(this.activity, "android.permission.SYSTEM_ALERT_WINDOW");
            return result == PackageManager.PERMISSION_GRANTED;
        }

        public boolean checkPermissionForRecord() {
            int result = ContextCompat.checkSelfPermission(this.activity, "android.permission.RECORD_AUDIO");
            return result == PackageManager.PERMISSION_GRANTED;
        }

        public boolean checkPermissionForExternalStorage() {
            int result = ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            return result == PackageManager.PERMISSION_GRANTED;
        }

        public boolean checkPermissionForCamera() {
            int result = ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA");
            return result == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Each request method either shows a toast or asks the system, never both. Once
         * shouldShowRequestPermissionRationale is true, usually after an earlier denial, the user
         * only gets the toast and no dialog, so no result callback follows.
         */
        public void requestPermissionForSysAlertWindow() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.SYSTEM_ALERT_WINDOW")) {
                Toast.makeText(this.activity, "SYSTEM ALERT WINDOW permission needed to draw lock over other apps. Please allow in App Settings for additional functionality.", 1).show();
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_CODE);
            }
        }

        public void requestPermissionToGetTasks() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.GET_TASKS")) {
                Toast.makeText(this.activity, "GET TASKS permission needed to know about Tasks. Please allow in App Settings for additional functionality.", 1).show();
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.GET_TASKS"}, 1);
            }
        }

        public void requestPermissionForRecord() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.RECORD_AUDIO")) {
                Toast.makeText(this.activity, "Microphone permission needed for recording. Please allow in App Settings for additional functionality.", 1).show();
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.RECORD_AUDIO"}, RECORD_PERMISSION_REQUEST_CODE);
            }
        }

        public void requestPermissionForExternalStorage() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(this.activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", 1).show();
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }

        public void requestPermissionForCamera() {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.CAMERA")) {
                Toast.makeText(this.activity, "Camera permission needed. Please allow in App Settings for additional functionality.", 1).show();
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CAMERA"}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null), and true
     * both while connecting and once connected.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The activity's default back handling runs first and the interstitial is shown after it, only
     * if the single load from onCreate has finished.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
        if (this.mInterstitial != null && this.mInterstitial.isLoaded()) {
            this.mInterstitial.show();
        }
    }

    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Drawable IDs in page order; the pager index maps directly to this array, so index 0 is
         * page_01 and index 8 is page_09.
         */
        int[] pages = {R.drawable.page_01, R.drawable.page_02, R.drawable.page_03, R.drawable.page_04, R.drawable.page_05, R.drawable.page_06, R.drawable.page_07, R.drawable.page_08, R.drawable.page_09};

        @Override // android.support.v4.view.PagerAdapter
        public int getCount() {
            return this.pages.length;
        }

        @Override // android.support.v4.view.PagerAdapter
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the key, so identity
            // comparison is enough; the cast assumes that view's root is a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override // android.support.v4.view.PagerAdapter
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) Readactivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pagercontent, container, false);
            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.pagercontent);
            Bitmap bitmap = BitmapFactory.decodeResource(Readactivity.this.getResources(), this.pages[position]);
            imageView.setImageBitmap(bitmap);
            ((ViewPager) container).addView(view);
            return view;
        }

        /**
         * Removes the same view object that instantiateItem returned, so pages the pager drops are
         * detached from the container.
         */
        @Override // android.support.v4.view.PagerAdapter
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }

    /**
     * Writes a snapshot of the saveimage layout as a JPEG, to external storage when it is mounted
     * and to the internal files directory otherwise, and records the result in file.
     */
    public void saveImage() throws IOException {
        String _location;
        // mkdirs creates any missing parent folders under the external root; its boolean result is
        // not checked, so a failed create shows up later as FileNotFoundException.
        if (isSdPresent()) {
            File folder = new File(this.extStorageDirectory + this.newFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            _location = this.extStorageDirectory + this.newFolder;
        } else {
            try {
                // The internal files directory already exists, so a single mkdir is enough for the
                // one subfolder level.
                File myNewFolder = new File(getFilesDir() + this.newFolder);
                if (!myNewFolder.exists()) {
                    myNewFolder.mkdir();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Desire folder in sd card not found", 1).show();
                e.printStackTrace();
            }
            _location = getFilesDir() + this.newFolder;
        }
        // The name uses the current time down to the second, so two saves within the same second
        // share a name, and the second write overwrites the first.
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMddHmmss");
        String dateNow = formatter.format(currentDate.getTime());
        this.file = new File(_location + "/" + dateNow + ".9.JPEG");
        try {
            // Opening the stream creates the file, or truncates it if it already exists, before
            // anything is drawn.
            FileOutputStream fos = new FileOutputStream(this.file);
            // Captures whatever saveimage currently shows on screen, so the image reflects the
            // current view rather than a drawable resource.
            RelativeLayout saveimag = (RelativeLayout) findViewById(R.id.saveimage);
            saveimag.setDrawingCacheEnabled(true);
            // The bitmap is built while caching is on. Caching is then switched off so later draws
            // of the layout do not keep updating a cache.
            Bitmap bitmap = Bitmap.createBitmap(saveimag.getDrawingCache());
            saveimag.setDrawingCacheEnabled(false);
            // Quality 100 is the highest JPEG setting, chosen for fidelity over file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e2) {
            // The toast is shown and the exception rethrown, so the share listener's catch stops
            // the share.
            Toast.makeText(this, "Error", 1).show();
            throw e2;
        }
    }
}
