/*
 * Tests the end of a game and the name-entry keyboard shown by Ticker, using one MIDlet started
 * for the class. Each test starts from an empty score table and an empty entered name. The
 * game-over tests end the game with a real move on a nearly full board, while the keyboard tests
 * call Ticker.keyPressed directly. Keyboard positions are (row, column) on a grid of four rows and
 * ten columns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {

    private static Emulator emulator;
    private static atomiccrusher game;
    private Ticker ticker;

    @BeforeClass
    public static void startGame() throws Exception {
        emulator = Emulator.startAtMenu();
        game = emulator.game;
    }

    @Before
    public void clearTheStore() throws Exception {
        // Only the in-memory arrays are replaced, so any score reaching the game-over screen is
        // judged against an empty table.
        game.scoreStore.names = new String[5];
        game.scoreStore.scores = new int[5];
        ticker = game.ticker;
        ticker.enteredName = "";
    }

    /**
     * fullBoard(1) has 96 atoms and one free cell at (9,3). Moving the atom from (9,4) into it
     * lets the three previews become atoms, 99 in all, which is past the limit GameTest checks.
     */
    private MarbleCanvas gameOverWith(int score) throws Exception {
        final MarbleCanvas canvas = emulator.newGame();
        canvas.score = score;
        emulator.fullBoard(1);
        emulator.move(9, 4, 9, 3);
        emulator.waitFor("Game Over", () -> canvas.gameOverShown);
        return canvas;
    }

    @Test
    public void aFullBoardEndsTheGameAndAScoreForTheTableWaitsForFive() throws Exception {
        MarbleCanvas canvas = gameOverWith(0);
        assertTrue(canvas.gameOver);
        assertTrue(canvas.active);
        // With a score of 0 the canvas stays active and '5' leaves it on screen; with 100 it goes
        // inactive and '5' opens the ticker.
        emulator.press('5');
        assertSame(canvas, emulator.current());

        canvas = gameOverWith(100);
        assertFalse(canvas.active);
        emulator.press('5');
        assertSame(ticker, emulator.current());
    }

    @Test
    public void fiveOpensTheKeyboardWithTheScoreAndTheRightSoftKeyCancels() throws Exception {
        gameOverWith(120);
        emulator.press('5');
        assertEquals(120, ticker.score);
        // FIRE at (0,0) types a capital 'A', then RIGHT moves to (0,1), where FIRE types a
        // lowercase 'b'.
        emulator.press(Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
        assertEquals("Ab", ticker.enteredName);

        // The right soft key drops the name, so the menu returns and the table stays empty.
        emulator.press(Emulator.SOFT_RIGHT);
        assertSame(game.mainMenu, emulator.current());
        assertNull(game.scoreStore.names[0]);
    }

    @Test
    public void submittingStoresTheNameAndShowsTheTable() throws Exception {
        gameOverWith(150);
        emulator.press('5', Emulator.FIRE, Emulator.SOFT_LEFT);
        assertSame(game.highScoreScreen, emulator.current());
        assertEquals("A", game.scoreStore.names[0]);
        assertEquals(150, game.scoreStore.scores[0]);
        // A fresh ScoreStore instance reads the record store, so this shows the entry was saved
        // and not only held in memory.
        assertEquals("A", ScoreStore.getInstance(game).names[0]);

        emulator.press(Emulator.SOFT_RIGHT);
        assertSame(game.mainMenu, emulator.current());
        emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
        assertSame(game.highScoreScreen, emulator.current());
    }

    /**
     * Sends each code straight to the ticker, bypassing the display queue, so no settle is needed
     * and the ticker need not be on screen.
     */
    private void keys(int... codes) {
        for (int code : codes) {
            ticker.keyPressed(code);
        }
    }

    private void assertAt(int row, int column) {
        assertEquals("row", row, ticker.row);
        assertEquals("column", column, ticker.column);
    }

    @Test
    public void theKeyboardCursorWrapsAroundSubmitAndClear() {
        // The first UP after startEntry leaves the cursor at (0,0) and the next wraps it to (3,9).
        // In row 3, LEFT from column 0 goes to 8, and DOWN from (3,0) goes to (3,9).
        ticker.startEntry(10);
        keys(Emulator.UP);
        assertAt(0, 0);
        keys(Emulator.UP);
        assertAt(3, 9);
        keys(Emulator.DOWN);
        assertAt(0, 0);
        keys(Emulator.LEFT);
        assertAt(0, 9);
        keys(Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        assertAt(3, 0);
        keys(Emulator.LEFT);
        assertAt(3, 8);
        keys(Emulator.RIGHT);
        assertAt(3, 0);
        keys(Emulator.DOWN);
        assertAt(3, 9);
        keys(Emulator.UP);
        assertAt(3, 0);

        ticker.startEntry(10);
        // After a fresh startEntry this sequence ends at (3,8), the cell left of (3,9).
        keys(Emulator.UP, Emulator.LEFT, Emulator.UP, Emulator.UP);
        assertAt(3, 8);
    }

    @Test
    public void theFirstLetterIsCapitalUnlessShiftWasPressedByHand() {
        ticker.startEntry(10);
        // Two FIREs at (0,0) give "Aa", so only the first letter is capitalised on its own.
        keys(Emulator.FIRE, Emulator.FIRE);
        assertEquals("Aa", ticker.enteredName);

        ticker.enteredName = "";
        ticker.startEntry(10);
        // Two DOWNs and six RIGHTs reach (2,6), which is pressed twice by hand; two letters are
        // then typed after two UPs, and both come out capital.
        keys(Emulator.DOWN, Emulator.DOWN);
        for (int i = 0; i < 6; i++) {
            keys(Emulator.RIGHT);
        }
        keys(Emulator.FIRE, Emulator.FIRE, Emulator.UP, Emulator.UP, Emulator.FIRE, Emulator.FIRE);
        assertEquals("GG", ticker.enteredName);
    }

    @Test
    public void theNameTakesEightCharactersAndBackspaceAndClearEditIt() {
        ticker.startEntry(10);
        // Nine FIREs leave eight characters because the ninth is dropped once the name is full.
        for (int i = 0; i < 9; i++) {
            keys(Emulator.FIRE);
        }
        assertEquals("Aaaaaaaa", ticker.enteredName);
        // (2,8), reached by wrapping left twice from (2,0), deletes the last character, and (2,9)
        // clears the whole name.
        keys(Emulator.DOWN, Emulator.DOWN, Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
        assertEquals("Aaaaaaa", ticker.enteredName);
        keys(Emulator.RIGHT, Emulator.FIRE);
        assertEquals("", ticker.enteredName);
    }

    @Test
    public void anEmptyNameIsNotSubmitted() {
        // currentScreen is set so that a successful submit would change it; since it stays
        // unchanged, the empty name was refused.
        game.currentScreen = "textinput";
        ticker.startEntry(10);
        keys(Emulator.UP, Emulator.UP, Emulator.FIRE, Emulator.SOFT_LEFT);
        assertAt(3, 9);
        assertEquals("textinput", game.currentScreen);
        assertNull(game.scoreStore.names[0]);
    }
}
