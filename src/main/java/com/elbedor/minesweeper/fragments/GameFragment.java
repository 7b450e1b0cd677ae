/*
 * Runs one Minesweeper board inside an Android fragment. It builds a grid of FieldView cells sized
 * by the chosen level, places the mines on the first tap so that the tapped cell is never mined,
 * and turns taps and long presses into opening, chording and flagging. Game flow follows the state
 * kept by GameManager: input acts only while GAME is on top. PAUSED, SETTINGS, COMPLETED and
 * GAME_OVER are pushed while dialogs are shown, and onActivityResult pops them when a dialog
 * reports back. A Handler reposts the fragment every second to advance the timer and to retry ad
 * setup until it succeeds. The timer, mine counter, music, sounds, local stats and Play Games
 * achievements all follow these same game events.
 */
package com.elbedor.minesweeper.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.common.GameData;
import com.elbedor.minesweeper.dialogs.CompletedDialogFragment;
import com.elbedor.minesweeper.dialogs.GameOverDialogFragment;
import com.elbedor.minesweeper.dialogs.OptionsDialogFragment;
import com.elbedor.minesweeper.dialogs.SettingsDialogFragment;
import com.elbedor.minesweeper.interfaces.IOnBackPressed;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.GameManager;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.StatManager;
import com.elbedor.minesweeper.managers.VibrationManager;
import com.elbedor.minesweeper.views.FieldView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own tap, long-press and timer callback. Every cell gets this fragment as
 * both listeners, and handler reposts this Runnable each second, so cell input and the clock all
 * land in methods of this one class.
 */
public class GameFragment extends Fragment implements IOnBackPressed, View.OnClickListener, View.OnLongClickListener, Runnable {

    // * Result Codes
    private static final int RC_OPTIONS = 1;
    /**
     * Each dialog is tagged with one of these codes through setTargetFragment, and
     * onActivityResult branches on the code to undo the state pushed before that dialog was shown.
     */
    private static final int RC_SETTINGS = 2;
    private static final int RC_COMPLETED = 3;
    private static final int RC_GAME_OVER = 4;
    private static final int RC_HEAL = 5;

    // * Members
    private boolean                 finish;
    /**
     * Indexed as [column][row], that is [x][y]: xDimension columns by yDimension rows. Created
     * once in onCreateView and reused for every new game, because newGame resets the cells instead
     * of rebuilding them.
     */
    private FieldView[][]           fields;
    /**
     * Stays null until initAds succeeds, so every show call checks for null and for isLoaded
     * first.
     */
    private InterstitialAd          interstitialAd;
    /**
     * Number of mines placed on the first tap of each game, and the starting value of the
     * remaining-mines counter.
     */
    private int                     mines;
    /**
     * One of the GameData level constants read from the activity intent. It selects the board size
     * and which stats and achievements a win updates.
     */
    private int                     level;
    private int                     xDimension;
    private int                     yDimension;
    /**
     * Looping background track. It stays null when no matching raw resource exists, so every use
     * checks it first.
     */
    private MediaPlayer             player;
    /**
     * Created at the end of onCreateView. onResume and onPause use it without a null check, so
     * they rely on the view having been created first.
     */
    private Handler                 handler;
    private FieldView               contactedField;
    /**
     * True from newGame until the first tap places the mines. While it is true, long presses
     * change nothing and the timer does not advance.
     */
    private boolean                 init;
    private boolean                 allow;
    /**
     * Set once initAds returns true, so run stops trying to set up ads.
     */
    private boolean                 adsInitiated;

    // * UI References
    private AppCompatImageView ImgTimeDigit0;
    private AppCompatImageView ImgTimeDigit1;
    private AppCompatImageView ImgTimeDigit2;
    private AppCompatImageView ImgMinesDigit0;
    private AppCompatImageView ImgMinesDigit1;
    private AppCompatImageView ImgMinesDigit2;
    private ConstraintLayout gameLayout;

    /**
     * * c'tor
     */
    public GameFragment() {

        // * Initialize members
        finish = false;
        // Fragments are recreated through a public no-argument constructor, so only plain flags
        // are set here and all view work waits for the lifecycle methods.
        init = false;
        allow = false;
        adsInitiated = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, where the menu is cleared for the game
        // screen.
        setHasOptionsMenu(true);
    }

    /**
     * Pushes PAUSED so that taps, long presses and the timer stop while the fragment is hidden.
     * The push is skipped once finish is set, because the activity is closing and nothing will pop
     * it. The pending timer post is also removed, so no tick runs while paused.
     */
    @Override
    public void onPause() {

        // * Check state of finish flag
        if (!finish)
            GameManager.getInstance().pushGameState(GameManager.GameState.PAUSED);

        // * Check existence of player audio player
        if (player != null)
            player.pause();

        // * Remove callback
        handler.removeCallbacks(GameFragment.this);
        super.onPause();

    }

