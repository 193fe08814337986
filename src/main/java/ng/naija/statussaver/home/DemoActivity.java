/*
 * Shows status files from external storage in a two-column grid, choosing the folder and filter by
 * an integer tab code: 13 for images and 12 for videos from the .Statuses folder, and 15 for every
 * file in WIFMediaSaver. onCreate sets up the toolbar, drawer, bottom navigation, ads and adapter.
 * On API 23 and up it asks for storage permission, and it starts a LoadStatusTask for tab 13. Each
 * LoadStatusTask shows the progress overlay, calls loadStatuses off the main thread, then hands
 * the list to the adapter and removes the overlay. Bottom navigation taps and a granted permission
 * result start further tasks, and the adapter reports download taps back through
 * onDownloadRequested, which drives the interstitial ad.
 */
package ng.naija.statussaver.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ng.naija.statussaver.R;
import ng.naija.statussaver.activities.Twitter;
import ng.naija.statussaver.c.MessageDialog;
import ng.naija.statussaver.util.AlertHelper;
import ng.naija.statussaver.util.MediaUtils;
import ng.naija.statussaver.util.ProgressOverlay;
import ng.naija.statussaver.videodownloader.MyActivity;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Lists WhatsApp Business statuses and saved statuses in a grid, with drawer navigation
 * and banner and interstitial ads.
 */

public final class DemoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdDownloadCallback {
    /**
     * Created in onCreate and attached to the grid with this activity as its download callback;
     * every LoadStatusTask replaces its file list when it finishes.
     */
    private StatusAdapter statusAdapter;


    /**
     * Null until onCreate creates it, which LoadStatusTask checks for before showing it in
     * onPreExecute and removing it in onPostExecute.
     */
    private ProgressOverlay progress;
    /**
     * Raw map from view id to View, created on first use by findCachedView.
     */
    private HashMap viewCache;




    /**
     * Created and given its first load in onCreate, so loadInterstitialAd and showInterstitialAd
     * must not run before onCreate.
     */
    private InterstitialAd interstitialAd;

    /**
     * Starts a request only when none is in flight and no ad is waiting, so repeated download taps
     * do not issue duplicate requests.
     */
    private final void loadInterstitialAd() {
        if (!this.interstitialAd.isLoading()) {
            if (!this.interstitialAd.isLoaded()) {
                AdRequest adRequest = (new AdRequest.Builder()).build();
                this.interstitialAd.loadAd(adRequest);
            }
        }
    }



    /**
     * Final field assigned in the instance initializer block at the end of the class.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener;

    private final void openTwitter() {
        startActivity(new Intent(this.getApplicationContext(), Twitter.class));
    }



    private final void openVideos() {
        startActivity(new Intent(this.getApplicationContext(), MyActivity.class));
    }

    private final void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * These static accessors let the static nested task class reach private members through the
     * activity it holds.
     */
    public static final void ensureStoragePermission(DemoActivity activity) {
        activity.requestStoragePermission();
    }

    public static final ProgressOverlay getProgress(DemoActivity activity) {
        return activity.progress;
    }


    public static final StatusAdapter getStatusAdapter(DemoActivity activity) {
        return activity.statusAdapter;
    }

    public static final Tasks tasks = new Tasks();

    public static final Tasks getTasks() {
        return tasks;
    }

    private static final class Tasks {

        /**
         * The activity is held weakly so a finished or destroyed activity can still be collected.
         * Each step re-reads the reference and skips its work when the activity is gone.
         */
        public static final class LoadStatusTask extends AsyncTask<Integer, Integer, ArrayList<File>> {
            private final WeakReference<DemoActivity> activityRef;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DemoActivity activity = this.activityRef.get();
                if (activity != null) {
                    if (DemoActivity.getProgress(activity) != null) {
                        DemoActivity.getProgress(activity).show();
                    }
                }
            }

            @Override
            protected ArrayList<File> doInBackground(Integer... params) {
                // Only the first parameter is read; it is the tab code passed to execute. A
                // collected activity yields a null result.
                Integer tab = params[0];
                DemoActivity activity = this.activityRef.get();
                return activity != null ? activity.loadStatuses(tab) : null;
            }

            @Override
            protected void onPostExecute(ArrayList<File> result) {
                super.onPostExecute(result);
                // The reference is read again here and below because the activity may be collected
                // between steps.
                DemoActivity activity = this.activityRef.get();
                if (activity != null) {
                    if (DemoActivity.getStatusAdapter(activity) != null) {
                        DemoActivity.getStatusAdapter(activity).replaceFiles(result);
                    }
                }
                DemoActivity progressActivity = this.activityRef.get();
                if (progressActivity != null) {
                    if (DemoActivity.getProgress(progressActivity) != null) {
                        DemoActivity.getProgress(progressActivity).removeProgress();
                    }
                }
            }

            public LoadStatusTask(DemoActivity activity) {
                this.activityRef = new WeakReference<>(activity);
            }
        }

