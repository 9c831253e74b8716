/*
 * Shows a high-score name-entry screen: the player moves a blinking cursor over an on-screen
 * keyboard image and builds a name of up to eight characters, then submits it to the owning game.
 * startEntry must be called before each entry, because it sets the score, the letter case and the
 * cursor, and turns on the background thread that repaints every 200 ms. keyPressed moves the
 * cursor through row and column, selectKey edits the name, and updateCursor turns the cell into
 * the pixel rectangle that paint draws. paint composes the keyboard in an off-screen buffer and
 * centres it under the score and title.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ticker extends FullCanvas
  implements Runnable
{		
  /**
   * Ends the refresh thread's outer loop when false, while refreshing only switches between
   * repainting every 200 ms and idling every second.
   */
  public boolean running = true;
  public boolean refreshing;
  public Graphics bufferGraphics;
  public Image bufferImage;
  public Thread thread;
  public Image keyboardImage;	
  /**
   * Together with firstLetter, uppercase gives an automatic capital first letter: both start true,
   * and typing one character clears them.
   */
  public boolean uppercase;
  public atomiccrusher game;
  public String enteredName;
  public int score = 0;
  public boolean firstLetter;
  public int maxLength = 8;

  public int keyGapX = 1;
  public int keyGapY = 5;	
  public int cursorX;
  public int cursorY;
  public int cursorWidth;
  public int cursorHeight;	
  public int keyWidth = 12;
  public int keyHeight = 12;
  public int gridX = 8;
  public int gridY = 5;
  public int blinkTick;

  /**
   * Column to go back to when the cursor leaves the submit key, which shares row 3 column 9 with
   * the grid's last cell.
   */
  public int savedColumn;
  public int column;
  public int row;
  public int canvasWidth;
  public int canvasHeight;
  /**
   * Pixel rectangles of the special keys in buffer coordinates; updateCursor copies them into the
   * cursor, and paint also uses shiftX and shiftY for the case marker.
   */
  public int shiftX = 86;
  public int shiftY = 56;
  public int shiftWidth = 12;
  public int shiftHeight = 12;
  public int backspaceX = 99;
  public int backspaceY = 56;
  public int backspaceWidth = 12;
  public int backspaceHeight = 12;
  public int clearX = 114;
  public int clearY = 56;
  public int clearWidth = 20;
  public int clearHeight = 12;
  public int submitX = 118;
  public int submitY = 73;
  public int submitWidth = 20;
  public int submitHeight = 20;
  /**
   * Character rows 0 to 3 of the grid; row 3 columns 6 to 9 are never typed, because those cells
   * act as the special keys.
   */
  public String keyChars[][] = { { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" },
                                                                 { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" },
                                                                 { "k", "l", "m", "n", "o", "p", "q", "r", "s", "t" },
                                                                 { "u", "v", "w", "x", "y", "z", "~", "@", "#", "$" } };
  public Ticker(atomiccrusher owner)
  {
    game = owner;
    enteredName = "";
    // Size of the off-screen buffer that holds the keyboard and the typed name.
    canvasWidth = 146;
    canvasHeight = 98;		
    try
    {
         keyboardImage = Image.createImage("/keyboard.png");
         // Counts this image toward the splash screen's progress and redraws it; it is skipped if
         // loading throws.
         game.loadProgress++ ;
         game.splashScreen.repaint();
     }
    catch (IOException ioexception){ System.err.println("Failed loading images!"); }
    thread = new Thread(this);
    thread.start();
    stopRefreshing();
  }

  private void startRefreshing() { refreshing = true; }
  private void stopRefreshing() { refreshing = false; }
  public final void startEntry(int newScore)
  {
    startRefreshing();
    score = newScore;
    uppercase = true;
    firstLetter = true;
    // The cursor starts on the 'a' key at row 1, column 0; updateCursor recomputes the pixel
    // position from these.
    cursorX = gridX; cursorY = gridY; column = 0; row = 1; savedColumn = 0;
    cursorWidth = keyWidth;
    cursorHeight = keyHeight;
    updateCursor();
  } 
  public final void showNotify()
  {
    repaint();
    game.startSound((byte) 0);
  }
  public final void hideNotify()
  {
    if(game.currentScreen != "menu")
    {
      if(game.currentScreen == "textinput")
      {
        game.stopSound();
      }
    }
  }	
  private void selectKey()
  {
    // on the last row only the first six keys are characters
    if((row == 3 && column <= 5) || row < 3)
    {
      // Characters past maxLength are dropped without notice.
      if(enteredName.length() < maxLength)
      {	
        if(!uppercase)
        {	
          enteredName = enteredName + keyChars[row][column];
        }
        else
        {	
          enteredName = enteredName + keyChars[row][column].toUpperCase();
          // With firstLetter set, shift turns off after the first typed character, so "ab" is
          // entered as "Ab". If shift was toggled by hand, firstLetter is already false and upper
          // case stays on.
          if(firstLetter) uppercase = false;					
          firstLetter = false;
        } 
      } 
    } 
    if(row == 3)
    { 
      if(column == 6)
      {	
        if(uppercase) uppercase = false; else uppercase = true;						 
        firstLetter = false;
      }
      else if(column == 7)
      { 
        if(enteredName.length() > 0) enteredName = enteredName.substring(0, enteredName.length() - 1);
      }
      else if(column == 8) enteredName = "";
      else if(column == 9)
      { 
        if(enteredName.length() > 0)
        { 
          // Refreshing stops before handing over, so the thread does not keep repainting a screen
          // that is no longer shown.
          stopRefreshing();
          game.submit(enteredName);
        }
      }
    }			
  }
  /**
   * Example for an ordinary key at row 1, column 2: cursorX = 8 + 12*2 + 2*1 = 34 and cursorY = 5
   * + 12*1 + 1*5 = 22.
   */
  private void updateCursor()
  {
    // row 3, columns 6 to 9 are the shift, backspace, clear and submit keys
    if(row == 3)
    {	
      if(column == 6)
      {	
        cursorX = shiftX; cursorWidth = shiftWidth; cursorY = shiftY; cursorHeight = shiftHeight;
      }
      else if(column == 7)
      {	
        cursorX = backspaceX; cursorWidth = backspaceWidth; cursorY = backspaceY; cursorHeight = backspaceHeight;
      }
      else if(column == 8)
      {	
        cursorX = clearX; cursorWidth = clearWidth; cursorY = clearY; cursorHeight = clearHeight;
      }
      else if(column == 9)
      {	
        cursorX = submitX; cursorWidth = submitWidth; cursorY = submitY; cursorHeight = submitHeight;
      }
      else
      {
        cursorWidth = keyWidth;
        cursorHeight = keyHeight;			
        cursorX = gridX + cursorWidth * column + column * keyGapX;
        cursorY = gridY + cursorHeight * row + row * keyGapY;
      }
    }
    else
    {
      cursorWidth = keyWidth;
      cursorHeight = keyHeight;			
      cursorX = gridX + cursorWidth * column + column * keyGapX;
      cursorY = gridY + cursorHeight * row + row * keyGapY;
    }
  }	
  public final void keyPressed(int i)
  {
    switch(i)
    {
      case -10:			
        return;			
      case -7:			 
        game.mainMenu.reset();			
        game.mainMenu.extendedMenu = false;		
        game.currentScreen = "menu";
        game.display.setCurrent(game.mainMenu);
        break;			
      // With an empty name nothing is submitted, and the code is then also checked as a game
      // action below.
      case -6:			
        if(enteredName.length() > 0)
        { 
          stopRefreshing();
          game.submit(enteredName);
          break;
        } 			
    } 
    switch(getGameAction(i))
    { 
      case -10: 			
        return; 
      case UP: 			 
        if(row > 0)
        { 
          // Up from submit goes back to the saved column on row 3, or to clear if the saved column
          // was 9, so the cursor never lands on an empty cell.
          if(row == 3 && column == 9)
          {
            if(savedColumn == 9)
            {				
              column = 8;
              savedColumn = 8;
            } else column = savedColumn;
          }
          else row--;
        }
        else if(row == 0)
        {
          // Up from the top row wraps to the submit key and remembers the column for the way back.
          savedColumn = column;
          column = 9;
          row = 3;
        } 
        break;	
      case LEFT: 	
        if(column > 0) column--;
        else
        { 
          column = 9;				
          // On row 3, wrapping left lands on clear (8) rather than submit, so submit is reached
          // only with up and down.
          if(row == 3 && column == 9) column = 8;
        } 
        break; 
      case RIGHT: 		 
        if(column < 9)
        { 
          column++;
          // Right from clear wraps to column 0, skipping submit.
          if(row == 3 && column == 9) column = 0;
        }
        else column = 0;
        break; 
      case DOWN:		 
        if(row < 3) row++;
        else 	if(row == 3 && column == 9)
        {
            row = 0;
            column = savedColumn;
        } 
        else if(row == 3 && column <= 8)
        {				
          savedColumn = column;
          column = 9;
        }
        break;	
      case FIRE: 	
        selectKey();
        break;
    }
    updateCursor();
  }

  /**
   * After a 500 ms start-up delay, the thread polls every second while idle and repaints every 200
   * ms while refreshing is set.
   */
  public final void run()
  {
    try{ Thread.sleep(500L); } catch(Exception ignored) { }
    while(running)
    {		
      while(refreshing)
      {
        try{ Thread.sleep(200L); } catch(Exception ignored) { }
        repaint();
      }			
      try{ Thread.sleep(1000L); } catch(Exception ignored) { }
    }
  }	
  public final void paint(Graphics g)
  {
    // The buffer is created on the first paint and reused; it holds the keyboard only, not the
    // score or title.
    if(bufferGraphics == null)
    {
      bufferImage = Image.createImage(canvasWidth, canvasHeight);
      bufferGraphics = bufferImage.getGraphics();
    }
    bufferGraphics.drawImage(keyboardImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    // the cursor is drawn only on every third frame so it blinks
    blinkTick+=2;
    // blinkTick counts 2, 4, 6, so the cursor is drawn on every third paint, about every 600 ms at
    // the thread's rate, and it is reset at 6.
    if(blinkTick == 6)
    {
      bufferGraphics.setColor(255,0,0); 
      blinkTick = 0;		
      bufferGraphics.drawRect(cursorX, cursorY, cursorWidth, cursorHeight);
    }
    // Draws a small red arrow on the shift key while upper case is active.
    if(uppercase)
    {
      bufferGraphics.setColor(255,0,0);		
      bufferGraphics.fillRect(shiftX + 6, shiftY + 2, 1, 1);		
      bufferGraphics.fillRect(shiftX + 4, shiftY + 4, 5, 1);		
      bufferGraphics.fillRect(shiftX + 5, shiftY + 3, 3, 8);
    }
    bufferGraphics.setColor(0,0,0);
    Font nameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);		
    bufferGraphics.setFont(nameFont);				
    bufferGraphics.drawString(enteredName, 11, 90, Graphics.BOTTOM | Graphics.LEFT);

    // Centres the buffer horizontally, e.g. (176 - 146) / 2 = 15 on a 176-pixel-wide screen; the
    // vertical offset is fixed at 75.
    int centerWidth = (getWidth() - canvasWidth) / 2;
    int centerHeight = 75;
    g.setColor(7,7,52);		
    g.fillRect(0, 0, getWidth(), getHeight());
    Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    g.setFont(textFont);
    g.setColor(51,204,255);
    int x = getWidth() / 2 - textFont.stringWidth("Score:" + score) / 2;		
    g.drawString("Score:" + score, x, 5, Graphics.LEFT | Graphics.TOP);
    x = getWidth() / 2 - textFont.stringWidth("Enter your name") / 2;		
    g.drawString("Enter your name", x, 25, Graphics.LEFT | Graphics.TOP);
    g.drawImage(bufferImage, centerWidth, centerHeight, Graphics.LEFT | Graphics.TOP);
    // Labels for the soft keys handled at the top of keyPressed.
    g.drawString("Submit", 1, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("Cancel", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
  }
}