    /**
     * Undoes onPause: PAUSED is popped only if it is still on top, the music resumes, and the
     * one-second tick is posted again. It then makes Play Games popups appear over this view.
     */
    @Override
    public void onResume() {

        // * Check game state
        if (GameManager.getInstance().peekGameState() == GameManager.GameState.PAUSED)
            GameManager.getInstance().popGameState();

        // * Check existence of player audio player
        if (player != null)
            player.start();

        // * Run callback
        handler.postDelayed(this, 1000);

        // * Check if permission is granted
        GoogleSignInOptions google_sign_in_options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount google_sign_in_account = GoogleSignIn.getLastSignedInAccount(getActivity());
        // When the last account already holds the games scopes, popups are attached at once.
        // Otherwise a silent sign-in is tried and the popup view is set only if that sign-in
        // succeeds; a failure is ignored.
        if (GoogleSignIn.hasPermissions(google_sign_in_account, google_sign_in_options.getScopeArray()))

            // * Show Google Games Service popups over this view
            Games.getGamesClient(getActivity(), google_sign_in_account).setViewForPopups(getView());

        else {

            // * Silent login
            GoogleSignInClient google_sign_in_client = GoogleSignIn.getClient(getActivity(), google_sign_in_options);
            // The listener is bound to the activity, so the Tasks library drops it if the activity
            // stops before the sign-in completes.
            google_sign_in_client.silentSignIn().addOnCompleteListener(getActivity(), new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {

                    // * Check task succeed
                    if (task.isSuccessful()) {

                        // * Connected with Google Games Service
                        GoogleSignInAccount signedInAccount = task.getResult();
                        Games.getGamesClient(getActivity(), signedInAccount).setViewForPopups(getView());

                    }

                }
            });

        }

