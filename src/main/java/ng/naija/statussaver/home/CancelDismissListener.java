/*
 * Closes the dialog it is attached to. HomeActivity uses the one shared instance as the Cancel
 * button of its first storage-permission rationale dialog.
 */
package ng.naija.statussaver.home;

import android.content.DialogInterface;

/**
 * The private constructor makes INSTANCE the only object of this class.
 */
final class CancelDismissListener implements DialogInterface.OnClickListener {
  public static final CancelDismissListener INSTANCE = new CancelDismissListener();

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    dialog.dismiss();
  }

  private CancelDismissListener() {
  }
}
