/*
 * Generic holder pairing a result of type T with a session id, read through getters.
 */
package tv.telvaza.tools.url;

public class UrlAnswer<T> {
  T result;
  String sessionId;

  public T getResult() {
    return result;
  }

  public String getSessionId() {
    return sessionId;
  }
}
