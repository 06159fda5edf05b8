/*
 * Runs one timed match-three level drawn with lcdui Graphics. The player swaps gems with keys or
 * taps, rows and columns of three are consumed for score and time, and the level is cleared once
 * every regular gem type has been collected level + 3 times before the clock runs out.
 * onPointerPressed turns taps into the key codes that handleKeyInput reads, and handleKeyInput
 * moves the cursor, makes selections, uses items and changes state. updateBoard scans for matches,
 * undoes swaps that made none, reshuffles, handles special pieces, runs the clock and refills
 * cells. paint draws everything, and it also steps slide offsets, consumes marked gems and fires
 * the hammer, so the board only advances while paint runs. loadImages must run before paint,
 * because paint and paintCell use the static images and per-cell sprites that releaseImages
 * clears.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Match-three screen on an 8 × 7 board. screenState, screenSubState, pageMode and openedMenuIndex
 * together decide input, layout and drawing.
 */
public final class GemMatchScreen extends BaseCanvas {

    /**
     * originX and originY centre the game window inside the canvas, and every board, HUD and
     * button position below is built from them. For example, a 240 wide window on a 240 wide
     * canvas gives originX 0. They are set once in the constructor, so the layout keeps the canvas
     * size seen at construction.
     */
    private int originX;
    private int originY;

    /**
     * Folder prefixes that loadImages passes to Backdrop.imageDraw.load together with a file name.
     * Most art comes from gamePicPath. The digit sheets and bw.png come from otherPicPath, the
     * popup words, halos and lights from effectPicPath, one button sheet from menuPicPath and the
     * gem sprite sheet from spxPicPath.
     */
    private String gamePicPath = "/pic/game/";
    private String menuPicPath = "/pic/menu/";
    private String otherPicPath = "/pic/other/";
    private String effectPicPath = "/pic/effect/";
    private String spxPicPath = "/pic/spx/";

    /**
     * resetLevel picks bgLogoIndex with Backdrop.random(gameBgLogoNames.length), so the index
     * range follows the length of this table.
     */
    private static final String[] gameBgLogoNames = {"gamebglogo_0.png", "gamebglogo_1.png", "gamebglogo_2.png"};

    /**
     * Each name table is paired by index with a static Image array below. The array is allocated
     * with the table's length and loadImages loads names[i] into images[i], so adding a name here
     * also grows the array.
     */
    private static final String[] scheduleNames = {"schedule_0.png", "schedule_1.png", "schedule_2.png", "schedule_3.png"};
    private static final String[] scoreNames = {"score_0.png", "score_1.png", "score_2.png"};
    /**
     * Three digit sheets. Index 0 draws the banner level and the score. Index 1 draws the HUD
     * level, the goal count and the value beside explosions. Index 2 draws the item counts, the
     * collected counts and the hammer countdown.
     */
    private static final String[] numNames = {"num_0.png", "num_1.png", "num_3.png"};

    /**
     * The frame tables further down index these arrays: flashFrames holds values 0..2 for
     * boomWordImages, comboFrames and streakFrames hold 0..1 for coolWordImages and
     * goodWordImages, and bombFrames holds 0..2 for haloImages. The values in those tables must
     * stay below these lengths.
     */
    private static final String[] boomWordNames = {"boomWord_0.png", "boomWord_1.png", "boomWord_2.png"};

    private static final String[] coolWordNames = {"coolWord_0.png", "coolWord_1.png"};

    private static final String[] goodWordNames = {"goodWord_0.png", "goodWord_1.png"};
    private static final String[] haloNames = {"halo_0.png", "halo_1.png", "halo_2.png"};
    private static final String[] lightNames = {"l_0.png", "l_1.png"};

    /**
     * The images are static, so every instance of the screen shares them. loadImages fills only
     * null slots and releaseImages sets them back to null, and paint cannot draw until they are
     * loaded again.
     */
    private static Image[] gameBgLogoImages = new Image[gameBgLogoNames.length];
    private static Image[] scheduleImages = new Image[scheduleNames.length];
    private static Image[] scoreImages = new Image[scoreNames.length];
    private static Image gameBgImage;
    private static Image cursorImage;
    private static Image game0Image;
    private static Image game1Image;
    private static Image game2Image;
    private static Image gemsImage;
    private static Image pauseBgImage;
    private static Image pauseWordImage;
    private static Image teacherImage;
    private static Image game3Image;
    private static Image boomsImage;
    private static Image[] numImages = new Image[numNames.length];
    private static Image layerImage;
    private static Image bwImage;
    private static Image menuBgImage;
    private static Image boomImage;
    private static Image boomTipImage;
    private static Image lookTipImage;
    private static Image[] boomWordImages = new Image[boomWordNames.length];
    private static Image[] coolWordImages = new Image[coolWordNames.length];
    private static Image[] goodWordImages = new Image[goodWordNames.length];
    private static Image[] haloImages = new Image[haloNames.length];
    private static Image[] lightImages = new Image[lightNames.length];
    private static Image antiqueImage;
    private static Image gemImage;

    // Screen lifecycle
    private int screenState;
    /**
     * screenState takes these values: 1 is play (isInGame), 2 is the pause menu, 3 is shown after
     * every gem goal is met, 4 is set by adjustTimer when timeLeft reaches 0, and 5 is set by
     * nextLevel once level reaches maxLevel. screenSubState only matters in state 1: 0 shows the
     * tutorial text, 1 the level banner and 2 the playable board.
     */
    private int screenSubState;
    /**
     * -1 means no dialog, 0 is the return-to-main-menu question and 1 is the tutorial question. A
     * value of 0 or 1 is checked before screenState in input, layout and updateBoard. The board
     * therefore stops updating while a dialog is open, but paint still draws it underneath.
     */
    private int pageMode;
    /**
     * moveMenuIndex keeps this value in 0..3 with wrap-around. It lines up with the four menuRects
     * and with pause-word frames 4..7 in paintOverlay.
     */
    private int menuIndex; // pause menu cursor
    /**
     * setScreenState(2, true) sets this back to -1 on every pause. Choosing an entry copies
     * menuIndex into it.
     */
    private int openedMenuIndex;  // opened pause menu entry
    /**
     * Zero-based and shown on screen as level + 1. It sets the time limit timeMax - level, the
     * per-type goal level + 3, and which levels get a special piece (level % 5 == 0).
     */
    private int level;
    /**
     * nextLevel switches to state 5 when level reaches 45, so playable levels run from 0 to 44.
     * This also keeps timeMax - level at 46 or more, which paintHud divides by.
     */
    private int maxLevel = 45;
    /**
     * resetLevel sets score to 0 on every level. shownScore is the value on screen: paintHud moves
     * it one point per paint toward score, or drops it at once when score is lower, as happens
     * after a reset.
     */
    private int score;
    private int shownScore;

    /**
     * The real limit of a level is timeMax - level, for example 90 - 12 = 78 seconds at level 12.
     * updateBoard takes one second off timeLeft every timeTickMs, and adjustTimer keeps it within
     * 0..limit.
     */
    private int timeMax = 90;
    private int timeLeft = timeMax;
    private int timeTickMs = 1000;
    /**
     * Time of the last one-second tick. It is not reset per level or on resume, so the first
     * update after a long gap ticks once straight away.
     */
    private long lastTimeTick;

    /**
     * Counted per consumed gem and reset by every player swap. At streakLimit it starts
     * streakShown.
     */
    private int streakCount;
    private int streakLimit = 7;

    /**
     * Counted per consumed gem and reset by every player swap. At comboLimit it starts
     * comboShown.
     */
    private int comboCount;
    /**
     * This limit is lower than streakLimit and both counters rise together, so after a swap the
     * combo popup is reached first. updateBoard handles the order between the two.
     */
    private int comboLimit = 4;

    /**
     * paintHud recounts completedTypes on every paint as the number of gem types with gemCollected
     * >= level + 3. lastCompletedTypes holds the previous count, so a change starts the level-up
     * light once.
     */
    private int lastCompletedTypes;
    private int completedTypes;

    private int bgLogoIndex;
    /**
     * Picked at random per level. A consumed gem of this type adds 20 to score instead of 10, and
     * paintHud draws its icon at the bottom right of the HUD.
     */
    private int targetGemType;
    /**
     * These dimensions are read when the per-cell arrays below are allocated. Changing them
     * afterwards would not resize those arrays.
     */
    private int boardCols = 8;
    private int boardRows = 7;
    /**
     * Types 0..6 are regular gems drawn from the sprite sheet. Values of gemTypeCount and above
     * are special pieces drawn from antiqueImage at frame type - gemTypeCount. -1 marks an empty
     * cell.
     */
    private int gemTypeCount = 7;

    /**
     * The drawing point of cell (0,0), set in the constructor to originX + 29, originY + 159. Cell
     * points step by cellSize + cellGap from here, and the cursor and the hammer image use the
     * same formula.
     */
    private int boardX = 0;
    private int boardY = 0;
    // per cell: [0] gem type (-1 empty), [1..2] position, [3..6] slide offsets for swap and fall animations
    private int[][][] cellData = new int[boardRows][boardCols][7];
    /**
     * The pitch is cellSize + cellGap = 23 px, so 25 px gems overlap their neighbours by 2 px. The
     * same 23 is the start value of every slide offset, so a slide covers exactly one cell.
     */
    private int cellSize = 25;
    private int cellGap = -2;

    /**
     * Pixels taken off an active slide offset on each paint: 23 becomes 15, then 7, then is
     * clamped to 0. Any slide therefore lasts three paints, however long each paint takes.
     */
    private int fallSpeed = 8;

    // per cell: [0] match state (1 matched, 2 exploding), [1] explosion frame
    private int[][][] matchFlags = new int[boardRows][boardCols][2];
    /**
     * Time of each cell's last explosion frame step. With 100 ms per frame and 5 frames, one
     * explosion lasts about half a second.
     */
    private long[][] explodeTimes = new long[boardRows][boardCols];
    private int explodeFrameMs = 100;
    private int explodeFrames = 5;

    /**
     * Cursor position in cells. Keys wrap it around the board edges, and taps set it directly.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Cursor sheet frames are cursorSize square. Frames 0 and 1 alternate every cursorFrameMs
     * while nothing is selected.
     */
    private int cursorSize = 30;
    private int cursorFrame = 0;
    private int cursorFrames = 2;
    private int cursorFrameMs = 250;
    private long lastCursorTick;

    /**
     * The select key toggles this. While it is true, the next direction key swaps the cursor gem
     * with that neighbour. moveCursor clears it after every direction key, and paint keeps it
     * false while the hammer is armed.
     */
    private boolean swapSelected;
    /**
     * The cursor frame held while a gem is selected, in place of the blink.
     */
    private int cursorFrameSel = 1;
    /**
     * 0 means nothing is pending. 1 means a swap is waiting for the next match scan. 2 means the
     * scan found no match, and updateBoard undoes the swap in the same update.
     */
    private int swapPending;
    /**
     * One row per swapped cell: row, column, the type it held before the swap, and the offset slot
     * (3..6) to replay when the swap is undone.
     */
    private int[][] swapRecord = new int[2][4];

    /**
     * Set by isBoardSettled whenever it sees an empty or moving cell, by the reshuffle, and when
     * sub state 2 starts. The match scan runs only when this is set and the board is settled, then
     * clears it, so the board is scanned once after each change and not on every update.
     */
    private boolean boardDirty;

    /**
     * The timer icon on the time bar cycles through timerFrames frames, advancing one frame every
     * timerFrameMs.
     */
    private int timerIconSize = 40;
    private int timerFrame;
    private int timerFrames = 6;
    private long lastTimerTick;
    private int timerFrameMs = 150;

    /**
     * Frame sizes passed to ImageDraw.draw for sheet images: the back button, the pause words, the
     * explosion sheet, the hint and hammer tip marks, and the level-up lights.
     */
    private int backButtonW = 72;
    private int backButtonH = 36;
    private int pauseW = 61;
    private int pauseH = 18;
    private int boomW = 70;
    private int boomH = 62;
    private int tipW = 20;
    private int tipH = 20;
    private int lightW = 152;
    private int lightH = 47;

    // Automatic hint reshuffle interval
    private int hintIntervalMs = 15 * 1000;
    private long lastHintCheck;
    /**
     * One counter per regular gem type, reset by resetLevel. updateBoard clears the level when
     * every entry reaches level + 3.
     */
    private int[] gemCollected = new int[gemTypeCount];

    /**
     * Ping-pong frame order 0,1,2,3,2,1. The magnifier mark steps through it with numFrameIndex
     * and the hammer tip mark with tipFrameIndex.
     */
    private int[] numFrameSeq = new int[]{0, 1, 2, 3, 2, 1};
    /**
     * Each of the three items gets this many uses, restored by resetLevel on every level.
     */
    private int defaultMoves = 2;
    private int magnifierUses = defaultMoves;
    /**
     * computeSwapMoves(false) sets a cell to 1 when swapping it with some neighbour would leave a
     * match on the board. paint draws the look-tip mark there and clears every flag once
     * numFrameTimeout has passed since lastNumTick.
     */
    private int[][] shakeFlags = new int[boardRows][boardCols];
    private int numFrameIndex;
    private int numFrameMs = 250;
    /**
     * How long magnifier marks stay on screen after a use: 3000 ms counted from lastNumTick.
     */
    private int numFrameTimeout = 3 * 1000;
    private long lastNumFrame;
    private long lastNumTick;
    private int hammerUses = defaultMoves;
    /**
     * True from the moment the hammer is armed until paint fires it. While it is true, select
     * fires the hammer and never selects a gem.
     */
    private boolean bonusActive = false;
    private int tipFrameIndex;
    private int tipFrameMs = 250;
    /**
     * The hammer fires this long after it was armed, or on the next paint once select has set
     * lastBonusTick to 0.
     */
    private int bonusDurationMs = 10 * 1000;
    private long lastTipFrame;
    private long lastBonusTick;
    /**
     * Each use adds 20 seconds through adjustTimer. The cap there can make part of the bonus
     * vanish.
     */
    private int timeFlowUses = defaultMoves;

