/*
 * Performs one HTTP GET on a worker thread that the constructor starts, then reports the result to
 * an HttpResponseListener. run() reads the status and, only on 200, reads the whole body as a
 * string. It closes the stream and connection, then calls the listener with the status, the
 * caller's request tag and the body, on the worker thread.
 */
package hello;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpCon implements Runnable {

    HttpResponseListener listener;
    /**
     * Caller's tag, only handed back to the listener; the request is always a GET.
     */
    int requestType = 0;
    /**
     * Stays 0 if the status is never read, such as when opening fails.
     */
    int responseCode = 0;
    String url;
    String responseString = null;
    
    public HttpCon(String url, HttpResponseListener listener, int requestType) {
        this.url = url;
        this.listener = listener;
        this.requestType = requestType;
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {
        HttpConnection c = null;
        InputStream is = null;
        try {
            c = (HttpConnection) Connector.open(this.url);

            c.setRequestMethod(HttpConnection.GET);
            c.setRequestProperty("Connection", "close");

            // The first getResponseCode call sends the request, so request properties must be set
            // before it.
            System.out.println("Status Line Code: " + c.getResponseCode());

            System.out.println("Status Line Message: " + c.getResponseMessage());

            responseCode = c.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {

                System.out.println(c.getHeaderField(0) + " " + c.getHeaderFieldKey(0));
                System.out.println("Header Field Date: " + c.getHeaderField("date"));
                
                is = c.openInputStream();
                // Content length, or -1 when the server sent none.
                int len = (int)c.getLength();
                String s;
                if (len != -1) {                    
                    byte[] incomingData = new byte[len];
                    // One read may return only the part of the body that has arrived so far.
                    int got = 0, n;
                    // Stops early if the stream ends first; got then counts the bytes that
                    // arrived.
                    while (got < len && (n = is.read(incomingData, got, len - got)) > 0) {
                        got += n;
                    }
                    // Decodes with the platform default charset.
                    s = new String(incomingData, 0, got);                   
                    responseString = s;
                } else {
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    int ch;
                    while ((ch=is.read()) != -1) {
                        bytestream.write(ch);
                    }
                    s = new String(bytestream.toByteArray());
                    bytestream.close();
                    responseString = s;
                }
                System.out.println(s);
            }

        } catch (IOException ioe) {
            System.out.println("Caught IOException: " + ioe.toString());

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        
        // Also reached after an IOException; the body is then null and the status may be 0.
        this.listener.response(responseCode,requestType,responseString);
    }
    
}
