import java.util.ArrayList;
import java.util.List;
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
    public static final List<Displayable> shown = new ArrayList<Displayable>();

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
        emulator.waitFor("the title screen", new Condition() {
            public boolean holds() {
                return emulator.current() == emulator.game.titleScreen;
            }
        });
        watcher.interrupt();
        return emulator;
    }

    /** Starts the MIDlet and opens the main menu from the title screen. */
    public static Emulator startAtMenu() throws Exception {
        Emulator emulator = start();
        emulator.press(FIRE);
        return emulator;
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
        settle();
    }
}
