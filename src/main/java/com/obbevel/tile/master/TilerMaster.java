/*
 * Runs the tile puzzle. startLevel builds a Board from the current Level, fills it, shows it in
 * the GridView and lists every figure index in remaining. Each tap goes to processSingleClickDown,
 * which adds the cell to selected; once the selection exactly fits a remaining figure's shape,
 * place writes that figure's cells into the board. place then calls checkSolutions, which calls
 * win once no BALL_0 cell is left, and win records progress and starts the next level at once.
 * useHint spends one saved hint to place a figure at its hint position. The singletons GameData,
 * SizeUtil, AdManager, sound, music and vibration are set up in onCreate before startLevel reads
 * them.
 */
package com.obbevel.tile.master;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.ObbevelActivityFull;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.Game;
import com.obbevel.common.record.RateShareNoAdsHandler;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.BoardAdapter;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.common.vibro.VibroManager;
import com.obbevel.tile.master.figures.Figure;
import com.obbevel.tile.master.figures.FigureLayout;
import com.obbevel.tile.master.levels.Generator;
import com.obbevel.tile.master.levels.Hint;
import com.obbevel.tile.master.levels.Level;
import com.obbevel.tile.master.levels.LevelsBuilder;
import com.obbevel.tile.master.levels.LevelsUtil;
import com.obbevel.tile.master.tracker.TrackerService;
import com.obbevel.tile.master.tracker.TrackerThread;
import com.obbevel.tile.master.util.AdManager;
import com.obbevel.tile.master.util.GameData;
import com.obbevel.tile.master.util.SizeUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The tile game: each level's target cells are covered by tracing its pieces on the board. The
 * game hooks it does not use stay ObbevelActivityFull's no-ops.
 */
public class TilerMaster extends ObbevelActivityFull {
    public static boolean TEST_MODE = false;
    /**
     * Passed to the tracker service and returned by getGameName; the tests open the game's saves
     * under this name.
     */
    public static final String GAME_NAME = "tilemaster";

