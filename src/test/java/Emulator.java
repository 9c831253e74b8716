import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator headless and presses keys the way the emulator's window
 * does; a test class uses one started MIDlet, each class in a JVM of its own.
 */
public final class Emulator {

    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public final atomiccrusher game;

    /** The screens shown while the MIDlet started, in order. */
    public static final List<Displayable> shown = new CopyOnWriteArrayList<Displayable>();

    private Emulator(atomiccrusher game) {
        this.game = game;
    }

    /** Starts the MIDlet and waits for its title screen. */
    public static Emulator start() throws Exception {
        Thread watcher = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                    Display display = midlet instanceof atomiccrusher ? ((atomiccrusher) midlet).display : null;
                    Displayable current = display != null ? display.getCurrent() : null;
                    if (current != null && (shown.isEmpty() || shown.get(shown.size() - 1) != current)) {
                        shown.add(current);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.start();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "atomiccrusher"});
        final Emulator emulator = new Emulator((atomiccrusher) MIDletBridge.getCurrentMIDlet());
        emulator.waitFor("the title screen", () -> emulator.current() == emulator.game.titleScreen);
        watcher.interrupt();
        emulator.settle();
        return emulator;
    }

    /** Starts the MIDlet and opens the main menu from the title screen. */
    public static Emulator startAtMenu() throws Exception {
        Emulator emulator = start();
        emulator.press(FIRE);
        return emulator;
    }

    /** Puts the main menu back on the screen as the game left it, for the next test. */
    public void toMenu() throws InterruptedException {
        game.gameScreen.confirmingExit = false;
        game.mainMenu.extendedMenu = false;
        game.mainMenu.reset();
        game.currentScreen = "menu";
        game.display.setCurrent(game.mainMenu);
        settle();
    }

    /** Opens New Game from the main menu. */
    public MarbleCanvas newGame() throws InterruptedException {
        toMenu();
        press(FIRE);
        return game.gameScreen;
    }

    /**
     * Lays out the board, one string a row: '.' a free cell, '1' to '9' an atom of that colour, 'a'
     * to 'i' a preview of colour 1 to 9 (three of them).
     */
    public void layout(String... rows) {
        MarbleCanvas canvas = game.gameScreen;
        int atoms = 0;
        int previews = 0;
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                char c = rows[row].charAt(col);
                int cell = c == '.' ? 0 : Character.isDigit(c) ? c - '0' : 'a' - 1 - c;
                canvas.board[row][col] = cell;
                if (cell > 0) {
                    atoms++;
                } else if (cell < 0) {
                    canvas.nextRows[previews] = row;
                    canvas.nextCols[previews] = col;
                    canvas.nextColors[previews++] = cell;
                }
            }
        }
        canvas.marbleCount = atoms;
    }

    /** A board of atoms with no molecule, then three previews and the given free cells in the last row. */
    public void fullBoard(int free) {
        String[] rows = new String[10];
        for (int row = 0; row < 10; row++) {
            StringBuilder cells = new StringBuilder();
            for (int col = 0; col < 10; col++) {
                char colour = (char) ('1' + (row + col) % 3);
                boolean last = row == 9;
                cells.append(last && col < 3 ? (char) (colour - '1' + 'a') : last && col < 3 + free ? '.' : colour);
            }
            rows[row] = cells.toString();
        }
        layout(rows);
    }

    /** Counts the atoms (sign 1) or the previews (sign -1) on the board. */
    public int count(int sign) {
        int n = 0;
        for (int[] row : game.gameScreen.board) {
            for (int cell : row) {
                n += cell * sign > 0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Picks the atom at one cell with fire, fires on another and waits for the turn to end. */
    public void move(int fromRow, int fromCol, int toRow, int toCol) throws InterruptedException {
        move(fromRow, fromCol, toRow, toCol, FIRE);
    }

    /** The same with another key: fire (-5) or 5. */
    public void move(int fromRow, int fromCol, int toRow, int toCol, int key) throws InterruptedException {
        final MarbleCanvas canvas = game.gameScreen;
        canvas.cursorRow = fromRow;
        canvas.cursorCol = fromCol;
        press(key);
        canvas.cursorRow = toRow;
        canvas.cursorCol = toCol;
        press(key);
        waitFor("the end of the turn", () -> !canvas.swapping);
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    /** Presses each key in turn and waits until the display has handled it. */
    public void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            settle();
        }
    }

    /** Waits until every event queued so far, screen changes included, has run. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            game.display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the display did not handle its events");
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    public void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
