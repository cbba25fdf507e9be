/*
 * Turns a yes/no choice into state: the first ITEM (yes) or CANCEL (no) command received clears
 * awaitingAnswer and stores that command's type in result, and any command after that is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConfirmDialog implements CommandListener {
    public Command yesCommand;

    public Command noCommand;

    public boolean awaitingAnswer;

    /**
     * Stays 0 until answered, then holds Command.ITEM or Command.CANCEL.
     */
    public int result;

    public ConfirmDialog() {
        this.yesCommand = new Command("是", Command.ITEM, 1);
        this.noCommand = new Command("否", Command.CANCEL, 1);
        this.awaitingAnswer = true;
        this.result = 0;
    }

    public final void commandAction(Command comm, Displayable comm_) {
        if (awaitingAnswer)
            if (comm.getCommandType() == Command.ITEM) {
                awaitingAnswer = false;
                result = Command.ITEM;
            } else if (comm.getCommandType() == Command.CANCEL) {
                awaitingAnswer = false;
                result = Command.CANCEL;
            }
    }
}
