/*
 * Click handler for a dialog button that keeps a reference to the Main activity but does nothing
 * when clicked.
 */
package com.evtarix;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Main activity;

    DialogDismissListener(final Main main) {this.activity = main;}

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
