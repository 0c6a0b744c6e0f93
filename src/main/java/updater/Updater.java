package updater;

/**
 * Mise à jour du client avant son lancement. Aucune source de mise à jour
 * n'est connue : le client installé est toujours à jour.
 */
public class Updater {

    /**
     * @return 1 quand le client peut être lancé.
     */
    public Integer update() {
	// Nothing is checked; every call returns 1.
	return 1;
    }
}
