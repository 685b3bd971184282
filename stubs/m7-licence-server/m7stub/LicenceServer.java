package m7stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the M7 licence server that m7.LMProxy asks through LMConnection. It always refuses:
 * ce says no subscription (remaining 0, status none), rs rejects every vKey (response_code 530)
 * and cs has no licence to cancel. Usage: java m7stub.LicenceServer PORT; the game's LM-URI is
 * then http://127.0.0.1:PORT/ and LM-API any path, e.g. lm.
 */
public class LicenceServer {
  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> handle(ex));
    server.start();
    return server;
  }

  private static void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String key = path.substring(path.lastIndexOf('/') + 1);
    ex.getRequestBody().readAllBytes();
    String reply;
    if (key.equals("ce")) {
      reply = "message\nmethodKey=ce\nremaining:J=0\nstatus=none\n";
    } else if (key.equals("rs")) {
      reply = "message\nmethodKey=rs\nresponse_code=530\nresponse_description=Invalid vKey\n";
    } else if (key.equals("cs")) {
      reply = "error\nmethodKey=cs\ncode=530\ndescription=No licence to cancel\n";
    } else {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    byte[] b = reply.getBytes("ISO-8859-1");
    ex.sendResponseHeaders(200, b.length);
    OutputStream os = ex.getResponseBody();
    os.write(b);
    os.close();
  }
}
