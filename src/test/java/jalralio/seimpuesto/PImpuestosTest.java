/*
 * Tests the taxes panel PImpuestos against its own database: list order and search, reloading,
 * adding, editing, input checks in the tax dialog, and deletion with its refusals. abrirPanel
 * builds the panel on the event thread inside a shown frame, then calls initEntityManagerFactory
 * and then onSelected, as a host does. The tests run the panel's actions, answer the dialogs and
 * messages these open, and check results in the table and, through a separate ImpuestoController,
 * in the database.
 */
package jalralio.seimpuesto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.jpa.Impuesto;

class PImpuestosTest extends PruebaSwing {

    private PImpuestos panel;
    private JTable tabla;

    private void abrirPanel() throws Exception {
        panel = enEdt(() -> {
            PImpuestos p = new PImpuestos();
            JFrame ventana = new JFrame();
            ventana.add(p);
            ventana.pack();
            ventana.setVisible(true);
            p.initEntityManagerFactory(emf);
            p.onSelected();
            return p;
        });
        // A null name takes the first JTable found in a depth-first search of the panel.
        tabla = componente(panel, JTable.class, null);
    }

    private List<String> nombres() throws Exception {
        return enEdt(() -> {
            List<String> nombres = new ArrayList<>();
            for (int fila = 0; fila < tabla.getRowCount(); fila++) {
                // Column 1 of the table holds the tax name.
                nombres.add((String) tabla.getValueAt(fila, 1));
            }
            return nombres;
        });
    }

    private void seleccionar(int fila) throws Exception {
        enEdt(() -> {
            // editar and eliminar act on the selected row, so tests select a row before calling
            // them.
            tabla.setRowSelectionInterval(fila, fila);
            return null;
        });
    }

    @Test
    void listaEnOrdenYBuscaAlPulsarEnter() throws Exception {
        impuesto("ISR", "10", 3);
        impuesto("IVA", "16", 1);
        impuesto("IEPS", "8", 2);
        abrirPanel();
        // The taxes were inserted as ISR, IVA, IEPS, but orden 3, 1, 2 sorts them as IVA, IEPS,
        // ISR.
        assertEquals(List.of("IVA", "IEPS", "ISR"), nombres());

        enEdt(() -> {
            JTextField buscar = componente(panel, JTextField.class, null);
            // Lowercase "ie" still finds "IEPS" because the query lowercases both sides.
            // postActionEvent does what Enter does in the field.
            buscar.setText("ie");
            buscar.postActionEvent();
            return null;
        });
        assertEquals(List.of("IEPS"), nombres());
        assertEquals(0, (int) enEdt(tabla::getSelectedRow));
    }

    @Test
    void recargarMuestraLoQueOtroAgregó() throws Exception {
        impuesto("IVA", "16", 1);
        abrirPanel();
        // The native insert skips the controller, so the table stays unchanged until recargar
        // reads again.
        sql("INSERT INTO IMPUESTO (NOMBRE, IMPUESTO, ORDEN, STATUS) VALUES (?, ?, ?, ?)", "IEPS", 8, 2, 1);
        assertEquals(List.of("IVA"), nombres());

        enEdt(() -> {
            panel.recargar();
            return null;
        });
        assertEquals(List.of("IVA", "IEPS"), nombres());
    }

    @Test
    void agregarGuardaLoEscrito() throws Exception {
        abrirPanel();
        // agregar opens a modal dialog, so it is queued instead of run through enEdt, which would
        // block.
        SwingUtilities.invokeLater(panel::agregar);
        JDialog dImpuesto = dialogo("Agregar Impuesto");
        enEdt(() -> {
            // Per the assertions below, cbTras index 1 is saved as tras false and makes column 3
            // show "RET".
            componente(dImpuesto, JComboBox.class, "cbTras").setSelectedIndex(1);
            componente(dImpuesto, JCheckBox.class, "chkLocal").setSelected(true);
            return null;
        });
        guardar(dImpuesto, "ISR Retenido", "16.5", "4");

        esperar(() -> nombres().contains("ISR Retenido"));
        // The list holds only the new tax, so get(0) gives its id; the tax is then read again from
        // the database.
        Impuesto guardado = controlador().find(panel.getImpuestoController().getListaImpuestos().get(0).getImpId());
        assertEquals(0, new BigDecimal("16.5").compareTo(guardado.getImpuesto()));
        assertEquals(false, guardado.getTras());
        assertEquals(true, guardado.getLocal());
        assertEquals(1, guardado.getStatus());
        assertEquals(4, guardado.getOrden());
        assertEquals("RET", enEdt(() -> tabla.getValueAt(0, 3)));
    }

