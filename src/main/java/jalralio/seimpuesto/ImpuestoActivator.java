/*
 * Registers the PImpuestos class as a service through LazyElement when the OSGi bundle starts;
 * stopping the bundle does nothing.
 */
package jalralio.seimpuesto;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

public class ImpuestoActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        LazyElement.registerService(context, PImpuestos.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
                
    }

}
