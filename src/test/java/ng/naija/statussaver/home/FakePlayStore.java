package ng.naija.statussaver.home;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hands Play Core's own stand-in for the Play Store to the app in place of the real update
 * manager.
 */
@Implements(AppUpdateManagerFactory.class)
public class FakePlayStore {
  static FakeAppUpdateManager manager;

  @Implementation
  protected static AppUpdateManager create(Context context) {
    return manager;
  }
}
