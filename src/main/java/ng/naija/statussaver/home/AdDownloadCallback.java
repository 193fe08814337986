/*
 * Download hook: HomeActivity registers itself with StatusAdapter and answers with an interstitial
 * ad.
 */
package ng.naija.statussaver.home;

public interface AdDownloadCallback {
  void onDownloadRequested();
}
