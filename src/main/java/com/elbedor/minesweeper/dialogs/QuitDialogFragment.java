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
 * Yes / no question; on dismiss it reports YES, NO or, when cancelled, NONE to the target fragment.
 */
public class QuitDialogFragment extends AppCompatDialogFragment {
    /**
     * The question's layout; its buttons are btnYes and btnNo.
     */
    protected int layout = R.layout.fragment_quit_dialog;
    private int result = GameData.NONE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(layout, null);
        Button btnYes = dialogView.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.YES;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the dialog...
                dismiss();
            }
        });
        Button btnNo = dialogView.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.NO;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the dialog...
                dismiss();
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        // set background drawabel for custom design
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // return the chosen result in the targeted fragment's onActivityResult overridden method...
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
        super.onDismiss(dialog);
    }
}
