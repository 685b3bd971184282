/*
 * Gives MIDlets an HTTP connection by wrapping a java.net URLConnection and forwarding each call
 * to it. The constructor builds the URL, and may point it at a local file beside the MIDlet jar.
 * It then opens the connection and enables input and output from the mode bits. Methods that only
 * HTTP supports check httpConnection and otherwise return fixed defaults. A file-backed connection
 * therefore still reports port 0, method GET, code 200 and message OK.
 */
package javax.microedition.io;

import emulator.GLEmulator;
import emulator.LogFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnectionImpl implements HttpConnection {
    URLConnection connection;
    /**
     * Same object as connection when it is an HttpURLConnection, otherwise null; the HTTP-only
     * methods branch on it.
     */
    HttpURLConnection httpConnection;

    public HttpConnectionImpl(String urlstr, int mode) throws IOException {
        if (GLEmulator.getOption("httptofile") != null) {
            // Load http files from the local file system
            URL url = new URL(urlstr);
            String path = url.getPath();
            // The leading slash is kept so the segment joins directly onto the directory path.
            path = path.substring(path.lastIndexOf('/'));
            urlstr = "file:///";
            urlstr += new File(GLEmulator.midletJar).getAbsoluteFile().getParent();
            urlstr += path;
            urlstr = urlstr.replace('\\', '/');
        }
        LogFrame.println("HttpConnection: " + urlstr);
        URL url = new URL(urlstr);
        connection = url.openConnection();
        if (connection instanceof HttpURLConnection)
            httpConnection = (HttpURLConnection)connection;
        // Bit 1 of mode enables reading and bit 2 writing, so mode 3 enables both; these must be
        // set before the connection connects.
        connection.setDoInput((mode & 1) != 0);
        connection.setDoOutput((mode & 2) != 0);
    }

    public String getURL() {
        return connection.getURL().toString();
    }

    public String getProtocol() {
        return connection.getURL().getProtocol();
    }

    public String getHost() {
        return connection.getURL().getHost();
    }

    public String getFile() {
        return connection.getURL().getFile();
    }

    public String getRef() {
        return connection.getURL().getRef();
    }

    public String getQuery() {
        return connection.getURL().getQuery();
    }

    public int getPort() {
        // The URL yields -1 when it names no port; non-HTTP connections report 0.
        if (httpConnection != null)
            return httpConnection.getURL().getPort();
        else
            return 0;
    }

    public String getRequestMethod() {
        if (httpConnection != null)
            return httpConnection.getRequestMethod();
        else
            return "GET";
    }

    public void setRequestMethod(String method) throws IOException {
        if (httpConnection != null)
            httpConnection.setRequestMethod(method);
    }

    public String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    public void setRequestProperty(String field, String value)
            throws IOException {
        connection.setRequestProperty(field, value);
    }

    public int getResponseCode() throws IOException {
        // Non-HTTP connections, such as the local files from httptofile, report 200 so callers
        // treat them as a success.
        if (httpConnection != null)
            return httpConnection.getResponseCode();
        else
            return HttpURLConnection.HTTP_OK;
    }

    public String getResponseMessage() throws IOException {
        if (httpConnection != null)
            return httpConnection.getResponseMessage();
        else
            return "OK";
    }

    public long getExpiration() throws IOException {
        return connection.getExpiration();
    }

    public long getDate() throws IOException {
        return connection.getDate();
    }

    public long getLastModified() throws IOException {
        return connection.getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return connection.getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return connection.getHeaderFieldInt(name, def);
    }

    public long getHeaderFieldDate(String name, long def) throws IOException {
        return connection.getHeaderFieldDate(name, def);
    }

    public String getHeaderField(int n) throws IOException {
        return connection.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return connection.getHeaderFieldKey(n);
    }

    public void close() throws IOException {
        // Only HTTP connections are disconnected; for other protocols close does nothing, and
        // streams already opened stay the caller's to close.
        if (httpConnection != null)
            httpConnection.disconnect();
    }

    public String getType() {
        return connection.getContentType();
    }

    public String getEncoding() {
        return connection.getContentEncoding();
    }

    public long getLength() {
        // getContentLength yields -1 when the length is unknown; the value is widened to long.
        return connection.getContentLength();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }
}
