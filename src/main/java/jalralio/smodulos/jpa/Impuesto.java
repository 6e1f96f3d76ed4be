/*
 * JPA entity for a tax row, with plain fields read and written through getters and setters and an
 * id the database assigns.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A tax. status 1 is active; a deleted tax keeps its row with status -1.
 */
@Entity
public class Impuesto implements Serializable {

    /**
     * Stays null until the insert runs. After ImpuestoController.create commits, getImpId returns
     * the generated id, which the tests rely on.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer impId;
    private String nombre;
    /**
     * Holds at most 8 digits before the decimal point and 4 after it, so 16.5 comes back as
     * 16.5000. Compare rates with compareTo, since equals also checks scale.
     */
    @Column(precision = 12, scale = 4)
    private BigDecimal impuesto;
    private boolean tras;
    private boolean local;
    private boolean aplicarIVA;
    private boolean impreso;
    /**
     * Null until set. The tests store 1 when creating a tax and expect -1 after a deletion.
     */
    private Integer status;
    /**
     * The controller's list query sorts by this value, not by id or name.
     */
    private Integer orden;

    public Integer getImpId() {
        return impId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public BigDecimal getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(BigDecimal impuesto) {
        this.impuesto = impuesto;
    }

    public boolean getTras() {
        return tras;
    }

    public void setTras(boolean tras) {
        this.tras = tras;
    }

    public boolean getLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean getAplicarIVA() {
        return aplicarIVA;
    }

    public void setAplicarIVA(boolean aplicarIVA) {
        this.aplicarIVA = aplicarIVA;
    }

    public boolean getImpreso() {
        return impreso;
    }

    public void setImpreso(boolean impreso) {
        this.impreso = impreso;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }
}
