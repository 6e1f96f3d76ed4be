/*
 * Around closure for the add action: run ignores its argument and calls PImpuestos.agregarBody
 * with the panel and join point kept in state.
 */
package jalralio.seimpuesto;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PImpuestosAgregarClosure extends AroundClosure {
    public PImpuestosAgregarClosure(java.lang.Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        PImpuestos.agregarBody((PImpuestos)state[0],(JoinPoint)state[1]);
        return null;
    }
}
