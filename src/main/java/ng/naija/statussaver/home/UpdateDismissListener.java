/*
 * Closes the dialog it is attached to. HomeActivity uses the one shared instance as Cancel on the
 * settings prompt shown after a permanent storage denial.
 */
package ng.naija.statussaver.home;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnClickListener {
  public static final UpdateDismissListener INSTANCE = new UpdateDismissListener();

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    dialog.dismiss();
  }

  private UpdateDismissListener() {
  }
}
