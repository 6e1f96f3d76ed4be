/*
 * A Swing panel that shows tax records in a table, narrows them with a search field, and lets the
 * user add, edit, soft-delete or reload them. The table rows, the search text and the selected row
 * are each bound to properties of the panel's controller or of the panel itself. Each of the four
 * public actions builds an AspectJ join point and passes ActionAspect's around advice a closure
 * holding this panel, and that closure calls the matching static body method. Edit and delete act
 * on the impuesto property, which the table selection keeps up to date. Every body except reload
 * queries through the controller's entity manager, and initEntityManagerFactory hands the
 * controller its factory.
 */
package jalralio.seimpuesto;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jdesktop.application.Action;

import jalralio.selemento.ActionAspect;
import jalralio.selemento.PanelElement;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.NubeCfg;

public class PImpuestos extends PanelElement {

    /**
     * One controller per panel. It is the binding source for the list and the search text, and
     * every body method goes through it for queries and edits.
     */
    private final ImpuestoController impuestoController = new ImpuestoController();

    /**
     * Bound to the table's selectedElement, so it holds the selected row, or null when nothing is
     * selected. Edit and delete refuse to run while it is null.
     */
    private Impuesto impuesto;
    /**
     * Must stay equal to the property name used in the ${impuesto} selection binding, or the table
     * stops following changes made through setImpuesto.
     */
    public static final String PROP_IMPUESTO = "impuesto";

    /**
     * Created on the first add or edit and then reused. It shares this panel's controller.
     */
    private DImpuesto dImp;

    /**
     * Static join point descriptors, built once by initJoinPoints. Each action call wraps one of
     * them with this panel as both this and target.
     */
    private static JoinPoint.StaticPart agregarJoinPoint;
    private static JoinPoint.StaticPart editarJoinPoint;
    private static JoinPoint.StaticPart eliminarJoinPoint;
    private static JoinPoint.StaticPart recargarJoinPoint;

    static {
        // Runs when the class loads, before any panel exists, so the four descriptors are set
        // before any action can fire.
        initJoinPoints();
    }

