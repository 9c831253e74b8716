/*
 * Emulator.shown collects the screens shown from launch, so the splash comes first and the title
 * last. A key then opens the menu, names it the current screen and starts the menu music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheSplashThenTheTitleAndAKeyOpensTheMenuWithItsMusic() throws Exception {
        Emulator emulator = Emulator.start();
        atomiccrusher game = emulator.game;
        assertSame(game.splashScreen, Emulator.shown.get(0));
        assertSame(game.titleScreen, Emulator.shown.get(Emulator.shown.size() - 1));

        emulator.press(Emulator.RIGHT);
        assertSame(game.mainMenu, emulator.current());
        assertEquals("menu", game.currentScreen);
        assertEquals(Player.STARTED, game.menuMusic.getState());
    }
}
