package com.britevio.nabco.netsystem.handylibrary;

import android.content.DialogInterface;

import com.britevio.nabco.netsystem.handylibrary.logging.DialogData;
import com.britevio.nabco.netsystem.handylibrary.logging.Holder;

/**
 * Passes each click, with the holder, the dialog and the button index, to
 * BaseActivity.onOkClick.
 */
public final class OkDialogListener implements DialogInterface.OnClickListener {

    private final Holder<DialogData.ButtonType> holder;

    public OkDialogListener(Holder<DialogData.ButtonType> holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity.onOkClick(this.holder, dialogInterface, i);
    }
}
