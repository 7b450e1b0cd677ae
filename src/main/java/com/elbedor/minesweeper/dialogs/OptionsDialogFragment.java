package com.elbedor.minesweeper.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.common.GameData;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.VibrationManager;

/**
 * In-game options menu; on dismiss it reports REPLAY, RESUME, SETTINGS or EXIT to the target
 * fragment.
 */
public class OptionsDialogFragment extends AppCompatDialogFragment {
    /**
     * Stays NONE when the dialog is cancelled; the button codes are REPLAY 1, RESUME 2, EXIT 3 and
     * SETTINGS 4.
     */
    private int result = GameData.NONE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_options_dialog, null);
        Button btnReplay = dialogView.findViewById(R.id.btnReplay);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.REPLAY;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the options dialog...
                dismiss();
            }
        });
        Button btnResume = dialogView.findViewById(R.id.btnResume);
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.RESUME;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the options dialog...
                dismiss();
            }
        });
        Button btnSettings = dialogView.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.SETTINGS;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the options dialog...
                dismiss();
            }
        });
        Button btnExit = dialogView.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.EXIT;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the options dialog...
                dismiss();
            }
        });

        // No fragment-level setCancelable call here, and DialogFragment is cancelable by default,
        // so back press dismisses with NONE.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();
        // An outside touch also closes it, and that reaches the target as NONE, distinct from
        // RESUME.
        dialog.setCanceledOnTouchOutside(true);
        // set background drawabel for custom design
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // return the chosen result in the targeted fragment's onActivityResult overridden method...
        if (getTargetFragment() != null) {
            // The choice travels as the resultCode with null data; without a target fragment it is
            // dropped.
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
        // Called after the callback, so the target learns the result before the fragment finishes
        // dismissing.
        super.onDismiss(dialog);
    }
}
