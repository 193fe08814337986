/*
 * Runs the main screen, a two-column grid of status files from external storage. StatusLoadTask
 * refills the grid whenever the bottom bar picks images, videos or saved items, and a progress
 * overlay is shown during each load. The side drawer opens other screens and dialogs, shares or
 * rates the app, and closes after each pick. Ads are set up in onCreate, and the adapter's
 * download request shows the interstitial when one is ready. Updates go through one lazily created
 * update manager: onCreate may start a flexible or immediate flow, the install listener and
 * onResume raise a restart snackbar once a download is done, and onDestroy unregisters the
 * listener.
 */
package ng.naija.statussaver.home;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import ng.naija.statussaver.R;
import ng.naija.statussaver.activities.Twitter;
import ng.naija.statussaver.util.AlertHelper;
import ng.naija.statussaver.util.MediaUtils;
import ng.naija.statussaver.util.ProgressOverlay;
import ng.naija.statussaver.videodownloader.MyActivity;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import timber.log.Timber;

public final class HomeActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, AdDownloadCallback {

  /**
   * Each tab starts a fresh StatusLoadTask, since an AsyncTask instance can run only once.
   * Returning true lets the bar mark the tab selected, and false leaves the selection as it was
   * for unknown items.
   */
  private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {

      // On API 23 and up the permission prompt is raised before loading, but the load does not
      // wait for the user's answer.
      if (Build.VERSION.SDK_INT >= 23) {
        requestStoragePermission();
      }
      switch (item.getItemId()) {
        case R.id.navigation_images:
          AsyncTask<Integer, Integer, ArrayList<File>> task = new Companion.StatusLoadTask(HomeActivity.this);
          task.execute(new Integer[]{13});
          return true;
        case R.id.navigation_video:
          task = new Companion.StatusLoadTask(HomeActivity.this);
          task.execute(new Integer[]{12});
          return true;
        case R.id.navigation_saved:
          task = new Companion.StatusLoadTask(HomeActivity.this);
          task.execute(new Integer[]{15});
          return true;
        default:
          return false;
      }

    }
  };
  /**
   * Raw map from view id to View, created on first use by findCachedView.
   */
  private HashMap viewCache;
  /**
   * Request code shared by every storage permission request and matched in
   * onRequestPermissionsResult.
   */
  private final int storagePermissionRequestCode = 2;
  /**
   * Created and given its first load in onCreate, so it must exist before any download request
   * reaches showInterstitialAd.
   */
  private InterstitialAd interstitialAd;
  private ProgressOverlay progress;
  private StatusAdapter statusAdapter;
  /**
   * Built on the first getValue, so every caller shares one manager bound to this activity.
   */
  private final Lazy<AppUpdateManager>
      appUpdateManagerLazy = LazyKt.lazy(new AppUpdateManagerProvider());

  private final AppUpdateManager getAppUpdateManager() {
    return this.appUpdateManagerLazy.getValue();
  }

  /**
   * A single lazily built listener, so the instance registered for a flexible update is the same
   * one unregistered in onDestroy and by itself once installed.
   */
  private final Lazy<InstallStateUpdatedListener>
      appUpdatedListenerLazy = LazyKt.lazy(new InstallStateListenerProvider());

  private final InstallStateUpdatedListener getAppUpdatedListener() {
    return this.appUpdatedListenerLazy.getValue();
  }

  /**
   * The query is asynchronous; AppUpdateInfoResultListener picks the flow once the store answers.
   */
  private final void checkForUpdate() {
    Task<AppUpdateInfo> appUpdateInfoTask = getAppUpdateManager().getAppUpdateInfo();
    appUpdateInfoTask.addOnSuccessListener(new AppUpdateInfoResultListener());
  }

  private final void shareApp() {

    // An implicit SEND intent with plain text lets the user pick any app that shares text; the
    // store link is filled into the share_app_text string.
    Intent shareIntent = new Intent();
    shareIntent.setAction("android.intent.action.SEND");
    shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.share_app_text,
        "https://play.google.com/store/apps/details?id=ng.naija.statussaver"));

    shareIntent.setType("text/plain");
    this.startActivity(shareIntent);
  }

  /**
   * Shows an ad that has finished loading; otherwise it only tells the user the download is under
   * way.
   */
  private final void showInterstitialAd() {
    if (this.interstitialAd.isLoaded()) {
      this.interstitialAd.show();
    } else {
      Toast.makeText(this, "Downloading status", Toast.LENGTH_SHORT)
          .show();
    }

  }

  @Override
  public void onDownloadRequested() {
    // Loading is asynchronous, so an ad requested here is not ready for the show call that
    // follows. With nothing loaded yet, the toast appears and the new ad can serve a later
    // request.
    loadInterstitialAd();
    showInterstitialAd();
  }


  private final void showUpdateSnackbar() {
    // Indefinite length keeps the prompt up until the user acts on it.
    Snackbar snackbar = Snackbar
        .make(this.findViewById(R.id.drawer_layout),
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction("RESTART", new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // completeUpdate installs the downloaded update and restarts the app.
        getAppUpdateManager().completeUpdate();
      }
    });
    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    snackbar.show();
  }

  private final void openTwitter() {
    this.startActivity(new Intent(this.getApplicationContext(), Twitter.class));
  }

  private final void openVideoDownloader() {
    this
        .startActivity(new Intent(this.getApplicationContext(), MyActivity.class));
  }

  private final void openGbWhatsapp() {
    this.startActivity(new Intent(this, gbwhatsapp.class));
  }

  private final void showAboutDialog() {
    // The about text is the app name, version and privacy policy strings, separated by line
    // breaks.
    StringBuilder message = new StringBuilder();
    message.append(this.getString(R.string.app_name));
    message.append(" \n ");
    message.append(this.getString(R.string.version));
    message.append(" \n\n ");
    message.append(this.getString(R.string.privacy_policy));
    AlertHelper alertHelper = AlertHelper.factory.create(this);
    String title = this.getString(R.string.about);
    alertHelper.setTitle(title);
    alertHelper.setMessage(message.toString());
    alertHelper.setOkButton("Close", null);
  }

  private final void showHelpDialog() {
    AlertHelper alertHelper = AlertHelper.factory.create(this);
    String text = this.getString(R.string.help);
    alertHelper.setTitle(text);
    text = this.getString(R.string.help_message);
    alertHelper.setMessage(text);
    alertHelper.setOkButton("Close", null);
  }

  private final void openHome() {
    // Launches this same activity class again with a plain intent.
    this.startActivity(new Intent(this, this.getClass()));
  }

  private final void loadInterstitialAd() {
    // Skips the request while one is in flight or an ad is already waiting, so repeated taps don't
    // stack up loads.
    if (!this.interstitialAd.isLoading()) {
      if (!this.interstitialAd.isLoaded()) {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
      }
    }
  }

  private final void rateApp() {

    // The market scheme is handled by the store app. Without one, startActivity throws
    // ActivityNotFoundException and the web listing is opened instead.
    Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
    Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
    // No-history keeps the store screen off the back stack, and the document and multiple-task
    // flags open it in its own task.
    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      this.startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {

      this.startActivity(new Intent("android.intent.action.VIEW",
          Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
    }

  }

  // type 13 lists images, 12 videos and 15 the saved statuses
  public final ArrayList<File> loadStatuses(Integer type) {

    // Defaults to the hidden statuses folder; type 15 switches to the app's own save folder.
    File WhatsAppStatus;
    WhatsAppStatus = new File(Environment.getExternalStorageDirectory().toString() +
        "/WhatsApp/Media/.Statuses");


    if (type != null && type == 15) {
      WhatsAppStatus = new File(Environment.getExternalStorageDirectory().toString() +
          "/WIFMediaSaver");
    }

    // listFiles gives null when the folder is missing or can't be read, which leaves the returned
    // list empty.
    File[] files = WhatsAppStatus.listFiles();
    ArrayList<File> statuses = new ArrayList<>();
    if (files != null) {
      // Newest first by modification time, so the grid opens with the latest status.
      Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

      // The type checks exclude one another, so each file is added at most once. With type 13 an
      // image goes in, with 12 a video, and with 15 every file whatever its kind; a null or other
      // type adds nothing.
      for (File file : files) {
        MediaUtils.Companion mediaUtils = MediaUtils.Companion;
        String path = file.getPath();
        if (mediaUtils.isImage(this, path) && type != null && type == 13) {
          statuses.add(file);
        }

        mediaUtils = MediaUtils.Companion;
        path = file.getPath();
        if (mediaUtils.isVideo(this, path) && type != null && type == 12) {
          statuses.add(file);
        }

        if (type != null && type == 15) {
          statuses.add(file);
        }
      }
    }


    return statuses;


  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.gbwhatsapp:
        openGbWhatsapp();
        break;
      case R.id.nav_about:
        showAboutDialog();

        break;
      case R.id.nav_help:
        showHelpDialog();


        break;
      case R.id.nav_open_video:
        openVideoDownloader();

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
      case R.id.business:
        openDemoActivity();

        break;
      case R.id.whatsapp:
        openHome();
        break;
    }

    ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    return true;
  }

  private final void openDemoActivity() {
    this.startActivity(new Intent(this,
        DemoActivity.class));
  }

  /**
   * Looks a view up once and reuses it. A null result is stored, but it is looked up again next
   * time because get returns null for it.
   */
  public View findCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(viewId);
    if (view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1991 is the request code of both update flows. Any result but RESULT_OK, such as the user
    // backing out of an immediate update, only shows a toast.
    if (requestCode == 1991 && resultCode != RESULT_OK) {
      Toast.makeText(this, "App Update failed, please try again on the next app launch.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onBackPressed() {
    // An open drawer takes the back press, so the activity stays.
    if (((DrawerLayout) this.findCachedView(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
      ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the first findCachedView call, since every cached view comes
    // from it.
    this.setContentView(R.layout.activity_home);
    this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
    checkForUpdate();
    // Ads are initialised before the banner and the interstitial make their first requests.
    MobileAds.initialize(this, this.getString(R.string.admob_app_id));
    AdRequest adRequest = new AdRequest.Builder().build();
    ((AdView) this.findCachedView(R.id.adView)).loadAd(adRequest);
    this.interstitialAd = new InterstitialAd(this);
    this.interstitialAd.setAdUnitId(this.getString(R.string.admob_interstitial_id));
    this.interstitialAd.loadAd((new AdRequest.Builder()).build());
    // The overlay must exist before the first StatusLoadTask, whose onPreExecute and onPostExecute
    // read it and skip it when null.
    this.progress = new ProgressOverlay(this);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
        (DrawerLayout) this.findCachedView(R.id.drawer_layout),
        (Toolbar) this.findCachedView(R.id.toolbar), R.string.navigation_drawer_open,
        R.string.navigation_drawer_close);
    ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).addDrawerListener(toggle);
    toggle.syncState();
    ((NavigationView) this.findCachedView(R.id.nav_view))
        .setNavigationItemSelectedListener(this);
    ((BottomNavigationView) this.findCachedView(R.id.navigation))
        .setOnNavigationItemSelectedListener(this.navigationListener);
    // Assigned before the first load so onPostExecute can hand it the files.
    this.statusAdapter = new StatusAdapter(this);
    RecyclerView statusList = (RecyclerView) this.findCachedView(R.id.statusRcV);
    statusList.setLayoutManager(new GridLayoutManager(this, 2));
    // The adapter reports download taps back through onDownloadRequested.
    this.statusAdapter.setOnClickDownloadListener(this);

    RecyclerView currentRecyclerView = (RecyclerView) this.findCachedView(R.id.statusRcV);
    currentRecyclerView.setAdapter(this.statusAdapter);

    AsyncTask<Integer, Integer, ArrayList<File>> task;
    // Both branches load images (type 13); only API 23 and up asks for storage permission first.
    if (Build.VERSION.SDK_INT >= 23) {
      requestStoragePermission();
      task = new Companion.StatusLoadTask(this);
      task.execute(new Integer[]{13});
    } else {
      task = new Companion.StatusLoadTask(this);
      task.execute(new Integer[]{13});
    }

  }

  /**
   * If access is granted, a toast shows. After an earlier denial the system flags a rationale, so
   * a dialog explains first and its OK makes the request; otherwise the system prompt comes up
   * directly. Answers arrive in onRequestPermissionsResult under storagePermissionRequestCode.
   */
  protected final void requestStoragePermission() {

    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(this, "Permission is Already Granted!", Toast.LENGTH_SHORT).show();
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      // Show rationale dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Storage Permission Needed");
      builder.setMessage("Storage Permission is Needed to Access External Files");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          ActivityCompat.requestPermissions(HomeActivity.this,
              new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
              HomeActivity.this.storagePermissionRequestCode);
        }
      });
      // Cancel only closes the dialog, so no request is sent.
      builder.setNegativeButton("Cancel", CancelDismissListener.INSTANCE);
      builder.create().show();

    } else {
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.storagePermissionRequestCode);
    }

    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(this, "Thanks for using Naija Status Saver!", Toast.LENGTH_SHORT).show();
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      // Show rationale dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Storage Permission Needed");
      builder.setMessage("Storage Permission is Needed to Access External Files");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          ActivityCompat.requestPermissions(HomeActivity.this,
              new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
              HomeActivity.this.storagePermissionRequestCode);
        }
      });
      // Here too Cancel only dismisses, through its own shared listener.
      builder.setNegativeButton("Cancel", RationaleDismissListener.INSTANCE);
      builder.create().show();

    } else {
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.storagePermissionRequestCode);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // Only the first result is read because a single permission is requested. An empty array means
    // the request was interrupted, and it is ignored.
    if (requestCode == this.storagePermissionRequestCode && grantResults.length > 0 &&
        grantResults[0] == PackageManager.PERMISSION_DENIED) {
      // A denial with no rationale flag means the system will no longer show its prompt, so the
      // only way left is the app's settings page.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Storage Permission Needed");
        builder.setMessage("Storage Permission is Compulsory for this Feature \r\nGrant Now?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package URI naming this app opens its own details screen, where the permission can
            // be switched on.
            Uri uri = Uri.fromParts("package", HomeActivity.this.getPackageName(), null);
            intent.setData(uri);
            HomeActivity.this.startActivity(intent);
            Toast.makeText(HomeActivity.this, "Grant Permission from Permission Tab", Toast.LENGTH_SHORT).show();
          }
        });
        // Cancel just closes the dialog and leaves the permission denied.
        builder.setNegativeButton("Cancel", UpdateDismissListener.INSTANCE);
        builder.create().show();
      }
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, separately from the flow chosen in onCreate; both checks below can
    // fire on the same answer.
    Task<AppUpdateInfo> appUpdateInfoTask = getAppUpdateManager().getAppUpdateInfo();
    appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
      @Override
      public final void onSuccess(AppUpdateInfo appUpdateInfo) {
        // DOWNLOADED means a flexible update waits for completeUpdate, so the snackbar appears
        // again on each resume until the user restarts.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
          showUpdateSnackbar();
        }

        try {
          // An update started earlier is still in progress.
          if (appUpdateInfo.updateAvailability()
              == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            AppUpdateManager appUpdateManager = getAppUpdateManager();

            // An immediate update resumes the interrupted update in full-screen mode. The
            // result returns to onActivityResult under 1991.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                HomeActivity.this, 1991);
          }
        } catch (IntentSender.SendIntentException e) {
          // A failed flow start is only logged; the next resume checks again while the update is
          // still in progress.
          e.printStackTrace();
        }

      }
    });
  }

  /**
   * The install listener holds this activity, so it is released with it. A download that
   * finishes later still gets its restart prompt from onResume.
   */
  @Override
  protected void onDestroy() {
    getAppUpdateManager().unregisterListener(getAppUpdatedListener());
    super.onDestroy();
  }

  private static final class Companion {
    private Companion() {
    }

    public static final class StatusLoadTask
        extends AsyncTask<Integer, Integer, ArrayList<File>> {
      /**
       * The weak reference keeps a still-running task from holding a closed activity alive. Every
       * callback re-reads it and does nothing once it is cleared.
       */
      private final WeakReference<HomeActivity> activityRef;

      public StatusLoadTask(HomeActivity activity) {
        super();

        this.activityRef = new WeakReference<>(activity);
      }

      @Override
      protected ArrayList<File> doInBackground(Integer... params) {

        HomeActivity activity = this.activityRef.get();
        // One type per execute, read from params[0]. This runs on a worker thread, so loadStatuses
        // does its file I/O off the main thread.
        return activity != null ? activity.loadStatuses(params[0]) : null;
      }

      @Override
      protected void onPostExecute(ArrayList<File> result) {

        super.onPostExecute(result);
        // A null result comes only from a reference already cleared in doInBackground, and a
        // cleared reference stays cleared, so replaceFiles never gets null from this path.
        HomeActivity activity = this.activityRef.get();
        if (activity != null) {
          StatusAdapter adapter = activity.statusAdapter;
          if (adapter != null) {
            adapter.replaceFiles(result);
          }
        }

        // Re-read before hiding the overlay, which is removed even when the adapter is missing.
        activity = this.activityRef.get();
        if (activity != null) {
          ProgressOverlay progressOverlay = activity.progress;
          if (progressOverlay != null) {
            progressOverlay.removeProgress();
          }
        }

      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the overlay is up while the folder is
        // read.
        HomeActivity activity = this.activityRef.get();
        if (activity != null) {
          ProgressOverlay progressOverlay = activity.progress;
          if (progressOverlay != null) {
            progressOverlay.show();
          }
        }

      }
    }
  }

  private final class InstallStateListenerProvider
      implements Function0<InstallStateUpdatedListener> {
    @Override
    public final InstallStateUpdatedListener invoke() {
      return new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
          // DOWNLOADED: a flexible update is ready and waits for the snackbar's RESTART.
          if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
          } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            AppUpdateManager appUpdateManager = getAppUpdateManager();
            // Installed: the listener removes itself, so it stops receiving states.
            appUpdateManager.unregisterListener(this);
          } else {
            // Other states, such as pending or downloading, are only logged.
            Timber.d("InstallStateUpdatedListener: state: %s", installState.installStatus());
          }

        }
      };
    }

  }

  private final class AppUpdateManagerProvider
      implements Function0<AppUpdateManager> {
    @Override
    public final AppUpdateManager invoke() {
      // Bound to this activity and created on the first getAppUpdateManager call.
      return AppUpdateManagerFactory.create(HomeActivity.this);
    }

  }

  private final class AppUpdateInfoResultListener
      implements OnSuccessListener<AppUpdateInfo> {
    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {
      // Only UPDATE_AVAILABLE starts a flow here; an update already in progress is left to
      // onResume.
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
        try {

          Integer allowedUpdateType = null;

          // Flexible is preferred. With both types allowed the flexible flow runs; with only
          // immediate allowed, the full-screen flow runs.
          if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            allowedUpdateType = AppUpdateType.FLEXIBLE;

          } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            allowedUpdateType = AppUpdateType.IMMEDIATE;
          }

          // Only the flexible flow needs the listener, which shows the restart prompt once the
          // background download ends.
          if (allowedUpdateType != null && allowedUpdateType == AppUpdateType.FLEXIBLE) {
            AppUpdateManager appUpdateManager = getAppUpdateManager();
            InstallStateUpdatedListener listener = getAppUpdatedListener();
            appUpdateManager.registerListener(listener);
          }

          // Neither type allowed: there is no flow to start.
          if (allowedUpdateType == null) return;
          AppUpdateManager appUpdateManager = getAppUpdateManager();
          int updateType = allowedUpdateType.intValue();
          // The flow's result comes back to onActivityResult under 1991.
          appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, HomeActivity.this,
              1991);

        } catch (IntentSender.SendIntentException e) {
          // A failed start is only logged. onCreate is the only caller of checkForUpdate, so the
          // flow isn't retried until the activity is created again.
          e.printStackTrace();
        }

      }

    }

  }

  static {
    Companion = new Companion();
  }

  @Deprecated
  public static final HomeActivity.Companion Companion;
}
