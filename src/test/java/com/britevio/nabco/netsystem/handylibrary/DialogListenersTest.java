/*
 * Clicks the OK, Retry and Cancel listeners once each, sharing one Holder, with a null dialog and
 * button indexes 0, 1 and 2. The test passes as long as no click throws.
 */
package com.britevio.nabco.netsystem.handylibrary;

import com.britevio.nabco.netsystem.handylibrary.logging.DialogData;
import com.britevio.nabco.netsystem.handylibrary.logging.Holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buttons of BaseActivity's DialogData alert. */
@RunWith(RobolectricTestRunner.class)
public class DialogListenersTest {

    @Test
    public void eachButtonClickReturns() {
        Holder<DialogData.ButtonType> holder = new Holder<>();
        new OkDialogListener(holder).onClick(null, 0);
        new RetryDialogListener(holder).onClick(null, 1);
        new CancelDialogListener(holder).onClick(null, 2);
    }
}
