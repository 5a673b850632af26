/*
 * Categories of PersistentPool failure, each given a fixed message by PersistentException.
 */
package tv.telvaza.servertools.serializer;

public enum PersistentExceptionType {
  fetchCalledMoreThanOne, notPersistentObject, generalFailure, serializationFailure
}