        super.onResume();

    }

    /**
     * Frees the MediaPlayer. After release the player must not be used again; the fragment is gone
     * at this point.
     */
    @Override
    public void onDestroy() {

        // * Check existence of player audio player
        if (player != null)
            player.release();

        super.onDestroy();

    }

    /**
     * Inflates the layout, reads the level, creates one FieldView per cell pinned into gameLayout
     * with constraints, starts a random music track, and defers newGame to a later looper pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // * Inflate view
        final View view = inflater.inflate(R.layout.fragment_game, container, false);

        // * Set layout change listener
        HorizontalScrollView scrollView = view.findViewById(R.id.scrollView);
        // Each time the scroll view's height changes, the cells are resized so the rows fill that
        // height. The width-based size set below in this method is only the first layout.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // * Check bottom
                if ((bottom != oldBottom))
                    refreshView(bottom - top);

            }
        });

        // * Initialize UI
        gameLayout = view.findViewById(R.id.gameLayout);
        // Digit slot 0 holds units, slot 1 tens and slot 2 hundreds, which is how setTicks and
        // refreshRemaining fill them.
        ImgTimeDigit0 = view.findViewById(R.id.imgTimeDigit0);
        ImgTimeDigit1 = view.findViewById(R.id.imgTimeDigit1);
        ImgTimeDigit2 = view.findViewById(R.id.imgTimeDigit2);
        ImgMinesDigit0 = view.findViewById(R.id.imgMinesDigit0);
        ImgMinesDigit1 = view.findViewById(R.id.imgMinesDigit1);
        ImgMinesDigit2 = view.findViewById(R.id.imgMinesDigit2);

        // * Set dimensions
        level = getActivity().getIntent().getIntExtra("level", GameData.EASY);
        // The three standard levels use fixed sizes and mine counts. CUSTOM reads columns, rows
        // and mines from ConfigManager.
        switch (level) {

            // * EASY LEVEL
            case GameData.EASY:
                xDimension = 9;
                yDimension = 9;
                mines = 10;
                break;

            // * NORMAL LEVEL
            case GameData.NORMAL:
                xDimension = 16;
                yDimension = 16;
                mines = 40;
                break;

            // * HARD LEVEL
            case GameData.HARD:
                xDimension = 30;
                yDimension = 16;
                mines = 99;
                break;

            // * USER LEVEL
            case GameData.CUSTOM:
                // Stored values are used as they are. Mine placement needs one free cell per mine
                // besides the first tapped cell, so the mine count must be at most columns times
                // rows minus one.
                xDimension = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.COLUMNS);
                yDimension = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.ROWS);
                mines = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.MINES);
                break;

        }

        // * Create fields and set dynamic data
        fields = new FieldView[xDimension][yDimension];
        // Cloned from gameLayout so that the constraints of its other children survive when
        // applyTo runs.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(gameLayout);
        // The first square size spreads all columns across the screen width minus 8 px. For
        // example, 1080 px and 9 columns give (1080 - 8) / 9 = 119 px after integer division.
        int cellSize = (getResources().getDisplayMetrics().widthPixels - 8) / xDimension;
        for (int i = 0; i < xDimension; i++) {
            for (int j = 0; j < yDimension; j++) {
                // createField gives each cell a generated id, which the ConstraintSet calls below
                // need.
                fields[i][j] = createField(getActivity(), i, j);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(cellSize, cellSize);
                // The view is added before the constraints name it; applyTo only affects children
                // already in the layout.
                gameLayout.addView(fields[i][j], layoutParams);
                // Cells are pinned only by left and top margins, column i at i*cellSize and row j
                // at j*cellSize, so they tile without gaps. With 119 px cells, cell (2,3) sits 238
                // px from the left and 357 px from the top.
                constraintSet.connect(fields[i][j].getId(), ConstraintSet.LEFT, gameLayout.getId(), ConstraintSet.LEFT, i * cellSize);
                constraintSet.connect(fields[i][j].getId(), ConstraintSet.TOP, gameLayout.getId(), ConstraintSet.TOP, j * cellSize);
            }
        }
        constraintSet.applyTo(gameLayout);

        // * Initialize player
        String resourceName = String.format("track%02d", new Random().nextInt(3) + 1);
        // getIdentifier returns 0 when no resource has that name, so the player is created only
        // for a track that exists.
        int resourceId = getResources().getIdentifier(resourceName, "raw", getActivity().getPackageName());
        if (resourceId > 0) {
            player = MediaPlayer.create(getActivity(), resourceId);
            player.setLooping(true);
            player.start();
        }

        // * Apply music volume
        configChanged();

        // * Start a new game once the layout is queued
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on a later pass of the main looper, after this method has returned the
                // view. newGame then resets every cell and both counters.
                newGame();
            }
        });

        // * Initialize members
        handler = new Handler();
        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears every item in the menu, so the game screen shows no options menu entries.
        menu.clear();
    }

    /**
     * Back opens the options dialog only in GAME, COMPLETED or GAME_OVER; while PAUSED or SETTINGS
     * is on top it does nothing. PAUSED is pushed first, so the board and timer stop while the
     * dialog is up, and onActivityResult pops it again.
     */
    @Override
    public void onBackPressed() {

        // * Check conditions
        if (GameManager.getInstance().peekGameState() == GameManager.GameState.GAME ||
                GameManager.getInstance().peekGameState() == GameManager.GameState.COMPLETED ||
                GameManager.getInstance().peekGameState() == GameManager.GameState.GAME_OVER) {

            // * Set state
            GameManager.getInstance().pushGameState(GameManager.GameState.PAUSED);
            SoundManager.getInstance().play(SoundManager.Sound.CLICK);
            VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

            // * Create options dialog
            OptionsDialogFragment dialogFragment = new OptionsDialogFragment();
            // The target fragment and RC_OPTIONS route the dialog's answer back to
            // onActivityResult.
            dialogFragment.setTargetFragment(GameFragment.this, RC_OPTIONS);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "DIALOG_OPTIONS");

        }

    }

    /**
     * Every dialog answers here. Each branch first removes the state pushed before its dialog,
     * then replays, opens settings, or finishes the activity depending on resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // * Check request code
        if (requestCode == RC_OPTIONS) {

            // * Pop the state
            GameManager.getInstance().popGameState();

            // * Check code
            switch (resultCode) {

                // REPLAY starts over. Popping down to GAME drops any COMPLETED or GAME_OVER
                // entries. The loop ends only when a GAME entry reaches the top.
                case GameData.REPLAY:
                    while (GameManager.getInstance().peekGameState() != GameManager.GameState.GAME)
                        GameManager.getInstance().popGameState();
                    newGame();
                    break;

                // After the options pause is popped, SETTINGS is pushed so that taps and the timer
                // stay blocked until the settings dialog returns through RC_SETTINGS.
                case GameData.SETTINGS:

                    // * Set state
                    GameManager.getInstance().pushGameState(GameManager.GameState.SETTINGS);

                    // * Create dialog
                    SettingsDialogFragment dialogFragment = new SettingsDialogFragment();
                    dialogFragment.setTargetFragment(GameFragment.this, RC_SETTINGS);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "DIALOG_SETTINGS");
                    break;

                case GameData.EXIT:
                    // finish is set before the activity finishes, so the onPause that follows does
                    // not push PAUSED again. The next line pops the state that sat under the
                    // options pause.
                    finish = true;
                    GameManager.getInstance().popGameState();
                    // An interstitial is shown only if one has finished loading. Otherwise the
                    // activity simply closes.
                    if (interstitialAd != null && interstitialAd.isLoaded())
                        interstitialAd.show();
                    getActivity().finish();
                    break;

            }

        }
        else if (requestCode == RC_SETTINGS) {

            // * Pop the state
            GameManager.getInstance().popGameState();

            // * Config changed
            configChanged();

        }
        else if (requestCode == RC_COMPLETED) {

            // * Check code
            if (resultCode != GameData.REPLAY) {
                // Any result other than REPLAY closes the activity, first showing the interstitial
                // if one is loaded. REPLAY returns to GAME and starts over. RC_GAME_OVER below
                // follows the same rule.
                finish = true;
                if (interstitialAd != null && interstitialAd.isLoaded())
                    interstitialAd.show();
                getActivity().finish();
            }
            else {

                // * Pop the state
                while (GameManager.getInstance().peekGameState() != GameManager.GameState.GAME)
                    GameManager.getInstance().popGameState();
                // COMPLETED was pushed in onClick on the win. The loop above removes it before the
                // board is reset.
                newGame();

            }

        }
        else if (requestCode == RC_GAME_OVER) {

            // * Check code
            if (resultCode != GameData.REPLAY) {
                finish = true;
                if (interstitialAd != null && interstitialAd.isLoaded())
                    interstitialAd.show();
                getActivity().finish();
            }
            else {

                // * Pop the state
                while (GameManager.getInstance().peekGameState() != GameManager.GameState.GAME)
                    GameManager.getInstance().popGameState();
                // GAME_OVER was pushed in open when the mine was hit. It is removed the same way
                // before the new game.
                newGame();

            }

        }

    }

    /**
     * A tap acts only while GAME is on top. It opens a closed cell, or acts on the neighbours of an
     * open cell. It then checks for a loss or a win.
     */
    @Override
    public void onClick(View v) {

        // * Check game state
        if (GameManager.getInstance().peekGameState() == GameManager.GameState.GAME) {

            // * Cast view to field
            FieldView fieldView = (FieldView)v;

            // * Check if init mines
            if (init) {

                // * Start game
                init = false;
                // On the first tap of a game, one played game is counted for the three standard
                // levels; CUSTOM is not counted. The mines are then placed around the tapped cell.
                switch (level) {

                    // * EASY LEVEL
                    case GameData.EASY:
                        StatManager.getInstance().inc(getActivity(), StatManager.Stat.PLAYED_EASY);
                        break;

                    // * NORMAL LEVEL
                    case GameData.NORMAL:
                        StatManager.getInstance().inc(getActivity(), StatManager.Stat.PLAYED_NORMAL);
                        break;

                    // * HARD LEVEL
                    case GameData.HARD:
                        StatManager.getInstance().inc(getActivity(), StatManager.Stat.PLAYED_HARD);
                        break;

                }
                Random random = new Random();
                // Every cell except the tapped one is a candidate, so the first tap can never hit
                // a mine. Easy gives 81 - 1 = 80 candidates for 10 mines. setMined(false) first
                // clears the mines of the previous game.
                List<Point> points = new ArrayList<>();
                for (int i = 0; i < xDimension; i++) {
                    for (int j = 0; j < yDimension; j++) {
                        fields[i][j].setMined(false);
                        if (i != fieldView.getPosition().x || j != fieldView.getPosition().y)
                            points.add(new Point(i, j));
                    }
                }
                // Draws mines without repeats. Each pick removes its point from the list, so Easy
                // draws from 80, then 79, down to 71 candidates, and no cell gets two mines.
                for (int i = 0; i < mines; i++) {
                    int index = random.nextInt(points.size());
                    int xPos = points.get(index).x;
                    int yPos = points.get(index).y;
                    fields[xPos][yPos].setMined(true);
                    points.remove(index);
                }
                // For each safe cell, counts the mines in the 3×3 block around it. The cell itself
                // is not mined, so including it adds nothing. The bounds checks skip cells off the
                // board, so a corner cell checks only its 3 neighbours.
                for (int i = 0; i < xDimension; i++) {
                    for (int j = 0; j < yDimension; j++) {
                        if (!fields[i][j].isMined()) {
                            int count = 0;
                            for (int x = i - 1; x <= i + 1; x++) {
                                for (int y = j - 1; y <= j + 1; y++) {
                                    if (x >= 0 && x < xDimension) {
                                        if (y >= 0 && y < yDimension) {
                                            if (fields[x][y].isMined())
                                                count++;
                                        }
                                    }
                                }
                            }
                            fields[i][j].setCount(count);
                        }
                    }
                }

            }
            // Opens a closed cell, chords or auto-flags around an open number, and does nothing
            // for a flagged cell. Hitting a mine pushes GAME_OVER.
            open(fieldView, true);
            // Chording and auto-flagging can change flags, so the counter is redrawn after every
            // tap.
            refreshRemaining();

            // * Check for game over condition
            if (GameManager.getInstance().peekGameState() == GameManager.GameState.GAME_OVER) {

                // * Reveal remaining mines
                for (int i = 0; i < xDimension; i++) {
                    for (int j = 0; j < yDimension; j++) {
                        // After a loss, closed mines are shown as mines and flags on safe cells
                        // are marked as wrong. The mine that was hit keeps the red image set in
                        // open, because it is OPEN and not CLOSED.
                        if (fields[i][j].isMined()) {
                            if (fields[i][j].getFieldState() == FieldView.FieldState.CLOSED)
                                fields[i][j].setImageResource(R.drawable.ic_mine);
                        }
                        else {
                            if (fields[i][j].getFieldState() == FieldView.FieldState.FLAGGED)
                                fields[i][j].setImageResource(R.drawable.ic_mine_wrong);
                        }
                    }
                }

            }
            else {

                // * Check if game is completed
                if (control()) {

                    // * Flag the remaining
                    for (int i = 0; i < xDimension; i++) {
                        for (int j = 0; j < yDimension; j++) {
                            // On a win every cell that is still closed must be a mine, so flagging
                            // them all leaves the remaining counter at exactly 0.
                            if (fields[i][j].getFieldState() == FieldView.FieldState.CLOSED) {
                                fields[i][j].setFieldState(FieldView.FieldState.FLAGGED);
                                fields[i][j].update();
                            }
                        }
                    }
                    refreshRemaining();

                    // * Set statistics
                    switch (level) {


                        // * EASY LEVEL
                        case GameData.EASY:
                            StatManager.getInstance().inc(getActivity(), StatManager.Stat.COMPLETED_EASY);
                            // The ticks at the moment of winning are passed as the candidate best
                            // time. CUSTOM wins record neither a completion nor a best time.
                            StatManager.getInstance().saveBestTime(getActivity(), StatManager.Stat.BEST_TIME_EASY, GameManager.getInstance().getTicks());
                            break;

                        // * NORMAL LEVEL
                        case GameData.NORMAL:
                            StatManager.getInstance().inc(getActivity(), StatManager.Stat.COMPLETED_NORMAL);
                            StatManager.getInstance().saveBestTime(getActivity(), StatManager.Stat.BEST_TIME_NORMAL, GameManager.getInstance().getTicks());
                            break;

                        // * HARD LEVEL
                        case GameData.HARD:
                            StatManager.getInstance().inc(getActivity(), StatManager.Stat.COMPLETED_HARD);
                            StatManager.getInstance().saveBestTime(getActivity(), StatManager.Stat.BEST_TIME_HARD, GameManager.getInstance().getTicks());
                            break;

                    }

                    // * Set user achievement and stats for Google Games service
                    updateStatsAndAchievements();

                    // * Set state
                    GameManager.getInstance().pushGameState(GameManager.GameState.COMPLETED);

                    // * Set dialog data
                    Bundle data = new Bundle();
                    // The completed dialog gets the level, the elapsed seconds and the mine count
                    // in a Bundle.
                    data.putInt("level", level);
                    data.putInt("time", GameManager.getInstance().getTicks());
                    data.putInt("mines", mines);

                    // * Create dialog
                    CompletedDialogFragment dialogFragment = new CompletedDialogFragment();
                    dialogFragment.setViewData(data);
                    dialogFragment.setTargetFragment(GameFragment.this, RC_COMPLETED);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "DIALOG_COMPLETED");
                    SoundManager.getInstance().play(SoundManager.Sound.COMPLETED);

                    // * Show interstitial ad
                    if (interstitialAd != null && interstitialAd.isLoaded())
                        interstitialAd.show();

                }

            }

        }

    }

    /**
     * Toggles a flag on a closed or flagged cell while GAME is on top; an open cell gets only the
     * click feedback. Before the first tap the press is consumed and nothing changes. Returning
     * true stops the press from also being delivered as a click. Outside GAME it returns false.
     */
    @Override
    public boolean onLongClick(View v) {

        // * Check game state
        if (GameManager.getInstance().peekGameState() == GameManager.GameState.GAME) {

            // * Check if mines are initialized
            if (init)
                return true;

            // * Set click sound
            SoundManager.getInstance().play(SoundManager.Sound.CLICK);
            VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

            // * Set flag
            FieldView fieldView = (FieldView)v;
            if (fieldView.getFieldState() == FieldView.FieldState.CLOSED)
                fieldView.setFieldState(FieldView.FieldState.FLAGGED);
            else if (fieldView.getFieldState() == FieldView.FieldState.FLAGGED)
                fieldView.setFieldState(FieldView.FieldState.CLOSED);
            fieldView.update();
            // The remaining counter is mines minus flags, so each toggle moves it by one.
            refreshRemaining();
            return true;

        }

        return false;

    }

    /**
     * Timer tick, posted every 1000 ms. A second is added only while GAME is on top and after the
     * first tap, so time spent paused, in dialogs, or before the first move is not counted. It
     * also retries initAds each tick until that returns true, then reposts itself. onPause removes
     * the pending post.
     */
    @Override
    public void run() {

        // * Check game state
        if (GameManager.getInstance().peekGameState() == GameManager.GameState.GAME)

            // * Increment ticks
            if (!init)
                setTicks(GameManager.getInstance().getTicks() + 1);

        // * Initialize ads
        if (!adsInitiated)
            if (initAds())
                adsInitiated = true;

        // * Restart the callback
        handler.postDelayed(GameFragment.this, 1000);

    }

    /**
     * * Refresh view
     * @param height game field
     */
    private void refreshView(final int height) {

        // * Set postpone queue
        new Handler().post(new Runnable() {
            // Posted instead of run inside onLayoutChange, so the constraint change is applied
            // after the current layout pass.
            @Override
            public void run() {

                // * Set field size
                int cellSize = (height - 8)/ yDimension;
                // The rows fill the given height minus 8 px. A height of 1000 with 16 rows gives
                // (1000 - 8) / 16 = 62 px, and the board width becomes xDimension times 62 px.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(gameLayout);
                for (int i = 0; i < xDimension; i++) {
                    for (int j = 0; j < yDimension; j++) {
                        // Drops all earlier constraints of the cell, including the size from
                        // onCreateView, before the new size and margins are set.
                        constraintSet.clear(fields[i][j].getId());
                        constraintSet.constrainWidth(fields[i][j].getId(), cellSize);
                        constraintSet.constrainHeight(fields[i][j].getId(), cellSize);
                        constraintSet.connect(fields[i][j].getId(), ConstraintSet.LEFT, gameLayout.getId(), ConstraintSet.LEFT, i * cellSize);
                        constraintSet.connect(fields[i][j].getId(), ConstraintSet.TOP, gameLayout.getId(), ConstraintSet.TOP, j * cellSize);
                    }
                }
                constraintSet.applyTo(gameLayout);

            }
        });

    }

    /**
     * * Open field
     * @param fieldView field view
     * @param click true to play click sound and vibration when the field opens
     */
    private void open(FieldView fieldView, boolean click) {

        // * Check game state
        if (GameManager.getInstance().peekGameState() == GameManager.GameState.GAME) {

            // * Check state
            if (fieldView.getFieldState() == FieldView.FieldState.CLOSED) {

                // * Check mined
                if (fieldView.isMined() == false) {

                    // * Open the field
                    fieldView.setFieldState(FieldView.FieldState.OPEN);
                    fieldView.update();
                    // Only the tapped cell gives feedback. Cells opened by the flood below pass
                    // false, so one tap plays one click.
                    if (click) {
                        SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                        VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                    }

                    // * Open neighbours
                    if (fieldView.getCount() == 0) {
                        // A zero count opens every closed neighbour on the board recursively,
                        // flooding the empty region out to its numbered border. Each cell is
                        // marked OPEN before the recursion, and only CLOSED cells are opened, so
                        // no cell is opened twice.
                        for (int i = fieldView.getPosition().x - 1; i <= fieldView.getPosition().x + 1; i++) {
                            for (int j = fieldView.getPosition().y - 1; j <= fieldView.getPosition().y + 1; j++) {
                                if (i >= 0 && i < xDimension) {
                                    if (j >= 0 && j < yDimension) {
                                        FieldView neighbour = fields[i][j];
                                        if (neighbour != null && neighbour != fieldView) {
                                            if (neighbour.getFieldState() == FieldView.FieldState.CLOSED)
                                                open(neighbour, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {

                    // * Set state
                    GameManager.getInstance().pushGameState(GameManager.GameState.GAME_OVER);

                    // * Open the mined field
                    fieldView.setFieldState(FieldView.FieldState.OPEN);
                    // GAME_OVER is already pushed, so the state check at the top of open stops any
                    // further neighbour opens in the same chord or flood, and later taps too.
                    fieldView.update();
                    // Applied after update, so this red mine image is the last one set on the
                    // cell.
                    fieldView.setImageResource(R.drawable.ic_mine_red);

                    // * Create dialog
                    GameOverDialogFragment dialogFragment = new GameOverDialogFragment();
                    // RC_GAME_OVER routes the dialog's choice, replay or quit, back to
                    // onActivityResult.
                    dialogFragment.setTargetFragment(GameFragment.this, RC_GAME_OVER);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "DIALOG_GAME_OVER");
                    SoundManager.getInstance().play(SoundManager.Sound.GAME_OVER);
                    VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                    // * Show interstitial ad
                    if (interstitialAd != null && interstitialAd.isLoaded())
                        interstitialAd.show();

                }

            }
            else if (fieldView.getFieldState() == FieldView.FieldState.OPEN) {

                // * Check count
                if (fieldView.getCount() > 0) {

                    // * Check flags
                    boolean click_control = false;
                    // Tapping an OPEN cell acts on its 3×3 neighbourhood; a FLAGGED one does
                    // nothing. flag_count counts flagged neighbours. remain_count counts flagged
                    // plus closed neighbours. Cells off the board are skipped by the bounds checks.
                    int flag_count = 0;
                    int remain_count = 0;
                    for (int i = fieldView.getPosition().x - 1; i <= fieldView.getPosition().x + 1; i++) {
                        for (int j = fieldView.getPosition().y - 1; j <= fieldView.getPosition().y + 1; j++) {
                            if (i >= 0 && i < xDimension) {
                                if (j >= 0 && j < yDimension) {

                                    // * Initialize field
                                    FieldView neighbour = fields[i][j];

                                    // * Check flag count
                                    if (neighbour != null && neighbour != fieldView && neighbour.getFieldState() == FieldView.FieldState.FLAGGED) {
                                        flag_count++;
                                        remain_count++;
                                    }

                                    // * Check remain count
                                    if (neighbour != null && neighbour != fieldView && neighbour.getFieldState() == FieldView.FieldState.CLOSED)
                                        remain_count++;

                                }
                            }
                        }
                    }

                    // * Open neighbours when all mines around are flagged
                    if (flag_count == fieldView.getCount()) {
                        // Chord: when the flags around the cell match its number, every other
                        // closed neighbour is opened. For example, a 2 with two flagged neighbours
                        // opens the rest. If a flag is on a safe cell, a mine is among the opened
                        // ones and the game ends.
                        for (int i = fieldView.getPosition().x - 1; i <= fieldView.getPosition().x + 1; i++) {
                            for (int j = fieldView.getPosition().y - 1; j <= fieldView.getPosition().y + 1; j++) {
                                if (i >= 0 && i < xDimension) {
                                    if (j >= 0 && j < yDimension) {

                                        // * Initialize field
                                        FieldView neighbour = fields[i][j];

                                        // * Open
                                        if (neighbour != null && neighbour != fieldView) {
                                            if (neighbour.getFieldState() == FieldView.FieldState.CLOSED) {
                                                open(neighbour, false);
                                                click_control = true;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // * Mark neighbours
                    if (remain_count == fieldView.getCount()) {
                        // When flags plus closed cells equal the number, every closed neighbour
                        // must be a mine, so all of them are flagged. For example, a 3 with one
                        // flag and two closed neighbours flags both. Both counts are taken before
                        // the chord; when both conditions hold, no neighbour is closed, and
                        // neither loop changes anything.
                        for (int i = fieldView.getPosition().x - 1; i <= fieldView.getPosition().x + 1; i++) {
                            for (int j = fieldView.getPosition().y - 1; j <= fieldView.getPosition().y + 1; j++) {
                                if (i >= 0 && i < xDimension) {
                                    if (j >= 0 && j < yDimension) {

                                        // * Initialize field
                                        FieldView neighbour = fields[i][j];

                                        // * Flag
                                        if (neighbour != null && neighbour != fieldView) {
                                            if (neighbour.getFieldState() == FieldView.FieldState.CLOSED) {
                                                neighbour.setFieldState(FieldView.FieldState.FLAGGED);
                                                neighbour.update();
                                                click_control = true;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // * Set play nice or bad tone
                    if (click_control) {
                        // click_control is true only if a neighbour was opened or flagged. A tap
                        // on a number that cannot act plays the error sound.
                        SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                        VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                    } else {
                        SoundManager.getInstance().play(SoundManager.Sound.ERROR);
                        VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);
                    }

                }

            }

        }

    }

    /**
     * * Initializes ads objects unless ads were removed within the last hour
     * @return true if ads initiated otherwise or false
     */
    private boolean initAds() {

        // * Check ads removal time
        if (System.currentTimeMillis() - ConfigManager.getInstance().getLongValue(getActivity(), ConfigManager.Config.ADS_REMOVED) < 3600000L)
            return false;

        // * Initiate the Mobile Ads SDK
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            // The completion callback is empty, so ad setup goes on without waiting for the SDK to
            // finish initializing.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());

        // * Create ad
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Each time an interstitial is closed, the next one is loaded, so a later show call has a
        // fresh ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // * Initialize ads view
        AdView adView = getView().findViewById(R.id.adView);
        // Uses getView, so this must run while the view exists. run is only posted between
        // onResume and onPause.
        adView.loadAd(new AdRequest.Builder().build());
        // Returning true stops run from calling again. When the time check fails, false leaves
        // adsInitiated unset, so the check repeats every tick until 3600000 ms, one hour, has
        // passed since the stored removal time.
        return true;

    }

    /**
     * * Configuration changed
     */
    private void configChanged() {

        // * Check player
        if (player != null) {
            // The stored volume is divided by 32, with 16 as the default. So 16 gives 0.5, 32
            // gives full volume 1.0, and 0 mutes both channels.
            float value = ConfigManager.getInstance().getIntValue(getActivity(), ConfigManager.Config.MUSIC_VOLUME, 16) / 32.0f;
            player.setVolume(value, value);
        }

    }

    /**
     * * Returns field point
     * @param view field view
     * @return point
     */
    private Point findView(View view) {

        // * Find view
        for (int i = 0; i < xDimension; i++)
            for (int j = 0; j < yDimension; j++)
                if (fields[i][j] == view)
                    return new Point(i, j);

        // * Not found
        return null;

    }

    /**
     * * Starts new game
     */
    private void newGame() {

        // * Initialize members
        init = true;
        allow = true;
        // The timer goes back to 0 and every cell to its fresh state. init was just set to true,
        // so the next tap places a new set of mines.
        setTicks(0);
        for (int i = 0; i < xDimension; i++) {
            for (int j = 0; j < yDimension; j++) {
                // init resets the cell, and update redraws it, so the board shows the fresh state
                // at once.
                fields[i][j].init();
                fields[i][j].update();
            }
        }
        // No cell is flagged after the reset, so the counter shows the full mine count.
        refreshRemaining();

    }

    /**
     * * Sets ticks
     * @param ticks ticks
     */
    private void setTicks(int ticks) {

        // * Update ui
        GameManager.getInstance().setTicks(ticks);
        // Above 999 the stored ticks keep rising, but the display is not updated and stays at 999.
        if (ticks <= 999) {
            // Splits the value into units, tens and hundreds. For example, 47 gives 7, 4 and 0.
            int unit = ticks % 10;
            int dec = (ticks / 10) % 10;
            int hun = (ticks / 100) % 10;
            ImgTimeDigit0.setImageResource(getDigit(unit));
            ImgTimeDigit1.setImageResource(getDigit(dec));
            ImgTimeDigit2.setImageResource(getDigit(hun));
            // Leading zeros are blanked: 47 shows as blank, 4, 7, and 5 as blank, blank, 5. 0
            // shows a single 0, and 105 keeps its middle 0 because the hundreds digit is not 0.
            if (hun == 0) {
                ImgTimeDigit2.setImageResource(R.drawable.ic_dempty);
                if (dec == 0)
                    ImgTimeDigit1.setImageResource(R.drawable.ic_dempty);
            }
        }

    }

    /**
     * * Creates field
     * @param context current context
     * @return field view
     */
    private FieldView createField(Context context, int i, int j) {

        // * Create view
        FieldView fieldView = new FieldView(context, i, j);
        // ConstraintSet addresses views by id, so each cell needs its own generated id before it
        // is constrained.
        fieldView.setId(ViewCompat.generateViewId());
        fieldView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fieldView.setAdjustViewBounds(true);
        // Every cell reports to this fragment, which reads the cell's position from the FieldView
        // itself.
        fieldView.setOnClickListener(this);
        fieldView.setOnLongClickListener(this);
        return fieldView;

    }

    /**
     * * Checks game is completed
     * @return true completed otherwise or false
     */
    private boolean control() {

        // * Check open fields
        for (int i = 0; i < xDimension; i++)
            for (int j = 0; j < yDimension; j++)
                if (fields[i][j].getFieldState() != FieldView.FieldState.OPEN && !fields[i][j].isMined())
                    return false;

        // * Completed
        return true;

    }

    /**
     * * Updates user stats and achievements
     */
    private void updateStatsAndAchievements() {

        // * Set stats and achievements for Google Games Service
        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(getActivity());
        // Does nothing when no account has signed in; the local stats are already saved by then.
        if (gsa != null) {

            // * Show Google Games Service popups over this view
            Games.getGamesClient(getActivity(), gsa).setViewForPopups(getView());
            // For each standard level, the first achievement is unlocked and the other eleven are
            // each incremented by one per win. CUSTOM wins update no achievement.
            switch (level) {

                // * EASY LEVEL
                case GameData.EASY:
                    Games.getAchievementsClient(getActivity(), gsa).unlock(getString(R.string.achievement_easy_1));
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_2), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_3), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_4), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_5), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_6), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_7), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_8), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_9), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_10), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_11), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_easy_12), 1);
                    break;

                // * NORMAL LEVEL
                case GameData.NORMAL:
                    Games.getAchievementsClient(getActivity(), gsa).unlock(getString(R.string.achievement_normal_1));
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_2), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_3), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_4), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_5), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_6), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_7), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_8), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_9), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_10), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_11), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_normal_12), 1);
                    break;

                // * HARD LEVEL
                case GameData.HARD:
                    Games.getAchievementsClient(getActivity(), gsa).unlock(getString(R.string.achievement_hard_1));
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_2), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_3), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_4), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_5), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_6), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_7), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_8), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_9), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_10), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_11), 1);
                    Games.getAchievementsClient(getActivity(), gsa).increment(getString(R.string.achievement_hard_12), 1);
                    break;

            }

        }

    }

    /**
     * * Refresh remaining mine count
     */
    public void refreshRemaining() {

        // * Count flags
        int count = 0;
        // Counts every flag, right or wrong, so the remaining value can go below zero.
        for (int i = 0; i < xDimension; i++)
            for (int j = 0; j < yDimension; j++)
                if (fields[i][j].getFieldState() == FieldView.FieldState.FLAGGED)
                    count++;

        // * Update UI
        int remaining = mines - count;
        // Digits come from the absolute value. For example, -7 gives 7, 0 and 0, and the sign is
        // drawn separately below.
        int unit = Math.abs(remaining) % 10;
        int dec = Math.abs(remaining) / 10 % 10;
        int hun = Math.abs(remaining) / 100 % 10;
        ImgMinesDigit0.setImageResource(getDigit(unit));
        ImgMinesDigit1.setImageResource(getDigit(dec));
        ImgMinesDigit2.setImageResource(getDigit(hun));
        // Leading zeros are blanked the same way as in setTicks.
        if (hun == 0) {
            ImgMinesDigit2.setImageResource(R.drawable.ic_dempty);
            if (dec == 0)
                ImgMinesDigit1.setImageResource(R.drawable.ic_dempty);
        }
        // A minus sign takes the first blank slot left of the digits: -7 shows as blank, minus, 7,
        // and -23 shows as minus, 2, 3. Values below -99 show their three digits without a sign.
        if (remaining >= -99 && remaining < 0) {
            if (hun == 0) {
                if (dec == 0)
                    ImgMinesDigit1.setImageResource(R.drawable.ic_dminus);
                else
                    ImgMinesDigit2.setImageResource(R.drawable.ic_dminus);
            }
        }

    }

    /**
     * Maps 0 to 9 to the digit drawables, and any other value to -1. Callers pass only single
     * digits made with % 10.
     */
    private int getDigit(int digit) {

        // * Return drawable
        switch (digit) {

            case 0:
                return R.drawable.ic_d0;

            case 1:
                return R.drawable.ic_d1;

            case 2:
                return R.drawable.ic_d2;

            case 3:
                return R.drawable.ic_d3;

            case 4:
                return R.drawable.ic_d4;

            case 5:
                return R.drawable.ic_d5;

            case 6:
                return R.drawable.ic_d6;

            case 7:
                return R.drawable.ic_d7;

            case 8:
                return R.drawable.ic_d8;

            case 9:
                return R.drawable.ic_d9;

        }
        return -1;

    }

}
