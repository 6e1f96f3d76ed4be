package anfitrion;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.SwingUtilities;

import jalralio.seimpuesto.DSelImpuesto;
import jalralio.smodulos.jpa.Impuesto;

/**
 * Example of another module of the program opening the taxes picker on the same database, and
 * printing what comes back.
 */
public class EjemploSelImpuesto {

    public static void main(String[] args) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU");
        SwingUtilities.invokeLater(() -> {
            Impuesto impuesto = DSelImpuesto.abrir(null, true, emf, true);
            System.out.println(impuesto == null ? "No se eligió ningún impuesto."
                    : "Impuesto elegido: " + impuesto.getImpId() + " " + impuesto.getNombre() + " " + impuesto.getImpuesto());
            emf.close();
            System.exit(0);
        });
    }
}
