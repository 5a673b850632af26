/*
 * Callback through which a Changeable hands itself to its listener for persisting.
 */
package tv.telvaza.servertools.serializer;

interface ChangeListener {
    void objectChanged(Object changedObject) throws PersistentException;
}
