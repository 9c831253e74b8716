/*
 * Drives an exit and restart in the emulator. The test stores a score and switches sound off, then
 * checks that the exit question can be dismissed and later confirmed. It then starts a new MIDlet
 * instance and expects that instance to read back the saved entry and the sound choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class ExitTest {

    @Test
    public void exitAsksFirstThenEndsAndTheNextRunReadsBackTheScoresAndTheSound() throws Exception {
        Emulator emulator = Emulator.startAtMenu();
        final atomiccrusher game = emulator.game;
        MenuCanvas menu = game.mainMenu;
        game.gameScreen.score = 500;
        game.submit("Keeper");
        emulator.toMenu();
        // From the first item, three RIGHTs reach the sound entry, and FIRE switches sound off.
        emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        assertFalse(menu.soundOn);

        // The right soft key on the menu raises the exit question, and a second press dismisses it
        // with the menu still showing.
        emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(game.gameScreen.confirmingExit);
        emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(game.gameScreen.confirmingExit);
        assertSame(menu, emulator.current());

        // After sound is switched off the selection sits on 4, so two RIGHTs reach 6, the item
        // that raises the same question.
        emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        assertEquals(6, menu.selectedIndex);
        assertTrue(game.gameScreen.confirmingExit);
        // Only keyPressed is sent here, not press(), so no settle waits on the display of a MIDlet
        // that is ending; the poll below waits for the bridge to report another MIDlet.
        emulator.display().keyPressed(Emulator.SOFT_LEFT);
        emulator.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertFalse(game.gameScreen.running);

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        atomiccrusher next = (atomiccrusher) MIDletBridge.getCurrentMIDlet();
        assertNotSame(game, next);
        assertEquals("Keeper", next.scoreStore.names[0]);
        assertEquals(500, next.scoreStore.scores[0]);
        assertFalse(next.mainMenu.soundOn);
    }
}
