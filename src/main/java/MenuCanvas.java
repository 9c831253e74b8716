/*
 * Draws and drives a full-screen carousel menu that shows one label at a time between two arrows,
 * with an exit confirmation box on top. loadImages fills the image fields once at construction and
 * reports progress to the app's splash screen. keyPressed moves selectedIndex left or right, skips
 * whichever of the paired sound items does not match the current sound state, and hands any other
 * choice to app.select. Each arrow press sets arrowSide and starts a 300 ms timer; paint shows the
 * nudged arrow while animating is true, and stopTimer clears it. The confirmingExit flag lives on
 * the app's gameScreen, and both keyPressed and paint read it.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas {

    public int screenWidth;
    public int screenHeight;
    public int itemCount;
    /**
     * Which arrow is drawn nudged during the animation: LEFT sets 1 and RIGHT sets 0; drawArrows
     * draws no nudged arrow for any other value.
     */
    public int arrowSide;
    private atomiccrusher app;
    public Image arrowImage;
    public Image splashImage;
    public Image menuTextImage;
    public Image buttonBaseImage;
    /**
     * Index of the visible label, which paint also uses to pick the 8-pixel row of menuTextImage
     * to show.
     */
    public int selectedIndex;
    public Timer timer;
    /**
     * True from a LEFT or RIGHT press until the timer fires 300 ms later; paint takes the
     * drawArrows path while it is set.
     */
    public boolean animating;
    /**
     * Selects the second menu layout: the sound pair moves from 3/4 to 4/5, left-wrapping from
     * index 0 can reach index 7, and the label row is read one row higher in the strip.
     */
    public boolean extendedMenu;
    /**
     * Current sound state; it decides which item of the sound pair is visible and which index
     * navigation skips.
     */
    public boolean soundOn;
    public Image blurImage;

    /**
     * Layout uses the fixed 240x320 size held in screenWidth/screenHeight, while the softkey bar
     * in paint uses getWidth/getHeight. Images are loaded here, so app.splashScreen and
     * app.loadProgress must already exist when the canvas is built.
     */
    public MenuCanvas(atomiccrusher mlet) {
        screenWidth = 240;
        screenHeight = 320;
        itemCount = 7;
        extendedMenu = false;
        this.app = mlet;
        selectedIndex = 0;
        loadImages();
    }

    /**
     * Each step loads one image, increments app.loadProgress and repaints the splash screen, for
     * eight increments in all. An exception from any load skips every later step and leaves the
     * later image fields null, because the catch swallows it.
     */
    public final void loadImages() {

        try {

            splashImage = Image.createImage("/spls.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            blurImage = Image.createImage("/blur.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            menuTextImage = Image.createImage("/menutext.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            buttonBaseImage = Image.createImage("/buttonbase.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            arrowImage = Image.createImage("/arrow.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            // These two images are created and not stored, but they still count toward
            // loadProgress.
            Image.createImage("/menu_bg.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            Image.createImage("/menu_i.png");
            app.loadProgress++;
            app.splashScreen.repaint();

            // This last increment has no image load tied to it, which brings the count to eight.
            app.loadProgress++;
            app.splashScreen.repaint();

        } catch (Exception e) {
        }

    }

    /**
     * Returns to the first label and the seven-item count; extendedMenu, soundOn and any running
     * timer are left as they are.
     */
    public final void reset() {
        this.selectedIndex = 0;
        this.itemCount = 7;
    }

    // stores 0 when sound is on, 1 when it is off
    private void applySoundSetting() {
        // applySoundSetting writes to app.scoreStore, so that object must exist before any sound
        // item is chosen.
        if (soundOn) {
            app.scoreStore.soundMode = 0;
        } else {
            app.scoreStore.soundMode = 1;
        }
    }

    /**
     * Built on each confirmed exit and passed to VSERV_BCI_CLASS_000 along with the app.
     */
    static Hashtable vservConfigHashTable;

    /**
     * Handles the raw soft-key codes first. After that switch ends with break, the same code also
     * goes through getGameAction, so a soft key can reach the second switch too.
     */
    public final void keyPressed(int code) {
        switch (code) {
            case -10:
                return;

            // Right soft key (labelled "Exit" or "No"): toggles the exit confirmation, so a press
            // while the box is open closes it.
            case -7:
                if (app.gameScreen.confirmingExit) {
                    app.gameScreen.confirmingExit = false;
                } else {
                    app.gameScreen.confirmingExit = true;
                }
                repaint();
                break;

            // Left soft key (labelled "Select" or "Yes"): with the box open it stops sound, calls
            // destroyApp, then shows VSERV_BCI_CLASS_000 with the table below and returns before
            // game actions are checked.
            case -6:
                if (app.gameScreen.confirmingExit) {
                    app.stopSound();
                    app.destroyApp(false);
                    vservConfigHashTable = new Hashtable();
                    vservConfigHashTable.put("showAt", "both");
                    vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
                    vservConfigHashTable.put("categoryId", "23");
                    vservConfigHashTable.put("viewMandatory_end", "true");
                    VSERV_BCI_CLASS_000 vserv = new VSERV_BCI_CLASS_000(app, vservConfigHashTable);
                    vserv.showAtEnd();
                    return;
                } else {
                    // Choosing the visible sound item flips the setting and moves to its partner
                    // index, so the label shown changes. For example, with the normal menu at
                    // index 3, sound goes off and the index becomes 4. Going back turns sound on,
                    // restarts track 0 and returns to index 3.
                    if (selectedIndex == 3 && extendedMenu == false) {
                        soundOn = false;
                        applySoundSetting();
                        app.stopSound();
                        selectedIndex++;
                        repaint();
                    } else if (selectedIndex == 4 && extendedMenu == false) {
                        soundOn = true;
                        applySoundSetting();

                        selectedIndex--;
                        repaint();
                        app.stopSound();
                        app.startSound((byte) 0);
                    } else if (selectedIndex == 4 && extendedMenu == true) {
                        soundOn = false;
                        applySoundSetting();
                        app.stopSound();
                        selectedIndex++;
                        repaint();
                    } else if (selectedIndex == 5 && extendedMenu == true) {
                        soundOn = true;
                        applySoundSetting();
                        selectedIndex--;
                        repaint();
                        app.stopSound();
                        app.startSound((byte) 0);
                    } else {
                        // Any other item is passed to the app, which gets both the index and the
                        // layout flag.
                        app.select(selectedIndex, extendedMenu);
                    }
                }
                break;

        }
        // UP and DOWN return without any change; only LEFT, RIGHT and FIRE act, and only while no
        // exit box is shown.
        switch (this.getGameAction(code)) {
            case -10:
                return;

            case UP:
                return;
            // Moving left skips the hidden item of the sound pair. In the normal menu with sound
            // off, 4 goes to 2, jumping over 3. With sound on, 5 goes to 3, jumping over 4.
            case LEFT:
                if (!app.gameScreen.confirmingExit) {
                    if (!extendedMenu) {
                        if (selectedIndex > 0) {
                            if (selectedIndex == 4 && soundOn == false) {
                                selectedIndex -= 2;
                            } else if (selectedIndex == 5 && soundOn == true) {
                                selectedIndex -= 2;
                            } else {
                                selectedIndex--;
                            }
                        } else {
                            // Wraps from the first label to index 6 when itemCount is 7, without
                            // the sound-pair skip.
                            selectedIndex = itemCount - 1;
                        }
                        arrowSide = 1;
                        startTimer();
                    } else {
                        if (selectedIndex > 0) {
                            if (selectedIndex == 5 && soundOn == false) {
                                selectedIndex -= 2;
                            } else if (selectedIndex == 6 && soundOn == true) {
                                selectedIndex -= 2;
                            } else {
                                selectedIndex--;
                            }
                        } else {
                            // In the extended layout with itemCount 7, the wrap lands on index 7,
                            // giving eight positions from 0 to 7.
                            if (itemCount == 7) {
                                selectedIndex = itemCount;
                            } else {
                                selectedIndex = itemCount - 1;
                            }
                        }
                        arrowSide = 1;
                        startTimer();

                    }
                    repaint();
                }
                return;

            case DOWN:
                return;
            // Mirror of LEFT. In the normal menu with sound off, 2 goes to 4, and with sound on, 3
            // goes to 5. The index wraps from itemCount - 1 back to 0.
            case RIGHT:
                if (!app.gameScreen.confirmingExit) {
                    if (!extendedMenu) {
                        if (selectedIndex < itemCount - 1) {
                            if (selectedIndex == 2 && soundOn == false) {
                                selectedIndex += 2;
                            } else if (selectedIndex == 3 && soundOn == true) {
                                selectedIndex += 2;
                            } else {
                                selectedIndex++;
                            }
                        } else {
                            selectedIndex = 0;
                        }
                        arrowSide = 0;
                        startTimer();
                    } else {
                        // In the extended layout the index moves only when itemCount is 7, going
                        // from 0 up to 7 and back to 0. For any other count, RIGHT only starts the
                        // arrow animation.
                        if (itemCount == 7) {
                            if (selectedIndex < itemCount) {
                                if (selectedIndex == 3 && soundOn == false) {
                                    selectedIndex += 2;
                                } else if (selectedIndex == 4 && soundOn == true) {
                                    selectedIndex += 2;
                                } else {
                                    selectedIndex++;
                                }
                            } else {
                                selectedIndex = 0;
                            }
                        }
                        arrowSide = 0;
                        startTimer();
                    }
                    repaint();
                }
                return;

            // Same handling as the left soft key when no exit box is open, so the centre key and
            // the soft key choose items the same way.
            case FIRE:
                if (!app.gameScreen.confirmingExit) {
                    if (selectedIndex == 3 && extendedMenu == false) {
                        soundOn = false;
                        applySoundSetting();
                        app.stopSound();
                        selectedIndex++;
                        repaint();
                    } else if (selectedIndex == 4 && extendedMenu == false) {
                        soundOn = true;
                        applySoundSetting();

                        selectedIndex--;
                        repaint();
                        app.stopSound();
                        app.startSound((byte) 0);
                    } else if (selectedIndex == 4 && extendedMenu == true) {
                        soundOn = false;
                        applySoundSetting();
                        app.stopSound();
                        selectedIndex++;
                        repaint();
                    } else if (selectedIndex == 5 && extendedMenu == true) {
                        soundOn = true;
                        applySoundSetting();
                        selectedIndex--;
                        repaint();
                        app.stopSound();
                        app.startSound((byte) 0);
                    } else {
                        app.select(selectedIndex, extendedMenu);
                    }
                }
                return;
        }

    }

    /**
     * Cancels any earlier timer before scheduling a new one, so rapid presses restart the 300 ms
     * window instead of stacking.
     */
    private void startTimer() {

        animating = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // run executes on the Timer's own thread, so stopTimer changes animating and calls repaint
        // from outside the UI event thread.
        timer.schedule(new TimerTask() {
            public final void run() {
                stopTimer();
            }
        }, 300L);
    }

    /**
     * Draws the base and both arrows at rest, then the blur over the label area, then redraws the
     * pressed side's arrow 10 pixels outward. The left arrow goes from x 30 to 20, the right from
     * x 192 to 202, each inside its own 20x12 clip. The resting arrows drawn first are not
     * cleared.
     */
    private void drawArrows(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.drawImage(buttonBaseImage, screenWidth / 2 - buttonBaseImage.getWidth() / 2, 265, Graphics.TOP | Graphics.LEFT);

        //left arrow
        g.setClip(20, 273, 20, 12);
        // The left arrow is the right-pointing image mirrored with DirectGraphics.FLIP_HORIZONTAL,
        // and the clip limits it to a 20x12 window.
        dg.drawImage(arrowImage, 30, 273, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        g.setClip(0, 0, screenWidth, screenHeight);

        //right arrow
        g.setClip(202, 273, 20, 12);
        g.drawImage(arrowImage, 192, 273, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);

        //blur over the menu text
        g.drawImage(blurImage, screenWidth / 2 - blurImage.getWidth() / 2, 273, Graphics.TOP | Graphics.LEFT);

        // Depending on arrowSide, only one side's arrow is redrawn in its nudged position; the
        // other side is drawn again where it rests.
        if (arrowSide == 1) {
            //left arrow
            g.setClip(30, 273, 20, 12);
            dg.drawImage(arrowImage, 20, 273, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.setClip(0, 0, screenWidth, screenHeight);

            //right arrow
            g.setClip(202, 273, 20, 12);
            g.drawImage(arrowImage, 192, 273, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (arrowSide == 0) {
            //left arrow
            g.setClip(20, 273, 20, 12);
            dg.drawImage(arrowImage, 30, 273, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.setClip(0, 0, screenWidth, screenHeight);

            //right arrow
            g.setClip(192, 273, 20, 12);
            g.drawImage(arrowImage, 202, 273, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Ends the arrow nudge and repaints so the label reappears. It expects timer to be non-null,
     * as it is whenever startTimer has run.
     */
    public final void stopTimer() {
        animating = false;
        timer.cancel();
        repaint();
    }

    /**
     * Paints in layers: white background, splash image, black bars and soft-key labels, then
     * either the arrow animation or the resting arrows with the current label, and last the exit
     * box if confirmingExit is set.
     */
    public final void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);


        g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x000000);
        g.fillRect(0, screenHeight - 16, screenWidth, 16);

        g.setColor(0);
        // The 25-pixel bar covers the 16-pixel bar drawn just before it, so the soft-key strip is
        // 25 pixels tall.
        g.fillRect(0, getHeight() - 25, getWidth(), 25);

        g.setColor(0x44CCFF);
        g.drawString("Select", 1, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Exit", getWidth() - 1, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);


        // While animating, drawArrows draws the blur where the label would be, so no label text
        // appears during the 300 ms nudge.
        if (animating) {
            drawArrows(g);
        } else {
            if (!extendedMenu) {
                g.drawImage(buttonBaseImage, screenWidth / 2 - buttonBaseImage.getWidth() / 2, 265, Graphics.TOP | Graphics.LEFT);

                //left arrow
                g.setClip(20, 273, 20, 12);
                dg.drawImage(arrowImage, 30, 273, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                g.setClip(0, 0, screenWidth, screenHeight);

                //right arrow
                g.setClip(202, 273, 20, 12);
                g.drawImage(arrowImage, 192, 273, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);

                //menu text
                g.setClip(screenWidth / 2 - menuTextImage.getWidth() / 2, 274, 98, 8);
                // The label strip holds 8-pixel rows seen through an 8-pixel clip at y 274. The
                // image top moves up 8*(selectedIndex+1) pixels, so index 2 puts the top at 250
                // and shows strip rows 24 to 31. The first row of the strip is never shown in this
                // layout.
                g.drawImage(menuTextImage, screenWidth / 2 - menuTextImage.getWidth() / 2, 274 - 8 * (selectedIndex + 1), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);

            } else {

                g.drawImage(buttonBaseImage, screenWidth / 2 - buttonBaseImage.getWidth() / 2, 265, Graphics.TOP | Graphics.LEFT);

                //left arrow
                g.setClip(20, 273, 20, 12);
                dg.drawImage(arrowImage, 30, 273, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                g.setClip(0, 0, screenWidth, screenHeight);

                //right arrow
                g.setClip(202, 273, 20, 12);
                g.drawImage(arrowImage, 192, 273, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);

                //menu text
                g.setClip(screenWidth / 2 - menuTextImage.getWidth() / 2, 274, 98, 8);
                // The extended layout offsets by 8*selectedIndex, so index 2 puts the top at 258
                // and shows rows 16 to 23. Its labels therefore start at the strip's first row.
                g.drawImage(menuTextImage, screenWidth / 2 - menuTextImage.getWidth() / 2, 274 - 8 * (selectedIndex), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }

        // Resets the clip first, because the earlier drawing changed it, so the dialog and
        // softkeys are not cut off.
        if (app.gameScreen.confirmingExit) {

            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0, 0, 0);
            g.fillRect(0, getHeight()-16, getWidth(), 16);

            Font font = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_BOLD, Font.SIZE_SMALL);

            g.setFont(font);

            int msgLen = font.stringWidth("Key To Continue");

            int msgWidth = font.stringWidth("Do you want") + 25;
            // The box is three font lines tall plus 10 pixels. For a font height of 14 that gives
            // 52, and on the 320-pixel layout y = 160 - 26 = 134.
            int msgHeight = (font.getHeight())
                    * 3 + 5 * 2;

            // The box is centred on the width of "Key To Continue", which is never drawn, while
            // its own width is the width of "Do you want" plus 25 pixels.
            int x = screenWidth / 2 - msgLen / 2;
            int y = screenHeight / 2 - msgHeight / 2;

            g.setColor(0x44CCFF);
            g.fillRoundRect(x - 3, y - 4, msgWidth, msgHeight + 6,
                    8, 8);

            g.setColor(0, 0, 0);
            g.drawRoundRect(x - 3, y - 4, msgWidth, msgHeight + 6,
                    8, 8);
            g.drawRoundRect(x - 2, y - 3, msgWidth, msgHeight + 4,
                    8, 8);

            g.setColor(0, 0, 0);
            g.drawString("Do you want", screenWidth / 2 - font.stringWidth("Do you want") / 2, y + 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("to exit ?", screenWidth / 2 - font.stringWidth("to exit ?") / 2, y + 2 + (font.getHeight()) * 2, Graphics.TOP | Graphics.LEFT);


            g.setFont(Font.getDefaultFont());

            //Display softkeys
            g.setColor(0);
            g.fillRect(0, getHeight() - 25, getWidth(), 25);

            g.setColor(0x44CCFF);
            g.drawString("Yes", 2, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("No", getWidth() - 2, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    /**
     * Restarts sound track 0 whenever the canvas becomes visible. This does not check soundOn
     * here.
     */
    public final void showNotify() {
        app.stopSound();
        app.startSound((byte) 0);
    }

    /**
     * Stops sound only when app.currentScreen holds the "menu" string, compared with == so by
     * reference; on other screens the sound keeps playing.
     */
    public final void hideNotify() {
            if (app.currentScreen == "menu") {
                app.stopSound();
            }
    }
}
