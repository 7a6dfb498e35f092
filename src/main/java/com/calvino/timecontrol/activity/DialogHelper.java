/*
 * Shows dialogs through a DialogFragment whose message and button texts travel as string resource
 * ids in its argument Bundle, so a recreated fragment can build the same dialog again. An id of 0
 * leaves that message or button out. Every button click goes to the hosting activity, which must
 * implement DialogInterface.OnClickListener and tells the buttons apart by the `which` value it
 * receives.
 */
package com.calvino.timecontrol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.calvino.timecontrol.R;

public class DialogHelper {
  /**
   * Keys of the argument Bundle, written by showDialog and read back in
   * ConfirmationDialog.onCreateDialog.
   */
  private static final String MESSAGE_ID = "msgId";
  private static final String POS_BUTTON_TEXT_ID = "posBtnTxtId";
  private static final String NEG_BUTTON_TEXT_ID = "negBtnTxtId";
  private static final String NEU_BUTTON_TEXT_ID = "neuBtnTxtId";

  private DialogHelper() {
  }

  public static void showOkDialog(FragmentActivity creator, int messageId) {
    // Passing 0 for the negative and neutral ids leaves only the OK button.
    showDialog(creator, messageId, R.string.ok, 0, 0);
  }

  public static void showYesNoDialog(FragmentActivity creator, int messageId) {
    // The "no" answer uses the cancel string on the negative button; no neutral button is shown.
    showDialog(creator, messageId, R.string.ok, R.string.cancel, 0);
  }

  public static void showDialog(FragmentActivity creator, int messageId,
          int positiveBtnTextId, int negativeBtnTextId, int neutralBtnTextId) {
    Bundle bundle = new Bundle();
    bundle.putInt(MESSAGE_ID, messageId);
    bundle.putInt(POS_BUTTON_TEXT_ID, positiveBtnTextId);
    bundle.putInt(NEG_BUTTON_TEXT_ID, negativeBtnTextId);
    bundle.putInt(NEU_BUTTON_TEXT_ID, neutralBtnTextId);

    ConfirmationDialog dialog = new ConfirmationDialog();
    dialog.setArguments(bundle);
    // The message id serves as the fragment tag, so two dialogs with the same message share one
    // tag.
    dialog.show(creator.getSupportFragmentManager(), String.valueOf(messageId));
  }

  /**
   * Public and static so that the fragment manager can create it again from its arguments alone.
   */
  public static class ConfirmationDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Activity activity = getActivity();
      // The check runs before any building, so an activity without the listener fails right away
      // rather than on the first click.
      if (!(activity instanceof DialogInterface.OnClickListener)) {
        throw new IllegalStateException("The activity " + activity
                + " must implement android.content.DialogInterface.OnClickListener");
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // Each element is added only for a non-zero id. Example: showYesNoDialog(a, m) stores m,
      // R.string.ok, R.string.cancel and 0, which gives a message with positive and negative
      // buttons and no neutral one.
      if (getArguments().getInt(MESSAGE_ID) != 0) {
        builder.setMessage(getArguments().getInt(MESSAGE_ID));
      }
      if (getArguments().getInt(POS_BUTTON_TEXT_ID) != 0) {
        builder.setPositiveButton(getArguments().getInt(POS_BUTTON_TEXT_ID),
          (DialogInterface.OnClickListener) activity);
      }
      if (getArguments().getInt(NEG_BUTTON_TEXT_ID) != 0) {
        builder.setNegativeButton(getArguments().getInt(NEG_BUTTON_TEXT_ID),
          (DialogInterface.OnClickListener) activity);
      }
      if (getArguments().getInt(NEU_BUTTON_TEXT_ID) != 0) {
        builder.setNeutralButton(getArguments().getInt(NEU_BUTTON_TEXT_ID),
          (DialogInterface.OnClickListener) activity);
      }

      return builder.create();
    }
  }
}
