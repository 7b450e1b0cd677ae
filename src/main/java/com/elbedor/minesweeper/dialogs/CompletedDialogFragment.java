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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.common.GameData;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.VibrationManager;

import java.util.Locale;

/**
 * Modal dialog shown when a game is completed; on dismiss it reports REPLAY or EXIT to the target
 * fragment.
 */
public class CompletedDialogFragment extends AppCompatDialogFragment {
    private Bundle viewData;
    /**
     * Stays NONE until a button is pressed, so any dismissal without a button press reports NONE.
     */
    private int result = GameData.NONE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_completed_dialog, null);
        Button btnReplay = dialogView.findViewById(R.id.btnReplay);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = GameData.REPLAY;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // dismiss the completed dialog...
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
                // dismiss the completed dialog...
                dismiss();
            }
        });

        // setViewData keeps the data as the fragment's arguments, which outlive a recreation; a
        // missing key reads as 0, which is EASY for level.
        viewData = getArguments();
        int level = viewData.getInt("level");
        int time = viewData.getInt("time");
        int mines = viewData.getInt("mines");

        TextView txtLevel = dialogView.findViewById(R.id.txtLevel);
        // A level outside EASY to CUSTOM leaves the layout's own text.
        switch (level) {
            case GameData.EASY:
                txtLevel.setText(R.string.easy);
                break;
            case GameData.NORMAL:
                txtLevel.setText(R.string.normal);
                break;
            case GameData.HARD:
                txtLevel.setText(R.string.hard);
                break;
            case GameData.CUSTOM:
                txtLevel.setText(R.string.custom);
                break;
        }
        TextView txtTime = dialogView.findViewById(R.id.txtTime);
        // time is in seconds: 3725 shows as 1:02:05, and hours are not capped, so 90000 shows as
        // 25:00:00.
        txtTime.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", time / 60 / 60, (time / 60) % 60, time % 60));
        TextView txtMines = dialogView.findViewById(R.id.txtMines);
        txtMines.setText(String.format(Locale.getDefault(), "%d", mines));

        // this dialog must be in modal state...
        setCancelable(false);

        // DialogFragment applies its own cancelable flag to the dialog after creation, so the
        // fragment-level call above is the one that takes effect.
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
            // The choice travels as the resultCode with null data; without a target fragment it is
            // dropped.
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
        // Called after the callback, so the target learns the result before the fragment finishes
        // dismissing.
        super.onDismiss(dialog);
    }

    /**
     * The bundle is kept as the fragment's arguments, so a recreated fragment still has it; set it
     * before the dialog is shown.
     */
    public void setViewData(Bundle viewData) {
        setArguments(viewData);
    }
}
