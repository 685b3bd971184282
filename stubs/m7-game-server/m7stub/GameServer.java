package m7stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the M7 game server (GCAPI) that m7.GCMIDlet talks to through ServerRequestThread.
 * Usage: java m7stub.GameServer PORT; the game's M7-URI is then http://127.0.0.1:PORT/ (M7-API
 * left out gives the path glapi/). It serves the one phone that uses it: cnu registers its name,
 * ptsc keeps scores per game code and sgcode, vt10 (startV = first rank shown) and vus answer from
 * them (filter and time are not used). Calls other than cnu, vt10 and spa need a registered name,
 * else error 5012.
 */
public class GameServer {
  private String name;
  private Hashtable scores = new Hashtable(); // "code/sgcode" -> Vector of Hashtable, best first

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }

  public static HttpServer start(int port) throws IOException {
    final GameServer game = new GameServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> game.handle(ex));
    server.start();
    return server;
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String method = path.substring(path.lastIndexOf('/') + 1);
    Hashtable p = new Hashtable();
    for (String kv : new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1").split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "ISO-8859-1"), URLDecoder.decode(kv.substring(i + 1), "ISO-8859-1"));
    }
    StringBuffer out = new StringBuffer();
    if (name == null && !method.equals("cnu") && !method.equals("vt10") && !method.equals("spa")) {
      out.append("error\nmethodKey=" + method + "\ncode=5012\ndescription=Player not registered\n");
    } else if (!reply(method, p, out)) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    byte[] b = out.toString().getBytes("ISO-8859-1");
    ex.sendResponseHeaders(200, b.length);
    OutputStream os = ex.getResponseBody();
    os.write(b);
    os.close();
  }

  private boolean reply(String method, Hashtable p, StringBuffer out) {
    String board = p.get("code") + "/" + p.get("sgcode");
    if (scores.get(board) == null) scores.put(board, new Vector());
    Vector list = (Vector)scores.get(board);
    out.append("message\nmethodKey=" + method + "\n");
    if (method.equals("cnu")) {
      name = (String)p.get("name");
      field(out, "name", name);
    } else if (method.equals("sta") || method.equals("getPN")) {
      field(out, "name", name);
    } else if (method.equals("ptsc")) {
      Hashtable s = new Hashtable();
      s.put("score", p.get("score"));
      s.put("name", "null".equals(p.get("altName")) ? name : p.get("altName"));
      long score = Long.parseLong((String)p.get("score"));
      int i = 0;
      while (i < list.size() && score(list.elementAt(i)) >= score) i++;
      list.insertElementAt(s, i);
      out.append("rank:I=" + (i + 1) + "\n");
    } else if (method.equals("vt10")) {
      int first = p.get("startV") == null ? 0 : Math.max(0, Integer.parseInt((String)p.get("startV")) - 1);
      int range = p.get("range") == null ? 10 : Integer.parseInt((String)p.get("range"));
      out.append("leaders(\n");
      for (int i = first; i < list.size() && i < first + range; i++) {
        Hashtable s = (Hashtable)list.elementAt(i);
        if (i > first) out.append(",\n");
        out.append("rank:I=" + (i + 1) + "\nscore:J=" + s.get("score") + "\n");
        field(out, "name", (String)s.get("name"));
      }
      out.append(")\n");
    } else if (method.equals("vus")) {
      int played = 0, rank = 0;
      for (int i = list.size() - 1; i >= 0; i--) {
        if (name.equals(((Hashtable)list.elementAt(i)).get("name"))) { played++; rank = i + 1; }
      }
      field(out, "name", name);
      out.append("played:I=" + played + "\n");
      if (rank > 0) out.append("rank:I=" + rank + "\nbest:J=" + score(list.elementAt(rank - 1)) + "\n");
    } else if (!method.equals("spa") && !method.equals("rtg") && !method.equals("rg")) {
      return false;
    }
    return true;
  }

  private static long score(Object s) {
    return Long.parseLong((String)((Hashtable)s).get("score"));
  }

  // Writes key=value; a newline in the value goes on a continuation line starting with a space.
  private static void field(StringBuffer out, String key, String value) {
    out.append(key + "=" + String.valueOf(value).replace("\n", "\n ") + "\n");
  }
}
