/*
 * Sends HTTP POST requests for a GCMIDlet from one background thread and turns each plain-text
 * reply into a Hashtable. queueRequest appends a request table and notifies. run waits on the
 * object's monitor while the queue is empty, then drains it in order through sendRequest.
 * sendRequest posts the parameters, reads the whole body and passes it to parseResponse, which
 * uses the recursive parseFields. Replies reach the MIDlet in one of two ways: through rxData for
 * requests that do not wait, or through notifyMIDlet together with lastResult. Failures become
 * tables with msgType "error", a code and a description.
 */
package m7;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//-----------------------------------------------------------------------------
/**
 * ServerRequestThread uses HttpConnection to access the server
 *
 *
 */
//-----------------------------------------------------------------------------
public final class ServerRequestThread extends Thread
{
  /**
   * Error IDs for thrown Exceptions
   */
  public static int                 ERR_NO_RESPONSE       = 2001;
  /**
   * These codes go as strings into the code entry of error tables, or in front of exception
   * messages joined by SEPARATOR.
   */
  public static int                 ERR_MALFORMED         = 2002;
  public static int                 ERR_UNKNOWN_MESSAGE   = 2003;
  public static int                 ERR_SERVER            = 2006;
  public static int                 ERR_IO                = 2012;
  public static int                 ERR_RXDATA            = 2013;
  public static int                 ERR_PARSE             = 2014;
  public static int                 ERR_CLIENT            = 5012;
  public static String              SEPARATOR             = ";";
  /**
   * Evaluates to "2002;Response not formatted properly.".
   */
  private static String             FORMAT_ERROR_MESSAGE  = ERR_MALFORMED + SEPARATOR + "Response not formatted properly.";
  /**
   * The list of server requests to be processed.
   */
  private Vector                    requests              = new Vector();
  /**
   * The boolean that determines if the thread should be running (dead until
   * notify is called, then it processes all server requests in the Vector)
   */
  private boolean                   running               = true;
  /**
   * The Hashtable response of the last server query.
   */
  private Hashtable                 lastResult            = null;
  /**
   * the GCMIDlet that instantiated this object
   */
  private GCMIDlet                  midlet                = null;
  //---------------------------------------------------------------------------
  /**
   * the connection of this instance (reusable)
   */
  private HttpConnection            connection            = null;

