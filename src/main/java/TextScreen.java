/*
 * Scrollable text page with a title, used for the about and instructions pages. setText word-wraps
 * a string to wrapWidth pixels in the small font and appends the resulting lines to lines. paint
 * shows one page starting at scrollIndex, and the arrow keys move that index a page at a time. A
 * thread started by the constructor slides the title leftwards when it is too wide to fit. Either
 * soft key returns to the main menu, and leaving for any screen other than the menu stops the
 * sound.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends FullCanvas implements Runnable {

    public Font smallFont;
    public Font largeFont;
    /**
     * Wrapped lines in display order; setText only appends, so successive calls accumulate.
     */
    public Vector lines;
    /**
     * scrollIndex is the first line shown; textX is the title's x position while it scrolls.
     */
    public int scrollIndex,  linesPerPage,  width,  height,  textTop,  wrapWidth,  textX;
    public String title;
    public Thread scrollThread;
    public boolean scrolling;
    public atomiccrusher game;
    public Image upArrow;
    public Image downArrow;

    public TextScreen(String title, atomiccrusher parent) {
        lines = new Vector(1, 1);
        scrollIndex = 0;
        // Overwritten below once the font height is known.
        linesPerPage = 6;
        textTop = 35;
        wrapWidth = 175;
        // A scrolling title starts from the middle of the screen.
        textX = getWidth() / 2;
        this.title = title;
        game = parent;
        width = getWidth();
        // The bottom 20 pixels are left for the soft-key labels.
        height = getHeight() - 20;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // paint draws lines scrollIndex through scrollIndex + linesPerPage inclusive, so the
        // decrement makes linesPerPage one less than the rows that fit. For example, height 188
        // with a 13-pixel font gives 153 / 13 = 11 rows and linesPerPage 10.
        linesPerPage = (height - textTop) / smallFont.getHeight();
        linesPerPage--;
        // The thread loops for the life of the screen and reads scrolling, set just below, on
        // every pass.
        scrollThread = new Thread(this);
        scrollThread.start();
        // Only a title at least as wide as the screen scrolls; shorter titles are centred in
        // paint.
        if (largeFont.stringWidth(title) >= width) {
            scrolling = true;
        }
        try {
            upArrow = Image.createImage("/up.png");
            downArrow = Image.createImage("/down.png");
        } catch (Exception e) {
        }
    }

    public final void run() {
        while (true) {
            if (scrolling) {
                // Moves 5 pixels every 300 ms. Once the title's right end has passed the left edge
                // (textX at or below minus its width), it re-enters from the right edge.
                textX -= 5;
                if ((-1 * textX) >= largeFont.stringWidth(title)) {
                    textX = width;
                }
                repaint();
            }
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }
    }

    public final void showNotify() {
        repaint();
        game.startSound((byte) 0);
    }

    public final void hideNotify() {
        // Stops all sound unless the next screen is the menu, so the music continues there.
        if (game.currentScreen != "menu") {
            game.stopSound();
        }
    }

    /**
     * Greedy word wrap. str always begins with the next word because each pass trims it. A word at
     * least wrapWidth wide is split between characters; otherwise words are added to thisLine
     * until one would overflow, which closes the line.
     */
    private void wrapText(String str) {
        String thisLine = "";
        String nextWord = null;

        while (!str.equals("")) {

            String compLine = null;

            // Make sure the text ends in a space... and get the next word.
            str += " ";
            nextWord = str.substring(0, str.indexOf(" "));
            nextWord = nextWord.trim();

            // Check to see if the current word is at least as wide as the wrap width;
            // if so, we'll break it up char by char.
            if (smallFont.stringWidth(nextWord) >= wrapWidth) {

                // Add the current line to the vector and empty its contents
                if (!thisLine.equals("")) {
                    lines.addElement(thisLine);
                    thisLine = "";
                }

                while (!nextWord.equals("")) {
                    // compLine keeps the line without the new character, so it is what gets stored
                    // when that character overflows.
                    compLine = thisLine;
                    thisLine += nextWord.substring(0, 1);
                    if (smallFont.stringWidth(thisLine) <= wrapWidth) {
                        nextWord = nextWord.substring(1, nextWord.length());
                        // str is shortened in step with nextWord, which works because str starts
                        // with this word.
                        str = str.substring(1, str.length());
                    } else {
                        lines.addElement(compLine);
                        thisLine = "";
                        // Once the rest of the word fits on one line, it goes through the ordinary
                        // path on a later pass; the character that overflowed was not consumed and
                        // is retried.
                        if (smallFont.stringWidth(nextWord) <= wrapWidth) {
                            break;
                        }
                    }
                }
            } else {
                compLine = thisLine + str.substring(0, str.indexOf(" ")) + " ";

                // An empty thisLine takes the word even if it overflows, so every pass makes
                // progress.
                if (smallFont.stringWidth(compLine) <= wrapWidth || thisLine.equals("")) {
                    thisLine = compLine;
                    str = str.trim();
                    str += " ";
                    // Drops the word just taken: the text after the first space, trimmed, becomes
                    // str. For setText(" ") the word is empty, thisLine becomes a single space and
                    // str becomes empty, so a blank line is stored.
                    nextWord = str.substring(str.indexOf(" "));
                    nextWord = nextWord.trim();
                    str = nextWord;
                } else {
                    // The word is not consumed; it is tried again on an empty line in the next
                    // pass.
                    lines.addElement(thisLine);
                    thisLine = "";
                }

                str = str.trim();

            }
        }
        // Stores the last, unfinished line.
        if (!thisLine.equals("")) {
            lines.addElement(thisLine);
        }
    }

    public final void setText(String strIn) {
        wrapText(strIn);
        repaint();
    }

    public final void paint(Graphics g) {

        g.setColor(7, 7, 52);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(47, 45, 210);
        g.fillRect(0, 0, getWidth(), 28);
        g.setColor(255, 255, 255);
        g.drawString("Menu", 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Back", getWidth(), getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
        g.setFont(largeFont);
        g.setColor(255, 255, 255);
        if (scrolling) {
            g.drawString(title, textX, 1, Graphics.TOP | Graphics.LEFT);
        } else {
            int titleX = getWidth() / 2 - largeFont.stringWidth(title) / 2;
            g.drawString(title, titleX, 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(smallFont);
        g.setColor(51, 204, 255);
        int count = 0;
        // Draws at most linesPerPage + 1 lines, each one font height below the previous, starting
        // at textTop.
        for (int m = scrollIndex; m < lines.size(); m++) {
            if (m > (scrollIndex + linesPerPage)) {
                break;
            }
            g.drawString((String) lines.elementAt(m), 10, textTop + (count * smallFont.getHeight()), Graphics.TOP | Graphics.LEFT);
            count++;
        }

        // Arrows appear only when text lies above or below the current page; the down test matches
        // the inclusive page end used above.
        if (scrollIndex > 0) {
            int arrowX = (getWidth() - upArrow.getWidth()) / 2;
            g.drawImage(upArrow, arrowX, 26, Graphics.TOP | Graphics.LEFT);
        }
        if ((scrollIndex + linesPerPage + 1) < lines.size()) {
            int arrowX = (getWidth() - downArrow.getWidth()) / 2;
            g.drawImage(downArrow, arrowX, getHeight() - 12, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int k) {
        switch (k) {
            case -10:
                return;

            // both soft keys return to the menu
            case -6:
                game.currentScreen = "menu";
                game.mainMenu.selectedIndex = 0;
                // Resetting the position makes the page open at the top next time.
                scrollIndex = 0;
                game.display.setCurrent(game.mainMenu);
                break;

            case -7:
                game.currentScreen = "menu";
                game.mainMenu.selectedIndex = 0;
                scrollIndex = 0;
                game.display.setCurrent(game.mainMenu);
                break;
        }

        // This switch runs even after a soft key has changed screens; only -10 returns before it.
        switch (getGameAction(k)) {
            case UP:
                // Steps back one page, clamped at 0.
                if (scrollIndex > 0 && scrollIndex <= lines.size() - 1) {

                    if ((scrollIndex - linesPerPage) > 0) {
                        scrollIndex -= linesPerPage;
                    } else {
                        scrollIndex = 0;
                    }
                }
                repaint();
                return;

            case DOWN:
                if ((scrollIndex + linesPerPage + linesPerPage) < lines.size()) {
                    scrollIndex += linesPerPage;
                } else if ((scrollIndex + linesPerPage + 1) < lines.size()) {
                    scrollIndex += linesPerPage;
                }
                repaint();
                return;

        }
        repaint();
    }
}
