/*
 * Stand-in for the ad SDK, which is not rebuilt here: it shows no ad. showAtStart hands over to the
 * MIDlet's own start, and showAtEnd ends the MIDlet.
 */
import java.util.Hashtable;

public class VSERV_BCI_CLASS_000 {

    private atomiccrusher midlet;

    public VSERV_BCI_CLASS_000(atomiccrusher midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        midlet.VSERV_BCI_orgApp_Start_000();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
