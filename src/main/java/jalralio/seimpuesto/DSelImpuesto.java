/*
 * Shows a modal picker that lists the tax records held by an ImpuestoController and returns the
 * one the user confirms, or null. The static abrir builds a new dialog, has the controller refresh
 * its list, and then blocks on setVisible. Beans Binding keeps three things in step: the search
 * field with the controller's busqueda property, the table rows with listaImpuestos, and the table
 * selection with impuestoSel. Enter or a double-click on a selected row runs seleccionar, which
 * copies impuestoSel into impuesto and disposes the dialog so abrir can return it. F3 or the
 * Agregar button opens a DImpuesto that shares the same controller and is reused.
 */
package jalralio.seimpuesto;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import jalralio.selemento.ActionValidator;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.sutil.Dialogo;

public class DSelImpuesto extends JDialog implements ActionListener {

    /**
     * Kept for the dialog's lifetime and handed to the controller in createControllers.
     */
    private EntityManagerFactory emf;
    /**
     * Created in the field initializer, which runs before the constructor calls initComponents, so
     * the ${impuestoController...} expressions bound there already find a controller; its factory
     * is only set afterwards.
     */
    private ImpuestoController impuestoController = new ImpuestoController();
    /**
     * The confirmed result that abrir reads; only seleccionar assigns it, so it stays null when
     * the dialog is closed any other way.
     */
    private Impuesto impuesto;
    /**
     * Built on first use in agregar and reused by later calls, then disposed together with this
     * dialog.
     */
    private DImpuesto dImp;
    /**
     * Mirrors the current table selection through the selectedElement binding; it may change many
     * times before the user confirms.
     */
    private Impuesto impuestoSel;
    /**
     * Property name that setImpuestoSel fires changes under, matching the ${impuestoSel} binding
     * expression.
     */
    public static final String PROP_IMPUESTOSEL = "impuestoSel";

