package com.britevio.nabco.netsystem.handylibrary.logging;

import android.content.Intent;

/**
 * What BaseActivity's handler needs to show a dialog, a toast or a progress, or to finish with a
 * result. Only the fields the message reads are set.
 */
public class DialogData {

   public enum ButtonType {
      OK, RETRY, CANCEL,
   }

   public Intent intent;
   public String title;
   public String message;
   public int progress;
   public boolean cancelable;
   public Holder<ButtonType> holder;
   public boolean hasPositive;
   public boolean hasNegative;
   public boolean hasNeutral;
   public String positiveText;
   public String negativeText;
   public String neutralText;

   public void setTitleAndMessage(String title, String message) {
      this.title = title;
      this.message = message;
   }

   public void setProgress(int progress) {
      this.progress = progress;
   }
}
