/*
 * Shows a ValidationException's messages as a list in a titled alert dialog with an OK button, and
 * can run a callback when the dialog closes. The two-argument show passes a null callback.
 */
package com.dormevio.icon.mobile.validation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.ValidationException;

public class ValidationExceptionDialog {
   
   public static void show(Context context, ValidationException e) {
      ValidationExceptionDialog.show(context, e, null);
   }
   
   public static void show(Context context, ValidationException e, final Runnable onDismiss) {
      // A null context shows nothing and never runs onDismiss.
      if (context == null)
         return;
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Copies every message into an array because setItems takes a CharSequence array; an empty
      // message list gives a dialog with only the title and OK.
      CharSequence[] messages = e.getMessages().toArray(
            new CharSequence[e.getMessages().size()]);
      builder
            .setTitle(R.string.title_validation_error)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface arg0, int arg1) {
                  
               }
               
            })
            .setItems(messages, new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface arg0, int arg1) {
                  
               }
               
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
               
               @Override
               public void onDismiss(DialogInterface arg0) {
                  // Runs on every dismissal, including the back button, not only on OK.
                  if (onDismiss != null)
                     onDismiss.run();
               }
               
            });
      builder.create().show();
      
   }
}
