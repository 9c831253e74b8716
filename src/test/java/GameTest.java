/*
 * Tests play on the 10×10 board through the running MIDlet, with one emulator for the class and a
 * fresh New Game before each test. Boards are written with Emulator.layout, where digits are atoms
 * of a colour and letters are previews stored as negative colours. Moves go through Emulator.move,
 * which puts the cursor on each cell, presses the key and waits for the turn to end. Every
 * assertion therefore sees the board after placing, clearing and scoring are done.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    private static Emulator emulator;
    private MarbleCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        emulator = Emulator.startAtMenu();
    }

    @Before
    public void newGame() throws Exception {
        canvas = emulator.newGame();
    }

    /**
     * Fills the top three rows as given and leaves rows 3 to 8 empty. It puts previews of colour 1
     * at (9,0), 2 at (9,8) and 3 at (9,9).
     */
    private void layoutAround(String firstRow, String secondRow, String thirdRow) {
        emulator.layout(firstRow, secondRow, thirdRow, "..........", "..........", "..........",
                "..........", "..........", "..........", "a.......bc");
    }

    @Test
    public void newGameDealsThreeAtomsAndThreePreviewsAndTheCursorWraps() throws Exception {
        assertSame(canvas, emulator.current());
        assertEquals(3, emulator.count(1));
        assertEquals(3, emulator.count(-1));
        assertEquals(3, canvas.marbleCount);

        // LEFT and UP wrap the cursor to column 9 and row 9, and the keypad digits 6, 8, 4 and 2
        // then leave it at (9,9) again.
        emulator.press(Emulator.LEFT, Emulator.UP);
        assertEquals(9, canvas.cursorCol);
        assertEquals(9, canvas.cursorRow);
        emulator.press('6', '8', '4', '2');
        assertEquals(9, canvas.cursorCol);
        assertEquals(9, canvas.cursorRow);
    }

    @Test
    public void aMoveTakesTheAtomAlongAFreePathAndThePreviewsBecomeAtoms() throws Exception {
        layoutAround("1.........", "..........", "..........");
        // Key '5' works as fire here. The three previews become atoms, giving 1 + 3 = 4, and three
        // new previews are dealt, one of which may land on the freed (0,0).
        emulator.move(0, 0, 0, 5, '5');
        assertTrue("a new preview may take the freed cell", canvas.board[0][0] <= 0);
        assertEquals(1, canvas.board[0][5]);
        assertEquals(1, canvas.board[9][0]);
        assertEquals(2, canvas.board[9][8]);
        assertEquals(3, canvas.board[9][9]);
        assertEquals(4, canvas.marbleCount);
        assertEquals(3, emulator.count(-1));
    }

    @Test
    public void anUnreachableCellPlaysTheIllegalMoveSoundAndPutsTheCursorBack() throws Exception {
        // The atom at (0,0) is boxed in by the 2 at (0,2) and the 2s at (1,0) and (1,1), so (0,1)
        // is its only free neighbour and (0,3) cannot be reached.
        layoutAround("1.2.......", "22........", "..........");
        emulator.move(0, 0, 0, 3);
        int state = emulator.game.illegalMoveMusic.getState();
        assertTrue(state == Player.STARTED || state == Player.CLOSED);
        assertEquals(0, canvas.cursorRow);
        assertEquals(0, canvas.cursorCol);
        assertEquals(1, canvas.board[0][0]);
        assertEquals(0, canvas.board[0][3]);
        // (9,0) still holds a preview, so a refused move places nothing.
        assertEquals(-1, canvas.board[9][0]);
    }

    @Test
    public void aMoleculeIsClearedForFortyAndNoNewAtomsComeThatTurn() throws Exception {
        // Moving (2,6) to (1,1) completes a 2×2 block of colour 1 in the corner. The block is
        // cleared, leaving only the 2 at (0,9), and the previews stay unplaced.
        layoutAround("11.......2", "1.........", "......1...");
        emulator.move(2, 6, 1, 1);
        assertEquals(1, emulator.count(1));
        assertEquals(3, emulator.count(-1));
        assertEquals(40, canvas.score);
        assertEquals(1, canvas.clearedGroups);
        assertEquals(1, canvas.marbleCount);
    }

    @Test
    public void theChargedFusionBombBlowsUpFourAtoms() throws Exception {
        // Twenty alternating atoms form no block, and with charge 4 the right soft key removes
        // four of them: 20 − 4 = 16.
        layoutAround("1212121212", "2121212121", "..........");
        canvas.bombCharge = 4;
        canvas.bombReady = true;
        emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(16, emulator.count(1));
        assertEquals(16, canvas.marbleCount);
        assertEquals(0, canvas.bombCharge);
        assertFalse(canvas.bombReady);
    }

    /** Moves the atom at (2, 6) to (1, 1) with fifteen molecules cleared, and sees the level complete. */
    private void completeTheLevel(String firstRow, String secondRow) throws Exception {
        layoutAround(firstRow, secondRow, "......1...");
        canvas.clearedGroups = 15;
        emulator.move(2, 6, 1, 1);
        assertEquals(2, canvas.level);
        assertEquals(4, canvas.colorCount);
        emulator.waitFor("the level bar to empty", () -> canvas.clearedGroups == 0);
    }

    @Test
    public void theSixteenthMoleculeCompletesTheLevel() throws Exception {
        completeTheLevel("11........", "1.........");
    }

    @Test
    public void twoMoleculesInOnePassPastTheSixteenthStillCompleteTheLevel() throws Exception {
        // The 2×2 block of 2s in columns 5 and 6 is already complete, so it clears in the same
        // pass as the 1s block and takes the count past sixteen in one step.
        completeTheLevel("11...22...", "1....22...");
    }

    @Test
    public void theLeftSoftKeyPausesAndTheFirstItemResumesTheSameBoard() throws Exception {
        // A deep copy, so the comparison after resuming is against the board as it was and not
        // against the same arrays.
        int[][] before = copy(canvas.board);
        // The left soft key pauses: the main menu comes up with its extended items and the canvas
        // goes inactive.
        emulator.press(Emulator.SOFT_LEFT);
        assertSame(emulator.game.mainMenu, emulator.current());
        assertTrue(emulator.game.mainMenu.extendedMenu);
        assertFalse(canvas.active);

        emulator.press(Emulator.FIRE);
        assertSame(canvas, emulator.current());
        assertTrue(canvas.active);
        assertArrayEquals(before, canvas.board);
    }

    @Test
    public void thePathSearchGoesAroundAWall() throws Exception {
        // Column 1 holds a wall of 2s from row 1 to row 9, so the atom at (5,0) can reach (5,2)
        // only by going up to row 0 and around the top.
        emulator.layout("..........", ".2........", ".2........", ".2........", ".2........",
                "12........", ".2........", ".2........", ".2........", ".2.....abc");
        emulator.move(5, 0, 5, 2);
        assertTrue("a new preview may take the freed cell", canvas.board[5][0] <= 0);
        assertEquals(1, canvas.board[5][2]);
    }

    /**
     * Zeroes the score, sets chainLength to -1 so no combo bonus is added, and sets level 2 so
     * each result is a base score doubled. The atom moved is the one at (2,9).
     */
    private int moleculeScore(String firstRow, String secondRow, String thirdRow, int toRow, int toCol)
            throws Exception {
        canvas.score = 0;
        canvas.chainLength = -1;
        canvas.level = 2;
        layoutAround(firstRow, secondRow, thirdRow);
        emulator.move(2, 9, toRow, toCol);
        assertEquals(1, emulator.count(1));
        return canvas.score;
    }

    @Test
    public void eachBlockShapeIsClearedForItsScoreTimesTheLevel() throws Exception {
        // A 2×2 block scores 80 = 40 × 2, and the two six-atom blocks, one three tall and one
        // three wide, each score 120 = 60 × 2.
        assertEquals(80, moleculeScore("11.......2", "1.........", ".........1", 1, 1));
        assertEquals(120, moleculeScore("11.......2", "11........", "1........1", 2, 1));
        assertEquals(120, moleculeScore("111......2", "11........", ".........1", 1, 2));
    }

    @Test
    public void successiveMoleculesAddAComboBonusAndChargeTheBomb() throws Exception {
        layoutAround("11.......2", "1.........", "......1...");
        // Starting from chainLength 0, this molecule earns its 40 plus a 10-point bonus and brings
        // the charge from 3 to 4, which readies the bomb.
        canvas.chainLength = 0;
        canvas.bombCharge = 3;
        emulator.move(2, 6, 1, 1);
        assertEquals(40 + 10, canvas.score);
        assertEquals(4, canvas.bombCharge);
        assertTrue(canvas.bombReady);

        // A move that clears nothing sets chainLength back to -1.
        emulator.move(0, 9, 0, 8);
        assertEquals(-1, canvas.chainLength);
    }

    @Test
    public void theBombTakesFiveOrSixAtomsAsItsChargeGrows() throws Exception {
        layoutAround("1212121212", "2121212121", "..........");
        // Charge 6 takes five atoms (20 to 15), and charge 8 then takes six (15 to 9).
        canvas.bombCharge = 6;
        emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(15, emulator.count(1));
        canvas.bombCharge = 8;
        emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(9, emulator.count(1));
        assertEquals(9, canvas.marbleCount);
    }

    @Test
    public void theGameIsOverOncePastNinetySevenAtoms() throws Exception {
        // fullBoard(3) has 94 atoms and free cells from (9,3) to (9,5). The move adds the three
        // previews for 97, which does not end the game, and three new previews fit in the cells
        // left free.
        emulator.fullBoard(3);
        emulator.move(9, 6, 9, 5);
        assertEquals(97, canvas.marbleCount);
        assertFalse(canvas.gameOver);
        assertEquals(3, emulator.count(-1));

        canvas = emulator.newGame();
        // fullBoard(2) has 95 atoms, so the same kind of move reaches 98 and ends the game.
        emulator.fullBoard(2);
        emulator.move(9, 5, 9, 4);
        assertEquals(98, canvas.marbleCount);
        assertTrue(canvas.gameOver);
    }

    private static int[][] copy(int[][] board) {
        int[][] copy = new int[10][];
        for (int row = 0; row < 10; row++) {
            copy[row] = board[row].clone();
        }
        return copy;
    }
}
