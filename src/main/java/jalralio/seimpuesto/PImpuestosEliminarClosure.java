/*
 * Around closure for the delete action: run ignores its argument and calls PImpuestos.eliminarBody
 * with the stored panel and join point.
 */
package jalralio.seimpuesto;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PImpuestosEliminarClosure extends AroundClosure {
    public PImpuestosEliminarClosure(java.lang.Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        PImpuestos.eliminarBody((PImpuestos)state[0],(JoinPoint)state[1]);
        return null;
    }
}
