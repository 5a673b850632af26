/*
 * Builds a GET URL from the stored root segments, an action and query parameters, and sends it
 * with a Jersey client that accepts JSON. The body comes back as a String or as a Gson-parsed
 * object of the requested class. Each call makes and destroys its own client, and any exception,
 * including the one for a non-200 status, is passed to Logger.d and gives null.
 */
package tv.telvaza.tools.url;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import tv.telvaza.tools.logging.Logger;

public class JsonRestCaller {

  /**
   * Joined with '/' before the action; it is null with the no-arg constructor, so the URL then
   * starts with the action.
   */
  private String[] rootUrn;
  private ClientConfig clientConfig = new DefaultClientConfig();
  private Gson gson = new Gson();

  public JsonRestCaller() {

  }

  public JsonRestCaller(String... rootUrn) {
    this.rootUrn = rootUrn;
  }

  public static HashMap<String, String> getParams(Object... parameters) {
    HashMap<String, String> map = new HashMap<String, String>();
    // Reads key, value pairs: ("id", 5, "q", "a b") gives {id=5, q=a b}. An odd count throws on
    // the last key, and a repeated key keeps its last value.
    for (int i = 0; i < parameters.length; i += 2) {
      map.put(String.valueOf(parameters[i]), String.valueOf(parameters[i + 1]));
    }
    return map;
  }

  public <T> T call(Class<T> clazz, String action, Object... parameters) {
    return call(clazz, action, getParams(parameters));
  }

  public <T> T call(Class<T> clazz, String action, HashMap<String, String> parameters) {

    Client client = Client.create(clientConfig);

    StringBuilder urlBuilder = new StringBuilder();
    if (rootUrn != null) {
      for (String u : rootUrn) {
        urlBuilder.append(u).append('/');
      }
    }

    if (action != null) {
      urlBuilder.append(action);
    }

    // A '?' already present, e.g. action "list?x=1", means the query has begun, so the parameters
    // follow an '&'.
    if (urlBuilder.indexOf("?") > -1) {
      urlBuilder.append('&');
    } else {
      urlBuilder.append('?');
    }

    // Values are URL-encoded, keys are inserted as given, and HashMap order decides their order.
    for (String key : parameters.keySet()) {
      urlBuilder.append(key).append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), StandardCharsets.UTF_8)).append("&");
    }
    // Removes the separator left last, or the bare '?' or '&' when there are no parameters.
    char lastChar = urlBuilder.charAt(urlBuilder.length() - 1);
    if (lastChar == '?' || lastChar == '&') {
      urlBuilder.setLength(urlBuilder.length() - 1);
    }

    Logger.d("calling " + urlBuilder.toString());

    try {
      String url = urlBuilder.toString();
      if (!url.startsWith("http")) {
        url = "http://" + url;
      }

      WebResource webResource = client.resource(url);
      ClientResponse response = webResource.accept("application/json").type("application/json").get(ClientResponse.class);
      if (response.getStatus() != 200) {
        // This is thrown inside the try, so a non-200 status is logged and the method returns
        // null. The unread answer is closed first.
        response.close();
        throw new RuntimeException("Failed : HTTP error code : " + response.getStatus());
      }

      String responseString = response.getEntity(String.class);
      if (clazz == String.class) {
        return (T) responseString;
      }

      return gson.fromJson(responseString, clazz);
    } catch (Exception exp) {
      Logger.d("error calling " + urlBuilder.toString());
    } finally {
      client.destroy();
    }
    return null;
  }

}
