/*
 * Runs a 10x10 marble board on a full-screen canvas: key events move a cursor, pick a marble and
 * send it along a free path, and a background thread replays blast animations and settles each
 * move. After a move, blocks of one colour are searched for and removed, feeding the score, a
 * chain counter, a detonator charge and a level bar. When a move clears nothing, the previewed
 * marbles turn real and three new previews appear. The key-event thread and the run loop share
 * state through public flags such as swapping, refillPending, levelComplete and the blast flags,
 * and both write the board array that paint draws. The canvas relies on the game object for
 * sounds, screen switching, the score table and splash-screen load progress.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Board cells: a positive value is a placed marble of that colour, a negative value
 * previews one of the next three marbles, -50 marks a cell reached by the path search
 * and 20/21 are the two frames of a detonated marble.
 */
public final class MarbleCanvas extends FullCanvas implements Runnable {
    public Image buffer;
    public Image backgroundImage;
    /**
     * Sprite strip that loadImages cuts into ten 18x17 cells, one per colour index, stored in
     * currentMarbles; nextMarblesImage is cut the same way into nextMarbles.
     */
    public Image marblesImage;
    public Image nextMarblesImage;
    public Image digitsImage;
    public Image detonatorOnImage;
    public Image detonatorOffImage;
    public Image blastImage;
    public Image blastAltImage;
    public Image downImage;

    /**
     * Indexed by colour value, so board value k is drawn with currentMarbles[k] and preview value
     * -k with nextMarbles[k]; spawned colours run from 1 up to colorCount.
     */
    public Image[] currentMarbles = new Image[10];
    public Image[] nextMarbles = new Image[10];

    /**
     * Fixed 240x320 layout size, used for the buffer image, clip resets and centring the game-over
     * box; the background fill in paint uses getWidth and getHeight instead.
     */
    public int screenWidth = 240;
    public int screenHeight = 320;
    /**
     * Grows by level*60 per 3x2 or 2x3 block, level*40 per 2x2 block, plus chainLength*10 after
     * each turn that cleared something.
     */
    public int score = 0;
    public int swapCount = 0;
    public int level = 1;
    /**
     * Number of placed (positive) cells; raised when a marble is spawned or a preview is revealed,
     * lowered per cleared or detonated cell, and above 97 it ends the game.
     */
    public int marbleCount = 0;
    public boolean gameOverShown = false;
    /**
     * Counts one-second ticks in the run loop after gameOver is set; the message appears once it
     * reaches 2.
     */
    public int gameOverTimer = 0;
    /**
     * Cleared blocks in the current level, drawn as bar segments via clearBarY; capped at 16,
     * which triggers a level-up, and reset to 0 by the run loop.
     */
    public int clearedGroups = 0;
    public boolean levelComplete = false;
    /**
     * -1 means no running chain; the first turn with a clear lifts it to 0, and each further
     * consecutive turn with a clear adds one.
     */
    public int chainLength = -1;
    /**
     * Detonator charge from 0 to 8, one bar segment per unit via bombChargeBarY; 4 or more arms
     * the detonator.
     */
    public int bombCharge = 0;
    /**
     * True when the current resolveCascade call removed at least one block; read at its end to
     * extend or break the chain.
     */
    public boolean matchFound = false;
    public boolean bombReady = false;
    public boolean detonating = false;
    /**
     * Gate for the run loop; while false it only sleeps, so it stays false until reset has built a
     * fresh board.
     */
    public boolean active = false;
    public boolean gameOver = false;
    public boolean running = true;
    public boolean confirmingExit = false;

    /**
     * Board indices 0 to 9 of the marble chosen to move, its destination, and the on-screen
     * cursor.
     */
    public int selectedCol;
    public int selectedRow;
    public int targetCol;
    public int targetRow;
    public int cursorCol;
    public int cursorRow;
    /**
     * Last colour rolled by a spawn loop, always in 1..colorCount; paint draws the board only
     * while it is not negative.
     */
    public int currentColor;
    /**
     * Scratch cell coordinates shared by the spawn loops and detonate.
     */
    public int spawnCol;
    public int spawnRow;

    public int[][] board;
    public int cursorStep;
    /**
     * Number of colours in play; starts at 3 and rises by one per level up to 9.
     */
    public int colorCount = 3;

    /**
     * Preview values (negative colours) and their cells, kept so the key handler can put previews
     * back after the path search wipes every negative cell.
     */
    public int[] nextColors = new int[3];
    public int[] nextRows = new int[3];
    public int[] nextCols = new int[3];

    /**
     * Y coordinate of each level-bar segment, one entry per cleared group up to the cap of 16.
     */
    public int[] clearBarY = new int[]{259, 257, 246, 235, 224, 213, 202, 191, 180, 169, 158, 147, 136, 125, 114, 103};
    /**
     * Y coordinate of each detonator-bar segment, one entry per charge unit up to the cap of 8.
     */
    public int[] bombChargeBarY = new int[]{249, 230, 209, 188, 167, 146, 125, 104};

    /**
     * Overlay for a cleared 2x2 block; the frame counter cycles 0, 1, 2 and resets at 3, so only
     * the first three images are shown.
     */
    public Image[] squareBlastFrames = new Image[4];
    public int squareBlastFrame = 0;
    public boolean squareBlasting = false;
    public int squareBlastRow;
    public int squareBlastCol;

    /**
     * verticalBlastRunning drives the blocking animation loop inside clearMatches, while
     * verticalBlast is stepped by the run loop and drawn by paint; both use the same frame counter
     * and anchor cell.
     */
    public Image[] verticalBlastFrames = new Image[4];
    public int verticalBlastFrame = 0;
    public boolean verticalBlast = false;
    public boolean verticalBlastRunning = false;
    public int verticalBlastRow;
    public int verticalBlastCol;

    /**
     * Same arrangement as the vertical set, for 2-row by 3-column blocks.
     */
    public Image[] horizontalBlastFrames = new Image[4];
    public int horizontalBlastFrame = 0;
    public boolean horizontalBlast = false;
    public boolean horizontalBlastRunning = false;
    public int horizontalBlastRow;
    public int horizontalBlastCol;
    /**
     * Hidden while a blast animation plays so the cursor box is not drawn over it.
     */
    public boolean cursorVisible = true;
    public boolean levelEnded;

