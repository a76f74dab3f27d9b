package com.britevio.nabco.netsystem.handylibrary;

import android.content.DialogInterface;

import com.britevio.nabco.netsystem.handylibrary.logging.DialogData;
import com.britevio.nabco.netsystem.handylibrary.logging.Holder;

/**
 * Passes each click, with the holder, the dialog and the button index, to
 * BaseActivity.onRetryClick.
 */
public final class RetryDialogListener implements DialogInterface.OnClickListener {

    private final Holder<DialogData.ButtonType> holder;

    public RetryDialogListener(Holder<DialogData.ButtonType> holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity.onRetryClick(this.holder, dialogInterface, i);
    }
}
