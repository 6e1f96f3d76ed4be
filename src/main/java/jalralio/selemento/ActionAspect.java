package jalralio.selemento;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Runs the panels' actions. A failure inside an action is logged, not thrown on.
 */
public class ActionAspect {

    private static final ActionAspect INSTANCE = new ActionAspect();

    public static ActionAspect aspectOf() {
        return INSTANCE;
    }

    public void around(ProceedingJoinPoint point) {
        try {
            point.proceed();
        } catch (Throwable ex) {
            Logger.getLogger(ActionAspect.class.getName()).log(Level.SEVERE, point.getSignature().getName(), ex);
        }
    }
}
