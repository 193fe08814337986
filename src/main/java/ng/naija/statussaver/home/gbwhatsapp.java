/*
 * Lists files from a hidden statuses folder or from the app's saved folder on external storage in
 * a two-column grid, picked by the bottom-navigation tab. Each tab choice starts a
 * LoadStatusesTask, which calls loadStatuses with a mode code off the main thread and hands the
 * list to the shared StatusAdapter while the shared ProgressOverlay is shown. A download click
 * from the adapter reaches onDownloadRequested, which loads or shows an interstitial ad and
 * restarts the activity. onCreate must run first, because it builds the adapter, overlay and ad
 * that the task and callbacks read. Drawer items open other screens, dialogs, rating and sharing.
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
import android.provider.Settings;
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
import ng.naija.statussaver.d.MessageDialog;
import ng.naija.statussaver.util.AlertHelper;
import ng.naija.statussaver.util.MediaUtils;
import ng.naija.statussaver.util.ProgressOverlay;
import ng.naija.statussaver.videodownloader.MyActivity;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Serves as the drawer's item listener and as the AdDownloadCallback that onCreate registers on
 * the adapter, so download clicks in the grid come back to onDownloadRequested.
 */
public final class gbwhatsapp  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdDownloadCallback{


    /**
     * Created in onCreate and null before it, so showInterstitialAd and loadInterstitialAd depend
     * on onCreate having run.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set in onCreate and read by LoadStatusesTask through getStatusAdapter, so the task needs the
     * activity to have finished onCreate.
     */
    private StatusAdapter statusAdapter;
    private ProgressOverlay progress;

    /**
     * Holder with a private constructor that is never instantiated; it only nests the task class
     * as a static type, which keeps no implicit reference to the activity.
     */
    private static final class Companion {
        private Companion() {

        }
        /**
         * Takes a mode code as its argument and yields the matching file list; the activity is
         * held weakly so a running task does not keep a finished activity in memory, and each step
         * re-reads the reference.
         */
        public static final class LoadStatusesTask extends AsyncTask<Integer, Integer, ArrayList<File>> {
            private final WeakReference<gbwhatsapp> activityRef;

            public LoadStatusesTask(gbwhatsapp activity) {
                activityRef = new WeakReference<>(activity);
            }

            @Override
            protected ArrayList<File> doInBackground(Integer... p0) {
                gbwhatsapp activity = activityRef.get();
                // Runs on a worker thread, so the directory listing and sorting in loadStatuses
                // stay off the UI thread; only the first argument is read, so execute must be
                // given at least one value.
                return activity == null ? null : activity.loadStatuses(p0[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<File> result) {
                super.onPostExecute(result);
                gbwhatsapp activity = activityRef.get();
                // A cleared weak reference never comes back, so when this branch runs
                // doInBackground also saw the activity and result is a non-null list.
                if (activity != null){
                   StatusAdapter statusAdapter = activity.getStatusAdapter();
                   if (statusAdapter != null) statusAdapter.replaceFiles(result);
                }
                // Read again separately so the overlay is removed even when the adapter is null.
                gbwhatsapp activity2 = activityRef.get();
                if (activity2 != null){
                    ProgressOverlay progress = activity2.getProgress();
                    if (progress != null) progress.removeProgress();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Called on the UI thread before doInBackground, so the overlay is visible for the
                // whole load.
                gbwhatsapp activity = activityRef.get();
                if (activity != null){
                    ProgressOverlay progress = activity.getProgress();
                    if (progress != null) progress.show();
                }
            }
        }

    }

    private final void requestStoragePermission(){
        // The literal is the storage write permission name; a DENIED result is the only case that
        // triggers a request.
        int storagePermStatus = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (storagePermStatus == PackageManager.PERMISSION_DENIED) {
            String[] permissionList = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            // requestPermissions exists only from API 23, which is why every caller checks the SDK
            // level first; the answer arrives in onRequestPermissionsResult, which does not look
            // at the code 343.
            requestPermissions(permissionList, 343);
        }
    }

    /**
     * This starts a new instance in place of the current one; a second call while it finishes
     * does nothing.
     */
    private final void restart(){
        if (isFinishing()) return;
        startActivity(new Intent(this, gbwhatsapp.class));
        finish();
    }

    private final void rateApp() {
        // Tries the store app's market scheme first; the flags keep the store page out of this
        // task's history and open it as a separate document.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        }
        catch (ActivityNotFoundException e) {
            // Falls back to the store's web page when no app handles the market scheme.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private final void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Fills the share string with a store link whose package id is written out, unlike
        // rateApp, which uses getPackageName.
        shareIntent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.share_app_text, "https://play.google.com/store/apps/details?id=ng.naija.statussaver"));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    private final void showAboutDialog() {
        // Joins the app name, version and privacy policy strings with newlines into one message.
        String text = getString(R.string.app_name) +
                " \n " + getString(R.string.version) + " \n\n " + getString(R.string.privacy_policy) ;
        AlertHelper dialog = AlertHelper.factory.create(this);
        dialog.setTitle(getString(R.string.about));
        dialog.setMessage(text);
        dialog.setOkButton("Close", null);
    }

    private final void showHelpDialog() {
        MessageDialog dialog = MessageDialog.companion.create(this);
        dialog.setTitle(getString(R.string.help));
        dialog.setMessage(getString(R.string.help_message));
        dialog.setOkButton("Close", null);
    }

    private final void showInterstitialAd(){
        // A ready ad is shown, and the restart then comes from onAdClosed; otherwise a toast
        // appears and the restart happens right away.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Toast.makeText(this, "Downloading status", Toast.LENGTH_SHORT).show();
            restart();
        }
    }


