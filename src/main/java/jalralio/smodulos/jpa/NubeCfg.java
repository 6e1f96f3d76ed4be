package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Cloud settings of the program; row 1 is the one in force.
 */
@Entity
public class NubeCfg implements Serializable {

    @Id
    private Integer id;
    private boolean restringirCambioPrecio;

    public boolean getRestringirCambioPrecio() {
        return restringirCambioPrecio;
    }
}
