/*
 * Triggers short device vibrations through one lazily created shared instance that caches the
 * system Vibrator. load(context) must run before vibrate is called with the status ON, or vibrator
 * is still null. On API 26 (O) and later, vibrate uses a one-shot VibrationEffect at the default
 * amplitude; on older versions it uses the duration-only overload.
 */
package com.elbedor.minesweeper.managers;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationManager {
    private static VibrationManager instance = null;

    private Vibrator vibrator;
    private int vibrationStatus;

    public static VibrationManager getInstance() {
        if (instance == null)
            instance = new VibrationManager();
        return instance;
    }

    public void load(Context context) {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Compared against Value.ON.getValue(), so only the value 1 enables vibration.
     */
    public void setVibrationStatus(int vibrationStatus) {
        this.vibrationStatus = vibrationStatus;
    }

    public void vibrate(VibrationType type) {
        // Only status ON vibrates; the field starts at 0 (OFF), so nothing happens until
        // setVibrationStatus(ON).
        if (vibrationStatus == ConfigManager.Value.ON.getValue()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(type.getDuration(), VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(type.getDuration());
            }
        }
    }

    /**
     * Durations are in milliseconds and are passed directly to the Vibrator.
     */
    public enum VibrationType {
        CLICK(50),
        ERROR(100);
        VibrationType(int duration) { this.duration = duration; }
        public int getDuration() { return duration; }
        int duration;
    }
}