    /**
     * Gives the drawable for each cell Type and the sound resources; the palette, the selection
     * highlight and the clearing of the selection all draw from it.
     */
    ResourceHandler res;
    Game game;
    Board board;
    BoardAdapter adapter;
    Level level;
    RecordHandler recordHandler;
    /**
     * Indices into level.getFigures() (and level.getHints()) of the pieces not yet placed.
     */
    ArrayList<Integer> remaining = new ArrayList<Integer>();
    /**
     * The board cells tapped in the current attempt, in tap order. Each one shows the BONUS_2
     * image but keeps its BALL_0 type until it is placed or cleared.
     */
    Vector<Point> selected = new Vector<Point>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // GameData must be initialised before startLevel, which reads the level number and the
        // total score from it.
        GameData.initInstance(saves, this);
        res = new ResourceHandler(this);
        SoundManager.getInstance().init(this);
        MusicManager.getInstance().init(this, getMusicMainResource());
        VibroManager.getInstance().init(this);
        adHandler = new AdHandler(this, "", "", "", "banner", 30000, "interstitial", "rewarded", false);
        adHandler.getAdService().setVideoRequestAllowed(true);
        adHandler.fillAdLayout((RelativeLayout) findViewById(R.id.adLayout));
        // SizeUtil needs the banner height, so the AdHandler has to exist before this line, and
        // SizeUtil before the strip sizes below.
        SizeUtil.initInstance(getResources().getDisplayMetrics(), adHandler.getBannerHeight(this, getResources().getDisplayMetrics()));
        AdManager.initInstance(this, saves);
        // The inactivity checker runs while the game is open; every board tap calls
        // resetInactivity on the same AdManager.
        AdManager.getInstance().runInactiveChecker();
        recordHandler = new RecordHandler(saves, adHandler);
        TrackingHelper.firstStartGame(saves, FirebaseAnalytics.getInstance(this));
        // The header and the palette are width/7 strips; the square board takes the height left.
        int strip = SizeUtil.getInstance().getCellWidth();
        findViewById(R.id.header).getLayoutParams().height = strip;
        findViewById(R.id.figures).getLayoutParams().height = strip;
        // The same horizontal padding goes on both sides of the GridView, so the board stays
        // centred.
        int padding = SizeUtil.getInstance().getBoardPaddingX(strip);
        findViewById(R.id.board).setPadding(padding, 0, padding, 0);
        // game must exist before startLevel, which binds it to each new board.
        game = new Game(this);
        findViewById(R.id.mainMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        findViewById(R.id.hintButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                useHint();
            }
        });
        startLevel();
    }

    void startLevel() {
        // Level number 0 gives the fixed first level. Any other number calls
        // Generator.generateNewLevel with the constant 0, so the number itself does not pick the
        // layout.
        level = GameData.getInstance().getLevelNumber() == 0 ? LevelsBuilder.initLevel1() : Generator.generateNewLevel(0);
        board = new Board(level.getRows(), level.getCols());
        // The game is bound to the new board before fillBoard, which builds cells through game.
        // The adapter is created afterwards over the filled board.
        game.initGame(board);
        LevelsUtil.fillBoard(this, game, board, level);
        adapter = new BoardAdapter(board);
        game.setAdapter(adapter);
        GridView grid = (GridView) findViewById(R.id.board);
        // The column count matches the level's, so the adapter's flat list of cells wraps into the
        // level's rows.
        grid.setNumColumns(level.getCols());
        grid.setAdapter(adapter);
        // Every figure starts out unplaced: with 4 figures, remaining becomes [0, 1, 2, 3].
        remaining.clear();
        for (int i = 0; i < level.getFigures().size(); i++) {
            remaining.add(i);
        }
        // The old selection is dropped without resetting images, because fillBoard has just
        // rebuilt every cell.
        selected = new Vector<Point>();
        ((TextView) findViewById(R.id.levelName)).setText(getString(R.string.level_name, level.getUIName()));
        ((TextView) findViewById(R.id.totalScore)).setText(getString(R.string.total_score, GameData.getInstance().getGameScore()));
        // The hint count shown on the button may have changed since the last level, so it is
        // refreshed here.
        updateHintsButton();
        showFigures();
    }

    /**
     * New game, Try again and Close in the end-of-game and duel dialogs build the current level
     * afresh.
     */
    @Override
    public void start(boolean showAchivements) {
        startLevel();
    }

    /**
     * Rebuilds the palette strip from remaining. Each figure becomes a box of up to 5x5 squares,
     * and each point is drawn as one square.
     */
    void showFigures() {
        LinearLayout palette = (LinearLayout) findViewById(R.id.figures);
        // The palette is rebuilt from scratch on every call, so a figure that has just been placed
        // disappears from it.
        palette.removeAllViews();
        // The integer division sets the square size. With a strip of 143 px, size is 28 and each
        // figure box is 140 px high, which fits the strip.
        int size = SizeUtil.getInstance().getCellWidth() / 5;
        for (int i : remaining) {
            Figure figure = level.getFigures().get(i);
            FigureLayout layout = new FigureLayout(this, size * 5);
            for (Point p : figure.getPoints()) {
                ImageView part = new ImageView(this);
                // newDrawable gives each ImageView its own drawable instance instead of sharing
                // the single one res returns for the type.
                part.setImageDrawable(res.getResource(figure.getSpecType()).getConstantState().newDrawable());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                // A point's column and row become left and top offsets in whole squares: point
                // (row 1, col 2) lands 56 px from the left and 28 px from the top when size is 28.
                params.leftMargin = p.getCol() * size;
                params.topMargin = p.getRow() * size;
                layout.addView(part, params);
            }
            // The width comes from FigureLayout, while the height is always five squares, the same
            // as the strip.
            palette.addView(layout, new LinearLayout.LayoutParams(layout.getFigureWidth(), size * 5));
        }
    }

    /**
     * Covers the given cells with cells of the figure's spec type, marks the figure as used, gives
     * sound and vibration feedback, and then checks for a win. The given cells are not checked
     * here; callers pass a selection or a hint placement that has already been vetted.
     */
    void place(int piece, Vector<Point> cells) {
        Figure figure = level.getFigures().get(piece);
        for (Point p : cells) {
            board.insert(p.getRow(), p.getCol(), LevelsUtil.buildCell(figure.getSpecType(), this, game, p.getRow(), p.getCol(), null));
        }
        // Integer.valueOf makes this the remove(Object) overload, which removes the value. With
        // remaining [0, 2, 3] and piece 2 the result is [0, 3]; remove(2) would instead drop the 3
        // at index 2.
        remaining.remove(Integer.valueOf(piece));
        selected = new Vector<Point>();
        SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);
        VibroManager.getInstance().vibrate();
        showFigures();
        // checkSolutions may call win, which calls startLevel. By the time place returns, level,
        // board and remaining may belong to a new level.
        checkSolutions(true);
    }

    /**
     * Only the images change. The selected cells kept their BALL_0 type, so after this they count
     * as uncovered as before.
     */
    void clearSelection() {
        for (Point p : selected) {
            board.get(p.getRow(), p.getCol()).setImage(res.getResource(Type.BALL_0));
        }
        selected = new Vector<Point>();
    }

    /**
     * A cell counts as uncovered while its type is BALL_0. Placed cells take the figure's spec
     * type, and selected cells stay BALL_0.
     */
    boolean isUncovered(Point p) {
        return board.get(p.getRow(), p.getCol()).getElementType() == Type.BALL_0;
    }

    /**
     * Places the first remaining figure whose whole hint position is still uncovered. A hint is
     * spent only when such a figure exists; if every hint position is partly covered, nothing
     * happens and the count stays the same.
     */
    void useHint() {
        if (saves.getNumberOfHints() <= 0) {
            DialogsHandler.showNoHintsDialog();
            return;
        }
        for (int i : remaining) {
            // The loop goes through remaining in its order, so with several free hint positions
            // the figure at the lowest position in the list is placed.
            Vector<Point> cells = hintCells(i);
            boolean free = true;
            for (Point p : cells) {
                // Once one covered cell is found, free stays false, but isUncovered is still
                // called for the remaining cells.
                free = free && isUncovered(p);
            }
            if (free) {
                // The selection is cleared first because place replaces selected without resetting
                // images. Otherwise, highlighted cells outside the hint would keep the BONUS_2
                // image.
                clearSelection();
                saves.setNumberOfHints(saves.getNumberOfHints() - 1);
                updateHintsButton();
                place(i, cells);
                return;
            }
        }
    }

    /**
     * The board cells of the piece's solution place.
     */
    Vector<Point> hintCells(int piece) {
        // The hint for a piece sits at the same index as the piece, so level.getHints() must run
        // parallel to level.getFigures().
        Hint hint = level.getHints().get(piece);
        Vector<Point> cells = new Vector<Point>();
        for (Point p : hint.getFig().getPoints()) {
            // The hint position's y is the row and x is the column. With pos (x=2, y=1) and figure
            // point (row 0, col 1), the board cell is (1, 3), built in Point's (row, col) order as
            // on the tap path.
            cells.add(new Point(hint.getPos().y + p.getRow(), hint.getPos().x + p.getCol()));
        }
        return cells;
    }

    void win() {
        SoundManager.getInstance().playSound(SoundManager.SOUND_WIN);
        // The level is unlocked and the counters are updated before startLevel at the end replaces
        // level.
        GameData.getInstance().unlockLevel(level);
        // The total grew: the highscore dialog offers it for a submit again.
        saves.setGlobalSavedTOTALScore(-1);
        saves.increaseSavedTOTALGames();
        GameData.getInstance().increaseGamesPlayed();
        saves.increaseGamesNum();
        TrackingHelper.levelDone(saves, FirebaseAnalytics.getInstance(this), saves.getSavedTOTALGames());
        // The tracker runs on its own thread, with a Handler on the main looper. It receives the
        // device id, GAME_NAME and the total games as a string.
        new TrackerThread(new Handler(Looper.getMainLooper()), new TrackerService(saves.getDeviceId(), GAME_NAME, "" + saves.getSavedTOTALGames())).start();
        RateShareNoAdsHandler.handleRateShare(saves, true);
        // A full-screen ad may be shown here, before the next level is built.
        AdManager.getInstance().checkShowFullAd();
        // The next level starts at once; the method has no win screen of its own.
        startLevel();
    }

    @Override
    public boolean processSingleClickDown(Cell cell) {
        // Any board tap, even one that is ignored, counts as activity for the ad inactivity
        // checker.
        AdManager.getInstance().resetInactivity();
        Point point = new Point(cell.getRow(), cell.getCol());
        // Taps on covered cells or on cells already selected change nothing, but still report the
        // click as handled.
        if (cell.getElementType() != Type.BALL_0 || selected.contains(point)) {
            return true;
        }
        selected.add(point);
        cell.setImage(res.getResource(Type.BONUS_2));
        boolean possible = false;
        // Of the pieces of the selection's shape, the one whose solution place it is, else the first.
        int match = -1;
        for (int i : remaining) {
            Figure figure = level.getFigures().get(i);
            // A figure larger than the selection still sets possible when matchFigure accepts the
            // partial shape, so the selection can keep growing toward it.
            if (figure.getVolume() >= selected.size() && figure.matchFigure(selected, level.getRows(), level.getCols())) {
                if (figure.getVolume() == selected.size() && (match < 0 || hintCells(i).containsAll(selected))) {
                    match = i;
                }
                possible = true;
            }
        }
        // An exact match is placed at once. If no remaining figure accepts the selection, the
        // whole selection is dropped, including the cell just tapped. Otherwise the selection
        // stays and waits for more taps.
        if (match >= 0) {
            place(match, selected);
        } else if (!possible) {
            clearSelection();
        }
        return true;
    }

    @Override
    public boolean checkSolutions(boolean singleSolution) {
        // The game is released from busy on every check, whether or not the level is finished.
        game.setBusy(false);
        // The scan stops at the first BALL_0 cell. Only a board with no uncovered cell reaches
        // win, and a board with zero rows would win straight away. The method returns true either
        // way.
        for (int r = 0; r < board.getRows(); r++) {
            for (int c = 0; c < board.getCols(); c++) {
                if (isUncovered(new Point(r, c))) {
                    return true;
                }
            }
        }
        win();
        return true;
    }

    @Override
    public void updateHintsButton() {
        ((Button) findViewById(R.id.hintButton)).setText(getString(R.string.hint_count, saves.getNumberOfHints()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 to 4 here must match the cases in onOptionsItemSelected; the tests open
        // the dialogs by clicking these ids.
        menu.add(0, 1, 0, R.string.highscores);
        menu.add(0, 2, 0, R.string.settings_title);
        menu.add(0, 3, 0, R.string.about);
        menu.add(0, 4, 0, R.string.remove_ads);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                recordHandler.showHighScoreDialog();
                return true;
            case 2:
                recordHandler.showSettingsDialog(this);
                return true;
            case 3:
                DialogsHandler.showAboutDialog();
                return true;
            case 4:
                purchaseNoAds();
                return true;
        }
        // Ids that are not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad handler and the music follow the activity lifecycle: they resume after
        // super.onResume and pause before super.onPause.
        adHandler.resume();
        adHandler.reloadAd();
        MusicManager.getInstance().resume(this, getMusicMainResource());
    }

    @Override
    protected void onPause() {
        adHandler.pause();
        MusicManager.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adHandler.destroyAll();
        super.onDestroy();
    }

    public boolean isAdMobInterReady() {
        return adHandler.getAdService().inerIsLoaded();
    }

    public void showAd() {
        adHandler.getAdService().showInterstitial();
    }

    public boolean isRewardedAdIsLoaded() {
        // The current rewarded video may be null, so it is checked before isVideoLoaded is asked.
        return adHandler.getAdService().getCurrentRewardedVideo() != null && adHandler.getAdService().getCurrentRewardedVideo().isVideoLoaded();
    }

    public void showVideo() {
        // Nothing is shown when no rewarded video is loaded.
        if (isRewardedAdIsLoaded()) {
            adHandler.getAdService().getCurrentRewardedVideo().showRewarded();
        }
    }

    @Override
    public boolean isRecordPushSupported() {
        return true;
    }

    @Override
    public String getNoAdsIAPID() {
        return NO_ADS_PRODUCT_ID;
    }

    @Override
    public Drawable getResource(Type type) {
        return res.getResource(type);
    }

    @Override
    public int getSoundResource(SoundType st) {
        return res.getSoundResource(st);
    }

    @Override
    public void notifyBoardAdater() {
        // Refreshes the adapter of the most recent startLevel, which is the one bound to the
        // current board.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getMusicMainResource() {
        return R.raw.music;
    }

    @Override
    protected String getGameName() {
        return GAME_NAME;
    }
}
