/*
 * Integration test that starts the built bundle target/seimpuesto.jar through Anfitrion.iniciar,
 * takes the LazyElement service it registered and checks that the panel created is PImpuestos,
 * loaded by the jalralio.seimpuesto bundle. The framework is stopped in finally, with a wait of up
 * to 10 seconds, so a failed check still shuts it down.
 */
package jalralio.seimpuesto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;

import anfitrion.Anfitrion;
import jalralio.selemento.LazyElement;
import jalralio.selemento.PanelElement;

/**
 * Runs after the build made the bundle: the module is started in a real framework.
 */
class ImpuestoActivatorIT {

    @Test
    void registraElPanelDeImpuestos() throws Exception {
        // A new temporary folder serves as the bundle cache, so no state from an earlier run is
        // reused.
        Framework framework = Anfitrion.iniciar(new File("target/seimpuesto.jar"), Files.createTempDirectory("felix").toFile());
        try {
            BundleContext context = framework.getBundleContext();
            LazyElement servicio = context.getService(context.getServiceReference(LazyElement.class));
            PanelElement[] panel = new PanelElement[1];
            // The panel is a Swing component, so it is built on the event thread; the array
            // carries it out of the lambda.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    panel[0] = servicio.getElement();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            });
            assertEquals("jalralio.seimpuesto.PImpuestos", panel[0].getClass().getName());
            // Checks that the class came from the module bundle and not from the test's own class
            // path.
            assertEquals("jalralio.seimpuesto", FrameworkUtil.getBundle(panel[0].getClass()).getSymbolicName());
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
