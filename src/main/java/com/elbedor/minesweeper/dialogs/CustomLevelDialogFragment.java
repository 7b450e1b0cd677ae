/*
 * Lets the player choose a custom board width, height and mine count with three number pickers,
 * and saves them through ConfigManager. onCreateDialog builds a modal dialog and wires the width
 * and height pickers so the mine maximum follows (columns − 1) × (rows − 1). It then loads the
 * stored values, with defaults 9, 9 and 10, into the fields and pickers. Play saves all three
 * values and dismisses with PLAY, while Exit dismisses with EXIT and saves nothing. onDismiss
 * hands the result code to the target fragment's onActivityResult, and the code is NONE if no
 * button was pressed.
 */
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
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.common.GameData;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.VibrationManager;

public class CustomLevelDialogFragment extends AppCompatDialogFragment {
    private Bundle viewData;
    /**
     * Starts as NONE; only the two buttons change it before onDismiss reports it.
     */
    private int result = GameData.NONE;
    /**
     * Columns, rows and mines mirror the picker values through the change listeners and are the
     * values written on Play.
     */
    private int columns;
    private int rows;
    private int mines;
    /**
     * Kept as a field so the column and row listeners can change its maximum.
     */
    private NumberPicker edtMines;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_custom_level_dialog, null);
        Button btnPlay = dialogView.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss, because onDismiss reads it.
                result = GameData.PLAY;
                // play click sound effect and make a feedback (vibrate) to device...
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                // save new level settings...
                ConfigManager.getInstance().putIntValue(getActivity(), ConfigManager.Config.COLUMNS, columns);
                // The fields are saved rather than values read back from the pickers, so the saved
                // values are the last ones the listeners recorded, or the loaded values if nothing
                // was changed.
                ConfigManager.getInstance().putIntValue(getActivity(), ConfigManager.Config.ROWS, rows);
                ConfigManager.getInstance().putIntValue(getActivity(), ConfigManager.Config.MINES, mines);
                // dismiss the custom level dialog...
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
                // dismiss the custom level dialog...
                dismiss();
            }
        });

        edtMines = dialogView.findViewById(R.id.edtMines);
        // The minimum is 10 mines; the maximum comes from the board size, set below and by the
        // column and row listeners.
        edtMines.setMinValue(10);
        edtMines.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mines = newVal;
            }
        });

        NumberPicker edtColumns = dialogView.findViewById(R.id.edtColumns);
        // With columns from 9 to 30 and rows from 9 to 24, the mine maximum runs from 8 × 8 = 64
        // to 29 × 23 = 667.
        edtColumns.setMinValue(9);
        edtColumns.setMaxValue(30);
        edtColumns.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                columns = newVal;
                // Example: 16 columns and 16 rows give a maximum of 15 × 15 = 225 mines.
                edtMines.setMaxValue((columns - 1) * (rows - 1));
                // the picker clamps its value to the new maximum...
                mines = edtMines.getValue();
            }
        });

        NumberPicker edtRows = dialogView.findViewById(R.id.edtRows);
        edtRows.setMinValue(9);
        edtRows.setMaxValue(24);
        edtRows.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                rows = newVal;
                edtMines.setMaxValue((columns - 1) * (rows - 1));
                // the picker clamps its value to the new maximum...
                mines = edtMines.getValue();
            }
        });

        // load existing data...
        columns = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.COLUMNS, 9);
        rows = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.ROWS, 9);
        mines = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.MINES, 10);
        // show existing data...
        edtMines.setMaxValue((columns - 1) * (rows - 1));
        edtMines.setValue(mines);
        edtColumns.setValue(columns);
        edtRows.setValue(rows);

        // this dialog must be in modal state...
        setCancelable(false);

        // Making both the fragment and the dialog non-cancelable, and turning off cancel on
        // outside touch, leaves Play and Exit as the user's ways to close it.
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
            // Passes a null Intent, so the receiver gets only the request code and the result
            // code: PLAY, EXIT or NONE.
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
        super.onDismiss(dialog);
    }

    public void setViewData(Bundle viewData) {
        this.viewData = viewData;
    }
}
