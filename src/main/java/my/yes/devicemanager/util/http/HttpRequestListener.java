/*
 * Callback pair through which HttpJson delivers asynchronous success or failure with the payload.
 */
package my.yes.devicemanager.util.http;

import org.apache.http.HttpResponse;

public abstract interface HttpRequestListener
{
  public abstract void requestFinished(HttpResponse response, String payload);
  public abstract void requestFailed(HttpResponse response, String payload);
}
