package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * An article, managed by another module; here only what tells whether it carries a tax.
 */
@Entity
public class Articulo implements Serializable {

    @Id
    private Integer artId;
    private boolean restringido;
    @ManyToMany
    private List<Impuesto> impuestos;
}