  //---------------------------------------------------------------------------
  /**
   * Constructor
   * @param parent the MIDlet that instantiated ServerRequestThread
   */
  public ServerRequestThread(GCMIDlet parent)
  {
    // Does not start the thread; the caller must call start before queued requests are served.
    midlet    = parent;
    running   = true;
  }
  //---------------------------------------------------------------------------
  /**
   * <p>
   * Place data in a queue and notify the server request thread to wake up and
   * pick up the next task.
   * </p>
   * @param urlParams String containing all url parameters necessary to be interpreted be the server.
   * @return the queued request, which notifyMIDlet is given once its reply is in
   */
  public final synchronized Hashtable queueRequest(String key, String urlParams, String urlString, boolean wait) throws Exception
  {
    // The same table object is queued and later passed to notifyMIDlet, so a caller can match the
    // notification to its request by identity.
    Hashtable           queuedRequest     = new Hashtable();

    queuedRequest.put("wait",         new Boolean(wait));
    queuedRequest.put("urlParams",    urlParams);
    queuedRequest.put("urlString",    urlString);
    queuedRequest.put("messageKey",   key);

    requests.addElement(queuedRequest);

    // Allowed because the method is synchronized; it wakes run if it is waiting on this object.
    notify();
    return queuedRequest;
  }
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  /**
   * Continually send requests to the server if they are in the queue. If not,
   * fall asleep.
   */
  public final void run()
  {
    Hashtable           requestParams     = null;
    boolean             wait              = false;

    // The loop ends only after stopThread sets running false and notifies, so a sleeping thread
    // wakes and sees the flag.
    while (running)
    {
      try
      {
        synchronized (this)
        {
          // a request queued (or a stop) before this thread got here has already been notified
          if (running && requests.size() == 0) wait();
        }
      }
      catch (InterruptedException ie1) {}

      if (running) {

				// The queue is drained without holding the object's lock. Requests queued during
				// the drain are handled before the thread waits again.
				while (requests.size() > 0) { 
					requestParams = (Hashtable)requests.elementAt(0);
					requests.removeElementAt(0);
					wait          = ((Boolean)requestParams.get("wait")).booleanValue();
          try
          {

            // lastResult holds the reply to the most recent request. getResult reads it, which is
            // meaningful once notifyMIDlet has fired for a waiting request.
            lastResult = sendRequest(requestParams);
          }
          catch (Exception e1) {
			    e1.printStackTrace();
            // Exceptions that sendRequest lets through, such as parse failures for waiting
            // requests, become an ERR_PARSE table.
            lastResult = errorResponse((String)requestParams.get("messageKey"), String.valueOf(ERR_PARSE), "malformed message");
          }
          finally
          {
            // The finally block makes sure a waiting MIDlet is notified even when sending failed.
            // Requests that do not wait get their reply through rxData inside sendRequest instead.
            if (wait)
            {

              midlet.notifyMIDlet(requestParams);
            }
          }
				}
      }
    }
  }
  //---------------------------------------------------------------------------
  /**
   * If necessary, close the connection and empty the queue.
   */
  protected final void clearQueue() throws Exception
  {
    requests.removeAllElements();

    closeConnection();
  }
  //---------------------------------------------------------------------------
  /**
   * Attempts to stop the server thread if it was dead by notifying it.
   */
  protected final synchronized void stopThread() throws Exception
  {
    // Order matters: the queue is emptied and the flag cleared before notify, so the woken thread
    // finds nothing to process and exits the loop.
    clearQueue();
    running = false;
    notify();
  }
  //---------------------------------------------------------------------------
  /**
   * If opened, closes the connection.
   */
  protected final void closeConnection() throws Exception
  {
    if (connection != null)
    {
      connection.close();
      connection = null;
    }
  }
  //---------------------------------------------------------------------------
  public final Hashtable getResult(){return lastResult;}
  //---------------------------------------------------------------------------
  /**
   * Send a request to the server
   * @param requestParams a Hashtable containing:
   *          messageKey (String) -- the unique ID of the method called in GCMIDlet
   *          urlParams (String) -- the url parameters to be sent INCLUDING the unique key
   *          urlString (String) -- the url of this request
   *          wait (Boolean) -- true if we want to interrupt the main application's waiting
   * @return the response parsed into a Hashtable where values are Strings
   * unless their key carries a type suffix (Z, S, J, B or I), in which case
   * they are converted to the matching type; an error table if the request failed.
   */
  private Hashtable sendRequest(Hashtable requestParams) throws Exception
  {
    DataInputStream         dis               = null;
    DataOutputStream        dos               = null;
    int                     activeChar        = 0;
    StringBuffer            buffer            = new StringBuffer();
    Hashtable               response;
    String                  messageKey        = (String)requestParams.get("messageKey");
    String                  urlString         = (String)requestParams.get("urlString");
    // Copied into a StringBuffer so that the appended parameters do not change the queued table.
    StringBuffer            urlParams         = new StringBuffer((String)requestParams.get("urlParams"));
    boolean                 wait              = ((Boolean)requestParams.get("wait")).booleanValue();

    try
    {

      // Kept in the field so that closeConnection, called through clearQueue, can close a request
      // that is still running.
      connection = (HttpConnection)Connector.open(urlString, Connector.READ_WRITE);

			// Adds the MIDlet class name and a version, with "&" only when parameters exist. For
			// example, "a=1" becomes "a=1&class=<name>&v=4.0", and an empty string becomes
			// "class=<name>&v=4.0".
			urlParams.append(((urlParams.length() > 0) ? "&" : "") + "class=" + midlet.getClass().getName() + "&v=4.0");

      byte[] bytes = urlParams.toString().getBytes();
      connection.setRequestMethod(HttpConnection.POST);
      // The length is taken from the encoded bytes, not the character count, so it matches what is
      // written below.
      connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.setRequestProperty("Connection", "close");

      dos = connection.openDataOutputStream();

      // writes as many bytes as the Content-Length header announces
      dos.write(bytes, 0, bytes.length);


			// Only a 200 reply has its body read. Each byte is appended as one char, so the body
			// is treated as single-byte text.
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {

				dis = connection.openDataInputStream();

      
				while ((activeChar = dis.read()) != -1)

					buffer.append((char)activeChar);        

        
      }
			else
      {
				// A non-200 status becomes an error table, e.g. code "404" with description "404
				// Not Found". It goes to rxData only for requests that do not wait; run stores it
				// in either case.
				String code = String.valueOf(connection.getResponseCode());
				response = errorResponse(messageKey, code, code + " " + connection.getResponseMessage());
				if (!wait)
				{
					try { midlet.rxData(response); } catch (Exception e1) {}
				}
				return response;
      }
    }
    catch (Exception e)
    {

			// Any failure while connecting, writing or reading becomes an ERR_IO table, which goes
			// to rxData whether or not the request waits. If rxData itself throws, an ERR_RXDATA
			// table is returned instead.
			response = errorResponse(messageKey, String.valueOf(ERR_IO), e.toString());

			try
			{

				midlet.rxData(response);
				return response;
			}
			catch (Exception e1)
			{
      
				e1.printStackTrace();
				return errorResponse(messageKey, String.valueOf(ERR_RXDATA), "rxdata returned an exception");
			}
    }
    finally
    {
      // Runs on every path, including the early returns above, so the streams close and the shared
      // connection field is reset to null.
      try
      {
        if (dis  != null) dis.close();
        if (dos != null) dos.close();
        if (connection != null)
        {
          connection.close();
          connection = null;
        }
      }catch (Exception e2) {}
    }

    if (wait)
	{
      // For waiting requests, parse exceptions reach run, which replaces them with an ERR_PARSE
      // table.
      return parseResponse(buffer.toString(), false, messageKey);
    } else {
			// For requests that do not wait, a parse failure becomes an ERR_PARSE table, which is
			// still delivered to rxData. Exceptions from rxData are ignored here.
			response = null;
			try {
      	response = parseResponse(buffer.toString(), false, messageKey);
			}catch(Exception e3) {
				
				response = errorResponse(messageKey, String.valueOf(ERR_PARSE), "malformed message");
			}
      
      try
      {
				if (response != null)

					midlet.rxData(response);
      }
      catch (Exception e1)
      {

      }
    }

    return response;
  }
  //---------------------------------------------------------------------------
	/**
	 * Returns an error table (Hashtable)
	 * @param methodKey the message key the error belongs to
	 * @param code the code value to be used in the hashtable
	 * @param description the corresponding description value to be used in the hashtable
	 * @return the hashtable
	 */
	private static Hashtable errorResponse(String methodKey, String code, String description) {
		// Error tables always have these four keys, and msgType is always "error", so callers can
		// test that one entry.
		Hashtable result = new Hashtable();
		result.put("methodKey", methodKey);
		result.put("msgType", "error");
		result.put("code", code);
		result.put("description", description);
		return result;
	}
  //---------------------------------------------------------------------------
  /**
   * Parses a complete server response
   * @param value string to be parsed
   * @return the parsed Hashtable
   */
  private static Hashtable parseResponse(String value, boolean throwException, String messageKey) throws Exception
  {
    Hashtable           result          = null;
    int                 iIndexOfNewLine = 0;
    String              messageType     = null;

    //Response not retrieved from server
    if (value == null)
    {
			// sendRequest always passes false, so these checks return error tables rather than
			// throwing.
			if (throwException) {
      	throw new Exception(ERR_NO_RESPONSE + SEPARATOR + "No response from server.");
			}else {
				return errorResponse(messageKey, String.valueOf(ERR_NO_RESPONSE), "No response from server.");
			}
    }

    //Isolate first line, which indicates response type
    if ((iIndexOfNewLine = value.indexOf('\n', 0)) == -1)
    {
			// A reply must hold at least one newline: the first line names the type and the rest
			// holds fields.
			if (throwException) {
      	throw new Exception(FORMAT_ERROR_MESSAGE);
			}else {
				return errorResponse(messageKey, String.valueOf(ERR_MALFORMED), "Response not formatted properly.");
			}
    }

    //Check for message and error headers, reject unknown response types
    messageType = value.substring(0, iIndexOfNewLine);

    // Only "message" and "error" headers are accepted.
    if ("message".equals(messageType) || "error".equals(messageType))
    {
      //Continue on
    }
    else
    {
			if (throwException) {
      	throw new Exception(ERR_UNKNOWN_MESSAGE + SEPARATOR + "Unknown server message.");
			}else {
				return errorResponse(messageKey, String.valueOf(ERR_UNKNOWN_MESSAGE), "Unknown server message.");
			}
    }

    // parseFields returns how many characters of the remainder it consumed, and the reply is
    // accepted only when header, newline and that count equal the whole length. For example,
    // "message\nmethodKey=x\n" has 7 + 1 + 12 = 20 characters.
    result = new Hashtable();
    //Recursively parse out the first instance of server data
    if (iIndexOfNewLine + 1 + parseFields(value.substring(iIndexOfNewLine + 1), result) == value.length())
    {
      // A reply without methodKey throws whatever throwException says.
      if (result.get("methodKey") == null)
		     throw new Exception(ERR_MALFORMED + SEPARATOR + "Unrecognized response from server");

      //Throw Exception if given error
      if ("error".equals(messageType))
      {
				// An error reply must carry both code and description. With throwException false,
				// a complete one is returned as a table whose msgType is "error".
				if (result.get("code") == null || result.get("description") == null) {
					if (throwException) {
						throw new Exception(ERR_MALFORMED + SEPARATOR + "Unrecognized error from server");
					} else {
						return errorResponse(messageKey, String.valueOf(ERR_MALFORMED), "Unrecognized error from server.");
					}
				} else if (throwException) {
					throw new Exception(result.get("code") + SEPARATOR + result.get("description"));
				}
      }
    }
    else
    {
      // Characters left over after the fields always throw, whatever throwException says.
      throw new Exception(FORMAT_ERROR_MESSAGE);
    }

    // Put last, so it overwrites any msgType field that came in the body.
    result.put("msgType", messageType);

    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * @param value string to be parsed
   * @param result Hashtable reference to place result blocks or data
   */
  private static int parseFields(String value, Hashtable result) throws Exception
  {
    /**
     * variables necessary for parsing string found below
     */
    String              key               = null;
    // Each line is one of: "key=value"; "key:T=value" with a type suffix; "key(" opening a list of
    // blocks separated by "," lines and closed by ")"; "key{" opening one nested block closed by
    // "}"; or an empty line.
    StringBuffer        val               = null;
    Vector              block             = null;
    Hashtable           childBlock        = null;
    int                 iIndexOfNewLine   = 0;
    int                 iIndexOfEqual     = 0;
    int                 iIndexOfColon     = 0;
    int                 idx               = 0;
    String              type              = null;


    // Stops when no newline remains, or when a line starts with ',', ')' or '}'. Those closing
    // lines are left for the enclosing call to consume.
    while ((iIndexOfNewLine = value.indexOf('\n', idx)) != -1
           && value.charAt(idx) != ','
           && value.charAt(idx) != ')'
           && value.charAt(idx) != '}')
    {
      // An '=' before the end of the current line marks a field. A result above 0 means the key is
      // not empty.
      if ((iIndexOfEqual = value.indexOf('=', idx)) > 0 && iIndexOfEqual < iIndexOfNewLine)
      {
        key = value.substring(idx, iIndexOfEqual);
        val = new StringBuffer(value.substring(iIndexOfEqual + 1, iIndexOfNewLine));

        // Following lines that start with a space continue the value: the space is dropped and the
        // line joined with "\n". For example, "d=a\n b\n" gives "a\nb".
        while ((idx = iIndexOfNewLine + 1) < value.length() && value.charAt(idx) == ' ')
        {
          if ((iIndexOfNewLine = value.indexOf('\n', idx)) != -1)
          {
            val.append(("\n" + value.substring(idx + 1, iIndexOfNewLine)));
          }
          else
          {
            break;
          }
        }

        // A suffix after ':' converts the value, e.g. "remaining:J=3600" stores Long 3600 under
        // "remaining". A field with an unknown suffix is dropped.
        if ((iIndexOfColon = key.indexOf(':')) > 0 && iIndexOfColon < key.length())
        {
          type = key.substring(iIndexOfColon + 1);
          if ("Z".equals(type))
          {
            // Boolean true only when the value is exactly "true"; any other text gives false.
            result.put(key.substring(0, iIndexOfColon), new Boolean("true".equals(val.toString())));
          }
          else if ("S".equals(type))
          {
            result.put(key.substring(0, iIndexOfColon), new Short(Short.parseShort(val.toString())));
          }
          else if ("J".equals(type))
          {
            result.put(key.substring(0, iIndexOfColon), new Long(Long.parseLong(val.toString())));
          }
          else if ("B".equals(type))
          {
            result.put(key.substring(0, iIndexOfColon), new Byte(Byte.parseByte(val.toString())));
          }
          else if ("I".equals(type))
          {
            result.put(key.substring(0, iIndexOfColon), Integer.valueOf(val.toString()));
          }
        }
        else
        {
          result.put(key, val.toString());
        }
      }
      else if (value.charAt(iIndexOfNewLine - 1) == '(')
      {
        // The key is the line without its trailing '('. Parsing continues after that line's
        // newline.
        key   = value.substring(idx, iIndexOfNewLine - 1);
        idx   = iIndexOfNewLine + 1;
    
        block = new Vector();

        do
        {
          childBlock = new Hashtable();

          // The child call returns an offset relative to the substring, so it is added to idx.
          idx += parseFields(value.substring(idx), childBlock);

          // Empty children, e.g. from blank lines, are not added to the list.
          if (childBlock.size() > 0)
          {
            block.addElement(childBlock);
          }
    
        }
        while (value.charAt(idx) == ',' && (idx += 2) > 0);

        // The loop above skips two characters, the comma and its newline, before each further
        // child, e.g. "items(\na=1\n,\na=2\n)\n" gives two tables. A ')' line then closes the
        // list, also two characters.
        if (value.charAt(idx) == ')')
        {
          idx += 2;
          result.put(key, block);
        }
        else
        {
          throw new Exception(FORMAT_ERROR_MESSAGE);
        }
      }
      else if (value.charAt(iIndexOfNewLine - 1) == '{')
      {
        key   = value.substring(idx, iIndexOfNewLine - 1);
        idx   = iIndexOfNewLine + 1;

        childBlock = new Hashtable();

        idx += parseFields(value.substring(idx), childBlock);

        result.put(key, childBlock);

        // The nested block must end on a '}' line, which is skipped as two characters.
        if (value.charAt(idx) == '}')
        {
          idx += 2;
        }
        else
        {
          throw new Exception(FORMAT_ERROR_MESSAGE);
        }
      }
      else if (iIndexOfNewLine == idx)
      {
        // A blank line is skipped.
        idx = iIndexOfNewLine + 1;
      }
      else
      {
        // Any other line, with no '=' and not ending in '(' or '{', is rejected.
        throw new Exception(FORMAT_ERROR_MESSAGE);
      }
    }

    // The returned position is relative to the start of value, so every caller adds its own
    // offset.
    return idx;
  }
}
//-----------------------------------------------------------------------------
