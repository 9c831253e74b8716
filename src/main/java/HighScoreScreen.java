/*
 * Shows the stored high-score table on a full-screen canvas, sorted highest first. checkScore runs
 * after a name is submitted. It shows this screen when the submitted name and score appear among
 * the first five stored entries; otherwise it resets the game screen and returns to it. loadScores
 * is the way in from the menu. Both take the score arrays straight from game.scoreStore, and paint
 * sorts those same arrays in place each time it draws.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends FullCanvas {

    private atomiccrusher game;
    /**
     * These hold references to the store's own arrays, not copies, so the sorting in paint also
     * reorders the store's entries.
     */
    private String scoreNames[];
    private int scoreValues[];
    /**
     * checkScore sets this when the submitted entry is found in the table; loadScores clears it.
     */
    public boolean isNewHighScore = false;

    public HighScoreScreen(atomiccrusher parent) {
        game = parent;
        isNewHighScore = false;

    }

    public final void checkScore(MarbleCanvas gameScreen, String name) {
        scoreNames = game.scoreStore.names;
        scoreValues = game.scoreStore.scores;
        int newScore = gameScreen.score;
        isNewHighScore = false;
        int i = 0;
        while (i < 5) {
            if (scoreNames[i] != null) {
                // A match on both name and score means the submitted entry sits in one of the
                // first five slots.
                if (scoreNames[i].equals(name) && (scoreValues[i] == newScore)) {
                    isNewHighScore = true;
                    break;
                }
            }
            ++i;
        }
        if (isNewHighScore) {
            repaint();
            game.display.setCurrent(this);
        } else {
            // Otherwise the game restarts at once without showing the table.
            gameScreen.reset();
            game.display.setCurrent(gameScreen);
        }
    }

    public final void loadScores() {
        isNewHighScore = false;
        scoreNames = game.scoreStore.names;
        scoreValues = game.scoreStore.scores;
        repaint();
    }

    public final void showNotify() {
        repaint();
        game.startSound((byte) 0);
    }

    public final void hideNotify() {
        // Music keeps playing when leaving for the menu; it is stopped only while currentScreen is
        // "scoreScreen".
        if (game.currentScreen != "menu") {
            if (game.currentScreen == "scoreScreen") {
                game.stopSound();
            }
        }
    }

    public final void keyPressed(int k) {

        switch (k) {
            // right soft key goes back to the menu
            case -7:
                game.mainMenu.loadImages();
                game.mainMenu.selectedIndex = 0;
                game.currentScreen = "menu";
                game.display.setCurrent(game.mainMenu);
                break;

            // -6 and -10 are consumed with no action.
            case -6:
                return;
            case -10:
                return;
        }
    }

    public final void paint(Graphics g) {
        int index = 0;
        // Counts the filled slots from the front, stopping at the first null or after five, so
        // only that leading run is sorted.
        while (scoreNames[index] != null) {
            index++;
            if (index == 5) {
                break;
            }
        }

        // Exchange sort into descending score order, with each name moving alongside its score.
        // For example, scores 10, 30, 20 become 30, 10, 20 after the first pass and 30, 20, 10
        // after the second.
        for (int i = 0; i < (index - 1); i++) {
            for (int j = i + 1; j < index; j++) {
                if (scoreValues[j] > scoreValues[i]) {

                    int temp = scoreValues[i];
                    scoreValues[i] = scoreValues[j];
                    scoreValues[j] = temp;

                    String temp2 = scoreNames[i];
                    scoreNames[i] = scoreNames[j];
                    scoreNames[j] = temp2;
                }
            }
        }

        g.setColor(7, 7, 52);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(47, 45, 210);
        g.fillRect(0, 0, getWidth(), 28);
        g.setColor(255, 255, 255);
        g.drawString("Back", getWidth() - 1, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(255, 255, 255);
        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        String title = "High Score";
        // Centres the title; the same x is reused below for the empty-table message.
        int titleX = getWidth() / 2 - titleFont.stringWidth(title) / 2;
        g.setFont(titleFont);
        g.drawString(title, titleX, 1, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(51, 204, 255);
        int drawY = 40;
        // With slot 0 empty the message is drawn, though any later non-null slots are still listed
        // below.
        if (scoreNames[0] == null) {
            g.drawString("No Score Exists", titleX, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        int i = 0;
        while (i < 5) {

            if (scoreNames[i] != null) {
                g.drawString(scoreNames[i], 5, drawY, Graphics.TOP | Graphics.LEFT);
                // The score column starts at two thirds of the width. Each drawn row moves 20
                // pixels down from y = 40, so empty slots leave no gap.
                g.drawString(": " + scoreValues[i], getWidth() * 2 / 3 - 5, drawY, Graphics.TOP | Graphics.LEFT);
                drawY += 20;
            }
            ++i;
        }
    }
}
