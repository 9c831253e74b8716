/*
 * Tests the main menu and the text screens against one MIDlet started for the class, putting the
 * menu back on screen before each test. The index tests show the sound entry at 3 when sound is on
 * and 4 when it is off, or 4 and 5 in the extended menu, with the other index skipped. The
 * TextScreen tests build screens directly and call keyPressed on them without the display.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static Emulator emulator;
    private static atomiccrusher game;
    private static MenuCanvas menu;

    @BeforeClass
    public static void startGame() throws Exception {
        emulator = Emulator.startAtMenu();
        game = emulator.game;
        menu = game.mainMenu;
    }

    @Before
    public void backToTheMenu() throws Exception {
        emulator.toMenu();
    }

    @Test
    public void leftAndRightCycleTheItemsAndFiveOpensOne() throws Exception {
        // LEFT from the first item wraps to 6, two RIGHTs go 6 → 0 → 1, and '5' opens item 1, the
        // about screen.
        emulator.press(Emulator.LEFT);
        assertEquals(6, menu.selectedIndex);
        emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(1, menu.selectedIndex);
        emulator.press('5');
        assertSame(game.aboutScreen, emulator.current());
    }

    @Test
    public void aboutShowsItsTextAndEitherSoftKeyReturns() throws Exception {
        emulator.press(Emulator.RIGHT, Emulator.FIRE);
        assertSame(game.aboutScreen, emulator.current());
        // The expected last line keeps its trailing space.
        assertEquals("Version 1.0 ", game.aboutScreen.lines.lastElement());
        emulator.press(Emulator.SOFT_RIGHT);
        assertSame(menu, emulator.current());

        // The left soft key returns as well, and the current-screen name goes back to "menu".
        emulator.press(Emulator.RIGHT, Emulator.FIRE, Emulator.SOFT_LEFT);
        assertSame(menu, emulator.current());
        assertEquals("menu", game.currentScreen);
    }

    @Test
    public void instructionsArePagedAndTheSoftKeysReturn() throws Exception {
        TextScreen screen = game.instructionsScreen;
        emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.SOFT_LEFT);
        assertSame(screen, emulator.current());
        assertTrue(screen.lines.size() > 10);
        emulator.press(Emulator.DOWN);
        // One DOWN reaches the last page, whose end then covers the final line.
        assertTrue(screen.scrollIndex + screen.linesPerPage >= screen.lines.size() - 1);
        emulator.press(Emulator.SOFT_RIGHT);
        assertSame(menu, emulator.current());
        // Leaving the screen resets its scroll to the top.
        assertEquals(0, screen.scrollIndex);
    }

    @Test
    public void theSoundItemSwitchesTheMusicOffAndOn() throws Exception {
        // Three RIGHTs reach index 3. Switching sound off stores mode 1, leaves the music not
        // started and moves the selection to 4, where the entry now sits. FIRE there switches
        // sound back on with mode 0 and returns the selection to 3.
        emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        assertFalse(menu.soundOn);
        assertEquals(1, game.scoreStore.soundMode);
        assertNotEquals(Player.STARTED, game.menuMusic.getState());
        assertEquals(4, menu.selectedIndex);

        emulator.press(Emulator.FIRE);
        assertTrue(menu.soundOn);
        assertEquals(0, game.scoreStore.soundMode);
        assertEquals(Player.STARTED, game.menuMusic.getState());
        assertEquals(3, menu.selectedIndex);
    }

    /**
     * Sets the menu's mode, sound flag and selection directly, then records the selection after
     * each press.
     */
    private int[] steps(boolean extended, boolean sound, int from, int key, int count) throws Exception {
        menu.extendedMenu = extended;
        menu.soundOn = sound;
        menu.selectedIndex = from;
        int[] seen = new int[count];
        for (int i = 0; i < count; i++) {
            emulator.press(key);
            seen[i] = menu.selectedIndex;
        }
        return seen;
    }

    @Test
    public void leftAndRightSkipTheSoundEntryThatIsNotShown() throws Exception {
        int right = Emulator.RIGHT;
        int left = Emulator.LEFT;
        // In the normal menu with sound on, moving right from 2 skips 4; with sound off it skips
        // 3. Moving left from 5 skips the same way.
        assertArrayEquals(new int[] {3, 5, 6, 0}, steps(false, true, 2, right, 4));
        assertArrayEquals(new int[] {4, 5}, steps(false, false, 2, right, 2));
        assertArrayEquals(new int[] {3, 2}, steps(false, true, 5, left, 2));
        assertArrayEquals(new int[] {4, 2}, steps(false, false, 5, left, 2));

        // In the extended menu every index after the first is one higher, the last item is 7, and
        // LEFT from 0 wraps to 7.
        assertArrayEquals(new int[] {4, 6, 7, 0}, steps(true, true, 3, right, 4));
        assertArrayEquals(new int[] {5, 6}, steps(true, false, 3, right, 2));
        assertArrayEquals(new int[] {4, 3}, steps(true, true, 6, left, 2));
        assertArrayEquals(new int[] {5, 3}, steps(true, false, 6, left, 2));
        assertArrayEquals(new int[] {7}, steps(true, true, 0, left, 1));
        // The menu is shared by later tests, so sound is put back on.
        menu.soundOn = true;
    }

    @Test
    public void aWordWiderThanTheScreenIsBrokenAcrossLines() {
        TextScreen screen = new TextScreen("Wrap", game);
        // Forty W's are wider than the screen, so the word must be split. Joining the lines
        // without spaces must give back the text with no character lost or added.
        String word = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        screen.setText("Short " + word + " end");
        Font font = screen.smallFont;
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < screen.lines.size(); i++) {
            String line = (String) screen.lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= screen.wrapWidth);
            joined.append(line.replace(" ", ""));
        }
        assertTrue(screen.lines.size() >= 4);
        assertEquals("Short" + word + "end", joined.toString());
    }

    /**
     * The timeout fails the test if setText does not return.
     */
    @Test(timeout = 20000)
    public void aWordThatFitsOnlyWithoutItsTrailingSpaceTakesALineOfItsOwn() {
        TextScreen screen = new TextScreen("Wrap", game);
        // The width fits "Atom" but not "Atom " with its space, so the second word must start a
        // new line.
        screen.wrapWidth = screen.smallFont.stringWidth("Atom") + 1;
        screen.setText("Atom Atom");
        assertEquals(2, screen.lines.size());
        assertEquals("Atom", ((String) screen.lines.elementAt(1)).trim());
    }

    @Test
    public void pagingDownStopsAtTheLastPageAndUpGoesBack() {
        TextScreen screen = new TextScreen("Pages", game);
        int page = screen.linesPerPage;
        // The loop relies on each setText call adding to the lines already held. With linesPerPage
        // 5 that gives 13 lines: three DOWNs go 0 → 5 → 10 and stop there, and two UPs go back to
        // 0.
        for (int i = 0; i < 2 * page + 3; i++) {
            screen.setText("line " + i);
        }
        for (int i = 0; i < 3; i++) {
            screen.keyPressed(Emulator.DOWN);
        }
        assertEquals(2 * page, screen.scrollIndex);
        screen.keyPressed(Emulator.UP);
        assertEquals(page, screen.scrollIndex);
        screen.keyPressed(Emulator.UP);
        assertEquals(0, screen.scrollIndex);
    }
}
