/*
 * Draws a full-screen title card and hands control to the main menu. paint fills the canvas dark
 * blue, centres the large bold title with its baseline at mid-height, and puts a small white
 * prompt 20 pixels above the bottom edge. keyPressed shows the game's mainMenu on the stored
 * display.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends FullCanvas {

    private Display display;
    public atomiccrusher game;

    public TitleScreen(Display display, atomiccrusher parent) {
        this.display = display;
        game = parent;
    }

    public final void paint(Graphics g) {
        g.setColor(7, 7, 52);
        g.fillRect(0, 0, getWidth(), getHeight());

        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(titleFont);
        g.setColor(51, 204, 255);
        g.drawString("Atomic Crusher 2", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 255, 255);
        g.drawString("Press any key", getWidth() / 2, getHeight() - 20, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void keyPressed(int k) {
        // Key code -10 leaves the title on screen; any other code, arrows and soft keys included,
        // marks the current screen as "menu" and opens the menu.
        if (k != -10) {
            game.currentScreen = "menu";
            display.setCurrent(game.mainMenu);
        }
    }
}
