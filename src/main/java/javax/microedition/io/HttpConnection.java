/*
 * Declares the contract for an HTTP connection on top of InputConnection, covering the request
 * method and properties, the response status and headers, the parts of the URL, and output streams
 * for sending a request body.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface HttpConnection extends InputConnection {
    /**
     * The GET and POST constants are standard HTTP method names, for use with setRequestMethod.
     */
    String GET = "GET";
    String POST = "POST";
    /**
     * 200 is the standard HTTP success status.
     */
    int HTTP_OK = 200;

    String getURL();

    String getProtocol();

    String getHost();

    String getFile();

    String getRef();

    String getQuery();

    int getPort();

    String getRequestMethod();

    void setRequestMethod(String method) throws IOException;

    String getRequestProperty(String key);

    void setRequestProperty(String key, String value) throws IOException;

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    long getExpiration() throws IOException;

    long getDate() throws IOException;

    long getLastModified() throws IOException;

    String getHeaderField(String name) throws IOException;

    int getHeaderFieldInt(String name, int def) throws IOException;

    long getHeaderFieldDate(String name, long def) throws IOException;

    /**
     * The int overloads reach headers by position.
     */
    String getHeaderField(int n) throws IOException;

    String getHeaderFieldKey(int n) throws IOException;

    String getType();

    String getEncoding();

    long getLength();

    OutputStream openOutputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;
}
