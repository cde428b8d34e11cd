/*
 * Callback receiving an HTTP status, the caller's request tag and the body.
 */
package hello;

public interface HttpResponseListener {
    public void response(int status, int requestType, String responseString);
}
