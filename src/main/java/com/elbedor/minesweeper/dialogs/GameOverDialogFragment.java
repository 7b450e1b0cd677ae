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
 * Modal dialog shown when a game is lost; on dismiss it reports REPLAY or EXIT to the target
 * fragment.
 */
public class GameOverDialogFragment extends AppCompatDialogFragment {
    /**
     * Stays NONE until a button is pressed, so a dismissal without a choice reaches the target as
     * NONE.
     */
    private int result = GameData.NONE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_game_over_dialog, null);
        Button btnReplay = dialogView.findViewById(R.id.btnReplay);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.REPLAY;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the game over dialog...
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
                // dismiss the game over dialog...
                dismiss();
            }
        });

        // this dialog must be in modal state...
        setCancelable(false);

        // DialogFragment applies its own cancelable flag after creation, so the fragment-level
        // call above is the one that blocks back-press cancel.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(false)
                .create();
        // this dialog must be in modal state...
        dialog.setCanceledOnTouchOutside(false);
        // set background drawabel for custom design
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // return the chosen result in the targeted fragment's onActivityResult overridden method...
        if (getTargetFragment() != null) {
            // The choice travels as the resultCode with null data; requestCode is the one given
            // with the target fragment.
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
        // Called after the callback, so the target learns the result before the fragment finishes
        // dismissing.
        super.onDismiss(dialog);
    }
}
