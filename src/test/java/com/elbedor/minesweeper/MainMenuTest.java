/*
 * Checks the main menu through its views and dialogs under Robolectric. Buttons open the level,
 * custom, stats, settings, quit and remove-ads dialogs, each found by its tag. Started activities
 * are read from the shadow activity rather than run. Settings are checked both in ConfigManager
 * storage and in the SoundManager and vibrator they drive. Each test builds a fresh MainActivity
 * through start, whose onCreate also loads those managers.
 */
package com.elbedor.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.elbedor.minesweeper.activities.GameActivity;
import com.elbedor.minesweeper.activities.HelpActivity;
import com.elbedor.minesweeper.activities.MainActivity;
import com.elbedor.minesweeper.dialogs.RemoveAdsDialogFragment;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.GameManager;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.StatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainMenuTest extends AppTest {
    private MainActivity activity;

    /**
     * Idles the looper after setup so that work posted during creation has run before the test
     * looks.
     */
    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Removes and returns the next started intent, or null when none is left, so each call sees
     * only intents fired since the last one.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private int config(ConfigManager.Config name) {
        return ConfigManager.getInstance().getIntValue(activity, name);
    }

    /** Moves a picker as a user does: its value listener hears the change. */
    private static void pick(Dialog dialog, int id, int value) throws Exception {
        // Calls NumberPicker's private setValueInternal with notify set to true, so the
        // value-change listener runs as it does for a user's scroll.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(dialog.findViewById(id), value, true);
    }

    @Test
    public void startShowsTheMenuWithItsManagersLoaded() {
        start();
        // Every menu control must be on screen.
        for (int id : new int[]{R.id.btnPlay, R.id.btnStats, R.id.btnAchievements, R.id.btnHelp, R.id.btnApps, R.id.imgShare, R.id.imgSettings})
            assertTrue(activity.findViewById(id).isShown());
        sounds().clearPlayed();
        tap(R.id.btnStats);
        // A click sound plays, which shows MainActivity loaded the sound pool with a volume above
        // zero.
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    public void playStartsTheChosenLevel() {
        start();
        int[] buttons = {R.id.btnEasy, R.id.btnNormal, R.id.btnHard};
        // Each level's index comes back as the intent's level extra, and the game state is already
        // GAME once the choice is made.
        for (int level = 0; level < 3; level++) {
            tap(R.id.btnPlay);
            click(activity, "DIALOG_LEVELS", buttons[level]);
            Intent intent = started();
            assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(level, intent.getIntExtra("level", -1));
            assertEquals(GameManager.GameState.GAME, GameManager.getInstance().peekGameState());
        }

        // back or a touch outside closes the dialog with no choice
        tap(R.id.btnPlay);
        // Cancelling leaves no dialog and fires no intent.
        dialog(activity, "DIALOG_LEVELS").cancel();
        idle();
        assertNull(dialog(activity, "DIALOG_LEVELS"));
        assertNull(started());
    }

    @Test
    public void customLevelSavesItsBoardAndStartsLevel3() throws Exception {
        start();
        tap(R.id.btnPlay);
        click(activity, "DIALOG_LEVELS", R.id.btnCustom);
        Dialog dialog = dialog(activity, "DIALOG_CUSTOM");
        NumberPicker mines = dialog.findViewById(R.id.edtMines);
        // Custom starts at 9 columns, 9 rows and 10 mines, with a mine maximum of (9 − 1) × (9 −
        // 1) = 64.
        assertEquals(9, ((NumberPicker) dialog.findViewById(R.id.edtColumns)).getValue());
        assertEquals(9, ((NumberPicker) dialog.findViewById(R.id.edtRows)).getValue());
        assertEquals(10, mines.getValue());
        assertEquals(64, mines.getMaxValue());

        // the mines' maximum follows (columns - 1) * (rows - 1), and a larger count is cut to it
        pick(dialog, R.id.edtColumns, 30);
        pick(dialog, R.id.edtRows, 24);
        assertEquals(29 * 23, mines.getMaxValue());
        // A value of 300 fits the maximum of 29 × 23 = 667, so it is kept.
        pick(dialog, R.id.edtMines, 300);
        // With 10 rows the maximum falls to 29 × 9 = 261, and the 300 mines are cut to 261.
        pick(dialog, R.id.edtRows, 10);
        assertEquals(29 * 9, mines.getMaxValue());
        assertEquals(29 * 9, mines.getValue());

        // Play saves all three picker values to the config and starts the game with level 3.
        click(activity, "DIALOG_CUSTOM", R.id.btnPlay);
        assertEquals(30, config(ConfigManager.Config.COLUMNS));
        assertEquals(10, config(ConfigManager.Config.ROWS));
        assertEquals(29 * 9, config(ConfigManager.Config.MINES));
        Intent intent = started();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("level", -1));
    }

    @Test
    public void customLevelExitSavesAndStartsNothing() throws Exception {
        start();
        tap(R.id.btnPlay);
        click(activity, "DIALOG_LEVELS", R.id.btnCustom);
        pick(dialog(activity, "DIALOG_CUSTOM"), R.id.edtColumns, 20);
        click(activity, "DIALOG_CUSTOM", R.id.btnExit);
        // COLUMNS still reads 0, its value when it was never saved, and no game was started.
        assertEquals(0, config(ConfigManager.Config.COLUMNS));
        assertNull(started());
    }

    @Test
    public void statsShowWhatStatManagerHolds() {
        start();
        StatManager stats = StatManager.getInstance();
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". A best time never
        // saved shows "0:00:00".
        stats.inc(activity, StatManager.Stat.PLAYED_EASY);
        stats.inc(activity, StatManager.Stat.PLAYED_EASY);
        stats.inc(activity, StatManager.Stat.COMPLETED_NORMAL);
        stats.saveBestTime(activity, StatManager.Stat.BEST_TIME_HARD, 3725);
        tap(R.id.btnStats);
        Dialog dialog = dialog(activity, "DIALOG_STATS");
        assertEquals("2", text(dialog, R.id.txtPlayedEasy));
        assertEquals("0", text(dialog, R.id.txtPlayedHard));
        assertEquals("1", text(dialog, R.id.txtCompletedNormal));
        assertEquals("0:00:00", text(dialog, R.id.txtBestTimeEasy));
        assertEquals("1:02:05", text(dialog, R.id.txtBestTimeHard));
    }

    @Test
    public void settingsAreSavedAndAppliedHoweverTheDialogCloses() {
        start();
        tap(R.id.imgSettings);
        Dialog dialog = dialog(activity, "DIALOG_SETTINGS");
        SeekBar sound = dialog.findViewById(R.id.sbSound);
        SeekBar music = dialog.findViewById(R.id.sbMusic);
        CheckBox vibration = dialog.findViewById(R.id.cbVibration);
        // The settings start at sound 16, music 16 and vibration on.
        assertEquals(16, sound.getProgress());
        assertEquals(16, music.getProgress());
        assertTrue(vibration.isChecked());

        sound.setProgress(0);
        music.setProgress(32);
        vibration.performClick();
        // Cancelling, as back or a touch outside does, still saves: sound 0, music 32 and
        // vibration off.
        dialog.cancel();
        idle();
        assertEquals(0, config(ConfigManager.Config.SOUND_VOLUME));
        assertEquals(32, config(ConfigManager.Config.MUSIC_VOLUME));
        assertEquals(ConfigManager.Value.OFF.getValue(), config(ConfigManager.Config.VIBRATION_STATUS));

        // volume 0 plays nothing, vibration off vibrates nothing
        idleSeconds(1);
        sounds().clearPlayed();
        tap(R.id.btnStats);
        // At volume 0 no click plays, and with vibration off the vibrator stays still.
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());

        // back on, as a restarted app reads it
        tap(R.id.imgSettings);
        ((SeekBar) dialog(activity, "DIALOG_SETTINGS").findViewById(R.id.sbSound)).setProgress(8);
        dialog(activity, "DIALOG_SETTINGS").findViewById(R.id.cbVibration).performClick();
        // Dismissing saves as well: sound 8 applies at once and vibration is back on.
        dialog(activity, "DIALOG_SETTINGS").dismiss();
        idle();
        assertEquals(8, SoundManager.getInstance().getVolume());
        // A new MainActivity reads 8 back from the config, as a restarted app would.
        start();
        assertEquals(8, SoundManager.getInstance().getVolume());
        sounds().clearPlayed();
        tap(R.id.btnStats);
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }

    /** The fading board of each help page that has a view now. */
    private static List<View> boards(HelpActivity help) {
        List<View> boards = new ArrayList<>();
        // Only pages that currently have a view are included; pages the pager has dropped are
        // skipped.
        for (Fragment page : help.getSupportFragmentManager().getFragments())
            if (page.getView() != null)
                boards.add(page.getView().findViewById(R.id.imgBoard1));
        return boards;
    }

    @Test
    public void helpShowsFourPagesAndTheSelectedIndicator() {
        start();
        tap(R.id.btnHelp);
        Intent intent = started();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // the help pages' fade-in loops forever: frames come only when the clock moves
        ShadowChoreographer.setPaused(true);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewPager pager = help.findViewById(R.id.viewPager);
        // The adapter reports four pages.
        assertEquals(4, pager.getAdapter().getCount());

        int[] indicators = {R.id.imgPage1, R.id.imgPage2, R.id.imgPage3, R.id.imgPage4};
        // The indicators are clicked out of order. The selected one shows ic_type0 and the rest
        // ic_closed.
        for (int page : new int[]{2, 0, 3}) {
            help.findViewById(indicators[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 4; i++)
                assertEquals(i == page ? R.drawable.ic_type0 : R.drawable.ic_closed, drawable(help.findViewById(indicators[i])));
        }

        // the fade-in stops on the pages left behind: at the last page the first two drop their
        // views, then back at the first page the last two do
        List<View> boards = new ArrayList<>();
        // At page 0, pages 0 and 1 have views; at page 3 only pages 2 and 3 do; back at page 0,
        // pages 0 and 1 get new views. That collects six distinct boards.
        for (int page : new int[]{0, 3, 0}) {
            pager.setCurrentItem(page, false);
            idleSeconds(0.1);
            for (View board : boards(help))
                if (!boards.contains(board))
                    boards.add(board);
        }
        // Removing the two boards still attached leaves the four that were dropped.
        boards.removeAll(boards(help));
        assertEquals(4, boards.size());
        List<Float> alphas = new ArrayList<>();
        for (View board : boards)
            alphas.add(board.getAlpha());
        // Over 2.5 seconds of clock time, every dropped board keeps its alpha, so its fade-in no
        // longer advances.
        for (int step = 0; step < 10; step++) {
            idleSeconds(0.25);
            for (int i = 0; i < boards.size(); i++)
                assertEquals(alphas.get(i), boards.get(i).getAlpha(), 0f);
        }
    }

    @Test
    public void shareAndMoreAppsOpenTheStore() {
        start();
        tap(R.id.imgShare);
        // Share opens a chooser wrapping a plain-text send intent whose text ends with the app's
        // store link.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=com.elbedor.minesweeper"));

        tap(R.id.btnApps);
        Intent apps = started();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        // More apps fires a view intent on the developer's store page.
        assertTrue(apps.getDataString().contains("/store/apps/developer?id="));
    }

    @Test
    public void backAsksBeforeQuitting() {
        start();
        activity.onBackPressed();
        // No keeps the menu open; Yes finishes the activity.
        click(activity, "DIALOG_QUIT", R.id.btnNo);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(activity, "DIALOG_QUIT", R.id.btnYes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsCountsDownTheHourAndOffersNothingWithoutAnAd() {
        start();
        TextView label = activity.findViewById(R.id.txtRemoveAds);
        // With ADS_REMOVED unset the label is empty, and tapping it opens no dialog.
        idleSeconds(1);
        assertEquals("", label.getText().toString());
        tap(R.id.txtRemoveAds);
        assertNull(dialog(activity, "DIALOG_REMOVE_ADS"));

        // the label reads ADS_REMOVED again each second
        long now = System.currentTimeMillis();
        // Removed ten minutes ago leaves 50 minutes. A second later the label shows 49:5x.
        ConfigManager.getInstance().putLongValue(activity, ConfigManager.Config.ADS_REMOVED, now - 10 * 60 * 1000);
        idleSeconds(1);
        assertTrue(label.getText().toString().matches("Ads removed: 49:5\\d"));
        // Removed 59.5 minutes ago leaves about 30 seconds, shown as 00:2x or 00:3x.
        ConfigManager.getInstance().putLongValue(activity, ConfigManager.Config.ADS_REMOVED, now - 59 * 60 * 1000 - 30 * 1000);
        idleSeconds(1);
        assertTrue(label.getText().toString().matches("Ads removed: 00:[23]\\d"));
        // While the hour is still counting down, a tap opens no dialog.
        tap(R.id.txtRemoveAds);
        assertNull(dialog(activity, "DIALOG_REMOVE_ADS"));
    }

    @Test
    public void removeAdsDialogAnswersItsTarget() {
        start();
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        for (int button : new int[]{R.id.btnNo, R.id.btnYes}) {
            // The test shows the dialog itself, targeting the menu fragment with request code 5.
            // Either answer dismisses it.
            RemoveAdsDialogFragment dialog = new RemoveAdsDialogFragment();
            dialog.setTargetFragment(menu, 5);
            dialog.show(activity.getSupportFragmentManager(), "DIALOG_REMOVE_ADS");
            assertNotNull(dialog(activity, "DIALOG_REMOVE_ADS").findViewById(R.id.btnYes));
            // yes asks for the rewarded ad, which offline has not loaded: no time is granted
            click(activity, "DIALOG_REMOVE_ADS", button);
            assertNull(dialog(activity, "DIALOG_REMOVE_ADS"));
        }
        // Neither answer stored a removal time, so ADS_REMOVED still reads 0.
        assertEquals(0, ConfigManager.getInstance().getLongValue(activity, ConfigManager.Config.ADS_REMOVED));
    }

    @Test
    public void achievementsAskToSignInFirst() {
        start();
        tap(R.id.btnAchievements);
        Intent signIn = started();
        // The started intent is compared with the games sign-in client's own intent using
        // filterEquals, which ignores extras.
        assertTrue(GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent().filterEquals(signIn));
        // a failed sign-in shows no achievements
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(started());

        // After the failed sign-in, the settings show "Sign in" with the sign-in button visible
        // and sign-out hidden.
        tap(R.id.imgSettings);
        Dialog dialog = dialog(activity, "DIALOG_SETTINGS");
        assertEquals("Sign in", text(dialog, R.id.txtUserInfo));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnSignOut).getVisibility());
    }
}