    private final void openDemo(){
        startActivity(new Intent(this, DemoActivity.class));
    }

    private final void openHome(){
        startActivity(new Intent(this, HomeActivity.class));
    }

    private final void openMyVideos(){
        startActivity(new Intent(getApplicationContext(), MyActivity.class));
    }

    private final void openTwitter(){
        startActivity(new Intent(getApplicationContext(), Twitter.class));
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {

            // Asks again on every tab tap from API 23 but does not wait for the answer; the load
            // below starts either way.
            if (Build.VERSION.SDK_INT >= 23) {
                requestStoragePermission();
            }

            // Each known tab starts a new task with its mode code and returns true so the tab
            // shows as selected; any other id returns false and loads nothing.
            switch (item.getItemId()) {
                case R.id.navigation_images:
                    new Companion.LoadStatusesTask(gbwhatsapp.this).execute(13);
                    return true;

                case R.id.navigation_video:
                    new Companion.LoadStatusesTask(gbwhatsapp.this).execute(12);
                    return true;

                case R.id.navigation_saved:
                    new Companion.LoadStatusesTask(gbwhatsapp.this).execute(15);
                    return true;
            }
            return false;
        }
    };

    // mode: 13 = status images, 12 = status videos, 15 = saved files
    public final ArrayList<File> loadStatuses(Integer mode){

        // Stays empty when the directory is missing or cannot be listed, because listFiles then
        // returns null and the loop is skipped.
        ArrayList<File> postsList = new ArrayList<>();
        String rootPath = Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media";
        String archivePath = Environment.getExternalStorageDirectory().toString() + "/WIFMediaSaver";

        File wapFile = new File(rootPath + "/.Statuses");
        File archiveDirectory = new File(archivePath);
        // Mode 15 reads the app's own WIFMediaSaver folder. Every other mode, including null,
        // reads the hidden .Statuses folder under GBWhatsApp/Media.
        File directory = mode != null && mode == 15 ? archiveDirectory : wapFile;

        File[] list = directory.listFiles();
        if ((list != null)) {
            // Newest first by last-modified time, so the grid shows the latest files at the top.
            Arrays.sort(list, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (File sourceFile :list) {
                // Mode 13 keeps images, 12 keeps videos and 15 keeps every file; any other code
                // reads .Statuses but adds nothing, so it yields an empty list. For example, with
                // a.jpg and b.mp4 and mode 12, the list is [b.mp4] if isVideo reports true only
                // for b.mp4.
                if (MediaUtils.Companion.isImage(this, sourceFile.getPath()) && mode != null && mode == 13) {
                    postsList.add(sourceFile);
                }
                if (MediaUtils.Companion.isVideo(this, sourceFile.getPath()) && mode != null && mode == 12) {
                    postsList.add(sourceFile);
                }
                if (mode != null && mode == 15){
                    postsList.add(sourceFile);
                }
            }
        };
        return postsList;
    }
    private final void loadInterstitialAd(){
        // Starts a request only when none is loading and none is ready, so repeated download
        // clicks do not stack ad requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())  {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
        restart();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every case falls through to closing the drawer and returning true, including ids with no
        // case.
        switch (item.getItemId()){
            case R.id.whatsapp: openHome();
                break;
            case R.id.gbwhatsapp: restart();
                break;
            case R.id.nav_rate: rateApp();
                break;
            case R.id.nav_share: shareApp();
                break;
            case R.id.nav_about: showAboutDialog();
                break;
            case R.id.nav_help: showHelpDialog();
                break;
            case R.id.nav_open_video: openMyVideos();
                break;
            case R.id.nav_twitter_video: openTwitter();
                break;
            case R.id.business: openDemo();
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewCached(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private final StatusAdapter getStatusAdapter(){
        return this.statusAdapter;
    }

    private final ProgressOverlay getProgress(){
        return this.progress;
    }



    /**
     * Raw map from view id to view, created on first use; entries last for the activity's life,
     * which works because setContentView is called only once.
     */
    private HashMap viewCache;

    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A view that findViewById could not find is stored as null, so later calls miss the cache
        // and look it up again.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onDownloadRequested() {
        // loadInterstitialAd always calls restart(), and showInterstitialAd may call it again; only
        // the first call starts a new instance.
        loadInterstitialAd();
        showInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewCached(R.id.drawer_layout);
        // Back closes an open drawer first; only a closed drawer lets the activity handle back.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Views are looked up only after setContentView, so the cache never stores null for views
        // that exist in the layout.
        setSupportActionBar((Toolbar) findViewCached(R.id.toolbar));

        // Initialises the ads SDK before the banner and interstitial requests below are built.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = (AdView) findViewCached(R.id.adView);
        adView.loadAd(adRequest);

        // The first interstitial load starts here, so a later loadInterstitialAd usually finds it
        // loading or loaded and skips a new request.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Toast.makeText(gbwhatsapp.this, "onAdLoaded()", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(gbwhatsapp.this, "onAdFailedToLoad() with error code: " + errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad restarts the activity, and the new instance requests a fresh
                // interstitial in its own onCreate.
                restart();
            }
        });
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);

