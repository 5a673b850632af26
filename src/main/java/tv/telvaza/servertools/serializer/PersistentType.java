/*
 * Chooses when objects of a Persistent class are written: onStop or onChange.
 */
package tv.telvaza.servertools.serializer;

public enum PersistentType {
  onStop, onChange
}
