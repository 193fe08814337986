/*
 * Closes the dialog it is attached to. HomeActivity uses the one shared instance as the Cancel
 * button of its second storage-permission rationale dialog.
 */
package ng.naija.statussaver.home;

import android.content.DialogInterface;

final class RationaleDismissListener implements DialogInterface.OnClickListener {
  public static final RationaleDismissListener INSTANCE = new RationaleDismissListener();

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    dialog.dismiss();
  }

  private RationaleDismissListener() {
  }
}
