package anfitrion;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.felix.framework.FrameworkFactory;
import org.jdesktop.application.Application;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import jalralio.selemento.LazyElement;
import jalralio.selemento.PanelElement;

/**
 * Stand-in for the point-of-sale program that loads the modules, which is not in this code. It
 * starts an OSGi framework that exports the shared packages and libraries from its own class path,
 * starts the module bundle named by the first argument, takes the panel it registers, gives it the
 * database and shows it in a window with a toolbar of its actions.
 */
public class Anfitrion {

    private static final String PAQUETES_COMPARTIDOS = "jalralio.selemento,jalralio.smodulos.controller,jalralio.smodulos.jpa,"
            + "jalralio.sutil,javax.persistence,org.jdesktop.application,org.jdesktop.beansbinding,org.jdesktop.swingbinding,"
            + "org.aspectj.lang,org.aspectj.lang.reflect,org.aspectj.runtime.internal,org.aspectj.runtime.reflect";

    /**
     * Starts a framework whose bundle cache is in the given folder, installs and starts the bundle.
     */
    public static Framework iniciar(File bundle, File cache) throws Exception {
        Map<String, String> configuracion = new HashMap<>();
        configuracion.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, PAQUETES_COMPARTIDOS);
        configuracion.put(Constants.FRAMEWORK_STORAGE, cache.getAbsolutePath());
        configuracion.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new FrameworkFactory().newFramework(configuracion);
        framework.start();
        framework.getBundleContext().installBundle(bundle.toURI().toString()).start();
        return framework;
    }

    public static void main(String[] args) throws Exception {
        Framework framework = iniciar(new File(args[0]), new File(args[1]));
        BundleContext context = framework.getBundleContext();
        LazyElement servicio = context.getService(context.getServiceReference(LazyElement.class));
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU");
        SwingUtilities.invokeLater(() -> {
            try {
                mostrar(servicio.getElement(), emf);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    private static void mostrar(PanelElement panel, EntityManagerFactory emf) {
        panel.initEntityManagerFactory(emf);
        ActionMap acciones = Application.getInstance().getContext().getActionMap(panel);
        JToolBar barra = new JToolBar();
        barra.setFloatable(false);
        for (String accion : new String[]{"agregar", "editar", "eliminar", "recargar"}) {
            barra.add(acciones.get(accion));
        }
        JFrame ventana = new JFrame("Impuestos");
        ventana.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        ventana.add(barra, BorderLayout.NORTH);
        ventana.add(panel, BorderLayout.CENTER);
        ventana.pack();
        ventana.setLocationRelativeTo(null);
        ventana.setVisible(true);
        panel.onSelected();
        panel.recuperarFocus();
    }
}