    /**
     * One sprite per cell, created by loadImages. paintCell picks its frame from the cell's
     * current type, so a sprite belongs to a board position and not to a gem.
     */
    private Sprite[][] cellSprites = new Sprite[boardRows][boardCols];
    /**
     * Every spriteIdleMs updateBoard raises spriteAnimating for one paint. During that paint each
     * idle gem has a one-in-three chance to start its sparkle.
     */
    private int spriteIdleMs = 3 * 1000;
    private long lastSpriteTick;

    private boolean spriteAnimating;
    /**
     * Per-cell animation state added to the frame base: 0 idle, 1 under the cursor, 2 playing the
     * sparkle.
     */
    private int[][][] cellAnimState = new int[boardRows][boardCols][1];

    /**
     * Touch rectangles as x, y, width, height, rewritten by layoutButtons after every paint. The
     * same array means different buttons on different screens; buttonRectB, for example, is pause
     * during play, close on the text page and the right-hand choice in dialogs.
     */
    private int[] buttonRectA = new int[4];
    private int[] buttonRectB = new int[4];
    private int[] buttonRectC = new int[4];
    private int[] buttonRectD = new int[4];
    private int[] buttonRectE = new int[4];
    private int[] buttonRectF = new int[4];
    private int[] buttonRectG = new int[4];
    /**
     * The touch area of each cell: a 23 px square around its drawing point, built in the
     * constructor.
     */
    private int[][][] cellRects = new int[boardRows][boardCols][4];
    /**
     * The four pause-list entries, laid out by layoutButtons while the list is open.
     */
    private int[][] menuRects = new int[4][4];

    /**
     * resetLevel turns this on only for levels divisible by 5. spawnIntervalMs after the level
     * starts, one special piece is dropped into row 0, and spawnDone becomes true once that piece
     * reaches the bottom row and is removed.
     */
    private boolean spawnTimerOn = false;
    private int spawnIntervalMs = 10000;
    private long lastSpawnTick;
    /**
     * -1 until the piece is placed, then gemTypeCount + level / 5. Because placement needs -1, at
     * most one special piece appears per level.
     */
    private int spawnGem;
    private boolean spawnDone = false;

