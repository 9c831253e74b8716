/*
 * Full-screen splash that draws one of two logos, centred on white and chosen by splashMode. Once
 * loading has finished it hands the display to the title screen. Both images are loaded once in
 * the constructor, and the midlet changes splashMode and calls repaint to switch logos.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas {

    private Image logoImage;
    private Image javaLogoImage;
    private Display display;
    public atomiccrusher game;
    public String splashMode = "";

    public SplashCanvas(Display display, atomiccrusher parent) {
        this.display = display;
        game = parent;

        try {
            javaLogoImage = Image.createImage("/javapowered.png");
            logoImage = Image.createImage("/logo.png");
        } catch (IOException ioe) {
            System.err.println("Failed loading images!");
        }
        repaint();
    }

    public final void showNotify() {
        repaint();
    }

    public final void paint(Graphics g) {
        // Any other splashMode, including the initial empty string, paints nothing here.
        if (splashMode == "logo") {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            // Centres the image. For example, a 100-pixel-wide logo on a 176-pixel screen goes at
            // x = 88 - 50 = 38.
            int x = (getWidth() / 2) - (logoImage.getWidth() / 2);
            int y = (getHeight() / 2) - (logoImage.getHeight() / 2);

            g.drawImage(logoImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (splashMode == "javalogo") {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            int x = (getWidth() / 2) - (javaLogoImage.getWidth() / 2);
            int y = (getHeight() / 2) - (javaLogoImage.getHeight() / 2);

            g.drawImage(javaLogoImage, x, y, Graphics.TOP | Graphics.LEFT);
        }

        // Checked on every paint: once loadProgress reaches loadTarget and the menu exists, the
        // title screen replaces this one.
        if (game.loadProgress >= game.loadTarget && game.mainMenu != null) {
            display.setCurrent(game.titleScreen);
        }
    }
}
