package com.elbedor.minesweeper.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.interfaces.IOnBackPressed;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.VibrationManager;

/**
 * Launcher: shows the main menu fragment and sets the sound and vibration managers going with the
 * saved settings, before any play() or vibrate().
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load sounds and apply the saved settings (the defaults are the settings dialog's)...
        SoundManager.getInstance().load(this);
        SoundManager.getInstance().setVolume(ConfigManager.getInstance().getIntValue(this, ConfigManager.Config.SOUND_VOLUME, 16));
        VibrationManager.getInstance().load(this);
        VibrationManager.getInstance().setVibrationStatus(ConfigManager.getInstance().getIntValue(this, ConfigManager.Config.VIBRATION_STATUS, ConfigManager.Value.ON.getValue()));

        setContentView(R.layout.activity_main);
    }

    @Override
    public void onBackPressed() {
        // the shown fragment decides what back does...
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof IOnBackPressed)
            ((IOnBackPressed) fragment).onBackPressed();
        else
            super.onBackPressed();
    }
}
