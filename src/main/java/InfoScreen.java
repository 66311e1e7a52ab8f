/*
 * A form with one text item, detailLabel, whose text PlayScreen.paint draws under the artwork. Any
 * command on this form returns to the full-screen player.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the track label that the timer sets.
 */
public final class InfoScreen extends Form implements CommandListener {

    private final PlayerManager manager;
    public StringItem detailLabel = new StringItem(null, "");

    public InfoScreen(final PlayerManager m) {
        super(Texts.strings[7]);
        this.manager = m;
        append(detailLabel);
        addCommand(new Command(Texts.strings[8], Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Back is the only command added here, so c is not checked.
        manager.showPlayerFullScreen();
    }
}
