/*
 * Swing helper that makes Escape close a dialog through the same WINDOW_CLOSING event its close
 * button sends.
 */
package jalralio.sutil;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class Dialogo {

    /**
     * Escape closes the dialog, as closing its window does.
     */
    public static void addEscapeListener(final JDialog dialog) {
        // WHEN_IN_FOCUSED_WINDOW fires whichever component in the dialog has focus, and
        // dispatchEvent runs the dialog's close handling at once.
        dialog.getRootPane().registerKeyboardAction(e -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
