/*
 * Plays real games through the screens under Robolectric. Each test starts a level from the main
 * menu as a player would, then maps the game screen's cell views into a grid by their positions.
 * It taps and long-presses cells and checks mines, counts, flags, the mine counter and clock
 * digits, the GameManager state and the saved stats. The controller, game activity and cells grid
 * are shared by the helpers and are replaced on each start. Time passes only when the test idles
 * the main looper, so every clock and ad check depends on how long idleSeconds runs it.
 */
package com.elbedor.minesweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.elbedor.minesweeper.activities.GameActivity;
import com.elbedor.minesweeper.activities.MainActivity;
import com.elbedor.minesweeper.common.GameData;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.GameManager;
import com.elbedor.minesweeper.managers.GameManager.GameState;
import com.elbedor.minesweeper.managers.StatManager;
import com.elbedor.minesweeper.views.FieldView;
import com.elbedor.minesweeper.views.FieldView.FieldState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class GameTest extends AppTest {
    /**
     * Indexed by level number, and start indexes it with GameData.CUSTOM, so the custom button
     * must sit at that constant's index.
     */
    private static final int[] LEVELS = {R.id.btnEasy, R.id.btnNormal, R.id.btnHard, R.id.btnCustom};

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private FieldView[][] cells;

    /** Starts the level from the main menu, as a player does. */
    private void start(int level) {
        // The previous game's screen is taken through pause, stop and destroy before a new one is
        // built, so two game screens never run at once.
        if (controller != null)
            controller.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btnPlay).performClick();
        // The level dialog is found by its tag. The custom level needs a second dialog, whose Play
        // button confirms the board saved in the config.
        click(main, "DIALOG_LEVELS", LEVELS[level]);
        if (level == GameData.CUSTOM)
            click(main, "DIALOG_CUSTOM", R.id.btnPlay);
        // The menu only fires an intent carrying the level extra; the test takes it from the
        // shadow and builds GameActivity from it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        idle();
        ViewGroup layout = game.findViewById(R.id.gameLayout);
        // The last child is taken to hold the highest x and y, so its position plus one gives the
        // grid's columns and rows, with x as the column.
        FieldView last = (FieldView) layout.getChildAt(layout.getChildCount() - 1);
        cells = new FieldView[last.getPosition().x + 1][last.getPosition().y + 1];
        for (int i = 0; i < layout.getChildCount(); i++) {
            FieldView cell = (FieldView) layout.getChildAt(i);
            cells[cell.getPosition().x][cell.getPosition().y] = cell;
        }
    }

    /**
     * Each tap and press idles the looper afterwards, so work the cell posts has run before
     * anything is checked.
     */
    private static void tap(FieldView cell) {
        cell.performClick();
        idle();
    }

    private static void press(FieldView cell) {
        cell.performLongClick();
        idle();
    }

    private List<FieldView> all() {
        List<FieldView> list = new ArrayList<>();
        for (FieldView[] column : cells)
            for (FieldView cell : column)
                list.add(cell);
        return list;
    }

    /**
     * Gives up to eight cells around the given one, clipped at the edges and never the cell
     * itself: a corner gets 3, an edge cell 5, an inner cell 8.
     */
    private List<FieldView> neighbours(FieldView cell) {
        List<FieldView> list = new ArrayList<>();
        for (int x = cell.getPosition().x - 1; x <= cell.getPosition().x + 1; x++)
            for (int y = cell.getPosition().y - 1; y <= cell.getPosition().y + 1; y++)
                if (x >= 0 && y >= 0 && x < cells.length && y < cells[0].length && cells[x][y] != cell)
                    list.add(cells[x][y]);
        return list;
    }

    private int mines() {
        int count = 0;
        for (FieldView cell : all())
            if (cell.isMined())
                count++;
        return count;
    }

    /**
     * Taps the middle cell, cells[4][4] on a 9×9 board. Mines are laid only on the first tap, so
     * this is what fills the board.
     */
    private FieldView firstTap() {
        FieldView cell = cells[cells.length / 2][cells[0].length / 2];
        tap(cell);
        return cell;
    }

    /**
     * Returns the first match in column order and throws an AssertionError when no cell matches,
     * so the test fails at once.
     */
    private FieldView find(FieldState state, boolean mined) {
        for (FieldView cell : all())
            if (cell.getFieldState() == state && cell.isMined() == mined)
                return cell;
        throw new AssertionError("no such cell");
    }

    /**
     * Reads each cell's state live, so cells already opened by an earlier flood are skipped rather
     * than tapped again.
     */
    private void openAllSafe() {
        for (FieldView cell : all())
            if (!cell.isMined() && cell.getFieldState() == FieldState.CLOSED)
                tap(cell);
    }

    private int[] digits(int... ids) {
        int[] drawables = new int[ids.length];
        for (int i = 0; i < ids.length; i++)
            drawables[i] = drawable(game.findViewById(ids[i]));
        return drawables;
    }

    /**
     * Digits run hundreds, tens, units; 40 mines left shows as blank, 4, 0.
     */
    private int[] counter() {
        return digits(R.id.imgMinesDigit2, R.id.imgMinesDigit1, R.id.imgMinesDigit0);
    }

    private int[] clock() {
        return digits(R.id.imgTimeDigit2, R.id.imgTimeDigit1, R.id.imgTimeDigit0);
    }

    /**
     * Gives the state that GameManager reports through peekGameState.
     */
    private static GameState top() {
        return GameManager.getInstance().peekGameState();
    }

    private int stat(StatManager.Stat stat) {
        return StatManager.getInstance().getIntValue(context, stat);
    }

    /**
     * Reads a private field of the game fragment by reflection, which lets the tests see its music
     * player and ad state.
     */
    private Object fragment(String field) {
        Fragment fragment = game.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return field(fragment, field);
    }

    @Test
    public void boardHasTheLevelsSizeAndMines() {
        // Each row holds columns, rows and mines: easy is 9×9 with 10, normal 16×16 with 40, hard
        // 30×16 with 99.
        int[][] boards = {{9, 9, 10}, {16, 16, 40}, {30, 16, 99}};
        for (int level = 0; level < 3; level++) {
            start(level);
            // start replaces the previous level's screen, so each pass checks a fresh board.
            assertEquals(boards[level][0], cells.length);
            assertEquals(boards[level][1], cells[0].length);
            // Mines can only be counted after the first tap, because that tap lays them and counts
            // the level as played.
            firstTap();
            assertEquals(boards[level][2], mines());
        }

        // the custom board as saved; the first tap is safe even with all but 16 cells mined
        ConfigManager.getInstance().putIntValue(context, ConfigManager.Config.COLUMNS, 9);
        ConfigManager.getInstance().putIntValue(context, ConfigManager.Config.ROWS, 9);
        ConfigManager.getInstance().putIntValue(context, ConfigManager.Config.MINES, 64);
        start(GameData.CUSTOM);
        // The custom board's size comes from the config values just written, not from a level
        // table.
        assertEquals(9, cells.length);
        assertEquals(9, cells[0].length);
        tap(cells[0][0]);
        assertEquals(64, mines());
        assertEquals(FieldState.OPEN, cells[0][0].getFieldState());
        // a custom game is no level's game played
        assertEquals(1, stat(StatManager.Stat.PLAYED_EASY));
        assertEquals(1, stat(StatManager.Stat.PLAYED_NORMAL));
        assertEquals(1, stat(StatManager.Stat.PLAYED_HARD));
    }

    @Test
    public void firstTapLaysTheMinesCountsAndFloods() {
        start(1);
        // Before any tap the board holds no mines at all.
        assertEquals(0, mines());
        FieldView tapped = firstTap();
        assertFalse(tapped.isMined());
        assertEquals(FieldState.OPEN, tapped.getFieldState());
        assertEquals(40, mines());
        assertEquals(1, stat(StatManager.Stat.PLAYED_NORMAL));

        // an empty cell that is still closed floods open when tapped
        for (FieldView cell : all())
            if (!cell.isMined() && cell.getCount() == 0 && cell.getFieldState() == FieldState.CLOSED) {
                // One tap is enough: a single flood produces the open region that the checks below
                // inspect.
                tap(cell);
                break;
            }
        List<FieldView> board = all();
        // Saves the mine layout in all() order, so it can be compared cell by cell after a later
        // tap.
        boolean[] mined = new boolean[board.size()];
        for (int i = 0; i < mined.length; i++)
            mined[i] = board.get(i).isMined();
        int opened = 0;
        // For each safe cell, the shown count must equal the mined neighbours counted here, and an
        // open cell with count 0 must have every neighbour open, which is what flooding ensures.
        for (FieldView cell : all()) {
            if (cell.isMined())
                continue;
            int count = 0;
            for (FieldView neighbour : neighbours(cell))
                if (neighbour.isMined())
                    count++;
            assertEquals(count, cell.getCount());
            if (cell.getFieldState() == FieldState.OPEN) {
                opened++;
                if (count == 0)
                    for (FieldView neighbour : neighbours(cell))
                        assertEquals(FieldState.OPEN, neighbour.getFieldState());
            }
        }
        // More than one open cell shows that a flood happened, not just the single tapped cell.
        assertTrue(opened > 1);

        // later taps lay no new mines, and count no new game
        tap(find(FieldState.CLOSED, false));
        // all() returns the cells in the same order each time, so index i is the same cell in both
        // lists.
        for (int i = 0; i < mined.length; i++)
            assertEquals(mined[i], board.get(i).isMined());
        assertEquals(1, stat(StatManager.Stat.PLAYED_NORMAL));
    }

    @Test
    public void longPressTogglesFlagsAndTheCounterFollows() {
        start(1);
        assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_d4, R.drawable.ic_d0}, counter());
        // A long press before the first tap places no flag.
        press(cells[0][0]);
        assertEquals(FieldState.CLOSED, cells[0][0].getFieldState());

        FieldView tapped = firstTap();
        FieldView cell = find(FieldState.CLOSED, true);
        press(cell);
        assertEquals(FieldState.FLAGGED, cell.getFieldState());
        assertEquals(R.drawable.ic_flag, drawable(cell));
        // A single flag drops the counter from 40 to 39.
        assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_d3, R.drawable.ic_d9}, counter());
        press(cell);
        assertEquals(FieldState.CLOSED, cell.getFieldState());
        // A long press on an open cell leaves it open.
        press(tapped);
        assertEquals(FieldState.OPEN, tapped.getFieldState());

        // more flags than mines: a minus sign in the first blank place
        int flags = 0;
        // Flags up to 50 closed cells, starting from none. At 41 flags the counter is 40 − 41 =
        // −1, shown as blank, minus, 1. At 50 flags it is −10, so the minus moves to the first
        // place: minus, 1, 0.
        for (FieldView closed : all())
            if (closed.getFieldState() == FieldState.CLOSED && flags < 50) {
                press(closed);
                flags++;
                if (flags == 41)
                    assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_dminus, R.drawable.ic_d1}, counter());
            }
        assertArrayEquals(new int[]{R.drawable.ic_dminus, R.drawable.ic_d1, R.drawable.ic_d0}, counter());
    }

    @Test
    public void tapOnANumberOpensOrFlagsItsNeighbours() {
        start(1);
        firstTap();
        // flags on all its mines: the closed neighbours open
        FieldView number = null;
        // Keeps the last open numbered cell that still has a closed safe neighbour. Flagging its
        // closed mines then makes its flags equal its number.
        for (FieldView cell : all())
            if (cell.getFieldState() == FieldState.OPEN && cell.getCount() > 0)
                for (FieldView neighbour : neighbours(cell))
                    if (!neighbour.isMined() && neighbour.getFieldState() == FieldState.CLOSED)
                        number = cell;
        for (FieldView neighbour : neighbours(number))
            if (neighbour.isMined() && neighbour.getFieldState() == FieldState.CLOSED)
                press(neighbour);
        // Tapping the number opens every closed neighbour that is not flagged.
        tap(number);
        for (FieldView neighbour : neighbours(number))
            assertEquals(neighbour.isMined() ? FieldState.FLAGGED : FieldState.OPEN, neighbour.getFieldState());

        // closed and flagged neighbours equal its number: the closed ones get flagged
        number = null;
        // Keeps an open numbered cell with a closed mine beside it. Opening its safe closed
        // neighbours leaves only mines closed, so closed plus flagged equals its number.
        for (FieldView cell : all())
            if (cell.getFieldState() == FieldState.OPEN && cell.getCount() > 0)
                for (FieldView neighbour : neighbours(cell))
                    if (neighbour.isMined() && neighbour.getFieldState() == FieldState.CLOSED)
                        number = cell;
        for (FieldView neighbour : neighbours(number))
            if (!neighbour.isMined() && neighbour.getFieldState() == FieldState.CLOSED)
                tap(neighbour);
        // This tap flags the remaining closed neighbours instead of opening them.
        tap(number);
        for (FieldView neighbour : neighbours(number))
            assertEquals(neighbour.isMined() ? FieldState.FLAGGED : FieldState.OPEN, neighbour.getFieldState());

        // nothing left to change: the error sound
        sounds().clearPlayed();
        // A third tap has nothing left to open or flag, so only the error sound may play. The
        // played sounds were cleared just before to make that check exact.
        tap(number);
        assertTrue(sounds().wasResourcePlayed(R.raw.error));
        assertFalse(sounds().wasResourcePlayed(R.raw.click));

        // a flagged cell acts on nothing around it, though its mines are flagged
        FieldView flagged = null;
        // Picks a closed safe numbered cell with a closed safe neighbour. It is then flagged by
        // mistake, and its mined neighbours are flagged too.
        for (FieldView cell : all())
            if (!cell.isMined() && cell.getFieldState() == FieldState.CLOSED && cell.getCount() > 0)
                for (FieldView neighbour : neighbours(cell))
                    if (!neighbour.isMined() && neighbour.getFieldState() == FieldState.CLOSED)
                        flagged = cell;
        press(flagged);
        // Each neighbour's state is recorded in neighbours() order, so that order can be replayed
        // after the tap with remove(0).
        List<FieldState> states = new ArrayList<>();
        for (FieldView neighbour : neighbours(flagged)) {
            if (neighbour.isMined() && neighbour.getFieldState() == FieldState.CLOSED)
                press(neighbour);
            states.add(neighbour.getFieldState());
        }
        // Tapping a flagged cell must leave it and every neighbour exactly as recorded.
        tap(flagged);
        assertEquals(FieldState.FLAGGED, flagged.getFieldState());
        for (FieldView neighbour : neighbours(flagged))
            assertEquals(states.remove(0), neighbour.getFieldState());
    }

    @Test
    public void openingAMineLosesAndTheDialogReplaysOrExits() {
        start(1);
        firstTap();
        // A flag on a safe cell and a flag on a mine set up the three kinds of mark that are
        // checked after the loss.
        FieldView wrongFlag = find(FieldState.CLOSED, false);
        press(wrongFlag);
        FieldView rightFlag = find(FieldState.CLOSED, true);
        press(rightFlag);
        FieldView mine = find(FieldState.CLOSED, true);
        idleSeconds(2);
        tap(mine);
        // After the loss, the tapped mine is red, the wrong flag shows a crossed mine, the right
        // flag stays a flag, and every other mine is shown.
        assertEquals(GameState.GAME_OVER, top());
        assertEquals(R.drawable.ic_mine_red, drawable(mine));
        assertEquals(R.drawable.ic_mine_wrong, drawable(wrongFlag));
        assertEquals(R.drawable.ic_flag, drawable(rightFlag));
        for (FieldView cell : all())
            if (cell.isMined() && cell != mine && cell != rightFlag)
                assertEquals(R.drawable.ic_mine, drawable(cell));
        assertTrue(sounds().wasResourcePlayed(R.raw.explode));

        // Replay gives a closed board with no mines until the next first tap. Its clock stays at 0
        // because it runs only after a first tap.
        click(game, "DIALOG_GAME_OVER", R.id.btnReplay);
        assertEquals(GameState.GAME, top());
        assertEquals(0, mines());
        for (FieldView cell : all()) {
            assertEquals(FieldState.CLOSED, cell.getFieldState());
            assertEquals(R.drawable.ic_closed, drawable(cell));
        }
        idleSeconds(2);
        assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_dempty, R.drawable.ic_d0}, clock());

        firstTap();
        tap(find(FieldState.CLOSED, true));
        // Exit from the game-over dialog finishes the game activity.
        click(game, "DIALOG_GAME_OVER", R.id.btnExit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void openingEverySafeCellWinsAndKeepsTheBestTime() {
        // a replay's clock goes on ticking in step with the screen: the first second may be short
        double[] waits = {3, 6, 1};
        // times[i] holds the ticks when game i was won, roughly its wait. So the second game is
        // slower than the first and the third faster than both, as checked after the loop.
        int[] times = new int[3];
        start(1);
        // The loop variable game hides the field of the same name, hence this.game in the dialog
        // lookups below.
        for (int game = 0; game < 3; game++) {
            firstTap();
            idleSeconds(waits[game]);
            openAllSafe();
            times[game] = GameManager.getInstance().getTicks();
            assertEquals(GameState.COMPLETED, top());
            // A win flags every mine and opens every safe cell, so the counter reads 0.
            for (FieldView cell : all())
                assertEquals(cell.isMined() ? FieldState.FLAGGED : FieldState.OPEN, cell.getFieldState());
            assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_dempty, R.drawable.ic_d0}, counter());
            // The win count grows by one per game. The best time stays times[0] for games 0 and 1
            // and becomes times[2] for game 2.
            assertEquals(game + 1, stat(StatManager.Stat.COMPLETED_NORMAL));
            // only a smaller time replaces the best
            assertEquals(times[game < 2 ? 0 : 2], stat(StatManager.Stat.BEST_TIME_NORMAL));

            Dialog dialog = dialog(this.game, "DIALOG_COMPLETED");
            assertEquals("Normal", text(dialog, R.id.txtLevel));
            // The format holds only for times under ten seconds, which these waits give: 3 ticks
            // shows as "0:00:03".
            assertEquals("0:00:0" + times[game], text(dialog, R.id.txtTime));
            assertEquals("40", text(dialog, R.id.txtMines));
            // Two more seconds leave the ticks unchanged, showing that a win stops the clock.
            idleSeconds(2);
            assertEquals(times[game], GameManager.getInstance().getTicks());
            click(this.game, "DIALOG_COMPLETED", R.id.btnReplay);
        }
        // This checks the ordering that the best-time assertions inside the loop depended on.
        assertTrue(times[1] > times[0] && times[2] < times[0]);
        firstTap();
        openAllSafe();
        // the dialog keeps what it shows when the screen is made again, as on a rotation
        game = controller.recreate().get();
        assertEquals("Normal", text(dialog(game, "DIALOG_COMPLETED"), R.id.txtLevel));
        click(game, "DIALOG_COMPLETED", R.id.btnExit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void clockCountsSecondsOnlyWhileTheGameRuns() {
        start(1);
        // With no first tap yet, three seconds leave the clock at 0.
        idleSeconds(3);
        assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_dempty, R.drawable.ic_d0}, clock());
        firstTap();
        // the clock ticks a second after the screen resumed, then each second: look between ticks
        idleSeconds(1.5);
        // At 1.5 seconds after the first tap, exactly one tick has run.
        assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_dempty, R.drawable.ic_d1}, clock());
        // Six more seconds, 7.5 in all, give 7 ticks.
        idleSeconds(6);
        assertEquals(7, GameManager.getInstance().getTicks());

        // Back pauses the game, so three idle seconds add no ticks.
        game.onBackPressed();
        idleSeconds(3);
        assertEquals(7, GameManager.getInstance().getTicks());
        click(game, "DIALOG_OPTIONS", R.id.btnResume);
        idleSeconds(3);
        // After resuming, three more seconds take the clock from 7 to 10, shown as blank, 1, 0.
        assertArrayEquals(new int[]{R.drawable.ic_dempty, R.drawable.ic_d1, R.drawable.ic_d0}, clock());
        // each tick is posted a second after the last one ran, so the clock drifts a little
        while (GameManager.getInstance().getTicks() < 105)
            idleSeconds(0.1);
        // The loop above stopped at exactly 105 ticks, so the digits read 1, 0, 5 whatever the
        // drift was.
        assertArrayEquals(new int[]{R.drawable.ic_d1, R.drawable.ic_d0, R.drawable.ic_d5}, clock());

        // Opening a mine stops the clock, so it stays at 105 after two more seconds.
        tap(find(FieldState.CLOSED, true));
        idleSeconds(2);
        assertEquals(105, GameManager.getInstance().getTicks());
    }

    @Test
    public void backOpensTheOptions() {
        start(1);
        firstTap();
        game.onBackPressed();
        // Back from a running game gives PAUSED, and Resume returns to GAME.
        assertEquals(GameState.PAUSED, top());
        click(game, "DIALOG_OPTIONS", R.id.btnResume);
        assertEquals(GameState.GAME, top());

        game.onBackPressed();
        // Replay from the options leaves the game running on a board with no mines yet.
        click(game, "DIALOG_OPTIONS", R.id.btnReplay);
        assertEquals(GameState.GAME, top());
        assertEquals(0, mines());

        game.onBackPressed();
        // Settings from the options gives the SETTINGS state. Cancelling that dialog returns to
        // GAME.
        click(game, "DIALOG_OPTIONS", R.id.btnSettings);
        assertEquals(GameState.SETTINGS, top());
        Dialog settings = dialog(game, "DIALOG_SETTINGS");
        ((SeekBar) settings.findViewById(R.id.sbMusic)).setProgress(8);
        settings.cancel();
        idle();
        assertEquals(GameState.GAME, top());
        // Music progress 8 gives player volume 8 / 32 = 0.25.
        assertEquals(0.25f, shadowOf((MediaPlayer) fragment("player")).getLeftVolume(), 0);

        game.onBackPressed();
        // Exit from the options finishes the game activity.
        click(game, "DIALOG_OPTIONS", R.id.btnExit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void musicLoopsAndPausesWithTheScreen() {
        ConfigManager.getInstance().putIntValue(context, ConfigManager.Config.MUSIC_VOLUME, 24);
        start(0);
        MediaPlayer music = (MediaPlayer) fragment("player");
        assertTrue(music.isLooping());
        ShadowMediaPlayer player = shadowOf(music);
        // A saved music volume of 24 gives 24 / 32 = 0.75.
        assertEquals(0.75f, player.getLeftVolume(), 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Pausing the screen pauses the player and gives PAUSED; resuming restores both.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(GameState.PAUSED, top());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(GameState.GAME, top());

        // Destroying the screen takes the player to END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void adsStartUnlessRemovedInTheLastHour() {
        // Ads removed ten minutes ago is inside the hour, so two seconds later no ad setup has
        // started.
        ConfigManager.getInstance().putLongValue(context, ConfigManager.Config.ADS_REMOVED, System.currentTimeMillis() - 10 * 60 * 1000);
        start(0);
        idleSeconds(2);
        assertEquals(false, fragment("adsInitiated"));
        assertNull(fragment("interstitialAd"));

        // Moving the removal time to 61 minutes ago is picked up within a second, so the removal
        // time is checked again while the screen runs.
        ConfigManager.getInstance().putLongValue(context, ConfigManager.Config.ADS_REMOVED, System.currentTimeMillis() - 61 * 60 * 1000);
        idleSeconds(1);
        assertEquals(true, fragment("adsInitiated"));
        Object interstitial = fragment("interstitialAd");
        assertNotNull(interstitial);
        idleSeconds(2);
        // The same interstitial object remains two seconds later, so later checks do not make a
        // new one.
        assertTrue(interstitial == fragment("interstitialAd"));
    }
}