    @Test
    void editarCambiaLaTasa() throws Exception {
        Impuesto iva = impuesto("IVA", "16", 1);
        abrirPanel();
        seleccionar(0);
        SwingUtilities.invokeLater(panel::editar);
        JDialog dImpuesto = dialogo("Editar Impuesto");
        assertEquals("IVA", enEdt(() -> componente(dImpuesto, JTextField.class, "tfNombre").getText()));
        guardar(dImpuesto, "IVA", "8", "1");

        // Column 2 holds the rate. compareTo ignores scale, so 8 matches a stored 8.0000.
        esperar(() -> new BigDecimal("8").compareTo((BigDecimal) tabla.getValueAt(0, 2)) == 0);
        assertEquals(1, nombres().size());
        assertEquals(0, new BigDecimal("8").compareTo(controlador().find(iva.getImpId()).getImpuesto()));
    }

    @Test
    void guardarRechazaNombreVacíoYTasaNoNumérica() throws Exception {
        abrirPanel();
        SwingUtilities.invokeLater(panel::agregar);
        JDialog dImpuesto = dialogo("Agregar Impuesto");
        // First an empty name, then a non-numeric rate. Each raises a message that is
        // acknowledged, and the dialog must stay open.
        for (String[] datos : new String[][]{{"", "16"}, {"IVA", "dieciséis"}}) {
            guardar(dImpuesto, datos[0], datos[1], "1");
            responder(JOptionPane.OK_OPTION);
            assertTrue(enEdt(dImpuesto::isShowing));
        }
        // Cancel must close the dialog without saving, leaving the list empty.
        clic(dImpuesto, "bCancelar");
        esperar(() -> !dImpuesto.isShowing());
        assertEquals(List.of(), nombres());
    }

    @Test
    void eliminarMarcaElImpuestoComoInactivo() throws Exception {
        Impuesto iva = impuesto("IVA", "16", 1);
        abrirPanel();
        seleccionar(0);
        SwingUtilities.invokeLater(panel::eliminar);
        responder(JOptionPane.YES_OPTION);

        // Per this check, column 7 turns false after deletion. The row stays in the table because
        // the list query ignores status.
        esperar(() -> Boolean.FALSE.equals(tabla.getValueAt(0, 7)));
        assertEquals(-1, controlador().find(iva.getImpId()).getStatus());
    }

    @Test
    void eliminarSeRehúsaSinCambiarElImpuesto() throws Exception {
        Impuesto iva = impuesto("IVA", "16", 1);
        // An article with no taxes yet, so the first refusal comes only from the missing
        // selection.
        sql("INSERT INTO ARTICULO (ARTID, RESTRINGIDO) VALUES (?, ?)", 1, false);
        abrirPanel();
        rehúsa("Debes seleccionar un impuesto");

        seleccionar(0);
        // Linking the article to the tax makes puedeRemoverse false.
        sql("INSERT INTO ARTICULO_IMPUESTO (ARTICULO_ARTID, IMPUESTOS_IMPID) VALUES (?, ?)", 1, iva.getImpId());
        rehúsa("siendo usado por uno o varios artículos");

        sql("UPDATE ARTICULO SET RESTRINGIDO = ? WHERE ARTID = ?", true, 1);
        // Cleared in finally so the property does not reach other tests in the same JVM.
        System.setProperty(ImpuestoController.PROP_RESTRINGIR_ARTICULO, "true");
        try {
            rehúsa("No tienes permisos para eliminar");
        } finally {
            System.clearProperty(ImpuestoController.PROP_RESTRINGIR_ARTICULO);
        }

        // A NubeCfg row with id 1 and restringirCambioPrecio true must block deletion; the tax's
        // status has to remain 1 after all four refusals.
        sql("INSERT INTO NUBECFG (ID, RESTRINGIRCAMBIOPRECIO) VALUES (?, ?)", 1, true);
        rehúsa("No se pueden eliminar");
        assertEquals(1, controlador().find(iva.getImpId()).getStatus());
    }

    /**
     * Runs eliminar later, acknowledges the message it shows and checks that the message text
     * contains the expected reason.
     */
    private void rehúsa(String motivo) throws Exception {
        SwingUtilities.invokeLater(panel::eliminar);
        assertTrue(responder(JOptionPane.OK_OPTION).contains(motivo));
    }
}
