/*
 * Around closure for the reload action: run ignores its argument and calls PImpuestos.recargarBody
 * with the stored panel and join point.
 */
package jalralio.seimpuesto;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PImpuestosRecargarClosure extends AroundClosure {
    public PImpuestosRecargarClosure(java.lang.Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        PImpuestos.recargarBody((PImpuestos)state[0],(JoinPoint)state[1]);
        return null;
    }
}