        // Must exist before the task at the end of onCreate, since onPreExecute reads it through
        // getProgress.
        progress = new ProgressOverlay(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewCached(R.id.drawer_layout), (Toolbar) findViewCached(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);


        ((DrawerLayout) findViewCached(R.id.drawer_layout)).addDrawerListener(toggle);
        toggle.syncState();

        ((NavigationView) findViewCached(R.id.nav_view)).setNavigationItemSelectedListener(this);
        ((BottomNavigationView) findViewCached(R.id.navigation)).setOnNavigationItemSelectedListener(navigationListener);


        // Built before any task runs; registering this activity routes the adapter's download
        // clicks to onDownloadRequested.
        this.statusAdapter = new StatusAdapter(this);
        RecyclerView statusRcV = (RecyclerView) findViewCached(R.id.statusRcV);
        statusRcV.setLayoutManager(new GridLayoutManager(this, 2));

        StatusAdapter statusAdapter = this.statusAdapter;
        statusAdapter.setOnClickDownloadListener(this);


        RecyclerView statusRcV2 = (RecyclerView) findViewCached(R.id.statusRcV);
        StatusAdapter statusAdapter2 = this.statusAdapter;
        statusRcV2.setAdapter(statusAdapter2);


        // The request does not block, so the images load below starts at once.
        if (Build.VERSION.SDK_INT >= 23) { requestStoragePermission(); }



        // Opens on the images list, mode 13.
        new Companion.LoadStatusesTask(this).execute(13);

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Decides from the live permission state rather than grantResults, and reacts the same way
        // to any request code.
        int storagePermStatus = ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE");
        if (storagePermStatus == PackageManager.PERMISSION_DENIED) {

            // On denial, shows a dialog whose only choices are to allow or to exit.
            MessageDialog dialog = MessageDialog.companion.create(this);
            dialog.setTitle(getString(R.string.no_permission));
            dialog.setMessage(getString(R.string.require_read_write_external_storage_permissin));
            String allow = getString(R.string.allow);
            dialog.setOkButton(allow, new View.OnClickListener() {
                @Override
                public final void onClick(View it) {

                    // When no rationale should be shown, such as after the user chose not to be
                    // asked again, a new request would not show a prompt, so the app's settings
                    // page is opened instead; otherwise the request is made again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(gbwhatsapp.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) { requestStoragePermission(); }
                    }
                }
            });
            String exit = getString(R.string.exit);
            dialog.setCancelButton(exit, new View.OnClickListener() {
                @Override
                public final void onClick(View it) {finish();}
            });
            // Non-cancelable, so the dialog can only be left through Allow or Exit.
            dialog.setCancelable(false);

        } else {
            // Once granted, the selected tab's list is reloaded. The load started in onCreate or
            // by the tab may have run before the grant and come back empty.
            int tab = ((BottomNavigationView) findViewCached(R.id.navigation)).getSelectedItemId();
            // Maps the selected tab back to its mode: video gives 12, saved gives 15, and any
            // other id, images included, gives 13.
            new Companion.LoadStatusesTask(this).execute(tab == R.id.navigation_video ? 12 : tab == R.id.navigation_saved ? 15 : 13);
        };
    }



}