    /**
     * Private so callers go through abrir, which also loads the list and positions the dialog.
     * When agregar is false the add button is removed from the bar and F3 is left unregistered, so
     * the add dialog cannot be reached from here.
     */
    private DSelImpuesto(Frame parent, boolean modal, EntityManagerFactory emf, boolean agregar) {
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        initComponents();
        if (!agregar) {
            pBar.remove(bAgregar);
        }
        // Gives the header the same bold font that initComponents set on the rows.
        tImpuestos.getTableHeader().setFont(tImpuestos.getFont());
        // Enter en la tabla no debe saltar a la siguiente fila
        tImpuestos.getActionMap().put("selectNextRowCell",new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
            }
        });
        this.emf = emf;
        // Runs before abrir calls updateListaImpuestos, so the controller already has the factory
        // when it is asked to refresh the list.
        createControllers(this.emf);
        // F3 opens the add dialog, so it is registered only where the caller allows adding.
        if (agregar) {
            registrarShortcuts();
        }
    }

    /**
     * Binds F3 on the root pane with WHEN_IN_FOCUSED_WINDOW, so it fires whether focus is in the
     * search field or the table; the keystroke reaches actionPerformed with the command "Agregar".
     */
    private void registrarShortcuts() {
        JRootPane rp = getRootPane();
        KeyStroke ks2 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);

        rp.registerKeyboardAction(this, "Agregar", ks2, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // Only the F3 command is routed here; the button calls agregar through its own listener.
        if (cmd.equals("Agregar")) {
            agregar();
        }
    }

    /**
     * The EL expressions in initComponents reach busqueda and listaImpuestos through this public
     * getter.
     */
    public ImpuestoController getImpuestoController() {
        return impuestoController;
    }

    private void createControllers(EntityManagerFactory emf) {
        impuestoController.setEntityManagerFactory(emf);
    }

    public Impuesto getImpuestoSel() {
        return impuestoSel;
    }

    /**
     * The old value is captured before the field is overwritten so the property change carries
     * both values, letting the READ_WRITE selection binding and any other listener react.
     */
    public void setImpuestoSel(Impuesto impuestoSel) {
        Impuesto oldImpuestoSel = this.impuestoSel;
        this.impuestoSel = impuestoSel;
        firePropertyChange(PROP_IMPUESTOSEL, oldImpuestoSel, impuestoSel);
    }

    /**
     * The call only blocks when modal is true; with a non-modal dialog setVisible returns at once
     * and this method returns null while the dialog stays open. Example: with modal true the user
     * double-clicks a row, seleccionar disposes the dialog, and the chosen Impuesto comes back to
     * the caller.
     */
    public static Impuesto abrir(Frame parent, boolean modal, EntityManagerFactory emf, boolean agregar) {
        DSelImpuesto dSImp = new DSelImpuesto(parent, modal, emf, agregar);
        // Refreshes the list after the constructor has given the controller its factory and before
        // the dialog is shown.
        dSImp.impuestoController.updateListaImpuestos();
        dSImp.tfBuscar.requestFocus();
        dSImp.setLocationRelativeTo(parent);
        dSImp.setVisible(true);
        return dSImp.impuesto;
    }

    private void seleccionar(){

        // Confirming with no selection only shows a message; the dialog stays open so the user can
        // still choose.
        if(impuestoSel == null){
            JOptionPane.showMessageDialog(this,"Debes seleccionar un impuesto de la lista","Mensaje",JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        this.impuesto = impuestoSel;
        // Disposing the dialog releases the blocking setVisible call in abrir, which then reads
        // impuesto, and frees the window that each call to abrir builds.
        dispose();

    }

    /**
     * The add dialog belongs to the Frame, not to this dialog, so it is released here as well.
     */
    @Override
    public void dispose() {
        // dImp is null when agregar was never called, so the check skips disposing it in that
        // case.
        if (dImp != null)
            dImp.dispose();
        super.dispose();
    }

    @ActionValidator(clazz = "jalralio.seimpuesto.PImpuestos", action="agregar",
                message = "No tienes permiso de agregar impuestos")
    private void agregar(){
        // The owner given to the constructor is a Frame, so the cast holds; the new dialog is
        // given this dialog's controller rather than a fresh one.
        if(dImp == null)
            dImp = new DImpuesto( (Frame)this.getParent(), true, this.impuestoController);
        // Runs on every request, whether the add dialog was just built or is being reused.
        dImp.agregar();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        pBar = new javax.swing.JPanel();
        bAgregar = new javax.swing.JButton();
        tfBuscar = new javax.swing.JTextField();
        lBuscar = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tImpuestos = new javax.swing.JTable();

        // Closing through the window decoration disposes the dialog without touching impuesto, so
        // abrir returns null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccionar Impuesto");

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new java.awt.Color(235, 235, 235));
        pBar.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        pBar.setName("pBar"); // NOI18N
        pBar.setOpaque(false);

        bAgregar.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        bAgregar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seimpuesto/resources/add16.png"))); // NOI18N
        bAgregar.setText("Agregar (F3)");
        bAgregar.setName("bAgregar"); // NOI18N
        bAgregar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAgregarActionPerformed(evt);
            }
        });

        tfBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        tfBuscar.setName("tfBuscar"); // NOI18N

        // Text is written to impuestoController.busqueda only when Enter is pressed or the field
        // loses focus, not on every keystroke.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${impuestoController.busqueda}"), tfBuscar, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        bindingGroup.addBinding(binding);

        tfBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });

        lBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seimpuesto/resources/search16.png"))); // NOI18N
        lBuscar.setText("Buscar:");
        lBuscar.setName("lBuscar"); // NOI18N

        javax.swing.GroupLayout pBarLayout = new javax.swing.GroupLayout(pBar);
        pBar.setLayout(pBarLayout);
        pBarLayout.setHorizontalGroup(
            pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lBuscar)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tfBuscar, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bAgregar)
                .addContainerGap())
        );
        pBarLayout.setVerticalGroup(
            pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(tfBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bAgregar))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tImpuestos.setFont(new java.awt.Font("Lucida Sans", 1, 12));
        tImpuestos.setName("tImpuestos"); // NOI18N
        // Single selection keeps the selectedElement binding to exactly one element or none.
        tImpuestos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tImpuestos.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${impuestoController.listaImpuestos}");
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tImpuestos);
        // Shows 'TRAS' when tras is true and 'RET' otherwise; for example an entry with tras false
        // reads RET.
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${tras == true?'TRAS':'RET'}"));
        columnBinding.setColumnName("Tras/Ret");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nombre}"));
        columnBinding.setColumnName("Nombre");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${impuesto}"));
        columnBinding.setColumnName("Impuesto");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();

        // Writes the selected row's element into impuestoSel through setImpuestoSel; with no row
        // selected the value is null, which seleccionar refuses.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${impuestoSel}"), tImpuestos, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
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

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE)
                    .addComponent(pBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void bAgregarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bAgregarActionPerformed
        agregar();
    }//GEN-LAST:event_bAgregarActionPerformed

    private void tImpuestosKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tImpuestosKeyPressed

        // The row check keeps Enter on an empty table from calling seleccionar; Backspace sends
        // focus back to the search field so the user can edit the search.
        if(evt.getKeyCode() == KeyEvent.VK_ENTER
                && tImpuestos.getSelectedRow() != -1){
            seleccionar();
        }else if(evt.getKeyCode() == KeyEvent.VK_BACK_SPACE )
            tfBuscar.requestFocus();
    }//GEN-LAST:event_tImpuestosKeyPressed

    private void tfBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfBuscarActionPerformed
        // Enter in the search field moves to the first row when there are results, so a second
        // Enter in the table confirms it; with no rows focus stays in the field.
        if(tImpuestos.getRowCount()>0){
            tImpuestos.requestFocusInWindow();
            tImpuestos.getSelectionModel().setSelectionInterval(0, 0);
        }else
            tfBuscar.requestFocus();            
    }//GEN-LAST:event_tfBuscarActionPerformed

    private void tImpuestosMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tImpuestosMouseClicked
        // Only a double-click on a selected row confirms; single clicks just change the selection
        // through the binding.
        if(evt.getClickCount() == 2 && tImpuestos.getSelectedRow() != -1){
            seleccionar();
        }
    }//GEN-LAST:event_tImpuestosMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bAgregar;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lBuscar;
    private javax.swing.JPanel pBar;
    private javax.swing.JPanel pCont;
    private javax.swing.JTable tImpuestos;
    private javax.swing.JTextField tfBuscar;
    /**
     * Holds every binding made in initComponents, which are activated together by bind() near its
     * end.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
