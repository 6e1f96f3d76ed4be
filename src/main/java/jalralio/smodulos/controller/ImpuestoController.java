/*
 * Keeps a searchable list of taxes in step with the database and answers whether a tax may be
 * removed. Each read or write opens its own EntityManager from the factory given to
 * setEntityManagerFactory and closes it before returning, so that setter must be called before any
 * method that touches the database. setBusqueda and every successful create or edit end in
 * updateListaImpuestos, which replaces listaImpuestos with a new list and fires a listaImpuestos
 * change so bound views refresh.
 */
package jalralio.smodulos.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.jpa.Impuesto;

/**
 * Reads and writes taxes. listaImpuestos holds the taxes whose name contains busqueda, and is
 * reloaded after every change so the tables bound to it follow.
 */
public class ImpuestoController {

    /**
     * System property that turns on the restriction of restricted articles.
     */
    public static final String PROP_RESTRINGIR_ARTICULO = "jalralio.restringirArticulo";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private EntityManagerFactory emf;
    /**
     * Starts empty, so the first reload searches with the pattern "%%" and lists every tax.
     */
    private String busqueda = "";
    /**
     * Replaced by each reload rather than changed in place, so a caller holding an earlier list
     * keeps stale contents.
     */
    private List<Impuesto> listaImpuestos = new ArrayList<>();

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public String getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(String busqueda) {
        String oldBusqueda = this.busqueda;
        this.busqueda = busqueda;
        propertyChangeSupport.firePropertyChange("busqueda", oldBusqueda, busqueda);
        updateListaImpuestos();
    }

    public List<Impuesto> getListaImpuestos() {
        return listaImpuestos;
    }

    public void updateListaImpuestos() {
        EntityManager em = getEntityManager();
        try {
            List<Impuesto> oldListaImpuestos = listaImpuestos;
            // The search text is lowercased and wrapped in %, so "EP" becomes "%ep%" and matches
            // "IEPS" through LOWER(i.nombre); rows come back sorted by orden. Status is not
            // filtered, so taxes with status -1 stay listed.
            listaImpuestos = em.createQuery("SELECT i FROM Impuesto i WHERE LOWER(i.nombre) LIKE :busqueda ORDER BY i.orden", Impuesto.class)
                    .setParameter("busqueda", "%" + busqueda.toLowerCase() + "%")
                    .getResultList();
            // PropertyChangeSupport sends nothing when the old and new lists are equal. Two empty
            // lists are equal, so going from no match to no match fires no event.
            propertyChangeSupport.firePropertyChange("listaImpuestos", oldListaImpuestos, listaImpuestos);
        } finally {
            em.close();
        }
    }

    /**
     * The returned entity is detached once the EntityManager closes, or null when no row has that
     * id.
     */
    public Impuesto find(Integer impId) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Impuesto.class, impId);
        } finally {
            em.close();
        }
    }

    public void create(Impuesto impuesto) {
        escribir(em -> em.persist(impuesto));
    }

    public void edit(Impuesto impuesto) {
        escribir(em -> em.merge(impuesto));
    }

    /**
     * Runs one change inside its own transaction. If the change or the commit throws, the finally
     * block rolls back, the exception reaches the caller and the list is not reloaded.
     */
    private void escribir(Consumer<EntityManager> cambio) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            cambio.accept(em);
            em.getTransaction().commit();
        } finally {
            // After a successful commit the transaction is no longer active, so rollback runs only
            // on failure.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
        // Reloads after the EntityManager is closed, so the list is read from committed data.
        updateListaImpuestos();
    }

    /**
     * @return false while any article carries the tax
     */
    public boolean puedeRemoverse(Integer impId) {
        // COUNT over the join counts article–tax links; a count of zero means no article holds
        // this tax.
        return contarArticulos("SELECT COUNT(a) FROM Articulo a JOIN a.impuestos i WHERE i.impId = :impId", impId) == 0;
    }

    public boolean restringirArticulo() {
        // True only when the system property is set to "true" in any letter case; an unset
        // property gives false.
        return Boolean.getBoolean(PROP_RESTRINGIR_ARTICULO);
    }

    public boolean tieneArticuloRestringido(Impuesto impuesto) {
        // Counts only the restricted articles that carry the tax, so one such article is enough to
        // return true.
        return contarArticulos("SELECT COUNT(a) FROM Articulo a JOIN a.impuestos i WHERE i.impId = :impId AND a.restringido = TRUE", impuesto.getImpId()) > 0;
    }

    private long contarArticulos(String jpql, Integer impId) {
        EntityManager em = getEntityManager();
        try {
            return em.createQuery(jpql, Long.class).setParameter("impId", impId).getSingleResult();
        } finally {
            em.close();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
