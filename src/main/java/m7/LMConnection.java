/*
 * Posts form-encoded requests to a server over HTTP and turns the line-based text reply into a
 * Hashtable. Each send method builds a request hashtable holding messageKey, xmlString and
 * urlString and passes it to sendHashtableRequest. That method appends the proxy's class name and
 * a version to the body, posts it, reads the whole reply and hands it to parseResponse.
 * parseResponse checks the first line for the message type and gives the remaining lines to the
 * recursive parseFields, which builds nested Hashtables and Vectors. Network and HTTP failures
 * come back as error hashtables from errorResponse, but a reply whose layout cannot be parsed can
 * still throw.
 */
package m7;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class LMConnection extends Thread {
  //
  // Constants
  //
  public static int    NO_RESPONSE_CODE 	 = 7301;
  public static int    MALFORMED_RESPONSE_CODE   = 7302;
  public static int    UNKNOWN_MESSAGE_CODE 	 = 7303;
  public static int    NETWORK_ERROR_CODE 	   = 7304;
	   
  public static String FIELD_SEPARATOR 	         = ";";

  //
  // Variables
  //
  private HttpConnection connection 	   = null;
  /**
   * Used only for its runtime class name, which is sent as the "class" form field of every
   * request.
   */
  private LMProxy        proxy 		       = null;
  /**
   * When non-null, it is sent as the "ident" form field, turns on console tracing, and makes
   * network errors report the status trail instead of "Network Error".
   */
  private String         ident 		       = null;
  private String         spare             = null;
  
  /**
   * Exception message in the "code;description" form used throughout, e.g. "7302;Response not
   * formatted properly.".
   */
  private static String  MALFORMED_RESPONSE_ERROR =
    (MALFORMED_RESPONSE_CODE+FIELD_SEPARATOR+
     "Response not formatted properly.");

  /**
   * The constructor for this LMConnection object.
   */
  public LMConnection(LMProxy passedProxy) {
    proxy = passedProxy;   
  } // LMConnection()

  /**
   * Sends a request with message key "cs" carrying the given code.
   */
  synchronized public Hashtable sendCodedRequest(String className,
                                                 String urlString,
                                                 String code,
                                                 boolean block)
  throws Exception {
	Hashtable h = new Hashtable();
	h.put("messageKey","cs");
	h.put("xmlString","code="+code);
	h.put("urlString",urlString);
	return(sendHashtableRequest(h));
  } // sendCodedRequest()
  
  /**
   * Sends a request with message key "rs" carrying the given code and vkey.
   */
  synchronized public Hashtable sendVerifiedRequest(String className,
                                                    String urlString,
                                                    String resource,
                                                    String code)
  throws Exception {
	Hashtable h = new Hashtable();
	String s = "code="+code;
	h.put("xmlString",s+"&vkey="+resource);
	h.put("messageKey","rs");
	h.put("urlString",urlString);
	return(sendHashtableRequest(h));
  } // sendVerifiedRequest()

  synchronized public Hashtable sendCancelRequest(String className,
		                 			              String urlString,
		                 			              String code)
 		  throws Exception {
		Hashtable h = new Hashtable();
		String s = "code="+code;
		h.put("messageKey","ce");
		h.put("xmlString",s);
		h.put("urlString",urlString);
		return(sendHashtableRequest(h));
	  
  }
  
  /**
   * Builds the same shape as a parsed error reply (methodKey, msgType "error", code, description),
   * so callers can handle local failures and server errors alike.
   */
  static Hashtable errorResponse(String messageKey, String code,
                                 String description) {
	Hashtable h = new Hashtable();
	h.put("methodKey",messageKey);
	h.put("msgType","error");
	h.put("code",code);
	h.put("description",description);

	return(h);
  } // errorResponse()
  
  /**
   * parseResponse(): A method used to take a string variable and parse it
   *                  into Hashtable objects to be returned.
   */
  static Hashtable parseResponse(String xmlstring,
		                         boolean apiReply,String messageKey)
  throws Exception {
    // With apiReply true, every problem found here is thrown as "code;description". With false,
    // the no-reply, missing-newline, unknown-type and incomplete-error cases return an error
    // hashtable instead. The length check, the methodKey check and number parsing in parseFields
    // throw either way.
    int offset = 0;
    Hashtable h = null;
    if (xmlstring == null) {
      if (apiReply) {
        throw new Exception(NO_RESPONSE_CODE+FIELD_SEPARATOR+
        		            "No response from server.");
      }
      return(errorResponse(messageKey,String.valueOf(NO_RESPONSE_CODE),
    		               "No response from server.")); 
    }
    // The first line must end in a newline; a reply with no newline at all has no type line.
    if ((offset = xmlstring.indexOf('\n',offset)) == -1) {
      if (apiReply) {
        throw new Exception(MALFORMED_RESPONSE_ERROR);
      }
      return(errorResponse(messageKey,String.valueOf(MALFORMED_RESPONSE_CODE),
    		               "Response not formatted properly."));
    }
    String msgType = xmlstring.substring(0,offset);
    if ((!"message".equals(msgType)) &&
    	(!"error".equals(msgType))) {
      if (apiReply) {
        throw new Exception(UNKNOWN_MESSAGE_CODE+FIELD_SEPARATOR+
        					"Unknown server message.");
      }
      return(errorResponse(messageKey,String.valueOf(UNKNOWN_MESSAGE_CODE),
	                       "Unknown server message."));
    }
    h = new Hashtable();
    // Skip the newline so parsing starts at the first field line.
    offset++;
    int length = parseFields(xmlstring.substring(offset),h);
    // parseFields stops at a line starting with ',', ')' or '}' or at text with no trailing
    // newline. The whole reply must be consumed, so a stray closing line or an unterminated last
    // line ends up here.
    if (offset + length != xmlstring.length()) {
      throw new Exception(MALFORMED_RESPONSE_ERROR);
    }
    if (h.get("methodKey") == null)  {
      throw new Exception(MALFORMED_RESPONSE_CODE+FIELD_SEPARATOR+
    		              "Unrecognized response from server");
    }
    // An error reply that carries code and description is returned as a normal hashtable when
    // apiReply is false, tagged with msgType "error".
    if ("error".equals(msgType)) {
      if ((h.get("code") == null) ||
	      (h.get("description") == null)) {
    	if (apiReply) {
          throw new Exception(MALFORMED_RESPONSE_CODE+FIELD_SEPARATOR+
                              "Unrecognized error from server");
    	}
        return(errorResponse(messageKey,String.valueOf(MALFORMED_RESPONSE_CODE),
    		                 "Unrecognized error from server."));
      }
      if (apiReply) {
        throw new Exception(h.get("code")+FIELD_SEPARATOR+
                            h.get("description"));
      }
    }
    h.put("msgType",msgType);
    return(h);
  } // parseResponse()

  private static int parseFields(String substring,Hashtable h)
  throws Exception {
    int r = 0;
	int offset = 0;
	while(((r = substring.indexOf('\n',offset)) != -1) &&
	      (substring.charAt(offset) != ',') &&
	      (substring.charAt(offset) != ')') &&
	      (substring.charAt(offset) != '}')) {
	  int e = 0;
	  // The '=' must lie on the current line. An '=' found on a later line means this line is a
	  // list or map opener or is malformed.
	  if (((e = substring.indexOf('=',offset)) > 0) &&
		  (e < r)){
	    String key = substring.substring(offset,e);
        StringBuffer ss = new StringBuffer(substring.substring(e+1,r));
        offset = r+1;
	    boolean vfinished = false;
        // lines starting with a space continue the previous value
        while (!vfinished && (offset < substring.length()) &&
               (substring.charAt(offset)  == ' ')) {
          // The leading space is dropped and the text is joined with a newline. A continuation
          // line with no newline after it ends the value.
          if ((r = substring.indexOf('\n',offset)) != -1) {
            ss.append("\n"+substring.substring(offset+1,r));
            offset = r+1;
          }
          else {
        	vfinished = true;
          }
        }
        // A key without a colon, or with one at index 0, keeps its value as a String.
        if ((e = key.indexOf(':')) <= 0 || (e >= key.length())) {
       	  h.put(key,ss.toString());
        }
        else {
       	  String ee = key.substring(e+1);
          if ("Z".equals(ee)) {
         	h.put(key.substring(0,e),
         		  new Boolean(("true".equals(ss.toString())) ? true : false));
          }
          else if ("S".equals(ee)) {
            h.put(key.substring(0,e),new Short(Short.parseShort(ss.toString())));
          }
          else if ("J".equals(ee)) {
            h.put(key.substring(0,e),new Long(Long.parseLong(ss.toString())));
          }
          else if ("B".equals(ee)) {
            h.put(key.substring(0,e),new Byte(Byte.parseByte(ss.toString())));
          }
          else if ("I".equals(ee)) {
           	h.put(key.substring(0,e),Integer.valueOf(ss.toString()));
          }
        }
      }
      else if (substring.charAt(r-1) == '(') {
        // The list name is the line without its trailing '('. Each item is parsed by a recursive
        // call that stops at the next ',' or ')' line, and items with no fields are not added.
        String key = substring.substring(offset,r-1);
        offset = r+1;
        Vector v = new Vector();
        while (true) {
          Hashtable hh = new Hashtable();
          offset += parseFields(substring.substring(offset),hh);
          if (hh.size() > 0) {
            v.addElement(hh);
          }
          if (substring.charAt(offset) != ',') {
            break;
          }
          // Skip the ",\n" separator line before parsing the next item.
          offset += 2;
        }
        if (substring.charAt(offset) != ')') {
          throw new Exception(MALFORMED_RESPONSE_ERROR);
        }
        // Skip the ")\n" line that closes the list; any other stopping line is malformed.
        offset += 2;
        h.put(key,v);
      }
      else if (substring.charAt(r - 1) == '{') {
        String key = substring.substring(offset,r-1);
        offset = r+1;

        // The nested call stops at the closing "}" line, which is then checked and skipped with
        // its newline.
        Hashtable hh = new Hashtable();
        offset += parseFields(substring.substring(offset),hh);
        h.put(key,hh);
        if (substring.charAt(offset) != '}') {
          throw new Exception(MALFORMED_RESPONSE_ERROR);
        }
        offset += 2;
      }
      else if (r != offset) {
        // A non-empty line with no '=' and no opener cannot be parsed.
        throw new Exception(MALFORMED_RESPONSE_ERROR);
      }
      else {
    	  offset = r + 1;
      }
    }
    // The offset is relative to substring; callers add it to their own offset.
    return(offset);
  } // parseFields();
  
  /*
   *  Methods to handle the connection to the main server
   */
  /* 
   * sendHashtableRequest(): opens a connection to the server and posts the
   *                         request held in the hashtable parameter.
   */
  public Hashtable sendHashtableRequest(Hashtable send) throws Exception {
    DataInputStream  dataInput  = null;
    DataOutputStream dataOutput = null;
    
    StringBuffer xmlstring      = new StringBuffer();
    StringBuffer status         = new StringBuffer();

	// send must hold xmlString, urlString and messageKey. A null xmlString makes the StringBuffer
	// constructor throw before the try block, so it is not turned into an error hashtable.
	StringBuffer s = new StringBuffer((String)send.get("xmlString"));
	String urlString = (String)send.get("urlString");
	String messageKey = (String)send.get("messageKey");
	try {
      // The status buffer records each step reached, so a failure's error hashtable can show how
      // far the request got when ident is set.
      if (ident != null) {
    	System.out.println("urlString: "+urlString);
      }
      status.append("opening my connection");
      connection = (HttpConnection)Connector.open(urlString,Connector.READ_WRITE);
      status.append("connection opened");
      if (ident != null) {
        if (s.length() > 0) {
          s.append("&ident="+ident);
        }
        else {
          s.append("ident="+ident);
        }
      }
      // The separating '&' is added only when the body already has fields, keeping the form body
      // well formed.
      if (s.length() > 0) {
        s.append("&class="+proxy.getClass().getName()+"&v=1.0");
      }
      else {
        s.append("class="+proxy.getClass().getName()+"&v=1.0");
      }
      connection.setRequestMethod(HttpConnection.POST);
      // Content-Length is the body's character count.
      connection.setRequestProperty("Content-Length",String.valueOf(s.length()));
      connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      connection.setRequestProperty("Connection","close");
      status.append("setting properties");
      dataOutput = connection.openDataOutputStream();
      dataOutput.write(s.toString().getBytes(),0,s.length());
      status.append("writing stream");
      // A non-200 status returns an error hashtable whose code is the HTTP status, e.g. code "404"
      // with description "404 Not Found". The reply body is not read.
      if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
        String responseCode = String.valueOf(connection.getResponseCode());
        return(errorResponse(messageKey,responseCode,responseCode+" "+
        		             connection.getResponseMessage()));
      }
      dataInput = connection.openDataInputStream();
      status.append("reading stream");
	  int ch = 0;
	  // Each byte becomes one char, so the reply is read as single-byte text.
	  while((ch = dataInput.read()) != -1) {
	    xmlstring.append((char)ch);
	  }
    }
    catch (Exception e) {
      // Any exception while connecting, writing or reading is reported as NETWORK_ERROR_CODE
      // rather than thrown.
      Hashtable h = errorResponse(messageKey,String.valueOf(NETWORK_ERROR_CODE),
                                   ((ident != null) ? status.toString() :
                                                      "Network Error"));
      return(h);
    }
    finally {
      // Need to attempt to close the input/output stream
      try {
        if (dataInput != null) {
          dataInput.close();
        }
        if (dataOutput != null) {
          dataOutput.close();
        }
        // The shared connection field is cleared after closing so a later request opens a fresh
        // connection.
        if (connection != null) {
          connection.close();
          connection = null;
        }
      }
      catch (Exception e3) {
         if (ident != null) {
           System.out.println("cannot close: " + e3.toString());
         }
      }
    }
    if (ident != null) {
      System.out.println("about to parse response on message:\n<"+
    		             xmlstring.toString()+">\n");
    }
    // Parsed with apiReply false, so a well-formed server error arrives as a hashtable with
    // msgType "error".
    return(parseResponse(xmlstring.toString(),false,messageKey));
  } // sendHashtableRequest
} // LMConnection
