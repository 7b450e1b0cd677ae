/*
 * Shows a settings dialog that edits sound volume, music volume and vibration on or off, and signs
 * the player in to or out of Google Play Games. onCreateDialog loads the three saved values into
 * fields and widgets. The widget listeners only update those fields, and onDismiss writes them to
 * ConfigManager, applies sound volume and vibration to their managers, then reports RESULT_OK to
 * the target fragment. Sign-in state is shown through txtUserInfo and by swapping which of the
 * sign-in and sign-out buttons is visible: onConnected switches to the signed-in view once the
 * current player is loaded, and a successful signOut switches back.
 */
package com.elbedor.minesweeper.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.VibrationManager;

public class SettingsDialogFragment extends AppCompatDialogFragment {

    /**
     * Created in onCreateDialog with the games sign-in options; both the sign-in and sign-out
     * handlers use it.
     */
    private GoogleSignInClient googleSignInClient;
    private View btnSignIn;
    private View btnSignOut;
    private TextView txtUserInfo;
    /**
     * Nothing in this class changes it, so the target fragment always receives OK.
     */
    private int result = Activity.RESULT_OK;
    /**
     * Working copies of the three settings: loaded in onCreateDialog, changed by the widget
     * listeners and saved only in onDismiss, so edits take effect when the dialog closes.
     */
    private int soundVolume;
    private int musicVolume;
    private int vibrationStatus;
    private boolean isDebugMode = false;
    /**
     * Request code that lets onActivityResult match the result to the activity launched by
     * startSignInIntent.
     */
    private static final int RC_SIGN_IN = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout
                .fragment_settings_dialog, null);

        // Get saved configs
        soundVolume = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config
                .SOUND_VOLUME, 16);
        musicVolume = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config
                .MUSIC_VOLUME, 16);
        vibrationStatus = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager
                .Config.VIBRATION_STATUS, ConfigManager.Value.ON.getValue());

        // Progress is set before the listener is attached, so the initial value does not pass
        // through onProgressChanged.
        SeekBar sbSound = dialogView.findViewById(R.id.sbSound);
        sbSound.setProgress(soundVolume);

        sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user drags and programmatic changes, since fromUser is ignored;
                // the value is only recorded here.
                soundVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar sbMusic = dialogView.findViewById(R.id.sbMusic);
        sbMusic.setProgress(musicVolume);

        sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                musicVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        CheckBox cbVibration = dialogView.findViewById(R.id.cbVibration);
        // Checked only when the stored value equals ON; any other value shows as unchecked but is
        // kept as is unless the box is toggled.
        cbVibration.setChecked(vibrationStatus == ConfigManager.Value.ON.getValue());

        // Gives click feedback only; the status itself is recorded by the checked-change listener
        // below, and the managers receive the edited values only in onDismiss.
        cbVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User interaction
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
            }
        });

        cbVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibrationStatus = (isChecked ? ConfigManager.Value.ON : ConfigManager.Value.OFF)
                        .getValue();
            }
        });

        // Google Sign In
        btnSignIn = dialogView.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User interaction
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                startSignInIntent();
            }
        });

        btnSignOut = dialogView.findViewById(R.id.btnSignOut);
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User interaction
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                signOut();
            }
        });

        txtUserInfo = dialogView.findViewById(R.id.txtUserInfo);

        // Create the Google sign-in client for Play Games
        googleSignInClient = GoogleSignIn.getClient(getActivity(), GoogleSignInOptions
                .DEFAULT_GAMES_SIGN_IN);

        // Use the last signed-in account, if any
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        // With a cached account, the signed-in view appears once the player lookup in onConnected
        // succeeds; without one, the sign-in button is shown and sign-out hidden right away.
        if (signedInAccount != null) {
            onConnected(signedInAccount);
        } else {
            txtUserInfo.setText(R.string.sign_in);
            btnSignIn.setVisibility(View.VISIBLE);
            btnSignOut.setVisibility(View.INVISIBLE);
        }

        // Build dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // A back press or a tap outside dismisses the dialog, which runs onDismiss, so edits are
        // saved on these ways of closing too.
        dialog.setCanceledOnTouchOutside(true);
        // Transparent window background, so only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Saves and applies the settings before notifying the target, so a target that reads
     * ConfigManager in its onActivityResult sees the new values. Music volume is only stored here,
     * while sound volume and vibration status are also pushed to their managers.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Config
        ConfigManager.getInstance().putIntValue(getActivity(), ConfigManager.Config.SOUND_VOLUME,
                soundVolume);
        ConfigManager.getInstance().putIntValue(getActivity(), ConfigManager.Config.MUSIC_VOLUME,
                musicVolume);
        ConfigManager.getInstance().putIntValue(getActivity(), ConfigManager.Config
                .VIBRATION_STATUS, vibrationStatus);
        SoundManager.getInstance().setVolume(soundVolume);
        VibrationManager.getInstance().setVibrationStatus(vibrationStatus);

        // Send OK to other fragments
        if (getTargetFragment() != null) {
            // Reports RESULT_OK with no data, under the request code the caller registered along
            // with the target.
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }

        super.onDismiss(dialog);
    }

    /**
     * Receives the result of the sign-in activity started by startSignInIntent; other request
     * codes only go to super. A failed or cancelled sign-in leaves the text and buttons as they
     * were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            if (task.isSuccessful()) {
                // The signed in account is stored in the result.
                onConnected(task.getResult());
            }
        }
    }

    /**
     * Launched from the fragment rather than the activity, so the result arrives in this
     * fragment's onActivityResult.
     */
    private void startSignInIntent() {
        Intent intent = googleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * The listener is scoped to the activity, so it is dropped once the activity stops. Only a
     * successful sign-out resets the text and buttons; on failure the signed-in view stays.
     */
    private void signOut() {
        googleSignInClient.signOut().addOnCompleteListener(getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            txtUserInfo.setText(R.string.sign_in);
                            btnSignIn.setVisibility(View.VISIBLE);
                            btnSignOut.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Attaches Play Games popups to this fragment's view, then asks for the current player. The
     * text and buttons change only when that lookup succeeds, so on failure the previous view
     * stays.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.v("NOVA_TAG", "Settings: onConnected");

        Games.getGamesClient(getActivity(), googleSignInAccount).setViewForPopups(getView());

        Games.getPlayersClient(getActivity(), googleSignInAccount).getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        String displayName = player.getDisplayName();
                        // The signed_in string serves as the format pattern, with the display name
                        // as its single argument.
                        txtUserInfo.setText(String.format(getResources().getString(R.string
                                .signed_in), displayName));
                        btnSignIn.setVisibility(View.INVISIBLE);
                        btnSignOut.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showError(String msg) {
        String message;
        if (msg == null || msg.isEmpty()) {
            message = "An error occurred.";
        } else {
            message = msg;
        }

        if (isDebugMode) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
