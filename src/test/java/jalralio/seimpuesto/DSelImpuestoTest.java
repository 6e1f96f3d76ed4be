/*
 * Tests the tax picker opened through DSelImpuesto.abrir: Escape, a search followed by Enter, and
 * F3 adding a tax only when the caller allows it. Each test starts abrir later on the event
 * thread, then finds the picker window by its title from the test thread and drives it with keys.
 * The tax abrir returns, or null, ends up in elegido.
 */
package jalralio.seimpuesto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jalralio.smodulos.jpa.Impuesto;

class DSelImpuestoTest extends PruebaSwing {

    /**
     * Completed with abrir's return value. Tests wait up to 10 seconds for it, so a picker that
     * never closes fails by timeout.
     */
    private final CompletableFuture<Impuesto> elegido = new CompletableFuture<>();

    private JDialog abrir(boolean agregar) throws Exception {
        // invokeLater keeps the test thread free while abrir runs, so the test can find and drive
        // the dialog.
        SwingUtilities.invokeLater(() -> elegido.complete(DSelImpuesto.abrir(null, true, emf, agregar)));
        return dialogo("Seleccionar Impuesto");
    }

    @Test
    void escapeCierraSinElegir() throws Exception {
        impuesto("IVA", "16", 1);
        JDialog picker = abrir(true);
        // Closing with Escape must give null: no tax chosen.
        tecla(componente(picker, JTable.class, "tImpuestos"), KeyEvent.VK_ESCAPE);
        assertNull(elegido.get(10, TimeUnit.SECONDS));
    }

    @Test
    void buscarYEnterDevuelveElImpuesto() throws Exception {
        impuesto("IVA", "16", 1);
        Impuesto ieps = impuesto("IEPS", "8", 2);
        JDialog picker = abrir(true);
        JTable tabla = componente(picker, JTable.class, "tImpuestos");
        enEdt(() -> {
            JTextField buscar = componente(picker, JTextField.class, "tfBuscar");
            // Of IVA and IEPS, only IEPS contains "EP". The action event runs the search, and the
            // one row left is expected to be selected.
            buscar.setText("EP");
            buscar.postActionEvent();
            return null;
        });
        assertEquals(1, (int) enEdt(tabla::getRowCount));
        assertEquals(0, (int) enEdt(tabla::getSelectedRow));

        tecla(tabla, KeyEvent.VK_ENTER);
        assertEquals(ieps.getImpId(), elegido.get(10, TimeUnit.SECONDS).getImpId());
    }

    @Test
    void f3AgregaUnImpuestoALaLista() throws Exception {
        JDialog picker = abrir(true);
        JTable tabla = componente(picker, JTable.class, "tImpuestos");
        // F3 opens "Agregar Impuesto". Once it is saved, the new tax must appear in the picker's
        // table, with its name in column 1.
        tecla(tabla, KeyEvent.VK_F3);
        guardar(dialogo("Agregar Impuesto"), "IVA", "16", "1");

        esperar(() -> tabla.getRowCount() == 1 && "IVA".equals(tabla.getValueAt(0, 1)));
    }

    @Test
    void f3NoAgregaSiElLlamadorNoLoPermite() throws Exception {
        JDialog picker = abrir(false);
        tecla(componente(picker, JTable.class, "tImpuestos"), KeyEvent.VK_F3);
        // The key event was queued before this check, so the check runs after F3 has been handled.
        // Only showing windows count, because getWindows also returns windows that were disposed.
        assertFalse(enEdt(() -> Arrays.stream(Window.getWindows())
                .anyMatch(v -> v.isShowing() && "Agregar Impuesto".equals(((JDialog) v).getTitle()))));
    }
}
