/*
 * Base for the Swing tests. Before each test it opens a new in-memory H2 database for the
 * persistence unit jalralioPU; after each, it disposes every window and closes the factory.
 * Helpers add data through ImpuestoController or native SQL, run code on the event thread, poll
 * until a condition holds, find dialogs, message panes and named components, and press buttons and
 * keys. Actions that may open a modal window are queued with invokeLater, so the test thread stays
 * free to find and answer that window.
 */
package jalralio.seimpuesto;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.jpa.Impuesto;

/**
 * Each test gets its own in-memory database; helpers drive the windows as a user would.
 */
abstract class PruebaSwing {

    protected EntityManagerFactory emf;

    @BeforeEach
    void crearBaseDeDatos() {
        // A random UUID gives each test its own database. DB_CLOSE_DELAY=-1 keeps it alive between
        // EntityManagers, since each one closes its connection.
        emf = Persistence.createEntityManagerFactory("jalralioPU",
                Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;MODE=LEGACY"));
    }

    @AfterEach
    void cerrar() throws Exception {
        // Windows are disposed on the event thread first, then the factory is closed.
        enEdt(() -> {
            for (Window ventana : Window.getWindows()) {
                ventana.dispose();
            }
            return null;
        });
        emf.close();
    }

    protected ImpuestoController controlador() {
        ImpuestoController controlador = new ImpuestoController();
        controlador.setEntityManagerFactory(emf);
        return controlador;
    }

    /**
     * Stores the tax with status 1 through the controller. The returned entity has its generated
     * impId filled in.
     */
    protected Impuesto impuesto(String nombre, String tasa, int orden) {
        Impuesto impuesto = new Impuesto();
        impuesto.setNombre(nombre);
        impuesto.setImpuesto(new BigDecimal(tasa));
        impuesto.setOrden(orden);
        impuesto.setStatus(1);
        controlador().create(impuesto);
        return impuesto;
    }

    /**
     * Positional parameters start at 1, so valores[0] binds the first "?".
     */
    protected void sql(String sql, Object... valores) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        javax.persistence.Query query = em.createNativeQuery(sql);
        for (int i = 0; i < valores.length; i++) {
            query.setParameter(i + 1, valores[i]);
        }
        query.executeUpdate();
        em.getTransaction().commit();
        em.close();
    }

    protected static <T> T enEdt(Callable<T> accion) throws Exception {
        // invokeAndWait throws when called on the event thread, so the action runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return accion.call();
        }
        FutureTask<T> tarea = new FutureTask<>(accion);
        SwingUtilities.invokeAndWait(tarea);
        // get rethrows any exception from the action, wrapped in ExecutionException.
        return tarea.get();
    }

    /**
     * Waits until what the check reads on the event thread is neither null nor false.
     */
    protected static <T> T esperar(Callable<T> condicion) throws Exception {
        // Polls every 50 ms for up to 10 seconds, reading the condition on the event thread each
        // time.
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            T valor = enEdt(condicion);
            // A found JDialog or Boolean.TRUE is returned. Null or Boolean.FALSE means try again.
            if (valor != null && !Boolean.FALSE.equals(valor)) {
                return valor;
            }
            if (System.currentTimeMillis() > fin) {
                // fail throws, which ends the loop.
                fail("No llegó a cumplirse la condición");
            }
            Thread.sleep(50);
        }
    }

    protected static JDialog dialogo(String titulo) throws Exception {
        return esperar(() -> {
            for (Window ventana : Window.getWindows()) {
                // Only showing windows count, because getWindows still lists windows closed
                // earlier.
                if (ventana.isShowing() && ventana instanceof JDialog && titulo.equals(((JDialog) ventana).getTitle())) {
                    return (JDialog) ventana;
                }
            }
            return null;
        });
    }

    /**
     * Answers the message or question on screen, and gives back its text.
     */
    protected static String responder(int opcion) throws Exception {
        JOptionPane pane = esperar(() -> {
            for (Window ventana : Window.getWindows()) {
                // Finds a message pane inside any showing window, whatever the title.
                JOptionPane encontrado = ventana.isShowing() ? componente(ventana, JOptionPane.class, null) : null;
                if (encontrado != null) {
                    return encontrado;
                }
            }
            return null;
        });
        // The text is read before the answer is given.
        String texto = enEdt(() -> pane.getMessage().toString());
        // Setting the value makes the option pane's dialog close; the helper then waits until the
        // pane is no longer showing.
        SwingUtilities.invokeLater(() -> pane.setValue(opcion));
        esperar(() -> !pane.isShowing());
        return texto;
    }

    protected static <T extends Component> T componente(Container contenedor, Class<T> tipo, String nombre) {
        for (Component c : contenedor.getComponents()) {
            // Searches depth-first and returns the first match; a null name matches any component
            // of that type.
            if (tipo.isInstance(c) && (nombre == null || nombre.equals(c.getName()))) {
                return tipo.cast(c);
            }
            if (c instanceof Container) {
                T encontrado = componente((Container) c, tipo, nombre);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    /**
     * Clicks later on the event thread, since the click may open a modal window.
     */
    protected static void clic(Container contenedor, String nombre) {
        AbstractButton boton = componente(contenedor, AbstractButton.class, nombre);
        SwingUtilities.invokeLater(boton::doClick);
    }

    /**
     * Fills in the tax dialog and presses Guardar.
     */
    protected static void guardar(JDialog dialogo, String nombre, String tasa, String orden) throws Exception {
        enEdt(() -> {
            componente(dialogo, JTextField.class, "tfNombre").setText(nombre);
            componente(dialogo, JTextField.class, "tfImpuesto").setText(tasa);
            componente(dialogo, JTextField.class, "tfOrden").setText(orden);
            return null;
        });
        // The click is only queued, so guardar returns before the save runs. Callers wait with
        // esperar or responder.
        clic(dialogo, "bGuardar");
    }

    protected static void tecla(Component componente, int codigo) {
        // Sends only KEY_PRESSED, directly to the component and later on the event thread, so a
        // key that opens a modal window does not block the test.
        SwingUtilities.invokeLater(() -> componente.dispatchEvent(new KeyEvent(componente, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }
}
