package jalralio.selemento;

import org.osgi.framework.BundleContext;

/**
 * Service a module registers for its panel. The panel is made on the first getElement, so nothing
 * Swing is built while the bundle starts, and the same panel is handed afterwards.
 */
public class LazyElement {

    private final Class<? extends PanelElement> clazz;
    private PanelElement element;

    private LazyElement(Class<? extends PanelElement> clazz) {
        this.clazz = clazz;
    }

    public static void registerService(BundleContext context, Class<? extends PanelElement> clazz) {
        context.registerService(LazyElement.class, new LazyElement(clazz), null);
    }

    public synchronized PanelElement getElement() throws ReflectiveOperationException {
        if (element == null) {
            element = clazz.getDeclaredConstructor().newInstance();
        }
        return element;
    }
}