    /**
     * Creates new form PImpuesto
     */
    public PImpuestos() {
        initComponents();
        // Gives the header the same font as the table body, which initComponents set to bold
        // Lucida Sans 12.
        tImpuestos.getTableHeader().setFont(tImpuestos.getFont());
        //Desactivamos el TAB en la tabla para que se puedan avanzar entre los componentes
        tImpuestos.getActionMap().put("selectNextRowCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    @Action
    public void agregar() {
        // Pairs the static descriptor with this instance to form the runtime join point handed to
        // the aspect.
        JoinPoint point = Factory.makeJP(agregarJoinPoint, this, this);
        // The closure stores the panel and the join point in its state array. agregarBody runs
        // only when the around advice invokes the closure.
        ActionAspect.aspectOf().around(new PImpuestosAgregarClosure(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void editar() {
        JoinPoint point = Factory.makeJP(editarJoinPoint, this, this);
        // Same pattern as agregar, ending in editarBody. It also runs on Enter or a double click
        // in the table.
        ActionAspect.aspectOf().around(new PImpuestosEditarClosure(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void eliminar() {
        JoinPoint point = Factory.makeJP(eliminarJoinPoint, this, this);
        // Same pattern as agregar, ending in eliminarBody.
        ActionAspect.aspectOf().around(new PImpuestosEliminarClosure(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void recargar(){
        JoinPoint point = Factory.makeJP(recargarJoinPoint, this, this);
        // Same pattern as agregar, ending in recargarBody.
        ActionAspect.aspectOf().around(new PImpuestosRecargarClosure(new Object[]{this, point}).linkClosureAndJoinPoint(69648));
    }

    // Cuerpos de las acciones, ejecutados por ActionAspect a traves de los closures
    static final void agregarBody(PImpuestos panel, JoinPoint point) {
        // Looks up the configuration row with primary key 1. If there is no such row, the
        // restriction check is skipped and the add goes ahead.
        NubeCfg nubeCfg = panel.impuestoController.getEntityManager().find(NubeCfg.class, 1);
        if (nubeCfg != null) {
            // When the restriction flag is set, an error dialog is shown and the method returns
            // before any dialog for the tax is opened.
            if (nubeCfg.getRestringirCambioPrecio()) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "No se pueden agregar impuestos nuevos ya que su esquema de trabajo con NubeJALRALIO\n" +
                        "sólo permite que la matriz manipule su catálogo de artículos.", "Alto", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The dialog is built once, modal and owned by the main frame, and later calls reuse it.
        if (panel.dImp == null) {
            panel.dImp = new DImpuesto(panel.getMainFrame(), true, panel.impuestoController);
        }
        panel.dImp.agregar();
    }

    static final void editarBody(PImpuestos panel, JoinPoint point) {
        NubeCfg nubeCfg = panel.impuestoController.getEntityManager().find(NubeCfg.class, 1);
        if (nubeCfg != null) {
            if (nubeCfg.getRestringirCambioPrecio()) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "No se pueden editar los impuestos de los artículos ya que su esquema de trabajo con NubeJALRALIO\n" +
                        "sólo permite que la matriz manipule su catálogo de artículos.", "Alto", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Editing needs a selected row. Without one, the user gets a message and nothing else
        // happens.
        if (panel.impuesto == null) {
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes seleccionar un impuesto de la lista para editarlo.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Blocks the edit only when both hold: the controller reports that article restriction is
        // on, and this tax has restricted articles.
        if (panel.impuestoController.restringirArticulo()) {
            if (panel.impuestoController.tieneArticuloRestringido(panel.impuesto)) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "No tienes permisos para editar un impuesto que tiene artículos restringidos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        if (panel.dImp == null) {
            panel.dImp = new DImpuesto(panel.getMainFrame(), true, panel.impuestoController);
        }
        // Passes the bound selection object itself to the dialog.
        panel.dImp.editar(panel.impuesto);

    }

    static final void eliminarBody(PImpuestos panel, JoinPoint point) {
        NubeCfg nubeCfg = panel.impuestoController.getEntityManager().find(NubeCfg.class, 1);
        if (nubeCfg != null) {
            if (nubeCfg.getRestringirCambioPrecio()) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "No se pueden eliminar los impuestos de los artículos ya que su esquema de trabajo con NubeJALRALIO\n" +
                        "sólo permite que la matriz manipule su catálogo de artículos.", "Alto", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (panel.impuesto == null) {
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes seleccionar un impuesto de la lista para eliminarlo.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (panel.impuestoController.restringirArticulo()) {
            if (panel.impuestoController.tieneArticuloRestringido(panel.impuesto)) {
                JOptionPane.showMessageDialog(panel.getMainFrame(), "No tienes permisos para eliminar un impuesto que tiene artículos restringidos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }

        // Reloads the tax by id through the controller. The status change below is applied to this
        // fetched copy, not to the object bound to the table row.
        Impuesto impuesto2 = panel.impuestoController.find(panel.impuesto.getImpId());
        // The controller decides whether the id is still in use. If it is, deletion stops before
        // the confirmation dialog is shown.
        if (!panel.impuestoController.puedeRemoverse(impuesto2.getImpId())) {
            JOptionPane.showMessageDialog(panel.getMainFrame(), "El impuesto no puede ser eliminado ya que está siendo usado por uno o varios artículos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Only YES goes on. Choosing NO or closing the dialog leaves the record untouched.
        if (JOptionPane.showConfirmDialog(panel.getMainFrame(), "Estás seguro de eliminar el impuesto seleccionado?", "Mensaje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            //Marcamos el impuesto como eliminado
            try {
                // A soft delete: status becomes -1 and the row is saved through edit(), not
                // removed. The Activo column then shows unchecked, because it tests status == 1.
                impuesto2.setStatus(-1);
                panel.impuestoController.edit(impuesto2);
            } catch (Exception ex) {
                // The failure is logged at SEVERE, then reported to the user with the tax's name
                // taken from the bound selection.
                Logger.getLogger(PImpuestos.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(panel.getMainFrame(), "El impuesto " + panel.impuesto.getNombre() + " no puede ser eliminado debido a que está asignado a uno o varios artículos", "Mensaje", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    static final void recargarBody(PImpuestos panel, JoinPoint point) {
        // Asks the controller to rebuild listaImpuestos. The table shows that list through its
        // READ_WRITE binding.
        panel.impuestoController.updateListaImpuestos();
    }

    /**
     * @return the impuestoController
     */
    public ImpuestoController getImpuestoController() {
        // Read by the EL paths ${impuestoController.busqueda} and
        // ${impuestoController.listaImpuestos} in the bindings.
        return impuestoController;
    }

    /**
     * Get the value of impuesto
     *
     * @return the value of impuesto
     */
    public Impuesto getImpuesto() {
        return impuesto;
    }

    /**
     * Set the value of impuesto
     *
     * @param impuesto new value of impuesto
     */
    public void setImpuesto(Impuesto impuesto) {
        // The old value is captured first so listeners get both values. firePropertyChange sends
        // nothing when old and new are equal and non-null, for example when the same row is
        // selected again.
        Impuesto oldImpuesto = this.impuesto;
        this.impuesto = impuesto;
        firePropertyChange(PROP_IMPUESTO, oldImpuesto, impuesto);
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the
     * Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every binding created below is added to this group, and the group is activated at the
        // end of the method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        lBuscar = new javax.swing.JLabel();
        tfBuscar = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        tImpuestos = new javax.swing.JTable();

        setOpaque(false);

        lBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seimpuesto/resources/search16.png"))); // NOI18N
        lBuscar.setText("Buscar:");

        tfBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        // Writes the field's text back to the controller's busqueda only when Enter is pressed or
        // focus is lost, not on every keystroke.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${impuestoController.busqueda}"), tfBuscar, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        bindingGroup.addBinding(binding);
        tfBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });

        tImpuestos.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        // With single selection, selectedElement always maps to at most one Impuesto.
        tImpuestos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tImpuestos.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${impuestoController.listaImpuestos}");
        // Rows come from the controller's listaImpuestos. Each column binding below reads one
        // property of each element, and every column is read-only.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tImpuestos);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${impId}"));
        columnBinding.setColumnName("ID");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nombre}"));
        columnBinding.setColumnName("Nombre");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${impuesto}"));
        columnBinding.setColumnName("Impuesto");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        columnBinding.setEditable(false);
        // Shows 'TRAS' when tras is true and 'RET' otherwise. No column class is set, so the
        // default class is used.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${tras == true?'TRAS':'RET'}"));
        columnBinding.setColumnName("Tras/Ret");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${local}"));
        columnBinding.setColumnName("Imp. Local");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${aplicarIVA}"));
        columnBinding.setColumnName("Apl I.V.A.");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${impreso}"));
        columnBinding.setColumnName("Impreso");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        // Checked only when status is exactly 1. A tax soft-deleted with status -1 shows
        // unchecked.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${status == 1}"));
        columnBinding.setColumnName("Activo");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${orden}"));
        columnBinding.setColumnName("Orden");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // READ_WRITE in both directions: clicking a row calls setImpuesto, and setting impuesto
        // moves the table selection.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${impuesto}"), tImpuestos, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);
        tImpuestos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tImpuestosMouseClicked(evt);
            }
        });
        tImpuestos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tImpuestosKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tImpuestos);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lBuscar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfBuscar))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 778, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(tfBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Activates the search binding and the selection binding. The table binding was already
        // bound explicitly above.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    private void tfBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfBuscarActionPerformed
        // Enter in the search field: if rows exist, focus moves to the table and row 0 is
        // selected, which sets impuesto through the binding. Otherwise focus stays in the search
        // field.
        if (tImpuestos.getRowCount() > 0) {
            tImpuestos.requestFocusInWindow();
            tImpuestos.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tfBuscarActionPerformed

    private void tImpuestosKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tImpuestosKeyPressed
        // Enter opens the editor only if a row is selected. Backspace clears the selection, so
        // impuesto becomes null, and returns focus to the search field.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (tImpuestos.getSelectedRow() != -1) {
                editar();
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            tImpuestos.clearSelection();
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tImpuestosKeyPressed

    private void tImpuestosMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tImpuestosMouseClicked
        // A double click opens the editor for the selected row. Single clicks only change the
        // selection, through the binding.
        if (evt.getClickCount() == 2) {
            if (tImpuestos.getSelectedRow() != -1) {
                editar();
            }
        }
    }//GEN-LAST:event_tImpuestosMouseClicked

    @Override
    public void recuperarFocus() {
        System.out.println("REC FOCUS");
        // Puts the cursor back in the search field.
        tfBuscar.requestFocus();
    }

    @Override
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        System.out.println("INIT EMF");
        // The controller needs this factory before getEntityManager can serve the add, edit and
        // delete checks.
        impuestoController.setEntityManagerFactory(emf);
    }

    @Override
    public void onSelected() {
        System.out.println("ON SELECTED");
        // Reloads the list each time the panel is selected, so the table shows current data.
        impuestoController.updateListaImpuestos();
    }

    private static void initJoinPoints() {
        // Builds the four static parts. Each one describes the execution of one public no-argument
        // void action method of this class.
        Factory factory = new Factory("PImpuestos.java", PImpuestos.class);
        agregarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "agregar", "jalralio.seimpuesto.PImpuestos", "", "", "", "void"), 52);
        editarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "editar", "jalralio.seimpuesto.PImpuestos", "", "", "", "void"), 68);
        eliminarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "eliminar", "jalralio.seimpuesto.PImpuestos", "", "", "", "void"), 94);
        recargarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recargar", "jalralio.seimpuesto.PImpuestos", "", "", "", "void"), 137);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The search label, with its icon loaded from the package resources.
     */
    private javax.swing.JLabel lBuscar;
    /**
     * Table whose rows, columns and selection are all driven by bindingGroup.
     */
    private javax.swing.JTable tImpuestos;
    /**
     * Search field whose text is bound to the controller's busqueda.
     */
    private javax.swing.JTextField tfBuscar;
    /**
     * Holds every binding of the form, so all of them can be activated together.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