        private Tasks() {
        }
    }

    private final void requestStoragePermission() {
        // A request goes out only when the permission is denied, so calling this repeatedly while
        // granted is harmless.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            // 343 is the request code; the answer arrives in onRequestPermissionsResult.
            requestPermissions(permissions, 343);
        }

    }


    private final void openGbWhatsapp() {
        startActivity(new Intent(this, gbwhatsapp.class));
    }

    private final void rateApp() {
        // The market: scheme targets an installed store app. If nothing handles it, startActivity
        // throws ActivityNotFoundException and the web store page is opened instead.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        // NO_HISTORY keeps the store screen off the back stack once it is left, and NEW_DOCUMENT
        // with MULTIPLE_TASK opens it as its own task rather than inside this one.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            this.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }

    }

    private final void shareApp() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // The store link is the format argument of share_app_text. The intent is started directly,
        // not wrapped in a chooser.
        intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.share_app_text, "https://play.google.com/store/apps/details?id=ng.naija.statussaver"));
        intent.setType("text/plain");
        this.startActivity(intent);
    }

    private final void showAbout() {
        String header = getString(R.string.app_name) + " \n " + getString(R.string.version);
        String about_msg = header + " \n\n " + getString(R.string.privacy_policy);
        // AlertHelper shows its dialog while being created, so the setters below fill in a dialog
        // already on screen; Close with a null listener only dismisses it.
        AlertHelper alert = AlertHelper.factory.create(this);
        String title = getString(R.string.about);
        alert.setTitle(title);
        alert.setMessage(about_msg);
        alert.setOkButton("Close", null);

    }

    private final void showHelp() {
        MessageDialog dialog = MessageDialog.companion.create(this);
        String text = getString(R.string.help);
        dialog.setTitle(text);
        text = getString(R.string.help_message);
        dialog.setMessage(text);
        dialog.setOkButton("Close", null);

    }


    /**
     * When no ad is ready, only a toast appears; no load is started here.
     */
    private final void showInterstitialAd() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        else {

            Toast.makeText(this, "Downloading status", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts a fresh DemoActivity on top of this one rather than reusing it.
     */
    private final void reopenDemo() {
        startActivity(new Intent(this, DemoActivity.class));


    }

    /**
     * Tabs 13 and 12 read the WhatsApp Business .Statuses folder, and tab 15 reads WIFMediaSaver. A
     * null or unknown tab gives an empty list.
     */
    public final ArrayList<File> loadStatuses(Integer tab) {
        // The .Statuses folder is the default; only tab 15 switches to WIFMediaSaver.
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/.Statuses");
        if ((tab != null && tab.intValue() == 15))
            f = new File(Environment.getExternalStorageDirectory().toString() + "/WIFMediaSaver");
        // listFiles returns null when the folder is missing or unreadable, which leaves the result
        // empty.
        File[] fileList = f.listFiles();
        ArrayList<File> _files = new ArrayList<>();
        if (fileList != null) {
            // Sorts newest first by last-modified time, so the latest statuses head the grid.
            Arrays.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            File[] sortedFiles = fileList;
            int count = fileList.length;

            for (int index = 0; index < count; ++index) {
                File file = sortedFiles[index];

                // Each file is tested against all three conditions: tab 13 keeps what MediaUtils
                // judges an image, 12 keeps what it judges a video, and 15 keeps every file.
                // Example: if MediaUtils judges new.jpg an image and old.mp4 a video, tab 13 gives
                // [new.jpg] and tab 12 gives [old.mp4].
                if (MediaUtils.Companion.isImage(this, file.getPath()) && tab != null && tab == 13)
                    _files.add(file);
                if (MediaUtils.Companion.isVideo(this, file.getPath()) && tab != null && tab == 12)
                    _files.add(file);
                if (tab != null && tab == 15)
                    _files.add(file);
            }
        }

        return _files;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.gbwhatsapp:
                openGbWhatsapp();
                break;

            case R.id.whatsapp:
                openHome();
                break;

            case R.id.business:
                reopenDemo();

                break;

            case R.id.nav_open_video:
                openVideos();
                break;

            case R.id.nav_about:
                showAbout();


                break;

            case R.id.nav_help:
                showHelp();
                break;

            case R.id.nav_rate:
                rateApp();
                break;

            case R.id.nav_share:
                shareApp();
                break;

            case R.id.nav_twitter_video:
                openTwitter();
                break;
        }

        // Runs after every item, matched or not, so the drawer always closes and true marks the
        // item as handled.
        DrawerLayout drawer = (DrawerLayout) this.findCachedView(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Looks each id up once and reuses the View afterwards. A null lookup is stored too, but get
     * then returns null, so the next call searches again. Lookups only find views after
     * setContentView has run.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }





    /**
     * loadInterstitialAd runs first, so a load it starts here cannot be ready for showInterstitialAd.
     * Only an ad from an earlier load gets shown.
     */
    @Override
    public void onDownloadRequested() {
        this.loadInterstitialAd();
        this.showInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the normal back
        // handling run.
        DrawerLayout drawer = (DrawerLayout) this.findCachedView(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer = (DrawerLayout) this.findCachedView(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The layout must be set before any findCachedView call, or the lookups return null.
        this.setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) this.findCachedView(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Ads are initialised before the banner and the interstitial make their first requests.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AdRequest adRequest = (new AdRequest.Builder()).build();
        ((AdView) this.findCachedView(R.id.adView)).loadAd(adRequest);

        // The first interstitial load starts here so an ad can be ready by the first download tap,
        // since onDownloadRequested cannot show an ad it has only just requested.
        interstitialAd = new InterstitialAd(this);


        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        // The listener only reports load success or failure as toasts and does not retry. After a
        // failure, the next request comes from loadInterstitialAd on a download tap.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(DemoActivity.this, "onAdFailedToLoad() with error code: " + errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {

                Toast.makeText(DemoActivity.this, "onAdLoaded()", Toast.LENGTH_SHORT).show();
            }
        });

        // code below loads the interstitial ad.

        AdRequest adRequests = (new AdRequest.Builder()).build();
        interstitialAd.loadAd(adRequests);
        // Created before the first LoadStatusTask starts at the end of this method, so that task
        // can show the overlay.
        this.progress = new ProgressOverlay(this);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState matches the icon
        // to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) this.findCachedView(R.id.drawer_layout), (Toolbar) this.findCachedView(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) this.findCachedView(R.id.nav_view)).setNavigationItemSelectedListener(this);
        ((BottomNavigationView) this.findCachedView(R.id.navigation)).setOnNavigationItemSelectedListener(this.navListener);
        // The adapter is created, given this activity as its download callback and attached to a
        // two-column grid before the first load, so the task has somewhere to deliver files.
        this.statusAdapter = new StatusAdapter(this);
        RecyclerView statusList = (RecyclerView) this.findCachedView(R.id.statusRcV);
        statusList.setLayoutManager(new GridLayoutManager(this, 2));
        this.statusAdapter.setOnClickDownloadListener(this);
        RecyclerView statusRecycler = (RecyclerView) this.findCachedView(R.id.statusRcV);
        statusRecycler.setAdapter(this.statusAdapter);
        // Runtime permission requests exist only from API 23. The first load starts regardless,
        // and unreadable storage gives an empty list until onRequestPermissionsResult loads again.
        if (Build.VERSION.SDK_INT >= 23) {
            this.requestStoragePermission();
        }

        (new Tasks.LoadStatusTask(this)).execute(13);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The actual permission state is re-checked instead of grantResults, so any request code
        // leads here. If permission is still denied, the user must choose allow or exit; once it
        // is granted, the selected tab loads.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {

            MessageDialog dialog = MessageDialog.companion.create(this);
            String text = getString(R.string.no_permission);
            dialog.setTitle(text);
            text = getString(R.string.require_read_write_external_storage_permissin);
            dialog.setMessage(text);
            text = getString(R.string.allow);
            dialog.setOkButton(text, (View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Intent i;
                    // shouldShowRequestPermissionRationale is false when the user has blocked
                    // further prompts, so the app settings page opens instead; otherwise the
                    // permission is requested again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(DemoActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", DemoActivity.this.getPackageName(), null));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DemoActivity.this.startActivity(i);
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        DemoActivity.ensureStoragePermission(DemoActivity.this);
                    }

                }
            }));
            text = getString(R.string.exit);
            dialog.setCancelButton(text, (View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    DemoActivity.this.finish();
                }
            }));
            dialog.setCancelable(false);

        }
        else {
            // Reloads the selected bottom tab: navigation_video maps to 12, navigation_saved to
            // 15, and every other id, images included, to 13.
            int tab = ((BottomNavigationView) this.findCachedView(R.id.navigation)).getSelectedItemId();
            (new Tasks.LoadStatusTask(this)).execute(tab == R.id.navigation_video ? 12 : tab == R.id.navigation_saved ? 15 : 13);
        }

    }

    {

        // An instance initializer runs during construction, so this final field is set before
        // onCreate registers it. Each selection checks permission first, then starts a new task
        // with that tab's code; returning false for an unknown item leaves the selection
        // unchanged.
        this.navListener = (BottomNavigationView.OnNavigationItemSelectedListener) (new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem item) {
                if (Build.VERSION.SDK_INT >= 23) {
                    DemoActivity.ensureStoragePermission(DemoActivity.this);
                }

                Tasks.LoadStatusTask loadStatusTask;
                Integer[] params;
                switch (item.getItemId()) {
                    case R.id.navigation_images:

                        loadStatusTask = new Tasks.LoadStatusTask(DemoActivity.this);
                        params = new Integer[]{13};
                        loadStatusTask.execute(params);
                        return true;

                    case R.id.navigation_video:
                        loadStatusTask = new Tasks.LoadStatusTask(DemoActivity.this);
                        params = new Integer[]{12};
                        loadStatusTask.execute(params);
                        return true;

                    case R.id.navigation_saved:
                        loadStatusTask = new Tasks.LoadStatusTask(DemoActivity.this);
                        params = new Integer[]{15};
                        loadStatusTask.execute(params);
                        return true;

                    default:
                        return false;
                }
            }
        });
    }


}
