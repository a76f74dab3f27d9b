package com.britevio.nabco.netsystem.handylibrary;

import android.content.DialogInterface;

import com.britevio.nabco.netsystem.handylibrary.logging.Holder;

/**
 * Passes each click, with the held dialog and the button index, to BaseActivity.access$100.
 */
public final class RetryDialogListener implements DialogInterface.OnClickListener {

    private final Holder dialog;

    public RetryDialogListener(Holder dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity.access$100(this.dialog, dialogInterface, i);
    }
}
