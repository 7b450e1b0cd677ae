/*
 * Shows a read-only statistics dialog. For each difficulty it reads games played, games completed
 * and best time from StatManager once, when the dialog is created, and writes them into the
 * layout's text views. Closing the dialog only reports RESULT_OK to the target fragment, if one is
 * set.
 */
package com.elbedor.minesweeper.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.managers.StatManager;

import java.util.Locale;

public class StatsDialogFragment extends AppCompatDialogFragment {

    /**
     * Nothing here changes it, so the target always receives OK.
     */
    private int result = Activity.RESULT_OK;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView =
                LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stats_dialog, null);

        // Nine reads, three per difficulty; the values are not refreshed while the dialog stays
        // open.
        int playedEasy = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .PLAYED_EASY);
        int playedNormal = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .PLAYED_NORMAL);
        int playedHard = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .PLAYED_HARD);

        int completedEasy = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .COMPLETED_EASY);
        int completedNormal = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .COMPLETED_NORMAL);
        int completedHard = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .COMPLETED_HARD);

        int bestTimeEasy = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .BEST_TIME_EASY);
        int bestTimeNormal = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .BEST_TIME_NORMAL);
        int bestTimeHard = StatManager.getInstance().getIntValue(getActivity(), StatManager.Stat
                .BEST_TIME_HARD);

        TextView txtPlayedEasy = dialogView.findViewById(R.id.txtPlayedEasy);
        // Counts are formatted with the default locale, so the digits follow the device's locale
        // settings.
        txtPlayedEasy.setText(String.format(Locale.getDefault(), "%d", playedEasy));
        TextView txtCompletedEasy = dialogView.findViewById(R.id.txtCompletedEasy);
        txtCompletedEasy.setText(String.format(Locale.getDefault(), "%d", completedEasy));
        TextView txtBestTimeEasy = dialogView.findViewById(R.id.txtBestTimeEasy);
        // The best time is treated as seconds and shown as h:mm:ss, with hours not wrapped. For
        // example, 3725 gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so "1:02:05"; 0
        // gives "0:00:00".
        txtBestTimeEasy.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", bestTimeEasy /
                3600, bestTimeEasy / 60 % 60, bestTimeEasy % 60));

        TextView txtPlayedNormal = dialogView.findViewById(R.id.txtPlayedNormal);
        txtPlayedNormal.setText(String.format(Locale.getDefault(), "%d", playedNormal));
        TextView txtCompletedNormal = dialogView.findViewById(R.id.txtCompletedNormal);
        txtCompletedNormal.setText(String.format(Locale.getDefault(), "%d", completedNormal));
        TextView txtBestTimeNormal = dialogView.findViewById(R.id.txtBestTimeNormal);
        // Same h:mm:ss conversion as the easy row, applied to the normal best time.
        txtBestTimeNormal.setText(String.format(Locale.getDefault(), "%d:%02d:%02d",
                bestTimeNormal / 3600, bestTimeNormal / 60 % 60, bestTimeNormal % 60));

        TextView txtPlayedHard = dialogView.findViewById(R.id.txtPlayedHard);
        txtPlayedHard.setText(String.format(Locale.getDefault(), "%d", playedHard));
        TextView txtCompletedHard = dialogView.findViewById(R.id.txtCompletedHard);
        txtCompletedHard.setText(String.format(Locale.getDefault(), "%d", completedHard));
        TextView txtBestTimeHard = dialogView.findViewById(R.id.txtBestTimeHard);
        txtBestTimeHard.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", bestTimeHard /
                3600, bestTimeHard / 60 % 60, bestTimeHard % 60));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // A back press or a tap outside closes the dialog, and that also runs onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        // Transparent window background, so only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Tells the target fragment, if any, that the dialog closed, passing RESULT_OK, no data and
     * the target request code, before the base class finishes the dismissal.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Send OK to other fragments
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }

        super.onDismiss(dialog);
    }
}