    public Thread thread;
    public Random random = new Random();
    /**
     * Set by the key handler after a marble has moved; the run loop then resolves the board, and
     * arrow keys, selection and detonation are refused until it clears.
     */
    public boolean swapping = false;
    /**
     * When set, the run loop resolves the board and pauses 500 ms before clearing it; reset clears
     * it.
     */
    public boolean refillPending = false;

    public MarbleCanvas(atomiccrusher game) {
        // Must be assigned before loadImages, which updates the game's load progress and splash
        // screen.
        this.game = game;
        cursorStep = 0;
        cursorRow = 0;
        cursorCol = 0;
        loadImages();
        // Off-screen image the size of the fixed layout, created after loading so the splash
        // progress covers the images first.
        buffer = Image.createImage(screenWidth, screenHeight);
        board = new int[10][10];
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 10; j++)
                board[i][j] = 0;
        repaint();
        // The thread starts with active still false, so its loop idles in 600 ms sleeps until
        // reset runs.
        thread = new Thread(this);
        thread.start();
    }

    public final void reset() {
        // Turned off first so the run loop does not act on a board that is half cleared.
        active = false;
        swapping = false;
        refillPending = false;
        levelComplete = false;
        // Must be true or the first two search passes in clearMatches skip every cell.
        searching = true;
        gameOver = false;
        gameOverShown = false;
        gameOverTimer = 0;
        score = 0;
        swapCount = 0;
        level = 1;
        clearedGroups = 0;
        cursorStep = 0;
        cursorRow = 0;
        cursorCol = 0;
        chainLength = -1;
        bombCharge = 0;
        matchFound = false;
        bombReady = false;
        detonating = false;
        squareBlasting = false;
        squareBlastRow = 0;
        squareBlastCol = 0;
        verticalBlast = false;
        verticalBlastRow = 0;
        verticalBlastCol = 0;
        horizontalBlast = false;
        horizontalBlastRow = 0;
        horizontalBlastCol = 0;
        colorCount = 3;
        marbleCount = 0;

        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 10; j++)
                board[i][j] = 0;

        // Places three real marbles and three previews; a block needs at least four equal cells,
        // so the clearMatches call that follows finds nothing here and only drops any selection.
        spawnMarbles();
        clearMatches();

        repaint();
        // Only now does the run loop start handling swaps, blasts and game over.
        active = true;
        System.gc();
    }

    public final void hideNotify() {
        // Pauses play only when the game reports the canvas as its current screen; game.gameScreen
        // is a different field from game.currentScreen set in keyPressed.
        if (game.gameScreen.equals("canvas")) {
            active = false;
            repaint();
        }
    }

    public final void showNotify() {
        repaint();
        // Forces the pending paint to finish before returning, so the board is visible as soon as
        // the canvas is shown again.
        serviceRepaints();
    }

    private void loadImages() {
        // Every image creation sits in one try, so a failing resource skips all later loads and
        // leaves those images null.
        try {
            backgroundImage = Image.createImage("/background.png");
            // Each finished step bumps the game's load counter and repaints the splash screen:
            // eight steps here, with blast1 and down sharing the last one; the frame images and
            // crops add none.
            game.loadProgress++;
            game.splashScreen.repaint();

            marblesImage = Image.createImage("/marbles.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            nextMarblesImage = Image.createImage("/next_marbles.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            digitsImage = Image.createImage("/nos.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            detonatorOnImage = Image.createImage("/detonator_activate.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            detonatorOffImage = Image.createImage("/detonator_deactivate.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            blastImage = Image.createImage("/blast.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            blastAltImage = Image.createImage("/blast1.png");
            downImage = Image.createImage("/down.png");
            game.loadProgress++;
            game.splashScreen.repaint();

            // Three four-image animations, named frame, v_frame and h_frame with index 0 to 3.
            for (int i = 0; i < 4; i++) {
                String s = "/frame" + i + ".png";
                squareBlastFrames[i] = Image.createImage(s);
            }

            for (int j = 0; j < 4; j++) {
                String s1 = "/v_frame" + j + ".png";
                verticalBlastFrames[j] = Image.createImage(s1);
            }

            for (int k = 0; k < 4; k++) {
                String s2 = "/h_frame" + k + ".png";
                horizontalBlastFrames[k] = Image.createImage(s2);
            }

            // Cell n of each strip starts at x = n*18; cells are 18 wide and 17 high.
            for (int n = 0; n < 10; n++) {
                currentMarbles[n] = cropImage(n * 18, 0, 18, 17, marblesImage);
            }

            for (int n = 0; n < 10; n++) {
                nextMarbles[n] = cropImage(n * 18, 0, 18, 17, nextMarblesImage);
            }

        } catch (Exception ignored) {
        }
    }

    private int randomInt(int bound) {
        // The remainder lies in -(bound-1)..bound-1, so the absolute value is 0..bound-1; for
        // example nextInt -27 with bound 10 gives -7, then 7.
        return Math.abs(random.nextInt() % bound);
    }

    // Places three marbles and three previews of the next marbles on free cells.
    private int spawnMarbles() {
        // Each roll maps 0 to 1 and any other k to k+1, giving colours 1..colorCount; with
        // colorCount 3, rolls 0, 1, 2 become 1, 2, 3.
        for (int n = 0; n < 3; n++) {
            boolean placing = true;
            // Retries random cells until an empty one turns up, so it relies on the board having
            // free cells.
            while (placing) {
                currentColor = randomInt(colorCount);
                if (currentColor == 0) {
                    currentColor = 1;
                } else {
                    currentColor++;
                }
                spawnCol = randomInt(10);
                spawnRow = randomInt(10);
                if (board[spawnRow][spawnCol] == 0) {
                    board[spawnRow][spawnCol] = currentColor;
                    marbleCount++;
                    placing = false;
                }
            }
        }

        // Previews are stored as the negated colour so paint and the path search can tell them
        // from placed marbles.
        for (int n = 0; n < 3; n++) {
            boolean placing = true;
            while (placing) {
                currentColor = randomInt(colorCount);
                if (currentColor == 0) {
                    currentColor = 1;
                } else {
                    currentColor++;
                }
                spawnCol = randomInt(10);
                spawnRow = randomInt(10);
                if (board[spawnRow][spawnCol] == 0) {
                    board[spawnRow][spawnCol] = -1 * currentColor;
                    nextColors[n] = board[spawnRow][spawnCol];
                    nextRows[n] = spawnRow;
                    nextCols[n] = spawnCol;
                    placing = false;
                }
            }
        }

        return currentColor;
    }

    // Turns the previewed marbles into real ones and previews the next three.
    private void settleMarbles() {
        int revealed = 0;
        boolean scanning = true;
        // Scans row by row and reveals the first three negative cells; if the moved marble landed
        // on a preview, fewer remain and only those are revealed.
        for (int row = 0; row < 10 && scanning; row++) {
            for (int col = 0; col < 10 && scanning; col++) {
                if (board[row][col] < 0) {
                    board[row][col] *= -1;
                    revealed++;
                    marbleCount++;
                    if (revealed >= 3) {
                        scanning = false;
                    }
                }
            }
        }

        // New previews are only rolled while at most 97 marbles are placed; for example, 95
        // marbles plus three reveals gives 98, so none are added and resolveCascade then flags
        // game over.
        if (marbleCount <= 97) {
            for (int n = 0; n < 3; n++) {
                boolean placing = true;
                while (placing) {
                    currentColor = randomInt(colorCount);
                    if (currentColor == 0) {
                        currentColor = 1;
                    } else {
                        currentColor++;
                    }
                    spawnCol = randomInt(10);
                    spawnRow = randomInt(10);
                    if (board[spawnRow][spawnCol] == 0) {
                        board[spawnRow][spawnCol] = -1 * currentColor;
                        nextColors[n] = board[spawnRow][spawnCol];
                        nextRows[n] = spawnRow;
                        nextCols[n] = spawnCol;
                        placing = false;
                    }
                }
            }
        }

    }

    private void updateBoard() {
        // Order matters: the previews must be real marbles before the block search can match them.
        settleMarbles();
        clearMatches();
    }

    // Looks for a 3x2, 2x3 or 2x2 block of one colour and clears it with an animation.
    private void clearMatches() {
        boolean found = false;
        // The vertical pass stops at row 7 and column 8 so a 3-row by 2-column block starting
        // there stays on the board; searching and found end the scan after the first match.
        for (int row = 0; row < 8 && searching && !found; row++) {
            for (int col = 0; col < 9 && searching && !found; col++) {
                // Only placed marbles can start a block; the origin cell is compared with itself,
                // so the block matches when all six cells hold its value.
                if (board[row][col] > 0) {
                    int startRow = row;
                    int startCol = col;
                    // The overlay anchor is set for every candidate cell, so after a match it
                    // holds the block's top-left corner.
                    verticalBlastRow = startRow;
                    verticalBlastCol = startCol;
                    boolean matching = true;
                    for (int r = startRow; r < startRow + 3 && matching; r++) {
                        for (int c = startCol; c < startCol + 2 && matching; c++) {
                            if (board[row][col] != board[r][c]) {
                                matching = false;
                                break;
                            }
                        }

                    }

                    found = matching;
                    if (matching) {
                        verticalBlastRunning = true;
                        // A count of 16 is the state between a level-up and the run loop's reset;
                        // the blast sound is skipped then, leaving the level-up sound playing.
                        if (clearedGroups != 16) {
                            game.stopSound();
                            game.startSound((byte) 2);
                        }
                        cursorVisible = false;
                        // Plays three 100 ms frames on the calling thread before the cells are
                        // emptied, blocking that thread for about 300 ms.
                        while (verticalBlastRunning) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception ignored) {
                            }
                            repaint();
                            verticalBlastFrame++;
                            if (verticalBlastFrame == 3) {
                                verticalBlastFrame = 0;
                                verticalBlastRunning = false;
                                cursorVisible = true;
                            }
                        }
                        for (int r = startRow; r < startRow + 3 && matching; r++) {
                            for (int c = startCol; c < startCol + 2 && matching; c++) {
                                board[r][c] = 0;
                                marbleCount--;
                            }

                        }

                        clearedGroups++;
                        searching = false;
                        // For example, at level 2 a 3x2 block adds 120 points.
                        score += level * 60;
                        matchFound = true;
                        // searching is already false here, so resolveCascade skips its own
                        // vertical and horizontal passes and only runs the 2x2 pass, then restores
                        // searching without spawning more marbles.
                        resolveCascade();
                    }
                }
            }

        }

        // Second in priority: runs only when no 3x2 block was found, over 2-row by 3-column
        // blocks, so it stops at column 7.
        for (int row = 0; row < 9 && searching && !found; row++) {
            for (int col = 0; col < 8 && searching && !found; col++) {
                if (board[row][col] > 0) {
                    int startRow = row;
                    int startCol = col;
                    horizontalBlastRow = startRow;
                    horizontalBlastCol = startCol;
                    boolean matching = true;
                    for (int r = startRow; r < startRow + 2 && matching; r++) {
                        for (int c = startCol; c < startCol + 3 && matching; c++) {
                            if (board[row][col] != board[r][c]) {
                                matching = false;
                                break;
                            }
                        }

                    }

                    found = matching;
                    if (matching) {
                        horizontalBlastRunning = true;
                        if (clearedGroups != 16) {
                            game.stopSound();
                            game.startSound((byte) 2);
                        }
                        cursorVisible = false;
                        while (horizontalBlastRunning) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception ignored) {
                            }
                            repaint();
                            horizontalBlastFrame++;
                            if (horizontalBlastFrame == 3) {
                                horizontalBlastFrame = 0;
                                horizontalBlastRunning = false;
                                cursorVisible = true;
                            }
                        }
                        for (int r = startRow; r < startRow + 2 && matching; r++) {
                            for (int c = startCol; c < startCol + 3 && matching; c++) {
                                board[r][c] = 0;
                                marbleCount--;
                            }

                        }

                        clearedGroups++;
                        searching = false;
                        score += level * 60;
                        matchFound = true;
                        resolveCascade();
                    }
                }
            }

        }

        // Lowest priority: 2x2 blocks, scored at level*40 instead of level*60.
        for (int row = 0; row < 9 && searching && !found; row++) {
            for (int col = 0; col < 9 && searching && !found; col++) {
                if (board[row][col] > 0) {
                    int startRow = row;
                    int startCol = col;
                    squareBlastRow = startRow;
                    squareBlastCol = startCol;
                    boolean matching = true;
                    for (int r = startRow; r < startRow + 2 && matching; r++) {
                        for (int c = startCol; c < startCol + 2 && matching; c++) {
                            if (board[row][col] != board[r][c]) {
                                matching = false;
                                break;
                            }
                        }

                    }

                    found = matching;
                    if (matching) {
                        squareBlasting = true;
                        if (clearedGroups != 16) {
                            game.stopSound();
                            game.startSound((byte) 1);
                        }
                        cursorVisible = false;
                        while (squareBlasting) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception ignored) {
                            }
                            repaint();
                            squareBlastFrame++;
                            if (squareBlastFrame == 3) {
                                squareBlastFrame = 0;
                                squareBlasting = false;
                                cursorVisible = true;
                            }
                        }
                        for (int r = startRow; r < startRow + 2 && matching; r++) {
                            for (int c = startCol; c < startCol + 2 && matching; c++) {
                                board[r][c] = 0;
                                marbleCount--;
                            }

                        }

                        clearedGroups++;
                        searching = false;
                        score += level * 40;
                        matchFound = true;
                        resolveCascade();
                    }
                }
            }

        }

        // Any selection is dropped after a search, whether or not a block was found.
        marbleSelected = false;
    }

    // Marks free cells reachable from the selected marble until the target cell is reached.
    private void floodFill(int row, int col) {
        // The target is never marked, and reaching it ends all further recursion through the
        // targetReached checks.
        if (row != targetRow || col != targetCol) {
            // The selected cell itself holds a marble and is not marked; every other visited empty
            // cell becomes -50 so the ==0 tests below do not visit it twice.
            if ((row != selectedRow || col != selectedCol) && board[row][col] == 0) {
                board[row][col] = -50;
            }
        } else {
            targetReached = true;
        }

        // The caller has already zeroed preview cells, so the search passes through them as free
        // cells; it tries left, right, down, then up.
        if (col > 0 && board[row][col - 1] == 0 && !targetReached) {
            if (row != targetRow || col != targetCol) {
                floodFill(row, col - 1);
            } else {
                targetReached = true;
            }
        }
        if (col < 9 && board[row][col + 1] == 0 && !targetReached) {
            if (row != targetRow || col != targetCol) {
                floodFill(row, col + 1);
            } else {
                targetReached = true;
            }
        }
        // The downward step also accepts cells at or below zero, including ones already marked;
        // the row still rises with each such step, so it cannot repeat forever.
        if (row < 9 && board[row + 1][col] <= 0 && !targetReached) {
            if (row != targetRow || col != targetCol) {
                floodFill(row + 1, col);
            } else {
                targetReached = true;
            }
        }
        if (row > 0 && board[row - 1][col] == 0 && !targetReached) {
            if (row != targetRow || col != targetCol) {
                floodFill(row - 1, col);
            } else {
                targetReached = true;
            }
        }
        // The outermost call leaves marbleSelected false when no path exists; the key handler then
        // plays the failure sound.
        if (!targetReached) {
            marbleSelected = false;
        }
    }

    // Clears further blocks after a move, then updates chain, detonator, level and game over state.
    private void resolveCascade() {
        boolean found = false;
        // Reset so the chain logic below counts only clears made by this call, not the one made by
        // a calling clearMatches.
        matchFound = false;
        // These two passes follow the same priority as clearMatches but do not animate inline;
        // they set verticalBlast or horizontalBlast, and the run loop plays the overlay.
        for (int row = 0; row < 8 && searching && !found; row++) {
            for (int col = 0; col < 9 && searching && !found; col++) {

                if (board[row][col] <= 0) {
                    continue;
                }

                int startRow = row;
                int startCol = col;
                verticalBlastRow = startRow;
                verticalBlastCol = startCol;
                boolean matching = true;
                for (int r = startRow; r < startRow + 3 && matching; r++) {
                    for (int c = startCol; c < startCol + 2 && matching; c++) {
                        if (board[row][col] != board[r][c]) {
                            matching = false;
                            break;
                        }
                    }
                }

                found = matching;
                if (matching) {
                    verticalBlast = true;
                    if (clearedGroups != 16) {
                        game.stopSound();
                        game.startSound((byte) 2);
                    }

                    for (int r = startRow; r < startRow + 3 && matching; r++) {
                        for (int c = startCol; c < startCol + 2 && matching; c++) {
                            board[r][c] = 0;
                            marbleCount--;
                        }

                    }

                    clearedGroups++;
                    searching = false;
                    score += level * 60;
                    matchFound = true;
                    // found is now true, so the loop condition ends the pass and matchFound stays
                    // true.
                    continue;
                }
                // Each failed candidate resets matchFound; only the pass that ends on a match
                // leaves it true.
                matchFound = false;
            }

        }

        for (int row = 0; row < 9 && searching && !found; row++) {
            for (int col = 0; col < 8 && searching && !found; col++) {

                if (board[row][col] <= 0) {
                    continue;
                }

                int startRow = row;
                int startCol = col;
                horizontalBlastRow = startRow;
                horizontalBlastCol = startCol;
                boolean matching = true;
                for (int r = startRow; r < startRow + 2 && matching; r++) {
                    for (int c = startCol; c < startCol + 3 && matching; c++) {
                        if (board[row][col] != board[r][c]) {
                            matching = false;
                            break;
                        }
                    }
                }

                found = matching;
                if (matching) {
                    horizontalBlast = true;
                    if (clearedGroups != 16) {
                        game.stopSound();
                        game.startSound((byte) 2);
                    }
                    for (int r = startRow; r < startRow + 2 && matching; r++) {
                        for (int c = startCol; c < startCol + 3 && matching; c++) {
                            board[r][c] = 0;
                            marbleCount--;
                        }

                    }

                    clearedGroups++;
                    searching = false;
                    score += level * 60;
                    matchFound = true;
                    continue;
                }
                matchFound = false;
            }

        }

        // Unlike the first two passes, this one is not gated by searching or found, so it runs on
        // every call and can clear several separate 2x2 blocks in one sweep, each animated inline.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {

                if (board[row][col] <= 0) {
                    continue;
                }

                int startRow = row;
                int startCol = col;
                squareBlastRow = startRow;
                squareBlastCol = startCol;
                boolean matching = true;
                for (int r = startRow; r < startRow + 2 && matching; r++) {
                    for (int c = startCol; c < startCol + 2 && matching; c++) {
                        if (board[row][col] != board[r][c]) {
                            matching = false;
                            break;
                        }
                    }
                }

                if (matching) {
                    squareBlasting = true;
                    if (clearedGroups != 16) {
                        game.stopSound();
                        game.startSound((byte) 1);
                    }
                    cursorVisible = false;
                    while (squareBlasting) {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        repaint();
                        squareBlastFrame++;
                        if (squareBlastFrame == 3) {
                            squareBlastFrame = 0;
                            squareBlasting = false;
                            cursorVisible = true;
                        }
                    }
                    for (int r = startRow; r < startRow + 2 && matching; r++) {
                        for (int c = startCol; c < startCol + 2 && matching; c++) {
                            board[r][c] = 0;
                            marbleCount--;
                        }

                    }

                    clearedGroups++;
                    // Any clear sets searching false, which below stops updateBoard, so a turn
                    // that removes a block brings in no new marbles.
                    searching = false;
                    score += level * 40;
                    matchFound = true;
                }
            }

        }

        // The count is capped so the bar never draws more than its 16 segments; the run loop sees
        // levelComplete, pauses, and empties the bar.
        if (clearedGroups >= 16) {
            clearedGroups = 16;
            game.stopSound();
            game.startSound((byte) 4);
            level++;
            if (colorCount < 9) {
                colorCount++;
            }
            levelComplete = true;
        }
        // Example: the first turn with a clear raises chainLength from -1 to 0, adding 0 points
        // and no charge; a second consecutive one raises it to 1, adding 10 points and one charge
        // unit.
        if (matchFound) {
            chainLength++;
            score += chainLength * 10;
            if (chainLength >= 1) {
                if (bombCharge < 8) {
                    bombCharge++;
                }
                // With 4 or more units the detonator is armed; the charge keeps rising to 8, which
                // raises the number of marbles a detonation removes.
                if (bombCharge >= 4) {
                    bombReady = true;
                }
            }
        } else {
            chainLength = -1;
        }
        // No clear this call: reveal the previews and search again, which may recurse back here
        // through clearMatches; after a clear, searching is simply restored for the next call.
        if (searching) {
            updateBoard();
        } else {
            searching = true;
        }
        // An empty board is refilled at once from the previews so play can continue.
        if (marbleCount == 0) {
            updateBoard();
        }
        // Checked last, after any refill, so the count includes the marbles just revealed.
        if (marbleCount > 97) {
            gameOver = true;
        }
    }

    // Blows up 4, 5 or 6 random marbles depending on the detonator charge.
    private void detonate() {
        boolean picking;
        // Tiers: 4 or 5 charge removes up to 4 marbles, 6 or 7 up to 5, 8 up to 6; a charge below
        // 4 removes nothing, and detonated marbles add no score.
        if (bombCharge >= 4 && bombCharge < 6) {
            for (int n = 0; n < 4; n++)
                if (marbleCount - n > 0) {
                    for (picking = true; picking; ) {
                        spawnCol = randomInt(10);
                        spawnRow = randomInt(10);
                        if (board[spawnRow][spawnCol] > 0) {
                            // Shows value 21 then 20 on the chosen cell, 200 ms each, with a
                            // synchronous repaint so both frames appear while this method holds
                            // the event thread.
                            for (int flash = 0; flash < 2; flash++) {
                                if (flash % 2 == 0) {
                                    board[spawnRow][spawnCol] = 21;
                                } else {
                                    board[spawnRow][spawnCol] = 20;
                                }
                                try {
                                    Thread.sleep(200L);
                                } catch (Exception ignored) {
                                }
                                repaint();
                                serviceRepaints();
                            }

                            board[spawnRow][spawnCol] = 0;
                            marbleCount--;
                            bombCharge--;
                            picking = false;
                        }
                    }

                }
            // The charge is zeroed whatever was removed, so each tier runs alone and the later
            // range checks fail.
            bombCharge = 0;
            bombReady = false;
        }
        if (bombCharge >= 6 && bombCharge < 8) {
            for (int n = 0; n < 5; n++)
                if (marbleCount - n > 0) {
                    for (boolean pickingMarble = true; pickingMarble; ) {
                        spawnCol = randomInt(10);
                        spawnRow = randomInt(10);
                        if (board[spawnRow][spawnCol] > 0) {
                            for (int flash = 0; flash < 2; flash++) {
                                if (flash % 2 == 0) {
                                    board[spawnRow][spawnCol] = 21;
                                } else {
                                    board[spawnRow][spawnCol] = 20;
                                }
                                try {
                                    Thread.sleep(200L);
                                } catch (Exception ignored) {
                                }
                                repaint();
                                serviceRepaints();
                            }

                            board[spawnRow][spawnCol] = 0;
                            marbleCount--;
                            bombCharge--;
                            pickingMarble = false;
                        }
                    }

                }
            bombCharge = 0;
            bombReady = false;
        }
        if (bombCharge >= 8) {
            for (int n = 0; n < 6; n++)
                if (marbleCount - n > 0) {
                    for (boolean pickingMarble = true; pickingMarble; ) {
                        spawnRow = randomInt(10);
                        spawnCol = randomInt(10);
                        if (board[spawnRow][spawnCol] > 0) {
                            for (int flash = 0; flash < 2; flash++) {
                                if (flash % 2 == 0) {
                                    board[spawnRow][spawnCol] = 21;
                                } else {
                                    board[spawnRow][spawnCol] = 20;
                                }
                                try {
                                    Thread.sleep(200L);
                                } catch (Exception ignored) {
                                }
                                repaint();
                                serviceRepaints();
                            }

                            board[spawnRow][spawnCol] = 0;
                            marbleCount--;
                            bombCharge--;
                            pickingMarble = false;
                        }
                    }

                }
            bombCharge = 0;
            bombReady = false;
        }
        // No cascade check follows a detonation; the board is only refilled if it is now empty.
        if (marbleCount == 0) {
            updateBoard();
        }
        // Releases the arrow-key guard that keyPressed set before calling this.
        detonating = false;
        repaint();
    }

    // Draws the score right to left, one 8x15 digit cut from the digit strip at a time.
    private void drawScore(Graphics g) {
        int value = score;
        int digits = 0;
        if (value <= 0) {
            // A score of zero draws the glyph at offset 0 of the digit strip at x 164.
            g.setClip(164, 58, 8, 15);
            g.drawImage(digitsImage, 164, 58, Graphics.TOP | Graphics.LEFT);
        } else {
            int rest = score;
            while (rest != 0) {
                rest /= 10;
                digits++;
            }
            int remaining = score;
            int position = 1;
            // Right edge of the centred number: for score 120, digits is 3 and right is 27 - 13 +
            // 135 + 21 = 170, so the digits land at x 161, 152 and 143.
            int right = 27 - 9 * digits / 2 + 135 + 7 * digits;
            while (remaining != 0) {
                int digit = remaining % 10;
                remaining /= 10;
                // An 8x15 clip at the digit's slot, with the strip shifted left by digit*8,
                // exposes only that digit's glyph; digits sit 9 px apart.
                g.setClip(right - 9 * position, 58, 8, 15);
                g.drawImage(digitsImage, right - 9 * position - digit * 8, 58, Graphics.TOP | Graphics.LEFT);
                position++;
            }

        }
        // Clip reset to the full layout so later drawing in paint is not cut to the last digit.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawLevel(Graphics g) {
        int value = level;
        int digits = 0;
        if (value <= 0) {
            g.setClip(72, 58, 8, 15);
            g.drawImage(digitsImage, 72, 58, Graphics.TOP | Graphics.LEFT);
        } else {
            int rest = level;
            while (rest != 0) {
                rest /= 10;
                digits++;
            }
            int remaining = level;
            int position = 1;
            // Same scheme as the score around x 72: level 1 gives right 75 and one digit at 66;
            // level 12 gives right 77 with digits at 68 and 59.
            int right = 9 - 9 * digits / 2 + 63 + 7 * digits;
            while (remaining != 0) {
                int digit = remaining % 10;
                remaining /= 10;
                g.setClip(right - 9 * position, 58, 8, 15);
                g.drawImage(digitsImage, right - 9 * position - digit * 8, 58, Graphics.TOP | Graphics.LEFT);
                position++;
            }

        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void run() {
        while (running) {
            if (active) {

                if (!gameOver) {

                    // Advances one overlay frame per pass with a 100 ms sleep and skips the idle
                    // sleep below, so three frames take about 300 ms in total.
                    if (verticalBlast) {
                        cursorVisible = false;
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        repaint();
                        verticalBlastFrame++;
                        if (verticalBlastFrame == 3) {
                            verticalBlastFrame = 0;
                            verticalBlast = false;
                            cursorVisible = true;
                        }
                    }

                    if (horizontalBlast) {
                        cursorVisible = false;
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        repaint();
                        horizontalBlastFrame++;
                        if (horizontalBlastFrame == 3) {
                            horizontalBlastFrame = 0;
                            horizontalBlast = false;
                            cursorVisible = true;
                        }
                    }

                    // Only one of these three jobs is handled per pass, in this priority; a
                    // levelComplete raised inside the swap's resolveCascade is handled on a later
                    // pass.
                    if (refillPending) {
                        resolveCascade();
                        try {
                            Thread.sleep(500L);
                        } catch (Exception ignored) {
                        }
                        refillPending = false;
                        repaint();
                    } else if (levelComplete) {
                        try {
                            Thread.sleep(500L);
                        } catch (Exception ignored) {
                        }
                        // Empties the level bar 500 ms after a level-up so the full bar is seen
                        // briefly.
                        clearedGroups = 0;
                        levelComplete = false;
                        repaint();
                    } else if (swapping) {
                        // The board is resolved on this thread, not the key thread; swapping is
                        // cleared only after a 500 ms pause, which keeps input blocked while
                        // results show.
                        resolveCascade();
                        swapCount++;
                        targetReached = false;
                        try {
                            Thread.sleep(500L);
                        } catch (Exception ignored) {
                        }
                        swapping = false;
                        repaint();
                    }

                    // Idle pace of 400 ms between passes whenever no overlay is animating.
                    if (!squareBlasting && !verticalBlast && !horizontalBlast) {
                        try {
                            Thread.sleep(400L);
                        } catch (Exception ignored) {
                        }
                    }

                } else {
                    if (!gameOverShown) {
                        gameOverTimer++;
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }

                        // Shows the game-over message about two seconds after game over begins.
                        if (gameOverTimer >= 2) {
                            gameOverShown = true;
                            game.stopSound();
                            game.startSound((byte) 3);
                            // With a qualifying score the loop goes inactive; the 5 or FIRE key
                            // then opens name entry.
                            if (score > 0 && game.scoreStore.qualifies(score)) {
                                active = false;
                            }
                            repaint();
                        }
                    } else {
                        try {
                            Thread.sleep(600L);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                try {
                    Thread.sleep(600L);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Raw key codes are checked first; any other key falls through to the game-action switch
        // below.
        switch (keyCode) {
            case -10:
                return;

            // right soft key: detonator
            case -7:
                // Detonation runs on the event thread and blocks it through its flash delays;
                // detonating keeps the arrow keys and FIRE idle meanwhile.
                if (!gameOver && !swapping) {
                    detonating = true;
                    detonate();
                }
                break;

            // left soft key: back to the menu
            case -6:
                // Leaving mid-game sets extendedMenu to true; after game over it is true only when
                // the score qualifies for the score table.
                if (!gameOver) {
                    game.currentScreen = "menu";
                    game.stopSound();
                    game.startSound((byte) 0);
                    game.mainMenu.extendedMenu = true;
                    active = false;

                    game.mainMenu.reset();
                    game.display.setCurrent(game.mainMenu);
                } else {
                    game.currentScreen = "menu";
                    game.stopSound();
                    game.startSound((byte) 0);

                    if (score > 0 && game.scoreStore.qualifies(score)) {
                        game.mainMenu.extendedMenu = true;
                    } else {
                        game.mainMenu.extendedMenu = false;
                    }
                    active = false;
                    game.mainMenu.reset();
                    game.display.setCurrent(game.mainMenu);
                }
                break;

            // key 5: select a marble or move it to the cursor
            case KEY_NUM5:
                if (!gameOver) {
                    if (!swapping) {
                        if (marbleSelected) {
                            // Only an empty or preview cell can be a destination; a cell with a
                            // marble just drops the selection below.
                            if (board[cursorRow][cursorCol] <= 0) {
                                targetCol = cursorCol;
                                targetRow = cursorRow;
                                // Clears every negative cell, both the previews and any -50 marks
                                // left from an earlier search, so the path search sees them as
                                // free.
                                for (int row = 0; row < 10; row++) {
                                    for (int col = 0; col < 10; col++) {
                                        if (board[row][col] < 0) {
                                            board[row][col] = 0;
                                        }
                                    }

                                }

                                floodFill(selectedRow, selectedCol);
                                // Puts the previews back from the saved arrays before the marks
                                // are cleared; if the target was a preview cell, the moving marble
                                // overwrites it next.
                                for (int n = 0; n < 3; n++) {
                                    board[nextRows[n]][nextCols[n]] = nextColors[n];
                                }

                                for (int row = 0; row < 10; row++) {
                                    for (int col = 0; col < 10; col++) {
                                        if (board[row][col] == -50) {
                                            board[row][col] = 0;
                                        }
                                    }

                                }

                                if (targetReached) {
                                    board[targetRow][targetCol] = board[selectedRow][selectedCol];
                                    board[selectedRow][selectedCol] = 0;
                                    marbleSelected = false;
                                    // The run loop now resolves the board; marbleCount is
                                    // unchanged because the marble only moved.
                                    swapping = true;
                                } else {
                                    game.stopSound();
                                    game.startSound((byte) 5);
                                    // On failure the cursor jumps back to the marble that could
                                    // not move.
                                    cursorCol = selectedCol;
                                    cursorRow = selectedRow;
                                    targetReached = false;
                                }
                                repaint();
                                return;
                            }
                            marbleSelected = false;
                            repaint();
                            return;
                        }
                        // Selecting needs a placed marble under the cursor; an empty cell with
                        // nothing selected does nothing.
                        if (board[cursorRow][cursorCol] > 0) {
                            selectedCol = cursorCol;
                            selectedRow = cursorRow;
                            targetReached = false;
                            marbleSelected = true;
                            repaint();
                            return;
                        }
                    }
                } else {
                    // After game over, this key opens score entry only for a positive score that
                    // the score table accepts.
                    if (score > 0 && game.scoreStore.qualifies(score)) {
                        game.stopSound();
                        game.startSound((byte) 0);
                        game.ticker.startEntry(score);
                        active = false;
                        game.currentScreen = "textinput";
                        game.display.setCurrent(game.ticker);
                    }
                }
                return;
        }
        switch (getGameAction(keyCode)) {
            case -10:
                return;

            case UP:
                // Cursor moves are refused while the board is settling, detonating or over; each
                // direction wraps, so up from row 0 goes to row 9.
                if (!gameOver && !swapping && !detonating) {
                    if (cursorRow != 0) {
                        cursorRow--;
                    } else {
                        cursorRow = 9;
                    }
                    repaint();
                }
                return;

            case DOWN:
                if (!gameOver && !swapping && !detonating) {
                    if (cursorRow != 9) {
                        cursorRow++;
                    } else {
                        cursorRow = 0;
                    }
                    repaint();
                }
                return;

            case LEFT:
                if (!gameOver && !swapping && !detonating) {
                    if (cursorCol != 0) {
                        cursorCol--;
                        cursorStep--;
                    } else {
                        cursorCol = 9;
                    }
                    repaint();
                }
                return;

            case RIGHT:
                if (!gameOver && !swapping && !detonating) {
                    if (cursorCol != 9) {
                        cursorCol++;
                        cursorStep++;
                    } else {
                        cursorCol = 0;
                    }
                    repaint();
                }
                return;

            case FIRE:
                if (!gameOver) {
                    // Same select-and-move logic as key 5, except that this branch also waits
                    // while a detonation runs.
                    if (!swapping && !detonating) {
                        if (marbleSelected) {
                            if (board[cursorRow][cursorCol] <= 0) {
                                targetCol = cursorCol;
                                targetRow = cursorRow;
                                for (int row = 0; row < 10; row++) {
                                    for (int col = 0; col < 10; col++) {
                                        if (board[row][col] < 0) {
                                            board[row][col] = 0;
                                        }
                                    }

                                }

                                floodFill(selectedRow, selectedCol);
                                for (int n = 0; n < 3; n++) {
                                    board[nextRows[n]][nextCols[n]] = nextColors[n];
                                }

                                for (int row = 0; row < 10; row++) {
                                    for (int col = 0; col < 10; col++) {
                                        if (board[row][col] == -50) {
                                            board[row][col] = 0;
                                        }
                                    }

                                }

                                if (targetReached) {
                                    board[targetRow][targetCol] = board[selectedRow][selectedCol];
                                    board[selectedRow][selectedCol] = 0;
                                    marbleSelected = false;
                                    swapping = true;
                                } else {
                                    game.stopSound();
                                    game.startSound((byte) 5);
                                    cursorCol = selectedCol;
                                    cursorRow = selectedRow;
                                    targetReached = false;
                                }
                                repaint();
                                return;
                            }
                            marbleSelected = false;
                            repaint();
                            return;
                        }
                        if (board[cursorRow][cursorCol] > 0) {
                            selectedCol = cursorCol;
                            selectedRow = cursorRow;
                            targetReached = false;
                            marbleSelected = true;
                            repaint();
                            return;
                        }
                    }
                } else {
                    if (score > 0 && game.scoreStore.qualifies(score)) {
                        game.stopSound();
                        game.startSound((byte) 0);
                        game.ticker.startEntry(score);
                        active = false;
                        game.currentScreen = "textinput";
                        game.display.setCurrent(game.ticker);
                    }
                }
                return;
        }
    }

    private static Image cropImage(int x, int y, int width, int height, Image src) {
        // MIDP fills a new mutable image with white, so transparent pixels in the source become
        // white in the crop.
        Image dst = Image.createImage(width, height);
        Graphics dstGraphics = dst.getGraphics();
        // Drawing the source at (-x, -y) puts the requested region at the origin, and the image
        // bounds cut off the rest.
        dstGraphics.drawImage(src, -x, -y, Graphics.TOP | Graphics.LEFT);
        return dst;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        // White fill covers any area outside the background image before the layers are drawn.
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(downImage, 2, getHeight() - 8, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(gameFont);
        // Cells sit on an 18 px grid with the top-left cell at (31, 95); 0 and the -50 search mark
        // draw nothing.
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (currentColor >= 0) {
                    if (board[row][col] == 1) {
                        graphics.drawImage(currentMarbles[1], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 2) {
                        graphics.drawImage(currentMarbles[2], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 3) {
                        graphics.drawImage(currentMarbles[3], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 4) {
                        graphics.drawImage(currentMarbles[4], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 5) {
                        graphics.drawImage(currentMarbles[5], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 6) {
                        graphics.drawImage(currentMarbles[6], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 7) {
                        graphics.drawImage(currentMarbles[7], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 8) {
                        graphics.drawImage(currentMarbles[8], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 9) {
                        graphics.drawImage(currentMarbles[9], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 10) {
                        graphics.drawImage(currentMarbles[10], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -1) {
                        graphics.drawImage(nextMarbles[1], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -2) {
                        graphics.drawImage(nextMarbles[2], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -3) {
                        graphics.drawImage(nextMarbles[3], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -4) {
                        graphics.drawImage(nextMarbles[4], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -5) {
                        graphics.drawImage(nextMarbles[5], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -6) {
                        graphics.drawImage(nextMarbles[6], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -7) {
                        graphics.drawImage(nextMarbles[7], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -8) {
                        graphics.drawImage(nextMarbles[8], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -9) {
                        graphics.drawImage(nextMarbles[9], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == -10) {
                        graphics.drawImage(nextMarbles[10], 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    // Values 20 and 21 exist only during a detonation flash and alternate between
                    // the two blast images.
                    if (board[row][col] == 20) {
                        graphics.drawImage(blastImage, 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if (board[row][col] == 21) {
                        graphics.drawImage(blastAltImage, 31 + col * 18, 95 + row * 18, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // Overlays are drawn after the marbles, at the top-left cell of the block being cleared.
        if (squareBlasting) {
            graphics.drawImage(squareBlastFrames[squareBlastFrame], 31 + squareBlastCol * 18, 95 + squareBlastRow * 18, Graphics.TOP | Graphics.LEFT);
        }
        if (verticalBlast) {
            graphics.drawImage(verticalBlastFrames[verticalBlastFrame], 31 + verticalBlastCol * 18, 95 + verticalBlastRow * 18, Graphics.TOP | Graphics.LEFT);
        }
        if (horizontalBlast) {
            graphics.drawImage(horizontalBlastFrames[horizontalBlastFrame], 31 + horizontalBlastCol * 18, 95 + horizontalBlastRow * 18, Graphics.TOP | Graphics.LEFT);
        }
        if (clearedGroups >= 0) {
            graphics.setColor(254, 70, 37);
            // Segments go upward from the bottom, since clearBarY decreases with the index; both
            // bars use the same colour.
            for (int n = 0; n < clearedGroups; n++) {
                graphics.fillRect(12, clearBarY[n], 5, 11);
            }
        }
        if (bombCharge >= 0) {
            graphics.setColor(254, 70, 37);
            for (int n = 0; n < bombCharge; n++) {
                graphics.fillRect(224, bombChargeBarY[n], 5, 21);
            }
        }
        drawScore(graphics);
        drawLevel(graphics);
        graphics.setColor(255, 140, 30);
        if (!gameOver) {
            if (cursorVisible) {
                // With a marble selected, the cursor box is orange and the selected marble's box
                // is cyan.
                if (marbleSelected) {
                    graphics.drawRect(31 + cursorCol * 18, 95 + cursorRow * 18, 17, 17);
                    graphics.setColor(0, 255, 220);
                    graphics.drawRect(31 + selectedCol * 18, 95 + selectedRow * 18, 17, 17);
                    if (cursorCol == selectedCol && cursorRow == selectedRow) {
                        graphics.setColor(0, 255, 220);
                    } else {
                        graphics.setColor(255, 140, 30);
                    }
                } else {
                    graphics.setColor(255, 140, 30);
                    graphics.drawRect(31 + cursorCol * 18, 95 + cursorRow * 18, 17, 17);
                }
            }
            // The detonator icon shows whether the charge has reached 4.
            if (bombReady) {
                graphics.drawImage(detonatorOnImage, 177, 288, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(detonatorOffImage, 177, 288, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (gameOverShown) {
            // The field is reassigned, so later paints keep the large bold font.
            gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            graphics.setFont(gameFont);
            // Centres a single-line box: textY is half the screen height, minus half a line, plus
            // 18.
            int textX = screenWidth / 2 - gameFont.stringWidth("Game over") / 2;
            int textY = screenHeight / 2 - gameFont.getHeight() / 2;
            textY += 18;
            // A qualifying score gets a three-line box sized by the width of "to continue" and
            // three line heights plus two 5 px gaps.
            if (score > 0 && game.scoreStore.qualifies(score)) {
                textX = screenWidth / 2 - gameFont.stringWidth("to continue") / 2;
                textY = screenHeight / 2 - (gameFont.getHeight() * 3 + 10) / 2;
                textY += 18;
                graphics.setColor(255, 178, 77);
                graphics.fillRoundRect(textX - 3, textY - 6, gameFont.stringWidth("to continue") + 6, gameFont.getHeight() * 3 + 10 + 6, 8, 8);
                graphics.setColor(0, 0, 0);
                graphics.drawRoundRect(textX - 3, textY - 6, gameFont.stringWidth("to continue") + 6, gameFont.getHeight() * 3 + 10 + 6, 8, 8);
                graphics.drawRoundRect(textX - 2, textY - 5, gameFont.stringWidth("to continue") + 4, gameFont.getHeight() * 3 + 10 + 4, 8, 8);
                graphics.drawString("Game Over", screenWidth / 2 - gameFont.stringWidth("Game Over") / 2, textY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Press 5 to", screenWidth / 2 - gameFont.stringWidth("Press 5 to") / 2, textY + 5 + gameFont.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("continue", screenWidth / 2 - gameFont.stringWidth("continue") / 2, textY + 10 + gameFont.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                graphics.setColor(255, 178, 77);
                graphics.fillRoundRect(textX - 3, textY - 6, gameFont.stringWidth("Game Over") + 6, gameFont.getHeight() + 6, 8, 8);
                graphics.setColor(0, 0, 0);
                graphics.drawRoundRect(textX - 3, textY - 6, gameFont.stringWidth("Game Over") + 6, gameFont.getHeight() + 6, 8, 8);
                graphics.drawRoundRect(textX - 2, textY - 5, gameFont.stringWidth("Game Over") + 4, gameFont.getHeight() + 4, 8, 8);
                graphics.drawString("Game Over", screenWidth / 2 - gameFont.stringWidth("Game Over") / 2, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Gates the first two block passes; any clear sets it false and resolveCascade sets it true
     * again at its end.
     */
    public boolean searching = true;

    /**
     * True between picking a marble and trying to move it; a failed search, a move, a reselect or
     * any clearMatches call resets it.
     */
    public boolean marbleSelected = false;

    /**
     * Set by floodFill when the target cell is entered; reset when a marble is selected and by the
     * run loop after a swap.
     */
    public boolean targetReached = false;

    public Font gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Supplies sounds, screen switching, the score table, the menu and name-entry screens, and
     * splash progress; the constructor assigns it.
     */
    public atomiccrusher game;
}
