// Stand-in for the Vserv ad SDK (an ad service, not rebuilt): showAtEnd shows no ad
// and ends the MIDlet, as the menu's EXIT expects.
import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 {
	MIDlet midlet;

	public VSERV_BCI_CLASS_000(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
