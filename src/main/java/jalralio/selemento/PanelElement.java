package jalralio.selemento;

import java.awt.Frame;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel of a module. The host gives it the program's EntityManagerFactory once, then calls
 * onSelected each time it is shown and recuperarFocus when focus comes back to it.
 */
public abstract class PanelElement extends JPanel {

    /**
     * @return the Frame that holds this panel, owner of its dialogs and messages
     */
    public Frame getMainFrame() {
        return JOptionPane.getFrameForComponent(this);
    }

    public abstract void initEntityManagerFactory(EntityManagerFactory emf);

    public abstract void onSelected();

    public abstract void recuperarFocus();
}
