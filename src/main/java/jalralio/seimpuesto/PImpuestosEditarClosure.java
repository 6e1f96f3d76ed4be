/*
 * Around closure for the edit action: run ignores its argument and calls editarBody with the
 * stored panel and join point.
 */
package jalralio.seimpuesto;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PImpuestosEditarClosure extends AroundClosure {
    public PImpuestosEditarClosure(java.lang.Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        PImpuestos.editarBody((PImpuestos)state[0],(JoinPoint)state[1]);
        return null;
    }
}
