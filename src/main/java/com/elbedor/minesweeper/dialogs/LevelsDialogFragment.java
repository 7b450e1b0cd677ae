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
 * Level picker; unlike the game dialogs it can be cancelled by back press or an outside touch.
 */
public class LevelsDialogFragment extends AppCompatDialogFragment {
    /**
     * Results reuse the level constants 0 to 3, and NONE is -1; these equal
     * Activity.RESULT_CANCELED and RESULT_OK, so the target must compare against GameData.
     */
    private int result = GameData.NONE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_levels_dialog, null);
        Button btnEasy = dialogView.findViewById(R.id.btnEasy);
        btnEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.EASY;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the levels dialog...
                dismiss();
            }
        });
        Button btnNormal = dialogView.findViewById(R.id.btnNormal);
        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.NORMAL;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the levels dialog...
                dismiss();
            }
        });
        Button btnHard = dialogView.findViewById(R.id.btnHard);
        btnHard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.HARD;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the levels dialog...
                dismiss();
            }
        });
        Button btnCustom = dialogView.findViewById(R.id.btnCustom);
        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.CUSTOM;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the levels dialog...
                dismiss();
            }
        });

        // No fragment-level setCancelable call here, and DialogFragment is cancelable by default,
        // so back press dismisses with NONE.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();
        // An outside touch also dismisses without a choice, and it reaches the target as NONE.
        dialog.setCanceledOnTouchOutside(true);
        // set background drawabel for custom design
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // return the chosen result in the targeted fragment's onActivityResult overridden method...
        if (getTargetFragment() != null) {
            // The chosen level travels as the resultCode with null data; without a target fragment
            // it is dropped.
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
        super.onDismiss(dialog);
    }
}