    /**
     * Combo popup: the word slides in from 150 px left of centre, holds for four steps, then
     * slides out to the right. Each step has a word frame, an x offset and a duration, for 520 ms
     * in total.
     */
    private boolean comboShown = false;
    private long lastComboTick;
    private int[] comboFrames = new int[]{0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
    private int[] comboOffsets = new int[]{-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
    private int[] comboFrameMs = new int[]{20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
    private int comboFrameIndex;

    /**
     * Streak popup, stepped exactly like the combo popup but with its own images and timing state.
     */
    private boolean streakShown = false;
    private long lastStreakTick;
    private int[] streakFrames = new int[]{0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
    private int[] streakOffsets = new int[]{-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
    private int[] streakFrameMs = new int[]{20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
    private int streakFrameIndex;

    /**
     * Level-up light: plays the 12 levelUpFrames once at 50 ms per step, about 600 ms, then hides.
     * paintHud picks lightIndex at random when it starts the effect.
     */
    private boolean levelUpShown = false;
    private long lastLevelUpTick;
    private int levelUpFrameMs = 50;
    private int[] levelUpFrames = new int[]{0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1};
    private int levelUpFrameIndex;
    private int lightIndex;

    /**
     * Hammer word effect at the hammer cell. It holds for two 100 ms steps, then climbs 50 px per
     * 10 ms step before hiding.
     */
    private boolean flashShown = false;
    private long lastFlashTick;
    private int[] flashFrames = new int[]{0, 1, 2, 2, 2, 2, 2};
    private int[] flashOffsets = new int[]{0, 0, 0, -50, -100, -150, -200};
    private int[] flashFrameMs = new int[]{100, 100, 10, 10, 10, 10, 10};
    private int flashFrameIndex;
    private int flashX;
    private int flashY;

    /**
     * Two halo images around the hammer cell, three 100 ms steps.
     */
    private boolean bombShown = false;
    private long lastBombTick;
    private int[] bombFrames = new int[]{0, 1, 2};
    private int[] bombFrameMs = new int[]{100, 100, 100};
    private int bombFrameIndex;
    private int bombX;
    private int bombY;

    /**
     * The special piece drawn sliding down from its bottom-row cell after removal. The offsets
     * grow from 0 to 35 px over 8 steps of 10 ms.
     */
    private boolean boomShown = false;
    private long lastBoomTick;
    private int boomFrameCount = 8;
    private int[] boomOffsets = new int[]{0, 2, 5, 9, 14, 20, 27, 35};
    private int boomFrameMs = 10;
    private int boomFrameIndex;
    private int boomX;
    private int boomY;
    private int boomCell;

    /**
     * How long the level-cleared art stays before paint calls nextLevel.
     */
    private int clearedDelayMs = 2000;
    private long lastClearedTick;

    /**
     * How long the level-number banner stays before play begins.
     */
    private int bannerDelayMs = 2000;
    private long lastBannerTick;

    /**
     * Starts a new game at level 0 and saves that level. resetLevel sets pageMode to -1, so the
     * tutorial question can only be opened after it.
     */
    public final void enter() {
        setScreenState(1, true);
        level = 0;
        resetLevel();
        SaveData.get().setLevel(level);
        // The answer to the tutorial question picks sub state 0 (tutorial text) or 1 (banner).
        // Until then screenSubState keeps whatever value it had.
        pageMode = 1;
    }

    /**
     * Subtracts one because nextLevel adds one first, so a saved 7 replays level 7 starting with
     * its banner. A saved value of 45 or more leads nextLevel straight to state 5.
     */
    public final void resume() { // recover progress
        level = SaveData.get().getLevel() - 1;
        nextLevel();
    }

    /**
     * Called by resume and by paint once the cleared delay has passed. It sets state 1 with the
     * banner sub state, which stamps lastBannerTick, saves progress and then builds an empty board
     * that updateBoard fills.
     */
    private void nextLevel() {
        level++;
        // The final state returns before resetLevel, so the last board stays in place behind the
        // final art.
        if (level >= maxLevel) {
            // completed all levels
            setScreenState(5, true);
            return;
        }
        setScreenState(1, true);
        setScreenSubState(1, true);
        SaveData.get().setLevel(level);
        resetLevel();
    }

    /**
     * flag false skips the side effects below. Resuming from pause passes false and goes to state
     * 1, which has none anyway.
     */
    private void setScreenState(int state, boolean flag) {
        screenState = state;
        if (flag) {
            switch (state) {
                case 1:
                    return;
                case 2:
                    // Every pause opens on the entry list with the highlight on entry 0.
                    menuIndex = 0;
                    openedMenuIndex = -1;
                    return;
                case 3:
                    // Level cleared is shown for clearedDelayMs, then paint calls nextLevel.
                    lastClearedTick = Clock.now;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Case 1 stamps the banner start, and case 2 marks the board dirty. The flag argument does not
     * change which branch runs.
     */
    private void setScreenSubState(int subState, boolean flag) {
        screenSubState = subState;
        switch (subState) {
            case 0:
                return;
            case 1:
                // The banner is shown for bannerDelayMs. Paint then switches to sub state 2.
                lastBannerTick = Clock.now;
                return;
            case 2:
                // The board was refilled during the banner without any match scan, so this dirty
                // mark makes updateBoard scan it as soon as it settles.
                boardDirty = true;
                break;
            default:
                break;
        }
    }

    /**
     * Clearing every cell to -1 leaves the refill to updateBoard: row 0 gets a random gem each
     * update and gems drop one row per three paints, so the new board falls in from the top during
     * the banner.
     */
    private void resetLevel() {
        pageMode = -1;
        bgLogoIndex = Backdrop.random(gameBgLogoNames.length);
        targetGemType = Backdrop.random(gemTypeCount);
        cursorCol = 0;
        cursorRow = 0;
        // For example, level 10 gets 90 - 10 = 80 seconds.
        timeLeft = timeMax - level;
        score = 0;
        for (int i = 0; i < gemCollected.length; i++) {
            gemCollected[i] = 0;
        }
        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                cellData[r][c][0] = -1;
            }
        }
        magnifierUses = defaultMoves;
        hammerUses = defaultMoves;
        timeFlowUses = defaultMoves;
        comboCount = 0;
        streakCount = 0;
        lastCompletedTypes = 0;
        completedTypes = 0;
        spawnGem = -1;
        // every fifth level drops a special piece
        if (level % 5 == 0) {
            spawnTimerOn = true;
            spawnDone = false;
            lastSpawnTick = Clock.now;
            return;
        }
        spawnTimerOn = false;
    }

    // Initialize grid and layout offsets
    public GemMatchScreen() {
        // Uses the canvas size at construction. A later size change does not move the board or the
        // touch areas.
        originX = (BaseCanvas.width - BF_MIDlet.game.windowWidth) / 2;
        originY = (BaseCanvas.height - BF_MIDlet.game.windowHeight) / 2;
        boardX = originX + 29;
        boardY = originY + 159;
        // init cell structure
        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                cellData[r][c][0] = -1;
                // Example: c = 3, r = 2 gives x = boardX + 69 and y = boardY + 46. The cursor and
                // the hammer image use the same formula.
                cellData[r][c][1] = boardX + c * (cellSize + cellGap);
                cellData[r][c][2] = boardY + r * (cellSize + cellGap);
                // (cellSize + cellGap) / 2 is 11 under integer division, so each 23 px rect starts
                // 11 px before the cell point. The next cell's rect starts at x + 12, so
                // neighbouring rects meet without overlapping.
                cellRects[r][c][0] = cellData[r][c][1] - (cellSize + cellGap) / 2;
                cellRects[r][c][1] = cellData[r][c][2] - (cellSize + cellGap) / 2;
                cellRects[r][c][2] = cellSize + cellGap;
                cellRects[r][c][3] = cellSize + cellGap;
            }
        }
    }

    // Handle pointer interaction with board and buttons
    protected final void onPointerPressed(int x, int y) {
        // Taps are turned into the same key codes that handleKeyInput tests for the matching
        // screen, so touch and keypad share one path. The rectangles come from layoutButtons at
        // the end of the previous paint, so they describe the screen last drawn; before the first
        // paint they are all zero.
        switch (pageMode) {
            case 0:
                if (HitTest.hit(buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(32768);
                    return;
                }
                if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(65536);
                    return;
                }
                break;
            case 1:
                if (HitTest.hit(buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(32768);
                    return;
                }
                if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                    BaseCanvas.setKey(65536);
                    return;
                }
                break;
            default:
                switch (screenState) {
                    case 1:
                        switch (screenSubState) {
                            case 0:
                                if (HitTest.hit(buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(32768);
                                    return;
                                }
                                if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(65536);
                                    return;
                                }
                                break;
                            case 1:
                                return;
                            case 2:
                                // With nothing selected, a tap on a cell moves the cursor there
                                // and sends the select code. handleKeyInput only turns that into a
                                // selection if the board is settled.
                                if (!swapSelected) {
                                    for (int r = 0; r < cellRects.length; r++) {
                                        for (int c = 0; c < cellRects[r].length; c++) {
                                            if (HitTest.hit(cellRects[r][c][0], cellRects[r][c][1], cellRects[r][c][2], cellRects[r][c][3], x, y, 1, 1)) {
                                                cursorRow = r;
                                                cursorCol = c;
                                                BaseCanvas.setKey(32);
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    // With a gem selected, only its four orthogonal neighbours
                                    // count. A tap on one sends the direction code that
                                    // handleKeyInput maps to a swap toward it; a tap on the cell
                                    // below, for example, sends 256, handled as moveCursor(2048).
                                    if (cursorRow - 1 >= 0 && HitTest.hit(cellRects[cursorRow - 1][cursorCol][0], cellRects[cursorRow - 1][cursorCol][1], cellRects[cursorRow - 1][cursorCol][2], cellRects[cursorRow - 1][cursorCol][3], x, y, 1, 1)) {
                                        BaseCanvas.setKey(4);
                                        return;
                                    }
                                    if (cursorCol - 1 >= 0 && HitTest.hit(cellRects[cursorRow][cursorCol - 1][0], cellRects[cursorRow][cursorCol - 1][1], cellRects[cursorRow][cursorCol - 1][2], cellRects[cursorRow][cursorCol - 1][3], x, y, 1, 1)) {
                                        BaseCanvas.setKey(16);
                                        return;
                                    }
                                    if (cursorRow + 1 < boardRows && HitTest.hit(cellRects[cursorRow + 1][cursorCol][0], cellRects[cursorRow + 1][cursorCol][1], cellRects[cursorRow + 1][cursorCol][2], cellRects[cursorRow + 1][cursorCol][3], x, y, 1, 1)) {
                                        BaseCanvas.setKey(256);
                                        return;
                                    }
                                    if (cursorCol + 1 < boardCols && HitTest.hit(cellRects[cursorRow][cursorCol + 1][0], cellRects[cursorRow][cursorCol + 1][1], cellRects[cursorRow][cursorCol + 1][2], cellRects[cursorRow][cursorCol + 1][3], x, y, 1, 1)) {
                                        BaseCanvas.setKey(64);
                                        return;
                                    }
                                    // A tap anywhere else drops the selection and then still goes
                                    // through the pause and item buttons below.
                                    swapSelected = false;
                                }
                                // The right-hand column: buttonRectB sends the pause code, C the
                                // magnifier code 2, E the hammer code 8 and G the time-flow code
                                // 512.
                                if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(65536);
                                    return;
                                }
                                if (HitTest.hit(buttonRectC[0], buttonRectC[1], buttonRectC[2], buttonRectC[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(2);
                                    return;
                                }
                                if (HitTest.hit(buttonRectE[0], buttonRectE[1], buttonRectE[2], buttonRectE[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(8);
                                    return;
                                }
                                if (HitTest.hit(buttonRectG[0], buttonRectG[1], buttonRectG[2], buttonRectG[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(512);
                                    return;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    case 2:
                        // openedMenuIndex -1 is the entry list. 0 and 3 take no touches here.
                        switch (openedMenuIndex) {
                            case 0:
                                return;
                            case 1:
                                // Text page: the upper half of the window sends 4 to scroll back,
                                // the lower half sends 256 to scroll forward, and the bottom-right
                                // corner sends the close code.
                                if (HitTest.hit(buttonRectD[0], buttonRectD[1], buttonRectD[2], buttonRectD[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(4);
                                    return;
                                }
                                if (HitTest.hit(buttonRectF[0], buttonRectF[1], buttonRectF[2], buttonRectF[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(256);
                                    return;
                                }
                                if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(65536);
                                    return;
                                }
                                break;
                            case 2:
                                // Sound page: the left strip sends 32768, which turns sound on in
                                // handleKeyInput, and the right strip sends 65536, which turns it
                                // off.
                                if (HitTest.hit(buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(32768);
                                    return;
                                }
                                if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                                    BaseCanvas.setKey(65536);
                                    return;
                                }
                                break;
                            case 3:
                                return;
                            default:
                                // A tap on a list entry moves menuIndex to it and sends select, so
                                // one tap opens that entry.
                                for (int i = 0; i < menuRects.length; i++) {
                                    if (HitTest.hit(menuRects[i][0], menuRects[i][1], menuRects[i][2], menuRects[i][3], x, y, 1, 1)) {
                                        menuIndex = i;
                                        BaseCanvas.setKey(32);
                                        return;
                                    }
                                }
                                return;
                        }
                        break;
                    case 3:
                        return;
                    case 4:
                        // States 4 and 5 only react to the back button drawn near the bottom-right
                        // of the window.
                        if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(65536);
                            return;
                        }
                        break;
                    case 5:
                        if (HitTest.hit(buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3], x, y, 1, 1)) {
                            BaseCanvas.setKey(65536);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    // Compute the touch areas for the current screen
    private void layoutButtons(Graphics graphics) {
        graphics.setColor(255, 0, 0);
        // Both dialogs use two bottom strips, each a third of the screen wide and 50 px high. On a
        // 240×320 canvas A becomes (0, 270, 80, 50) and B (160, 270, 80, 50).
        switch (pageMode) {
            case 0:
                buttonRectA[0] = 0;
                buttonRectA[1] = BaseCanvas.height - 50;
                buttonRectA[2] = BaseCanvas.width / 3;
                buttonRectA[3] = 50;
                buttonRectB[0] = BaseCanvas.width - BaseCanvas.width / 3;
                buttonRectB[1] = BaseCanvas.height - 50;
                buttonRectB[2] = BaseCanvas.width / 3;
                buttonRectB[3] = 50;
                return;
            case 1:
                buttonRectA[0] = 0;
                buttonRectA[1] = BaseCanvas.height - 50;
                buttonRectA[2] = BaseCanvas.width / 3;
                buttonRectA[3] = 50;
                buttonRectB[0] = BaseCanvas.width - BaseCanvas.width / 3;
                buttonRectB[1] = BaseCanvas.height - 50;
                buttonRectB[2] = BaseCanvas.width / 3;
                buttonRectB[3] = 50;
                return;
            default:
                switch (screenState) {
                    case 1:
                        switch (screenSubState) {
                            case 0:
                                buttonRectA[0] = 0;
                                buttonRectA[1] = BaseCanvas.height - 50;
                                buttonRectA[2] = BaseCanvas.width / 3;
                                buttonRectA[3] = 50;
                                buttonRectB[0] = BaseCanvas.width - BaseCanvas.width / 3;
                                buttonRectB[1] = BaseCanvas.height - 50;
                                buttonRectB[2] = BaseCanvas.width / 3;
                                buttonRectB[3] = 50;
                                return;
                            case 1:
                                return;
                            case 2:
                                // The item column sits at originX + 205: pause 35×20 at originY +
                                // 300, and the three items 35×30 at originY + 172, 212 and 253.
                                // Rects of other screens keep their old values but are not tested
                                // here.
                                buttonRectB[0] = originX + 205;
                                buttonRectB[1] = originY + 300;
                                buttonRectB[2] = 35;
                                buttonRectB[3] = 20;
                                buttonRectC[0] = originX + 205;
                                buttonRectC[1] = originY + 172;
                                buttonRectC[2] = 35;
                                buttonRectC[3] = 30;
                                buttonRectE[0] = originX + 205;
                                buttonRectE[1] = originY + 212;
                                buttonRectE[2] = 35;
                                buttonRectE[3] = 30;
                                buttonRectG[0] = originX + 205;
                                buttonRectG[1] = originY + 253;
                                buttonRectG[2] = 35;
                                buttonRectG[3] = 30;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        switch (openedMenuIndex) {
                            case 0:
                                return;
                            case 1:
                                // The text page splits a 240 px wide area into two 120 px halves,
                                // from originY + 40 to 160 and from 160 to 280.
                                buttonRectD[0] = originX;
                                buttonRectD[1] = originY + 40;
                                buttonRectD[2] = 240;
                                buttonRectD[3] = 120;
                                buttonRectF[0] = originX;
                                buttonRectF[1] = originY + 160;
                                buttonRectF[2] = 240;
                                buttonRectF[3] = 120;
                                // The close button becomes a 40×30 corner at the bottom-right of
                                // the canvas.
                                buttonRectB[0] = BaseCanvas.width - 40;
                                buttonRectB[1] = BaseCanvas.height - 30;
                                buttonRectB[2] = 40;
                                buttonRectB[3] = 30;
                                return;
                            case 2:
                                buttonRectA[0] = 0;
                                buttonRectA[1] = BaseCanvas.height - 50;
                                buttonRectA[2] = BaseCanvas.width / 3;
                                buttonRectA[3] = 50;
                                buttonRectB[0] = BaseCanvas.width - BaseCanvas.width / 3;
                                buttonRectB[1] = BaseCanvas.height - 50;
                                buttonRectB[2] = BaseCanvas.width / 3;
                                buttonRectB[3] = 50;
                                return;
                            case 3:
                                return;
                            default:
                                // Entries are 80×19 and 22 px apart, so entry 2 starts at originY
                                // + 172.
                                for (int i = 0; i < menuRects.length; i++) {
                                    menuRects[i][0] = originX + 80;
                                    menuRects[i][1] = originY + 128 + i * 22;
                                    menuRects[i][2] = 80;
                                    menuRects[i][3] = 19;
                                }
                                return;
                        }
                    case 3:
                        return;
                    case 4:
                        // States 4 and 5 share one 68×32 back button at originX + 170, originY +
                        // 285.
                        buttonRectB[0] = originX + 170;
                        buttonRectB[1] = originY + 285;
                        buttonRectB[2] = 68;
                        buttonRectB[3] = 32;
                        return;
                    case 5:
                        buttonRectB[0] = originX + 170;
                        buttonRectB[1] = originY + 285;
                        buttonRectB[2] = 68;
                        buttonRectB[3] = 32;
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    // Handle key navigation for board, menus, and screen transitions
    public final void handleKeyInput() {
        // The dialogs in pageMode are handled before screenState, so while one is open no board or
        // menu key gets through.
        switch (pageMode) {
            case 0:
                // Return-to-main-menu question: 32768 leaves for the main menu. 65536 goes back to
                // the pause list by setting openedMenuIndex to -1, since screenState is still 2.
                if (BaseCanvas.checkKey(32768)) {
                    BF_MIDlet.game.showMainMenu();
                    pageMode = -1;
                    return;
                } else if (BaseCanvas.checkKey(65536)) {
                    openedMenuIndex = -1;
                    pageMode = -1;
                    return;
                }
                break;
            case 1:
                // Tutorial question: 32768 opens the tutorial text, and 65536 skips straight to
                // the level banner.
                if (BaseCanvas.checkKey(32768)) {
                    setScreenSubState(0, true);
                    pageMode = -1;
                    return;
                } else if (BaseCanvas.checkKey(65536)) {
                    setScreenSubState(1, true);
                    pageMode = -1;
                    return;
                }
                break;
            default:
                switch (screenState) {
                    case 1:
                        switch (screenSubState) {
                            case 0:
                                if (BaseCanvas.checkKey(32768)) {
                                    // Each press pages the text through
                                    // Backdrop.textDraw.select(0, 1). When that call returns true
                                    // the banner starts. 65536 skips the rest of the text.
                                    if (Backdrop.textDraw.select(0, 1)) {
                                        setScreenSubState(1, true);
                                    }
                                    return;
                                } else if (BaseCanvas.checkKey(65536)) {
                                    setScreenSubState(1, true);
                                    return;
                                }
                                break;
                            case 1:
                                return;
                            case 2:
                                // Pausing goes through setScreenState(2, true), so the list
                                // reopens on entry 0.
                                if (BaseCanvas.checkKey(65536)) {
                                    setScreenState(2, true);
                                    return;
                                } else {
                                    if (BaseCanvas.checkKey(16384) || BaseCanvas.checkKey(32)) {
                                        // While the hammer is armed, select never toggles a
                                        // selection. It fires the hammer on the next paint
                                        // instead.
                                        if (!bonusActive) {
                                            // A selection can always be dropped, but a new one
                                            // needs isBoardSettled. So no swap can start while
                                            // gems slide or cells are empty, and the failed check
                                            // also requests a rescan.
                                            if (swapSelected || isBoardSettled()) {
                                                swapSelected = !swapSelected;
                                                return;
                                            }
                                            return;
                                        }
                                        // detonate the hammer right away
                                        lastBonusTick = 0;
                                        return;
                                    }
                                    // Every direction has a keypad code and a touch code. With a
                                    // selection, moveCursor performs the swap. While the hammer is
                                    // armed these keys only move its target, because paint keeps
                                    // swapSelected false.
                                    if (BaseCanvas.checkKey(1024) || BaseCanvas.checkKey(4)) {
                                        moveCursor(1024);
                                        return;
                                    }
                                    if (BaseCanvas.checkKey(2048) || BaseCanvas.checkKey(256)) {
                                        moveCursor(2048);
                                        return;
                                    }
                                    if (BaseCanvas.checkKey(4096) || BaseCanvas.checkKey(16)) {
                                        moveCursor(4096);
                                        return;
                                    }
                                    if (BaseCanvas.checkKey(8192) || BaseCanvas.checkKey(64)) {
                                        moveCursor(8192);
                                        return;
                                    }
                                    // Magnifier: spends a use, even if no cell gets marked, and
                                    // flags every cell that has a matching swap. lastNumTick
                                    // starts the 3 s display and lastNumFrame restarts the mark
                                    // animation.
                                    if (BaseCanvas.checkKey(2)) {
                                        if (magnifierUses > 0) {
                                            magnifierUses--;
                                            computeSwapMoves(false);
                                            lastNumTick = lastNumFrame = Clock.now;
                                        }
                                        return;
                                    } else if (BaseCanvas.checkKey(8)) {
                                        // Arming the hammer needs a use left, no hammer already
                                        // armed and a settled board. lastTipFrame restarts the
                                        // tip-mark animation.
                                        if (hammerUses > 0 && !bonusActive && isBoardSettled()) {
                                            hammerUses--;
                                            bonusActive = true;
                                            lastBonusTick = lastTipFrame = Clock.now;
                                        }
                                        return;
                                    } else if (BaseCanvas.checkKey(512)) {
                                        // Time flow: spends a use and adds 20 seconds, capped by
                                        // adjustTimer. At level 10 with 75 seconds left, for
                                        // example, the result is 80 and five seconds are lost.
                                        if (timeFlowUses > 0) {
                                            timeFlowUses--;
                                            adjustTimer(20);
                                        }
                                        return;
                                    }
                                    break;
                                }
                            default:
                                return;
                        }
                        break;
                    case 2:
                        switch (openedMenuIndex) {
                            case 0:
                                return;
                            case 1:
                                // Text page: the close code returns to the list, and the up and
                                // down codes scroll the text one step through
                                // Backdrop.textDraw.select.
                                if (BaseCanvas.checkKey(65536)) {
                                    openedMenuIndex = -1;
                                    return;
                                } else if (BaseCanvas.checkKey(1024) || BaseCanvas.checkKey(4)) {
                                    Backdrop.textDraw.select(0, -1);
                                    return;
                                } else if (BaseCanvas.checkKey(2048) || BaseCanvas.checkKey(256)) {
                                    Backdrop.textDraw.select(0, 1);
                                    return;
                                }
                                break;
                            case 2:
                                // Sound page: either answer sets BF_MIDlet.soundEnabled and
                                // returns to the list.
                                if (BaseCanvas.checkKey(32768)) {
                                    BF_MIDlet.soundEnabled = true;
                                    openedMenuIndex = -1;
                                    return;
                                }
                                if (BaseCanvas.checkKey(65536)) {
                                    BF_MIDlet.soundEnabled = false;
                                    openedMenuIndex = -1;
                                    return;
                                }
                                break;
                            case 3:
                                return;
                            default:
                                // openedMenuIndex takes the chosen entry. Entry 0 resumes play, entry 3
                                // opens the return-to-main-menu dialog, and 1 and 2 open their
                                // pages. Cancelling that dialog sets openedMenuIndex back to -1.
                                if (BaseCanvas.checkKey(16384) || BaseCanvas.checkKey(32)) {
                                    openedMenuIndex = menuIndex;
                                    // Entry 0 only sets screenState back to 1. The clock runs only
                                    // in updateBoard during state 1, so no seconds are lost while
                                    // paused. paint still runs in every state, though, so an armed
                                    // hammer keeps counting and can fire during the pause.
                                    if (menuIndex == 0) {
                                        setScreenState(1, false);
                                        return;
                                    } else if (menuIndex == 3) {
                                        pageMode = 0;
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (BaseCanvas.checkKey(1024) || BaseCanvas.checkKey(4)) {
                                    // Up and down codes move the highlight with wrap-around, and
                                    // any other key does nothing here.
                                    moveMenuIndex(-1);
                                    return;
                                } else if (BaseCanvas.checkKey(2048) || BaseCanvas.checkKey(256)) {
                                    moveMenuIndex(1);
                                    return;
                                }
                                break;
                        }
                        break;
                    case 3:
                        return;
                    case 4:
                        if (BaseCanvas.checkKey(65536)) {
                            BF_MIDlet.game.showMainMenu();
                            return;
                        }
                        break;
                    case 5:
                        if (BaseCanvas.checkKey(65536)) {
                            BF_MIDlet.game.showMainMenu();
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void moveMenuIndex(int delta) {
        menuIndex += delta;
        // Assumes steps of ±1: moving up from entry 0 gives 3, and moving down from 3 gives 0.
        if (menuIndex < 0) {
            menuIndex = 3;
        }
        if (menuIndex > 3) {
            menuIndex = 0;
        }
    }

    // True when every cell holds a gem and nothing is still sliding
    private boolean isBoardSettled() {
        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                if (cellData[r][c][0] == -1 || cellData[r][c][3] != 0 || cellData[r][c][4] != 0 || cellData[r][c][5] != 0 || cellData[r][c][6] != 0) {
                    // Marks the board dirty as a side effect, so every failed check, including
                    // those from handleKeyInput, guarantees one match scan after the board
                    // settles.
                    boardDirty = true;
                    return false;
                }
            }
        }
        return true;
    }

    // Move cursor with wrap and optional swap handling
    private void moveCursor(int key) {
        // Each case moves the cursor and wraps at the edge. A wrap breaks out before the swap
        // code, so a selected gem is never swapped across the border, yet the selection is still
        // dropped at the end.
        switch (key) {
            case 1024:
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = boardRows - 1;
                    break;
                }
                // Example: cursor at (3,2) moving up with a selection. The cursor goes to (2,2);
                // swapRecord stores (2,2, old type, slot 3) and (3,2, old type, slot 4); the two
                // types trade places.
                if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = cellData[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 3;
                    swapRecord[1][0] = cursorRow + 1;
                    swapRecord[1][1] = cursorCol;
                    swapRecord[1][2] = cellData[cursorRow + 1][cursorCol][0];
                    swapRecord[1][3] = 4;
                    int tmp = cellData[cursorRow][cursorCol][0];
                    cellData[cursorRow][cursorCol][0] = cellData[cursorRow + 1][cursorCol][0];
                    // Slot 3 draws a gem below its place and slot 4 draws it above, so each gem
                    // starts in the other's cell and slides 23 px home over three paints.
                    cellData[cursorRow][cursorCol][3] = cellSize + cellGap;
                    cellData[cursorRow + 1][cursorCol][0] = tmp;
                    cellData[cursorRow + 1][cursorCol][4] = cellSize + cellGap;
                    // A swap restarts both popup counters, so only gems consumed after this swap
                    // count toward its combo or streak.
                    comboCount = 0;
                    streakCount = 0;
                    break;
                } else {
                    break;
                }
            case 2048:
                cursorRow++;
                if (cursorRow >= boardRows) {
                    cursorRow = 0;
                    break;
                }
                // Mirror of moving up: the cell below gets slot 4 and the cell it left gets slot
                // 3, and the record lists them in that order.
                if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = cellData[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 4;
                    swapRecord[1][0] = cursorRow - 1;
                    swapRecord[1][1] = cursorCol;
                    swapRecord[1][2] = cellData[cursorRow - 1][cursorCol][0];
                    swapRecord[1][3] = 3;
                    int tmp = cellData[cursorRow][cursorCol][0];
                    cellData[cursorRow][cursorCol][0] = cellData[cursorRow - 1][cursorCol][0];
                    cellData[cursorRow][cursorCol][4] = cellSize + cellGap;
                    cellData[cursorRow - 1][cursorCol][0] = tmp;
                    cellData[cursorRow - 1][cursorCol][3] = cellSize + cellGap;
                    comboCount = 0;
                    streakCount = 0;
                    break;
                } else {
                    break;
                }
            case 4096:
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = boardCols - 1;
                    break;
                }
                // Horizontal swaps use slot 5, which draws a gem to the right of its place, and
                // slot 6, which draws it to the left. Moving left gives the new cursor cell slot
                // 5.
                if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = cellData[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 5;
                    swapRecord[1][0] = cursorRow;
                    swapRecord[1][1] = cursorCol + 1;
                    swapRecord[1][2] = cellData[cursorRow][cursorCol + 1][0];
                    swapRecord[1][3] = 6;
                    int tmp = cellData[cursorRow][cursorCol][0];
                    cellData[cursorRow][cursorCol][0] = cellData[cursorRow][cursorCol + 1][0];
                    cellData[cursorRow][cursorCol][5] = cellSize + cellGap;
                    cellData[cursorRow][cursorCol + 1][0] = tmp;
                    cellData[cursorRow][cursorCol + 1][6] = cellSize + cellGap;
                    comboCount = 0;
                    streakCount = 0;
                    break;
                } else {
                    break;
                }
            case 8192:
                cursorCol++;
                if (cursorCol >= boardCols) {
                    cursorCol = 0;
                    break;
                }
                // Moving right gives the new cursor cell slot 6 and the cell it left slot 5, so
                // both gems again slide in from the other's position.
                if (swapSelected) {
                    swapPending = 1;
                    swapRecord[0][0] = cursorRow;
                    swapRecord[0][1] = cursorCol;
                    swapRecord[0][2] = cellData[cursorRow][cursorCol][0];
                    swapRecord[0][3] = 6;
                    swapRecord[1][0] = cursorRow;
                    swapRecord[1][1] = cursorCol - 1;
                    swapRecord[1][2] = cellData[cursorRow][cursorCol - 1][0];
                    swapRecord[1][3] = 5;
                    int tmp = cellData[cursorRow][cursorCol][0];
                    cellData[cursorRow][cursorCol][0] = cellData[cursorRow][cursorCol - 1][0];
                    cellData[cursorRow][cursorCol][6] = cellSize + cellGap;
                    cellData[cursorRow][cursorCol - 1][0] = tmp;
                    cellData[cursorRow][cursorCol - 1][5] = cellSize + cellGap;
                    comboCount = 0;
                    streakCount = 0;
                    break;
                } else {
                    break;
                }
            default:
                break;
        }
        // Every direction key ends the selection, whether or not a swap happened.
        swapSelected = false;
    }

    // Game logic per frame: matching, reshuffle, special pieces, timer and refilling
    public final void updateBoard() {
        // Only screen state 1 does anything. The match, reshuffle, special-piece, undo, clock,
        // goal and popup logic runs in sub state 2 only, while the refill below runs in every sub
        // state of state 1, which lets the board fill during the tutorial and the banner.
        switch (pageMode) {
            case 0:
                return;
            case 1:
                return;
            default:
                switch (screenState) {
                    case 1: {
                        switch (screenSubState) {
                            case 2: {
                                GemMatchScreen self = this;
                                // Mark rows and columns of three equal gems once the board has settled
                                if (isBoardSettled() && self.boardDirty) {
                                    self.boardDirty = false;
                                    // The board is settled, so no cell is -1 and three equal
                                    // values are three real gems. A special piece has no twin, so
                                    // it never matches. Longer runs are marked through overlapping
                                    // triples: four equal gems in columns 2..5 are caught by the
                                    // triples at columns 2 and 3.
                                    for (int r = 0; r < self.boardRows; r++) {
                                        for (int c = 0; c < self.boardCols - 2; c++) {
                                            if (self.cellData[r][c][0] == self.cellData[r][c + 1][0] && self.cellData[r][c + 1][0] == self.cellData[r][c + 2][0]) {
                                                self.matchFlags[r][c][0] = 1;
                                                self.matchFlags[r][c + 1][0] = 1;
                                                self.matchFlags[r][c + 2][0] = 1;
                                                // Any match anywhere on the board keeps a pending
                                                // swap, including one the swap did not cause.
                                                if (self.swapPending == 1) {
                                                    self.swapPending = 0;
                                                }
                                            }
                                        }
                                    }
                                    for (int r = 0; r < self.boardRows - 2; r++) {
                                        for (int c = 0; c < self.boardCols; c++) {
                                            if (self.cellData[r][c][0] == self.cellData[r + 1][c][0] && self.cellData[r + 1][c][0] == self.cellData[r + 2][c][0]) {
                                                self.matchFlags[r][c][0] = 1;
                                                self.matchFlags[r + 1][c][0] = 1;
                                                self.matchFlags[r + 2][c][0] = 1;
                                                if (self.swapPending == 1) {
                                                    self.swapPending = 0;
                                                }
                                            }
                                        }
                                    }
                                    // a swap that made no match gets undone
                                    if (self.swapPending == 1) {
                                        self.swapPending = 2;
                                    }
                                }
                                // Reshuffle part of the board if no valid swap remains
                                if (Clock.now - self.lastHintCheck >= self.hintIntervalMs && self.computeSwapMoves(true)) {
                                    for (int r = 0; r < self.boardRows; r++) {
                                        for (int c = 0; c < self.boardCols; c++) {
                                            if (Backdrop.random(3) == 0 && self.cellData[r][c][0] >= 0 && self.cellData[r][c][0] < self.gemTypeCount) {
                                                self.cellData[r][c][0] = Backdrop.random(self.gemTypeCount);
                                            }
                                        }
                                    }
                                    self.boardDirty = true;
                                }
                                // Only levels divisible by 5 get this special-piece handling.
                                if (spawnTimerOn) {
                                    if (!spawnDone) {
                                        // special piece reached the bottom row: record the star and remove it
                                        for (int c = 0; c < self.boardCols; c++) {
                                            // Waits until no swap is pending. It marks the level's
                                            // star in the saved stars array at level / 5, starts
                                            // the drop effect at that cell, and empties the cell
                                            // so the refill below replaces it.
                                            if (self.cellData[self.boardRows - 1][c][0] >= self.gemTypeCount && self.swapPending == 0) {
                                                int[] stars = SaveData.get().getStars();
                                                stars[level / 5] = 1;
                                                SaveData.get().setStars(stars);
                                                int cx = self.cellData[self.boardRows - 1][c][1];
                                                int cy = self.cellData[self.boardRows - 1][c][2];
                                                int cellType = self.cellData[self.boardRows - 1][c][0];
                                                maybeSpawnBoom(cx, cy, cellType);
                                                self.cellData[self.boardRows - 1][c][0] = -1;
                                                self.spawnDone = true;
                                            }
                                        }
                                    }
                                    // Places the piece once, spawnIntervalMs after resetLevel, in
                                    // a random top column, replacing whatever gem is there.
                                    // Example: level 15 gives type 10, drawn as antique frame 3,
                                    // and earns star 3.
                                    if (spawnGem == -1 && Clock.now - lastSpawnTick >= spawnIntervalMs) {
                                        spawnGem = gemTypeCount + level / 5;
                                        self.cellData[0][Backdrop.random(self.boardCols)][0] = spawnGem;
                                    }
                                }
                                // Puts back both saved types and replays their slide offsets, so
                                // the gems visibly slide back. The offsets make the board
                                // unsettled, which marks it dirty for one more scan, but
                                // swapPending is already 0, so nothing is undone twice.
                                if (swapPending == 2) {
                                    swapPending = 0;
                                    self.cellData[self.swapRecord[0][0]][self.swapRecord[0][1]][0] = self.swapRecord[0][2];
                                    self.cellData[self.swapRecord[0][0]][self.swapRecord[0][1]][self.swapRecord[0][3]] = self.cellSize + self.cellGap;
                                    self.cellData[self.swapRecord[1][0]][self.swapRecord[1][1]][0] = self.swapRecord[1][2];
                                    self.cellData[self.swapRecord[1][0]][self.swapRecord[1][1]][self.swapRecord[1][3]] = self.cellSize + self.cellGap;
                                }
                                // One second per timeTickMs. Reaching 0 switches to state 4 inside
                                // adjustTimer.
                                if (Clock.now - lastTimeTick >= timeTickMs) {
                                    lastTimeTick = Clock.now;
                                    adjustTimer(-1);
                                }
                                // level is cleared once every gem type has been collected often enough
                                int i = 0;
                                // Example: level 2 needs 5 of each of the 7 types. The loop stops
                                // at the first type below its goal, so reaching the end means
                                // every type has passed.
                                while (true) {
                                    if (i >= self.gemCollected.length) {
                                        setScreenState(3, true);
                                        break;
                                    }
                                    if (self.gemCollected[i] < self.level + 3) {
                                        break;
                                    }
                                    i++;
                                }
                                // Only one popup is started per update. comboCount reaching 4
                                // starts comboShown, and streakCount reaching 7 starts streakShown.
                                // The counter that triggered it is reset either way.
                                if (!self.comboShown && self.comboCount >= self.comboLimit) {
                                    if (!self.comboShown) {
                                        self.comboShown = true;
                                        self.lastComboTick = Clock.now;
                                    }
                                    self.comboCount = 0;
                                } else if (self.streakCount >= self.streakLimit) {
                                    // Example: one swap consumes 7 gems. The first update sees
                                    // comboCount 7 and starts the combo popup. comboShown is then
                                    // true, so the next update falls through to this branch with
                                    // streakCount still 7 and starts the streak popup.
                                    if (!self.streakShown) {
                                        self.streakShown = true;
                                        self.lastStreakTick = Clock.now;
                                    }
                                    self.streakCount = 0;
                                }
                                // Raises the sparkle trigger every spriteIdleMs. paint clears it
                                // after one pass over the grid.
                                if (!spriteAnimating && Clock.now - self.lastSpriteTick >= self.spriteIdleMs) {
                                    self.lastSpriteTick = Clock.now;
                                    self.spriteAnimating = true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Refill empty cells from the top and let gems fall
                        for (int r = 0; r < boardRows; r++) {
                            for (int c = 0; c < boardCols; c++) {
                                // An empty top cell gets a random regular gem with slot 4 set to
                                // 23, so it slides in from above its row.
                                if (cellData[r][c][0] == -1 && r == 0) {
                                    cellData[r][c][0] = Backdrop.random(gemTypeCount);
                                    cellData[r][c][4] = cellSize + cellGap;
                                } else if (cellData[r][c][0] == -1 && r != 0 && cellData[r - 1][c][0] != -1
                                        && cellData[r - 1][c][4] == 0 && matchFlags[r - 1][c][0] != 1) {
                                    // An empty cell pulls the gem above only if that gem is not
                                    // itself falling and not marked as matched. Rows are visited
                                    // top to bottom, so a gem moved here has slot 4 at 23 and the
                                    // next row leaves it alone this pass. A gem therefore drops
                                    // one row per three paints.
                                    cellData[r][c][0] = cellData[r - 1][c][0];
                                    cellData[r][c][4] = cellSize + cellGap;
                                    cellData[r - 1][c][0] = -1;
                                } else if (cellData[r][c][0] == -1 && r != 0 && cellData[r - 1][c][0] == -1) {
                                    continue;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Keeps timeLeft within 0..timeMax - level. Reaching 0 switches to state 4; further calls at 0
     * set state 4 again.
     */
    private void adjustTimer(int delta) {
        timeLeft += delta;
        if (timeLeft <= 0) {
            timeLeft = 0;
            setScreenState(4, true);
        }
        // Example at level 3, where the limit is 87: 86 + 1 gives 87, and 87 + 1 stays 87.
        if (timeLeft >= timeMax - level) {
            timeLeft = timeMax - level;
        }
    }

    // Tries every neighbour swap; marks cells that can form a match. Returns true when no swap matches.
    private boolean computeSwapMoves(boolean check) {
        // Swaps in place on cellData and swaps back, so the board ends unchanged. hasMatch checks
        // the whole board, so if a match already exists every swap counts. Each adjacent pair is
        // tried from both cells, which marks both of them. With check true, shakeFlags is left
        // alone and only the result matters.
        boolean ok = true;
        lastHintCheck = Clock.now;
        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                if (!check) {
                    shakeFlags[r][c] = 0;
                }
                if (r - 1 >= 0) {
                    int tmp = cellData[r - 1][c][0];
                    cellData[r - 1][c][0] = cellData[r][c][0];
                    cellData[r][c][0] = tmp;
                    if (hasMatch(cellData)) {
                        if (!check) {
                            shakeFlags[r][c] = 1;
                        }
                        ok = false;
                    }
                    int back = cellData[r - 1][c][0];
                    cellData[r - 1][c][0] = cellData[r][c][0];
                    cellData[r][c][0] = back;
                }
                if (c - 1 >= 0) {
                    int tmp = cellData[r][c - 1][0];
                    cellData[r][c - 1][0] = cellData[r][c][0];
                    cellData[r][c][0] = tmp;
                    if (hasMatch(cellData)) {
                        if (!check) {
                            shakeFlags[r][c] = 1;
                        }
                        ok = false;
                    }
                    int back = cellData[r][c - 1][0];
                    cellData[r][c - 1][0] = cellData[r][c][0];
                    cellData[r][c][0] = back;
                }
                if (r + 1 < boardRows) {
                    int tmp = cellData[r + 1][c][0];
                    cellData[r + 1][c][0] = cellData[r][c][0];
                    cellData[r][c][0] = tmp;
                    if (hasMatch(cellData)) {
                        if (!check) {
                            shakeFlags[r][c] = 1;
                        }
                        ok = false;
                    }
                    int back = cellData[r + 1][c][0];
                    cellData[r + 1][c][0] = cellData[r][c][0];
                    cellData[r][c][0] = back;
                }
                if (c + 1 < boardCols) {
                    int tmp = cellData[r][c + 1][0];
                    cellData[r][c + 1][0] = cellData[r][c][0];
                    cellData[r][c][0] = tmp;
                    if (hasMatch(cellData)) {
                        if (!check) {
                            shakeFlags[r][c] = 1;
                        }
                        ok = false;
                    }
                    int back = cellData[r][c + 1][0];
                    cellData[r][c + 1][0] = cellData[r][c][0];
                    cellData[r][c][0] = back;
                }
            }
        }
        return ok;
    }

    /**
     * Tests every cell as the middle of a horizontal or a vertical triple. Border cells are never
     * a middle but are still checked as ends; equal types at (4,0), (4,1) and (4,2), for example,
     * are found at c = 1.
     */
    private static boolean hasMatch(int[][][] grid) {
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                if (c > 0 && c < grid[r].length - 1 && grid[r][c][0] == grid[r][c - 1][0] && grid[r][c][0] == grid[r][c + 1][0]) {
                    return true;
                }
                if (r > 0 && r < grid.length - 1 && grid[r][c][0] == grid[r - 1][c][0] && grid[r][c][0] == grid[r + 1][c][0]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignored while a drop effect is still running, so a second removal within its roughly 80 ms
     * would show nothing.
     */
    private void maybeSpawnBoom(int x, int y, int cellType) {
        if (boomShown) {
            return;
        }
        boomShown = true;
        boomX = x;
        boomY = y;
        boomCell = cellType;
        lastBoomTick = Clock.now;
    }

    /**
     * Draw order: background, frame counters, grid with slides, consumption, explosions and
     * hammer, then cursor, level-up light, HUD, popups, per-state art, dialogs and finally
     * layoutButtons. Because slides, scoring and the hammer happen here, the game only advances as
     * fast as paint is called.
     */
    public final void paint(Graphics graphics) {
        Backdrop.paint(graphics);
        ImageDraw.draw(graphics, gameBgLogoImages[bgLogoIndex], originX, originY, 20);
        ImageDraw.draw(graphics, layerImage, originX + 40, originY + 75, 3);
        // Aligned to the bottom of the window by the image's own height, so it needs loadImages to
        // have run.
        ImageDraw.draw(graphics, gameBgImage, originX, originY + BF_MIDlet.game.windowHeight - gameBgImage.getHeight(), 20);

        // numFrameIndex steps through numFrameSeq every 250 ms for the magnifier marks.
        if (Clock.now - lastNumFrame >= numFrameMs) {
            lastNumFrame = Clock.now;
            numFrameIndex++;
            if (numFrameIndex >= numFrameSeq.length) {
                numFrameIndex = 0;
            }
        }
        // tipFrameIndex wraps at numFrameSeq's length because it indexes the same sequence for the
        // hammer tips.
        if (Clock.now - lastTipFrame >= tipFrameMs) {
            lastTipFrame = Clock.now;
            tipFrameIndex++;
            if (tipFrameIndex >= numFrameSeq.length) {
                tipFrameIndex = 0;
            }
        }
        // Draw gem grid and match effects
        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                // Offsets are handled in the order slot 4, 3, 5, 6, and only one decreases per
                // paint. A cell holding two offsets runs them one after another. Slot 4 is only
                // drawn for a non-empty cell.
                if (cellData[r][c][0] != -1 && cellData[r][c][4] != 0) {
                    paintCell(graphics, cellData[r][c][1], cellData[r][c][2] - cellData[r][c][4], cellData[r][c][0], cellSize, cellSize, r, c);
                    // The same fallSpeed counts down every slot, so falls, swaps and undos all
                    // take three paints per 23 px.
                    cellData[r][c][4] -= fallSpeed;
                    if (cellData[r][c][4] < 0) {
                        cellData[r][c][4] = 0;
                    }
                } else if (cellData[r][c][3] != 0) {
                    paintCell(graphics, cellData[r][c][1], cellData[r][c][2] + cellData[r][c][3], cellData[r][c][0], cellSize, cellSize, r, c);
                    cellData[r][c][3] -= fallSpeed;
                    if (cellData[r][c][3] < 0) {
                        cellData[r][c][3] = 0;
                    }
                } else if (cellData[r][c][5] != 0) {
                    paintCell(graphics, cellData[r][c][1] + cellData[r][c][5], cellData[r][c][2], cellData[r][c][0], cellSize, cellSize, r, c);
                    cellData[r][c][5] -= fallSpeed;
                    if (cellData[r][c][5] < 0) {
                        cellData[r][c][5] = 0;
                    }
                } else if (cellData[r][c][6] != 0) {
                    paintCell(graphics, cellData[r][c][1] - cellData[r][c][6], cellData[r][c][2], cellData[r][c][0], cellSize, cellSize, r, c);
                    cellData[r][c][6] -= fallSpeed;
                    if (cellData[r][c][6] < 0) {
                        cellData[r][c][6] = 0;
                    }
                } else if (cellData[r][c][0] != -1 && cellData[r][c][4] == 0) {
                    paintCell(graphics, cellData[r][c][1], cellData[r][c][2], cellData[r][c][0], cellSize, cellSize, r, c);
                }

                // Hint marks from the magnifier
                if (Clock.now - lastNumTick >= numFrameTimeout) {
                    // lastNumTick starts at 0, so no marks are shown until the magnifier has been
                    // used within the last numFrameTimeout.
                    shakeFlags[r][c] = 0;
                } else if (shakeFlags[r][c] == 1) {
                    ImageDraw.draw(graphics, lookTipImage, cellData[r][c][1], cellData[r][c][2], numFrameSeq[numFrameIndex], tipW, tipH);
                }
                // Consume matched gems
                if (matchFlags[r][c][0] == 1 && cellData[r][c][0] >= 0 && cellData[r][c][0] < gemTypeCount) {
                    // Example: a triple of target gems adds 60 points and one of other gems adds
                    // 30. Each consumed gem also adds one second, so a triple buys back 3 seconds.
                    if (cellData[r][c][0] == targetGemType) {
                        score += 20;
                    } else {
                        score += 10;
                    }
                    comboCount++;
                    streakCount++;
                    adjustTimer(1);
                    gemCollected[cellData[r][c][0]]++;
                    cellData[r][c][0] = -1;
                    matchFlags[r][c][0] = 2;
                } else if (matchFlags[r][c][0] == 1) {
                    // the hammer also marks empty cells and special pieces, which are not consumed
                    matchFlags[r][c][0] = 0;
                }

                // Plays the explosion sheet at the consumed cell, one frame every explodeFrameMs,
                // with the value 10 drawn half a cell up and left. When the last frame ends the
                // flag returns to 0 and the cell can be refilled.
                if (matchFlags[r][c][0] == 2) {
                    ImageDraw.draw(graphics, boomsImage, cellData[r][c][1], cellData[r][c][2], matchFlags[r][c][1], boomW, boomH);
                    ImageDraw.drawNumber(graphics, numImages[1], 10, cellData[r][c][1] - cellSize / 2, cellData[r][c][2] - cellSize / 2, 0);
                    if (Clock.now - explodeTimes[r][c] >= explodeFrameMs) {
                        explodeTimes[r][c] = Clock.now;
                        matchFlags[r][c][1]++;
                        if (matchFlags[r][c][1] >= explodeFrames) {
                            matchFlags[r][c][1] = 0;
                            matchFlags[r][c][0] = 0;
                        }
                    }
                }

                // Hammer: mark the 3x3 area while counting down, blow it up afterwards
                if (Clock.now - lastBonusTick < bonusDurationMs) {
                    // The nine conditions cover the cursor cell and its eight neighbours, so the
                    // tip marks the 3×3 block that the hammer will hit.
                    if (r + 1 == cursorRow && c + 1 == cursorCol || r - 1 == cursorRow && c - 1 == cursorCol
                            || r == cursorRow && c == cursorCol || r + 1 == cursorRow && c - 1 == cursorCol
                            || r == cursorRow && c + 1 == cursorCol || r == cursorRow && c - 1 == cursorCol
                            || r + 1 == cursorRow && c == cursorCol || r - 1 == cursorRow && c == cursorCol
                            || r - 1 == cursorRow && c + 1 == cursorCol) {
                        ImageDraw.draw(graphics, boomTipImage, cellData[r][c][1], cellData[r][c][2], numFrameSeq[tipFrameIndex], tipW, tipH);
                    }
                } else if (bonusActive) {
                    // Runs at most once per arming, because bonusActive is cleared first, at the
                    // first cell visited. It marks the cursor cell and every in-bounds neighbour
                    // and starts the word and halo effects there. Marked cells visited later in
                    // this paint are consumed now; cell (0,0) is consumed on the next paint.
                    bonusActive = false;
                    matchFlags[cursorRow][cursorCol][0] = 1;
                    if (!flashShown) {
                        flashShown = true;
                        flashX = cellData[cursorRow][cursorCol][1];
                        flashY = cellData[cursorRow][cursorCol][2];
                        lastFlashTick = Clock.now;
                    }
                    if (!bombShown) {
                        bombShown = true;
                        bombX = cellData[cursorRow][cursorCol][1];
                        bombY = cellData[cursorRow][cursorCol][2];
                        lastBombTick = Clock.now;
                    }
                    // The bounds checks drop neighbours outside the board, so a hammer at a corner
                    // marks only 4 cells.
                    if (cursorRow + 1 < boardRows && cursorCol + 1 < boardCols) {
                        matchFlags[cursorRow + 1][cursorCol + 1][0] = 1;
                    }
                    if (cursorRow - 1 >= 0 && cursorCol - 1 >= 0) {
                        matchFlags[cursorRow - 1][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow + 1 < boardRows && cursorCol - 1 >= 0) {
                        matchFlags[cursorRow + 1][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow - 1 >= 0 && cursorCol + 1 < boardCols) {
                        matchFlags[cursorRow - 1][cursorCol + 1][0] = 1;
                    }
                    if (cursorCol + 1 < boardCols) {
                        matchFlags[cursorRow][cursorCol + 1][0] = 1;
                    }
                    if (cursorCol - 1 >= 0) {
                        matchFlags[cursorRow][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow + 1 < boardRows) {
                        matchFlags[cursorRow + 1][cursorCol][0] = 1;
                    }
                    if (cursorRow - 1 >= 0) {
                        matchFlags[cursorRow - 1][cursorCol][0] = 1;
                    }
                }
            }
        }
        // Clears the sparkle trigger after one grid pass, giving each idle gem a single
        // one-in-three chance per trigger.
        spriteAnimating = false;

        // Draw cursor or hammer countdown
        if (bonusActive) {
            // While the hammer is armed, the bomb image replaces the cursor at the cursor cell.
            ImageDraw.draw(graphics, boomImage, boardX + cursorCol * (cellSize + cellGap),
                    boardY + cursorRow * (cellSize + cellGap), 3);
            // Whole seconds left: after 3400 ms, (10000 - 3400) / 1000 = 6. After an early trigger
            // the elapsed time is huge and this value goes negative, but the hammer fires in the
            // same paint.
            ImageDraw.drawNumber(graphics, numImages[2],
                    (int) ((bonusDurationMs - (Clock.now - lastBonusTick)) / 1000L),
                    boardX + cursorCol * (cellSize + cellGap),
                    boardY + cursorRow * (cellSize + cellGap), 0);
            swapSelected = false;
        } else {
            // The cursor is drawn at the same point formula as the cells. The frame change below
            // takes effect on the next paint.
            ImageDraw.draw(graphics, cursorImage, boardX + cursorCol * (cellSize + cellGap),
                    boardY + cursorRow * (cellSize + cellGap), cursorFrame, cursorSize, cursorSize);
            // A selection freezes the cursor on cursorFrameSel; otherwise it blinks between frames
            // 0 and 1.
            if (swapSelected) {
                cursorFrame = cursorFrameSel;
            } else if (Clock.now - lastCursorTick >= cursorFrameMs) {
                lastCursorTick = Clock.now;
                cursorFrame++;
                if (cursorFrame >= cursorFrames) {
                    cursorFrame = 0;
                }
            }
        }

        // Plays the light once through levelUpFrames, then levelUpShown goes false until paintHud
        // sees another change in completed types.
        if (levelUpShown) {
            ImageDraw.draw(graphics, lightImages[lightIndex], BaseCanvas.width / 2 - 45, BaseCanvas.height / 2 - 90, levelUpFrames[levelUpFrameIndex], lightW, lightH);
            if (Clock.now - lastLevelUpTick >= levelUpFrameMs) {
                lastLevelUpTick = Clock.now;
                levelUpFrameIndex++;
                if (levelUpFrameIndex >= levelUpFrames.length) {
                    levelUpFrameIndex = 0;
                    levelUpShown = false;
                }
            }
        }
        // The HUD is drawn above the board and cursor and below the popups, so the popups can
        // cover it.
        paintHud(graphics);

        // Two halos at half an image width left and right of the hammer cell; the second draw
        // passes an extra argument 2. The three steps run 100 ms each.
        if (bombShown) {
            ImageDraw.draw(graphics, haloImages[bombFrames[bombFrameIndex]], bombX - haloImages[bombFrames[bombFrameIndex]].getWidth() / 2, bombY, 3);
            ImageDraw.draw(graphics, haloImages[bombFrames[bombFrameIndex]], bombX + haloImages[bombFrames[bombFrameIndex]].getWidth() / 2, bombY, 3, 2);
            if (Clock.now - lastBombTick >= bombFrameMs[bombFrameIndex]) {
                lastBombTick = Clock.now;
                bombFrameIndex++;
                if (bombFrameIndex >= bombFrames.length) {
                    bombFrameIndex = 0;
                    bombShown = false;
                }
            }
        }

        // While the hammer word shows, both the combo and the streak popup are switched off on
        // every paint, so they never appear at the same time as it.
        if (flashShown) {
            comboShown = false;
            streakShown = false;
            ImageDraw.draw(graphics, boomWordImages[flashFrames[flashFrameIndex]], flashX, flashY + flashOffsets[flashFrameIndex], 3);
            if (Clock.now - lastFlashTick >= flashFrameMs[flashFrameIndex]) {
                lastFlashTick = Clock.now;
                flashFrameIndex++;
                if (flashFrameIndex >= flashFrames.length) {
                    flashFrameIndex = 0;
                    flashShown = false;
                }
            }
        }

        // The anchor value changes from 3 only when the streak popup is also showing, and the
        // streak branch below does the same in reverse.
        if (comboShown) {
            int anchor = 3;
            if (streakShown) {
                anchor = 33;
            }
            ImageDraw.draw(graphics, coolWordImages[comboFrames[comboFrameIndex]], BaseCanvas.width / 2 + comboOffsets[comboFrameIndex], BaseCanvas.height / 2, anchor);
            if (Clock.now - lastComboTick >= comboFrameMs[comboFrameIndex]) {
                lastComboTick = Clock.now;
                comboFrameIndex++;
                if (comboFrameIndex >= comboFrames.length) {
                    comboFrameIndex = 0;
                    comboShown = false;
                }
            }
        }
        // Uses its own step index and timing, so the streak word can start while the combo word is
        // halfway through its run.
        if (streakShown) {
            int anchor = 3;
            if (comboShown) {
                anchor = 17;
            }
            ImageDraw.draw(graphics, goodWordImages[streakFrames[streakFrameIndex]], BaseCanvas.width / 2 + streakOffsets[streakFrameIndex], BaseCanvas.height / 2, anchor);
            if (Clock.now - lastStreakTick >= streakFrameMs[streakFrameIndex]) {
                lastStreakTick = Clock.now;
                streakFrameIndex++;
                if (streakFrameIndex >= streakFrames.length) {
                    streakFrameIndex = 0;
                    streakShown = false;
                }
            }
        }

        // The position and type come from the removed bottom-row piece. The type is always a
        // special one, so paintCell takes the antique branch and never indexes its per-cell arrays
        // with the -1, -1 passed here.
        if (boomShown) {
            paintCell(graphics, boomX, boomY + boomOffsets[boomFrameIndex], boomCell, cellSize, cellSize, -1, -1);
            if (Clock.now - lastBoomTick >= boomFrameMs) {
                lastBoomTick = Clock.now;
                boomFrameIndex++;
                if (boomFrameIndex >= boomFrameCount) {
                    boomFrameIndex = 0;
                    boomShown = false;
                }
            }
        }
        // Screen-specific art and dialogue
        switch (screenState) {
            case 1:
                switch (screenSubState) {
                    case 0: {
                        // Tutorial: the board stays visible under the dimmed backdrop, with the
                        // character image at the bottom-left and a bordered 200×80 text box.
                        paintBackdrop(graphics);
                        ImageDraw.draw(graphics, teacherImage, originX, originY + BF_MIDlet.game.windowHeight, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(originX + 5, originY + 130, 200, 80);
                        graphics.setColor(100, 100, 100);
                        graphics.drawRect(originX + 5, originY + 130, 200, 80);
                        graphics.setColor(255, 255, 255);
                        // The text is laid out inside the box at 194×74 px. Each select call in
                        // handleKeyInput moves it on one page.
                        Backdrop.textDraw.draw(graphics,
                                "\u041f\u0440\u0438\u0432\u0435\u0442, \u044f \u043e\u0447\u0435\u043d\u044c \u0440\u0430\u0434\u0430 \u043d\u0430\u0448\u0435\u0439 \u0432\u0441\u0442\u0440\u0435\u0447\u0435! \u0420\u0430\u0437\u0440\u0435\u0448\u0438 \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u0438\u0442\u044c\u0441\u044f, \u043c\u0435\u043d\u044f \u0437\u043e\u0432\u0443\u0442 \u041b\u0438\u044f. \u042f \u0431\u0443\u0434\u0443 \u0442\u0432\u043e\u0438\u043c \u0438\u043d\u0441\u0442\u0440\u0443\u043a\u0442\u043e\u0440\u043e\u043c \u043d\u0430 \u043d\u0430\u0447\u0430\u043b\u044c\u043d\u043e\u043c \u044d\u0442\u0430\u043f\u0435. \u041c\u043e\u044f \u0437\u0430\u0434\u0430\u0447\u0430, \u043e\u0431\u044a\u044f\u0441\u043d\u0438\u0442\u044c \u0442\u0435\u0431\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u0430 \u044d\u0442\u043e\u0439 \u0438\u0433\u0440\u044b.**\u0417\u0430\u043c\u0435\u0442\u0438\u043b \u043f\u043e\u043b\u043e\u0441\u043a\u0443 \u0432\u0432\u0435\u0440\u0445\u0443 \u0438\u0433\u0440\u043e\u0432\u043e\u0433\u043e \u043f\u043e\u043b\u044f? \u041e\u043d\u0430 \u043e\u0447\u0435\u043d\u044c \u0432\u0430\u0436\u043d\u0430. \u0422\u044b \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u043b\u0435\u0434\u0438\u0442\u044c \u0437\u0430 \u043d\u0435\u0439 \u0438 \u0443\u0441\u043f\u0435\u0442\u044c \u0437\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0443\u0440\u043e\u0432\u0435\u043d\u044c, \u0434\u043e \u0442\u043e\u0433\u043e, \u043a\u0430\u043a \u0432\u0440\u0435\u043c\u044f \u0438\u0441\u0441\u044f\u043a\u043d\u0435\u0442.**\u0427\u0438\u0441\u043b\u043e, \u0432 \u0432\u0435\u0440\u0445\u043d\u0435\u043c \u043b\u0435\u0432\u043e\u043c \u0443\u0433\u043b\u0443, \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f. \u041d\u0438\u0436\u0435 \u043d\u0435\u0433\u043e, \u043d\u0430\u043f\u0438\u0441\u0430\u043d\u043e \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0442\u0432\u043e\u0438\u0445 \u0436\u0438\u0437\u043d\u0435\u0439.**\u0412 \u043f\u0440\u0430\u0432\u043e\u043c \u0432\u0435\u0440\u0445\u043d\u0435\u043c \u0443\u0433\u043b\u0443 \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u0441\u0443\u043c\u043c\u0430 \u0432\u0441\u0435\u0445 \u0437\u0430\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043d\u044b\u0445 \u0442\u043e\u0431\u043e\u0439 \u043e\u0447\u043a\u043e\u0432.**\u0417\u0430\u043c\u0435\u0442\u0438\u043b \u0437\u0430\u0434\u0430\u043d\u0438\u044f? \u042d\u0442\u043e \u0440\u044f\u0434 \u0441\u0435\u0440\u044b\u0445 \u0438\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440\u043e\u0432. \u041e\u043d\u0438 \u0441\u0442\u0430\u043d\u0443\u0442 \u0446\u0432\u0435\u0442\u043d\u044b\u043c\u0438, \u043a\u0430\u043a \u0442\u043e\u043b\u044c\u043a\u043e \u0442\u044b \u043d\u0430\u0431\u0435\u0440\u0435\u0448\u044c \u043d\u0443\u0436\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443 \u0444\u0438\u0448\u0435\u043a!**\u0421\u0430\u043c\u0430\u044f \u0431\u043e\u043b\u044c\u0448\u0430\u044f \u043e\u0431\u043b\u0430\u0441\u0442\u044c - \u044d\u0442\u043e \u0438\u0433\u0440\u043e\u0432\u043e\u0435 \u043f\u043e\u043b\u0435, \u043d\u0430 \u043a\u043e\u0442\u043e\u0440\u043e\u043c \u0440\u0430\u0441\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u044b \u0444\u0438\u0448\u043a\u0438! \u0415\u0441\u043b\u0438 \u0432\u0437\u0433\u043b\u044f\u043d\u0443\u0442\u044c \u0441\u043f\u0440\u0430\u0432\u0430 \u043e\u0442 \u043d\u0435\u0435, \u0442\u044b \u0443\u0432\u0438\u0434\u0435\u0448\u044c \u0432\u0441\u043f\u043e\u043c\u043e\u0433\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0438\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c. \u041e\u043d \u043f\u0440\u0435\u0434\u043e\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u0442 \u0442\u0435\u0431\u0435 \u0442\u0440\u0438 \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043d\u0435 \u0441\u0442\u043e\u0438\u0442 \u043d\u0435\u0434\u043e\u043e\u0446\u0435\u043d\u0438\u0432\u0430\u0442\u044c, \u0432\u0435\u0434\u044c \u0432 \u043a\u0440\u0438\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043c\u043e\u043c\u0435\u043d\u0442, \u043e\u043d\u0438 \u0441\u043c\u043e\u0433\u0443\u0442 \u043f\u043e\u043c\u043e\u0447\u044c \u043d\u0435 \u043f\u043e\u0442\u0435\u0440\u044f\u0442\u044c \u0436\u0438\u0437\u043d\u044c.**\u0421\u0435\u0439\u0447\u0430\u0441 \u044f \u043e\u043f\u0438\u0448\u0443 \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438: 1) \u041b\u0443\u043f\u0430 - \u043f\u043e\u043a\u0430\u0436\u0435\u0442 \u0432\u0441\u0435 \u0444\u0438\u0448\u043a\u0438, \u0438\u0437 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0440\u044f\u0434. 2) \u041c\u043e\u043b\u043e\u0442\u043e\u043a - \u043f\u043e\u043c\u043e\u0436\u0435\u0442 \u043b\u0435\u0433\u043a\u043e \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0438\u0442\u044c \u0432\u0441\u0435 \u0444\u0438\u0448\u043a\u0438 \u0432 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u043c \u0440\u0430\u0434\u0438\u0443\u0441\u0435. 3) \u041f\u043e\u0442\u043e\u043a \u0432\u0440\u0435\u043c\u0435\u043d\u0438 - \u043f\u043e\u0437\u0432\u043e\u043b\u044f\u0435\u0442 \u043f\u043e\u043f\u043e\u043b\u043d\u044f\u0442\u044c \u0434\u0440\u0430\u0433\u043e\u0446\u0435\u043d\u043d\u043e\u0435 \u0432\u0440\u0435\u043c\u044f, \u043a\u043e\u0433\u0434\u0430 \u043e\u043d\u043e \u043d\u0430 \u0438\u0441\u0445\u043e\u0434\u0435. \u0415\u0449\u0435, \u0445\u043e\u0447\u0443 \u043d\u0430\u043f\u043e\u043c\u043d\u0438\u0442\u044c, \u0447\u0442\u043e \u044d\u0442\u043e \u0438\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u043d\u043e\u0435 \u0447\u0438\u0441\u043b\u043e \u0440\u0430\u0437.  \u042f \u043d\u0430\u0434\u0435\u044e\u0441\u044c, \u0447\u0442\u043e \u0442\u044b \u0431\u0443\u0434\u0435\u0448\u044c \u0442\u0440\u0430\u0442\u0438\u0442\u044c \u0435\u0433\u043e \u0440\u0430\u0437\u0443\u043c\u043d\u043e.** \u0412 \u043f\u0440\u0430\u0432\u043e\u043c \u043d\u0438\u0436\u043d\u0435\u043c \u0443\u0433\u043b\u0443, \u043f\u043e\u043a\u0430\u0437\u0430\u043d\u0430 \u0441\u0447\u0430\u0441\u0442\u043b\u0438\u0432\u0430\u044f \u0444\u0438\u0448\u043a\u0430. \u041e\u043d\u0430 \u0431\u0443\u0434\u0435\u0442 \u043e\u0442\u043b\u0438\u0447\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u043a\u0430\u0436\u0434\u043e\u043c \u0443\u0440\u043e\u0432\u043d\u0435. \u042d\u0442\u043e\u0442 \u0442\u0438\u043f \u0444\u0438\u0448\u043a\u0438, \u043f\u0440\u0438 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d\u0438\u0438, \u0434\u0430\u0441\u0442 \u0432 \u0434\u0432\u0430 \u0440\u0430\u0437\u0430 \u0431\u043e\u043b\u044c\u0448\u0435 \u0432\u0440\u0435\u043c\u0435\u043d\u0438, \u0447\u0435\u043c \u0432\u0441\u0435 \u043e\u0441\u0442\u0430\u043b\u044c\u043d\u044b\u0435!**\u0412\u043e\u0442 \u0438 \u0432\u0441\u0435. \u042f \u0432\u0438\u0436\u0443, \u0447\u0442\u043e \u0442\u044b \u0443\u0436\u0435 \u0436\u0434\u0435\u0448\u044c \u043d\u0430\u0447\u0430\u043b\u0430 \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f. \u041d\u0435 \u0431\u0443\u0434\u0443 \u0431\u043e\u043b\u044c\u0448\u0435 \u0442\u0435\u0431\u044f \u0437\u0430\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0442\u044c. \u0416\u0435\u043b\u0430\u044e \u0443\u0434\u0430\u0447\u0438!",
                                originX + 8, originY + 133, 194, 74, 0, 0);
                        // Labels for the advance and skip actions at the bottom-left and
                        // bottom-right corners, where the dialog touch strips are.
                        TextDraw.draw(graphics, "Далее", 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 36);
                        TextDraw.draw(graphics, "Пропуск", BaseCanvas.width - 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 40);
                        break;
                    }
                    case 1: {
                        paintBackdrop(graphics);
                        // Switches to play after bannerDelayMs. The board keeps filling underneath
                        // during the banner because updateBoard refills in every sub state.
                        if (Clock.now - lastBannerTick >= bannerDelayMs) {
                            setScreenSubState(2, true);
                        }
                        ImageDraw.draw(graphics, game0Image, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                        // The number shown is level + 1, so level 0 appears as 1.
                        ImageDraw.drawNumber(graphics, numImages[0], level + 1, BaseCanvas.width / 2 - 13, BaseCanvas.height / 2 - 8, 2, 1);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                paintOverlay(graphics);
                break;
            case 3: {
                paintBackdrop(graphics);
                // Calls nextLevel once clearedDelayMs has passed. nextLevel changes screenState,
                // so this happens once per cleared level.
                if (Clock.now - lastClearedTick >= clearedDelayMs) {
                    nextLevel();
                }
                ImageDraw.draw(graphics, game1Image, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                break;
            }
            case 4: {
                paintBackdrop(graphics);
                // Drawn when time has run out. The back button art uses the same 72×36 size as the
                // tap area that layoutButtons places.
                ImageDraw.draw(graphics, game3Image, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                ImageDraw.draw(graphics, menuBgImage, originX + BF_MIDlet.game.windowWidth - backButtonW / 2, originY + BF_MIDlet.game.windowHeight - backButtonH / 2, 1, backButtonW, backButtonH);
                break;
            }
            case 5: {
                paintBackdrop(graphics);
                // Drawn after the last level; only the back button reacts to input here.
                ImageDraw.draw(graphics, game2Image, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                ImageDraw.draw(graphics, menuBgImage, originX + BF_MIDlet.game.windowWidth - backButtonW / 2, originY + BF_MIDlet.game.windowHeight - backButtonH / 2, 1, backButtonW, backButtonH);
                break;
            }
            default:
                break;
        }
        // Confirmation dialogs
        switch (pageMode) {
            // Both dialogs are drawn over everything else, with labels from Strings.labels at the
            // bottom corners.
            case 0:
            case 1:
                Backdrop.paint(graphics);
                TextDraw.draw(graphics, Strings.labels[0], 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 36);
                TextDraw.draw(graphics, Strings.labels[1], BaseCanvas.width - 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
            default:
                break;
        }
        switch (pageMode) {
            case 0:
                TextDraw.draw(graphics, "Вернуться в главное меню?", BaseCanvas.width / 2, BaseCanvas.height / 2, 0, 0, 0, 255, 255, 255, 33);
                break;
            case 1:
                TextDraw.draw(graphics, "Хотите пройти обучение?", BaseCanvas.width / 2, BaseCanvas.height / 2, 0, 0, 0, 255, 255, 255, 33);
                break;
            default:
                break;
        }
        // Runs last so the touch areas match the screen just drawn; onPointerPressed reads them
        // until the next paint.
        layoutButtons(graphics);
    }

    // Pause menu and its pages
    private void paintOverlay(Graphics graphics) {
        // Page 1 is the text page and page 2 the sound choice, and any other value draws the list.
        // Page 0 draws nothing because choosing it returns to play at once, and page 3 is covered
        // by the pageMode 0 dialog drawn at the end of paint.
        switch (openedMenuIndex) {
            case 0:
                return;
            case 1: {
                Backdrop.paint(graphics);
                ImageDraw.draw(graphics, pauseWordImage, BaseCanvas.width / 2, originY + 20, 1, pauseW, pauseH);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(originX + 5, originY + 30, BF_MIDlet.game.windowWidth - 10, BF_MIDlet.game.windowHeight - 70);
                graphics.setColor(100, 100, 100);
                graphics.drawRect(originX + 5, originY + 30, BF_MIDlet.game.windowWidth - 10, BF_MIDlet.game.windowHeight - 70);
                graphics.setColor(255, 255, 255);
                // Multi-line text in a box sized from the window. handleKeyInput scrolls it with
                // select(0, ±1).
                Backdrop.textDraw.draw(graphics, "Управление: Кнопка 5 - выбор, кнопки 2, 4, 6, 8 - перемещение курсора.*"
                        + "Помощь: 1 - лупа, 3 - молот, 9 - поток времени.*"
                        + "Правила: Соединяйте соседние фишки, чтобы образовать горизонтальный или вертикальный ряд из трех и более.", originX + 10, originY + 35, BF_MIDlet.game.windowWidth - 20, BF_MIDlet.game.windowHeight - 80, 2, 0);
                TextDraw.draw(graphics, Strings.labels[1], BaseCanvas.width - 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 40);
                return;
            }
            case 2: {
                Backdrop.paint(graphics);
                ImageDraw.draw(graphics, pauseWordImage, BaseCanvas.width / 2, originY + 20, 2, pauseW, pauseH);
                // One message in the centre and two choice labels over the touch strips that
                // layoutButtons places for this page.
                TextDraw.draw(graphics, Strings.hints[0], BaseCanvas.width / 2, BaseCanvas.height / 2, 0, 0, 0, 255, 255, 255, 33);
                TextDraw.draw(graphics, Strings.hints[1], 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 36);
                TextDraw.draw(graphics, Strings.hints[2], BaseCanvas.width - 5, BaseCanvas.height - 5, 0, 0, 0, 255, 255, 255, 40);
                return;
            }
            case 3:
                return;
            default:
                paintBackdrop(graphics);
                ImageDraw.draw(graphics, pauseBgImage, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
                // Draws entries from pause-word frames 4..7, then draws frame i - 4 over the
                // highlighted one. With menuIndex 2, for example, the entry at i = 6 and y =
                // originY + 182 also gets frame 2.
                for (int i = 4; i < 8; i++) {
                    ImageDraw.draw(graphics, pauseWordImage, originX + 120, originY + 50 + i * 22, i, pauseW, pauseH);
                    if (menuIndex + 4 == i) {
                        ImageDraw.draw(graphics, pauseWordImage, originX + 120, originY + 50 + i * 22, i - 4, pauseW, pauseH);
                    }
                }
                return;
        }
    }

    /**
     * Centred bw.png, drawn behind every overlay that sits on top of the board.
     */
    private static void paintBackdrop(Graphics graphics) {
        ImageDraw.draw(graphics, bwImage, BaseCanvas.width / 2, BaseCanvas.height / 2, 3);
    }

    // Regular gems are animated sprites; special pieces come from the antique sheet
    private void paintCell(Graphics graphics, int x, int y, int type, int w, int h, int r, int c) {
        // Regular gems use frame type * 3 + state, so type 4 under the cursor uses frame 13. The r
        // and c arguments index the per-cell arrays only on this branch, and the sprites must
        // already exist from loadImages.
        if (type < gemTypeCount) {
            // 0 idle, 1 under cursor, 2 playing the sparkle animation
            if (cellAnimState[r][c][0] == 0 || cellAnimState[r][c][0] == 1) {
                if (cursorCol == c && cursorRow == r) {
                    cellAnimState[r][c][0] = 1;
                } else {
                    cellAnimState[r][c][0] = 0;
                }
            }
            // A sparkle ends and returns to idle once the sprite reports its last frame.
            if (cellAnimState[r][c][0] == 2 && cellSprites[r][c].getFrameCount() - 1 == cellSprites[r][c].getFrame()) {
                cellAnimState[r][c][0] = 0;
            }
            // Only idle gems can start a sparkle, and only during the one paint in which
            // spriteAnimating is true.
            if (spriteAnimating && cellAnimState[r][c][0] == 0 && Backdrop.random(3) == 0) {
                cellAnimState[r][c][0] = 2;
            }
            // Sets the frame from the cell's current type on every paint, so a gem that moves in
            // from another cell is shown correctly at once.
            cellSprites[r][c].setFrame(type * 3 + cellAnimState[r][c][0]);
            cellSprites[r][c].paint(graphics, x, y);
            cellSprites[r][c].update();
            return;
        }
        // Special pieces map to antique sheet frames from type - gemTypeCount: type 7 uses frame 0
        // and type 15 uses frame 8.
        ImageDraw.draw(graphics, antiqueImage, x, y, type - gemTypeCount, w, h);
    }

    // Inventory counters, level, goals, score and the time bar
    private void paintHud(Graphics graphics) {
        // The remaining uses of the magnifier, hammer and time flow, drawn next to their buttons
        // in the right-hand column.
        ImageDraw.drawNumber(graphics, numImages[2], magnifierUses, originX + 213, originY + 193, 0);
        ImageDraw.drawNumber(graphics, numImages[2], hammerUses, originX + 213, originY + 234, 0);
        ImageDraw.drawNumber(graphics, numImages[2], timeFlowUses, originX + 213, originY + 276, 0);
        // The level number at the top left, then the target gem icon and the per-type goal level +
        // 3.
        ImageDraw.drawNumber(graphics, numImages[1], level + 1, originX + 48, originY + 68, 2, 0);
        ImageDraw.draw(graphics, gemsImage, originX + 224, originY + 305, targetGemType, cellSize, cellSize);
        ImageDraw.drawNumber(graphics, numImages[1], level + 3, originX + 15, originY + 115, 2, 0);
        // Recounted from zero on every paint, so the value always reflects the current counters.
        completedTypes = 0;
        for (int i = 0; i < gemCollected.length; i++) {
            // Type i gets its icon at originX + 71 + 25i once it reaches the goal, and its count
            // at originX + 65 + 25i either way.
            if (gemCollected[i] >= level + 3) {
                ImageDraw.draw(graphics, gemsImage, originX + 71 + i * 25, originY + 106, i, cellSize, cellSize);
                completedTypes++;
            }
            ImageDraw.drawNumber(graphics, numImages[2], gemCollected[i], originX + 65 + i * 25, originY + 121, 2, 0);
        }
        // Any change in completed types starts the light effect, including the drop to zero when a
        // level resets. completedTypes is recounted on every paint.
        if (lastCompletedTypes != completedTypes) {
            lastCompletedTypes = completedTypes;
            if (!levelUpShown) {
                levelUpShown = true;
                lightIndex = Backdrop.random(lightImages.length);
                lastLevelUpTick = Clock.now;
            }
        }
        // shown score counts up towards the real score
        if (shownScore > score) {
            shownScore = score;
        } else if (shownScore < score) {
            // Example: a triple lifts score from 0 to 30, and the display takes 30 paints to catch
            // up. The two score images alternate while it counts.
            shownScore++;
            if (shownScore % 2 == 0) {
                ImageDraw.draw(graphics, scoreImages[0], originX + 180, originY + 65, 3);
            } else {
                ImageDraw.draw(graphics, scoreImages[1], originX + 180, originY + 65, 3);
            }
        }
        ImageDraw.draw(graphics, scoreImages[2], originX + 150, originY + 65, 3);
        ImageDraw.drawNumber(graphics, numImages[0], shownScore, originX + 170, originY + 60, 5, -1);

        // The time bar is built from three layers: a frame, a fill clipped to the remaining time,
        // and an overlay, with the timer icon at the boundary.
        ImageDraw.draw(graphics, scheduleImages[1], BaseCanvas.width / 2, originY, Graphics.TOP | Graphics.HCENTER);
        int progX = originX + (BF_MIDlet.game.windowWidth - scheduleImages[0].getWidth()) / 2 + 5;
        int progY = originY;
        int progW = scheduleImages[0].getWidth();
        int progH = scheduleImages[0].getHeight();
        // With T = timeMax - level, progRight = width × (T - timeLeft) / T. With T 90, 45 seconds
        // left and a 180 px image, it gives 90. T is at least 46 for playable levels, so it is
        // never zero.
        int progRight = progW * (timeMax - level - timeLeft) / (timeMax - level);
        // The clip hides the elapsed part on the left, so the visible fill shrinks from the left
        // as time runs out.
        graphics.setClip(progX + progRight, progY, progW - progRight, progH);
        ImageDraw.draw(graphics, scheduleImages[0], BaseCanvas.width / 2 + 5, originY, Graphics.TOP | Graphics.HCENTER);
        // Restores the full-screen clip, without which every later draw in this paint would be cut
        // to the bar.
        graphics.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
        ImageDraw.draw(graphics, scheduleImages[2], BaseCanvas.width / 2, originY + 3, 3);
        // The timer icon sits at the clip edge and animates through timerFrames frames every
        // timerFrameMs.
        ImageDraw.draw(graphics, scheduleImages[3], progX + progRight, progY + 7, timerFrame, timerIconSize, timerIconSize);
        if (Clock.now - lastTimerTick >= timerFrameMs) {
            lastTimerTick = Clock.now;
            timerFrame++;
            if (timerFrame >= timerFrames) {
                timerFrame = 0;
            }
        }
    }

    /**
     * Pauses only from state 1, which includes the tutorial and banner sub states. After resuming,
     * the same sub state continues.
     */
    public final void pauseGame() {
        if (screenState == 1) {
            setScreenState(2, true);
        }
    }

    public final void onHide() {
        pauseGame();
    }

    /**
     * Routes through onHide to pauseGame, so hiding the canvas pauses only a screen that is in
     * play.
     */
    protected final void hideNotify() {
        onHide();
    }

    /**
     * True for every sub state of state 1, including the tutorial and the banner.
     */
    public final boolean isInGame() {
        return screenState == 1;
    }

    /**
     * Clears the shared static images and this instance's per-cell sprites. paint and paintCell
     * use both, so loadImages must run before the next paint.
     */
    public final void releaseImages() {
        for (int i = 0; i < gameBgLogoImages.length; i++) {
            gameBgLogoImages[i] = null;
        }
        for (int i = 0; i < scheduleImages.length; i++) {
            scheduleImages[i] = null;
        }
        for (int i = 0; i < scoreImages.length; i++) {
            scoreImages[i] = null;
        }
        gameBgImage = null;
        cursorImage = null;
        game0Image = null;
        game1Image = null;
        game2Image = null;
        gemsImage = null;
        pauseBgImage = null;
        pauseWordImage = null;
        teacherImage = null;
        game3Image = null;
        boomsImage = null;
        for (int i = 0; i < numImages.length; i++) {
            numImages[i] = null;
        }
        layerImage = null;
        bwImage = null;
        menuBgImage = null;
        boomImage = null;
        boomTipImage = null;
        lookTipImage = null;
        for (int i = 0; i < boomWordImages.length; i++) {
            boomWordImages[i] = null;
        }
        for (int i = 0; i < coolWordImages.length; i++) {
            coolWordImages[i] = null;
        }
        for (int i = 0; i < goodWordImages.length; i++) {
            goodWordImages[i] = null;
        }
        for (int i = 0; i < haloImages.length; i++) {
            haloImages[i] = null;
        }
        for (int i = 0; i < lightImages.length; i++) {
            lightImages[i] = null;
        }
        antiqueImage = null;
        gemImage = null;
        // The sprites hold gemImage, so clearing them here releases that image together with the
        // static reference above.
        for (int r = 0; r < cellSprites.length; r++) {
            for (int c = 0; c < cellSprites[r].length; c++) {
                cellSprites[r][c] = null;
            }
        }
        System.gc(); // Invite the JVM to perform garbage collection; actual timing is implementation dependent
    }

    /**
     * Loads lazily: only null slots are filled, so a repeated call after a partial release reloads
     * just what is missing. gemImage is loaded before the sprites because each sprite is built
     * from it.
     */
    public final void loadImages() {
        GemMatchScreen self = this;
        for (int i = 0; i < gameBgLogoImages.length; i++) {
            if (gameBgLogoImages[i] == null) {
                gameBgLogoImages[i] = Backdrop.imageDraw.load(self.gamePicPath, gameBgLogoNames[i]);
            }
        }
        for (int i = 0; i < scheduleImages.length; i++) {
            if (scheduleImages[i] == null) {
                scheduleImages[i] = Backdrop.imageDraw.load(self.gamePicPath, scheduleNames[i]);
            }
        }
        for (int i = 0; i < scoreImages.length; i++) {
            if (scoreImages[i] == null) {
                scoreImages[i] = Backdrop.imageDraw.load(self.gamePicPath, scoreNames[i]);
            }
        }
        if (gameBgImage == null) {
            gameBgImage = Backdrop.imageDraw.load(self.gamePicPath, "gamebg.png");
        }
        if (cursorImage == null) {
            cursorImage = Backdrop.imageDraw.load(self.gamePicPath, "cur.png");
        }
        if (game0Image == null) {
            game0Image = Backdrop.imageDraw.load(self.gamePicPath, "game_0.png");
        }
        if (game1Image == null) {
            game1Image = Backdrop.imageDraw.load(self.gamePicPath, "game_1.png");
        }
        if (game2Image == null) {
            game2Image = Backdrop.imageDraw.load(self.gamePicPath, "game_2.png");
        }
        if (gemsImage == null) {
            gemsImage = Backdrop.imageDraw.load(self.gamePicPath, "gems.png");
        }
        if (pauseBgImage == null) {
            pauseBgImage = Backdrop.imageDraw.load(self.gamePicPath, "pausebg.png");
        }
        if (pauseWordImage == null) {
            pauseWordImage = Backdrop.imageDraw.load(self.gamePicPath, "pauseword.png");
        }
        if (teacherImage == null) {
            teacherImage = Backdrop.imageDraw.load(self.gamePicPath, "teacher.png");
        }
        if (game3Image == null) {
            game3Image = Backdrop.imageDraw.load(self.gamePicPath, "game_3.png");
        }
        if (boomsImage == null) {
            boomsImage = Backdrop.imageDraw.load(self.gamePicPath, "booms.png");
        }
        for (int i = 0; i < numImages.length; i++) {
            if (numImages[i] == null) {
                numImages[i] = Backdrop.imageDraw.load(self.otherPicPath, numNames[i]);
            }
        }
        if (layerImage == null) {
            layerImage = Backdrop.imageDraw.load(self.gamePicPath, "layer.png");
        }
        if (bwImage == null) {
            bwImage = Backdrop.imageDraw.load(self.otherPicPath, "bw.png");
        }
        if (menuBgImage == null) {
            menuBgImage = Backdrop.imageDraw.load(self.menuPicPath, "menubg_10.png");
        }
        if (boomImage == null) {
            boomImage = Backdrop.imageDraw.load(self.gamePicPath, "boom.png");
        }
        if (boomTipImage == null) {
            boomTipImage = Backdrop.imageDraw.load(self.gamePicPath, "boomtip.png");
        }
        if (lookTipImage == null) {
            lookTipImage = Backdrop.imageDraw.load(self.gamePicPath, "looktip.png");
        }
        for (int i = 0; i < boomWordImages.length; i++) {
            if (boomWordImages[i] == null) {
                boomWordImages[i] = Backdrop.imageDraw.load(self.effectPicPath, boomWordNames[i]);
            }
        }
        for (int i = 0; i < coolWordImages.length; i++) {
            if (coolWordImages[i] == null) {
                coolWordImages[i] = Backdrop.imageDraw.load(self.effectPicPath, coolWordNames[i]);
            }
        }
        for (int i = 0; i < goodWordImages.length; i++) {
            if (goodWordImages[i] == null) {
                goodWordImages[i] = Backdrop.imageDraw.load(self.effectPicPath, goodWordNames[i]);
            }
        }
        for (int i = 0; i < haloImages.length; i++) {
            if (haloImages[i] == null) {
                haloImages[i] = Backdrop.imageDraw.load(self.effectPicPath, haloNames[i]);
            }
        }
        for (int i = 0; i < lightImages.length; i++) {
            if (lightImages[i] == null) {
                lightImages[i] = Backdrop.imageDraw.load(self.effectPicPath, lightNames[i]);
            }
        }
        if (antiqueImage == null) {
            antiqueImage = Backdrop.imageDraw.load(self.gamePicPath, "antique_s.png");
        }
        if (gemImage == null) {
            gemImage = Backdrop.imageDraw.load(self.spxPicPath, "gem.png");
        }

        // Each cell gets its own sprite from the same definition and shared gemImage, with a frame
        // delay of 20, so cells animate independently.
        for (int r = 0; r < self.cellSprites.length; r++) {
            for (int c = 0; c < self.cellSprites[r].length; c++) {
                if (self.cellSprites[r][c] == null) {
                    self.cellSprites[r][c] = new Sprite("/spx/gem.sprite", gemImage);
                    self.cellSprites[r][c].setFrameDelay(20);
                }
            }
        }
    }
}
