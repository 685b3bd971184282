package m7;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A MIDlet extension that contains GCAPI functionality.
 */
public abstract class GCMIDlet extends MIDlet {
  /* Variables */
  private String playerName;
  /**
   * Set when the start request fails with an ERR_CLIENT code. Until createNewUser clears it,
   * isPlayerRegistered does not ask the server and reports false.
   */
  private boolean notRegistered = false; // server notification to register
  /**
   * Makes startApp send its start request only once per instance, even if the MIDlet is paused and
   * resumed.
   */
  private boolean started = false;

  private String baseUrl;

  private ServerRequestThread dispatcher;
  /**
   * Written by notifyMIDlet under this object's monitor. sendRequest reads it after wait to tell a
   * response from a timeout.
   */
  private boolean          responseReceived = false;
  /**
   * The blocking request that sendRequest waits for; a late reply to an earlier one is not taken
   * for its reply.
   */
  private Hashtable        awaited;

  // default constructor
  public GCMIDlet() {
	super();
    dispatcher = new ServerRequestThread(this);
	dispatcher.start();
    // Example: with M7-URI "u/" and no M7-API, baseUrl is "u/glapi", and a start request goes to
    // "u/glapi/sta". With M7-API "x", baseUrl is "u/x", because no separator is put between the
    // two properties.
    baseUrl = ((getAppProperty("M7-API") != null) ? getAppProperty("M7-URI")+getAppProperty("M7-API") : getAppProperty("M7-URI")+"glapi");
	    	
  } // GCMIDlet constructor

  /**
   * rxData Method to process the data returned from a message sent
   * @param h a hashtable containing all the data sent from the server
   */
  protected abstract void rxData(Hashtable h);


  // **********************************************************************
  // M7 API Interface
  // **********************************************************************

  /**
   * This method is called by the host MIDlet when it enters the active
   * state.
   */
  protected void startApp() throws MIDletStateChangeException {
    if (started) {  return; }
    started = true;
	try {
      Hashtable result = null;
      
      // The game code is read directly here, so a missing M7-Game-Code sends "code=null" and does
      // not raise the exception that getGameCode throws.
      String xmlstring = "code="+getAppProperty("M7-Game-Code");
      if ((result = sendRequest(METHOD_START_APP,xmlstring,true)) != null) {
        // A name already held is kept; the server's "name" only fills an empty one.
        if (playerName == null) {
          playerName = (String)result.get("name");
        }
      }
    }catch (Exception e) {
        // sendRequest reports errors as "<code><SEPARATOR><description>". Only an ERR_CLIENT code
        // marks the player as not registered; other codes are dropped here.
        String err_msg = e.getMessage();
    	int idx = err_msg.indexOf(  ServerRequestThread.SEPARATOR);
    	if ((idx != -1) && (Integer.parseInt(err_msg.substring(0,idx)) ==
    	    	                                   ServerRequestThread.ERR_CLIENT)) {
    		notRegistered = true;
    		return;
    	  }
    }
  } // startApp()
  
  /**
   * This method destroys the GCMIDlet when it enters the final state.
   */
  protected void destroyApp(boolean unconditional)
  throws MIDletStateChangeException {
    try {
      // The stop request goes through the dispatcher, so it is sent before the dispatcher is
      // stopped. If the request throws, the dispatcher is stopped all the same.
      String xmlstring = "code="+getGameCode();
	  try { sendRequest(METHOD_STOP_APP,xmlstring,true); } finally { stopDispatcher(); }
	   
    } catch (Exception e) {
      e.printStackTrace();
    }
  } // destroyApp()
  
  public void setTestMode(boolean on,String ipaddr, String newurl) {
	
  	return;
  }


  /**
   * This method is used to check if the player is registered
   * 
   * @return bool the return value; true if registered, else false
   * @exception Exception from underlying system
   */
  public boolean isPlayerRegistered() throws Exception {
    // Asks the server only while no name is known and no ERR_CLIENT error has been seen; after
    // that the cached state answers.
    if ((playerName == null) && (!notRegistered)) {
      try {
        getPlayerName(true);
      } catch (Exception e) {
    	// An ERR_CLIENT code means not registered and gives false; any other error is passed to
    	// the caller.
    	String err_msg = e.getMessage();
    	int idx = err_msg.indexOf(  ServerRequestThread.SEPARATOR);
    	if ((idx != -1) && (Integer.parseInt(err_msg.substring(0,idx)) ==
    	                                              ServerRequestThread.ERR_CLIENT)) {
    		return false;
    	  }
    	throw e;
      }
    }
    return((playerName != null) ? true : false);
  } // isPlayerRegistered()

  /**
   * This method is used to get the name of the player, if the player has been
   * already registered.
   * 
   * @param now true to ask the server even if a name is already known
   * @return the name of the player, null if not available
   * @exception Exception from underlying system
   */
  public String getPlayerName(boolean now) throws Exception {
    Hashtable result = null;
    // With now true the server is always asked, and its "name" replaces the cached one, so a reply
    // without it clears playerName.
    if ((now) || (playerName == null)) {
      String xmlstring = "";
      if ((result = sendRequest(METHOD_GET_PLAYER_NAME,xmlstring,true))!=null) {
        playerName = (String)result.get("name");
      }
    }
    return playerName;
  } // getPlayerName()

  /**
   * This method is used to create a new player profile.
   * 
   * @param name the name of the player
   * @param block true to wait for the server response
   * @exception Exception from underlying system
   */
  public void createNewUser(String name, boolean block)
  throws Exception {
    String xmlstring = "name="+URLEncoder.encode(name,"UTF-8");
    sendRequest(METHOD_CREATE_NEW_USER,xmlstring,block);
    notRegistered = false;
    return;
  } // createNewUser()

  public Hashtable recommendThisGame(boolean block)
  throws Exception {

    String xmlString = "code="+getGameCode();
    return(sendRequest(METHOD_RECOMMEND_THIS_GAME,xmlString,block));
  } // recommendThisGame()

  /**
   * This method is used to post a new score to a leaderboard on the server.
   * 
   * @param alt_name the alternative name; null if not used
   * @param score the score the player has scored in the game
   * @param block true to wait for the server response
   * @param extras a hashtable with an arbitrary number of <key,value> pairs
   *        and can be null (for representing additional scoring information)
   * @param sgcode the subgame identifier; null if not used
   * @exception Exception from underlying system
   */
  public Hashtable postScore(String alt_name, long score,boolean block,
                             Hashtable extras,Integer sgcode)
  throws Exception {
    Hashtable response = null;
    StringBuffer xmlstring = new StringBuffer();
    xmlstring.append("code="+getGameCode());
  
    // b and e are the millisecond times of the last startGame and stopGame calls, or 0 if either
    // was never called. A null alt_name is sent as the text "null".
    xmlstring.append("&altName="+URLEncoder.encode(String.valueOf(alt_name),"UTF-8")+"&b="+
  			   ((gameStartTime!=null) ? gameStartTime.getTime() : 0)+
  			   "&e="+((gameStopTime!=null) ? gameStopTime.getTime() : 0)+
  		       "&score="+score);
    if (extras != null) {
      // Each extras key and value must be a String, or the cast throws ClassCastException. Pairs
      // go out in Hashtable enumeration order, which is unspecified.
      for (Enumeration keys = extras.keys();keys.hasMoreElements();) {
    	String key = (String)keys.nextElement();
        xmlstring.append("&"+URLEncoder.encode(key,"UTF-8")+"="+URLEncoder.encode((String)extras.get(key),"UTF-8"));
      }
    }
    if (sgcode != null) {
      xmlstring.append("&sgcode="+sgcode);
    }
    // With block false, sendRequest returns null, so the caller gets null.
    response = sendRequest(METHOD_POST_SCORE,xmlstring.toString(),block);

    return response;
  } // postScore()

  /**
   * This method is used to receive a vector of leaderboard entries.
   * 
   * @return vector the "leaders" entries of the response, null if none
   * @exception Exception from underlying system
   */
  public Vector viewLeaderboard(boolean block,
		                        Integer sgcode,
		                        Integer maxResults,
		                        Integer startV,
		                        Integer filter,
		                        Integer time)
  throws Exception {
	  
	 
	// maxResults is sent as "range", and each null argument leaves its parameter out. A
	// non-blocking call yields null.
	return(createScoresVector(sendRequest(METHOD_VIEW_LEADERBOARD,
			         "code="+getGameCode()+
			         (sgcode != null ? "&sgcode="+sgcode : "")+
				     (maxResults != null ? "&range="+maxResults : "")+
				     (startV != null ? "&startV="+startV : "")+
				     (filter != null ? "&filter="+filter : "")+
				     (time != null ? "&time="+time : ""),
				     block)));
  } // viewLeaderboard()
  
  protected Vector createScoresVector(Hashtable scores) {
    // A null response gives null. Otherwise "leaders" must hold a Vector or be absent.
    return((scores == null) ? null : (Vector)scores.get("leaders"));
  }

  /**
	 * This method is used to view user statistics
	 * 
	 * @param block
	 *            true to wait for the server response
	 * @param sgcode the subgame identifier
	 * @exception Exception
	 *                from underlying system
	 */
	  public Hashtable viewUserStats(boolean block,Integer sgcode)
	  throws Exception {
		  
		return sendRequest(METHOD_VIEW_USER_STATS,
				           "code="+getGameCode()+
				           (sgcode != null ? "&sgcode="+sgcode : ""),
				           block);
	  } // viewUserStats()

	  /**
	 * This method is used to rate a game
	 * 
	 * @param rating
	 *            the rate the player gave
	 * @param comments
	 *            the player's comments; characters other than letters and
	 *            digits are sent as %xx
	 * @param block
	 *            true to wait for the server response
	 * @return bool always true
	 * @exception Exception
	 *                from underlying system
	 */
	  public boolean rateAGame(short rating, String comments,boolean block)
	  throws Exception {

	String encoded_comments = "";
    // Hex digits for the %xx escape.
    char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    	          'a', 'b', 'c', 'd', 'e', 'f' };
	// comments must not be null. An escaped char up to 0xFF is sent as one %xx; a higher one as
	// the %xx of each of its UTF-8 bytes. Example: a space (0x20) becomes "%20", '&' (0x26)
	// becomes "%26" and '\u2019' becomes "%e2%80%99"; letters and digits pass unchanged.
	for(int i=0;i < comments.length();i++) {
      char cc = comments.charAt(i);
      if (Character.isDigit(comments.charAt(i))||
    	  Character.isLowerCase(comments.charAt(i))||
    	  Character.isUpperCase(comments.charAt(i))) {
        encoded_comments+=comments.charAt(i);
      }
      else {
        byte[] b = (cc > 0xFF) ? String.valueOf(cc).getBytes("UTF-8") : new byte[] {(byte)cc};
        for (int j = 0; j < b.length; j++)
          encoded_comments+="%"+hexDigits[(b[j]>>4)&0xf]+hexDigits[(b[j]&0xf)];
      }
	}
	StringBuffer xmlstring = new StringBuffer();
	xmlstring.append("code="+getGameCode());
    xmlstring.append("&rating="+rating+"&comments="+encoded_comments);

	sendRequest(METHOD_RATING_GAME,xmlstring.toString(),block);

	return true;
  } // rateAGame()

   private void stopDispatcher() throws Exception {
      dispatcher.stopThread();
   } // stopDispatcher()
  
  public void cancelAllMsg() throws Exception {
  	  dispatcher.clearQueue();
  }
  
  public void cancel() throws Exception {
      dispatcher.closeConnection();
 } // cancel()
 
  /**
   * Never reset after a score is posted, so later scores reuse these times until startGame or
   * stopGame runs again.
   */
  private Date gameStartTime 	= null;
  private Date gameStopTime 	= null;

  public void startGame()
  throws Exception {
  	gameStartTime = new Date();
  } // startGame()

  public void stopGame()
  throws Exception {
	  gameStopTime = new Date();
  } // stopGame()
 
 
  /**
   * This method returns the GCAPI uri
   * from the M7-URI application property.
   */
  public String getGCURI() {
	return(getAppProperty("M7-URI"));
  } // getGCURI()
  
  /**
   * This method returns the Game Code of
   * the game.
   */
  public int getGameCode() throws Exception {
	  String code = null;
	  // A missing property throws with an ERR_SERVER code, in the same "<code><SEPARATOR><text>"
	  // form as server errors. A non-numeric value throws NumberFormatException.
	  if ((code = getAppProperty("M7-Game-Code"))==null) {
        throw new Exception(ServerRequestThread.ERR_SERVER+
        		            ServerRequestThread.SEPARATOR+
           		            "Game code not specified in JAD file.");
	  }
	  return(Integer.parseInt(code));
  } // getGameCode()
 
 
  // Queues a request on the dispatcher; when blocking, waits for the response
  private synchronized Hashtable sendRequest(String method,
                                             String body,
                                             boolean block)
  throws Exception {
	Hashtable result = null;
	// Synchronized, so only one caller at a time uses the shared responseReceived flag and the
	// dispatcher's result.
	Hashtable request = dispatcher.queueRequest(method,body,baseUrl+"/"+method,block);
	if (block) {
          // Cleared after queueing while the monitor is still held. notifyMIDlet is synchronized
          // too, so it cannot set the flag until wait releases the monitor, and a quick reply is
          // not lost.
          responseReceived = false;
          awaited = request;
          // Waits at most 30 s. Returning without the flag set counts as a timeout and throws
          // ERR_IO.
          wait(30000);
          if (!responseReceived) {
      	    throw new Exception(ServerRequestThread.ERR_IO+
      		                    ServerRequestThread.SEPARATOR+
      		                    "Timed out waiting for response");
          }
          result = dispatcher.getResult();
          
          // A null result becomes an error with no code or description, so it ends in the
          // ERR_MALFORMED exception below.
          if (result == null) {
              result = new Hashtable();
              result.put("msgType","error");
          }
          String msgType = (String)result.get("msgType");
          if (MSGTYPE_ERROR.equals(msgType)) {
        	if ((result.get("code") == null) ||
        	    (result.get("description") == null)) {
        	  throw new Exception(ServerRequestThread.ERR_MALFORMED+
                                  ServerRequestThread.SEPARATOR+
                                  "Unrecognized error from server");
        	}
            // Error replies become exceptions of the form "<code><SEPARATOR><description>", which
            // startApp and isPlayerRegistered parse.
            throw new Exception(result.get("code")+
           		                ServerRequestThread.SEPARATOR+
                                result.get("description"));
        	
          }
        }
	return result;
  } // sendRequest
  
  /**
   * The flag is set before notify so the waiting sendRequest sees a real response rather than a
   * timeout. The reply to a request whose wait has already ended is ignored.
   */
  protected synchronized void notifyMIDlet(Hashtable request) {
	  if (request != awaited) return;
	  responseReceived = true;
	  notify();
  } // notifyMIDlet()
  

  // *************************************************************************
  // Constants
  // *************************************************************************
  public static final String METHOD_CREATE_NEW_USER     = "cnu";
  public static final String METHOD_GET_PLAYER_NAME     = "getPN";
  public static final String METHOD_START_APP           = "sta";
  public static final String METHOD_STOP_APP            = "spa";
  public static final String METHOD_RATING_GAME         = "rg";
  public static final String METHOD_RECOMMEND_THIS_GAME = "rtg";
  public static final String METHOD_START_GAME          = "stg";
  public static final String METHOD_STOP_GAME           = "spg";
  public static final String METHOD_POST_SCORE          = "ptsc";
  public static final String METHOD_VIEW_LEADERBOARD  = "vt10";
  public static final String METHOD_VIEW_USER_STATS     = "vus";
  
  /**
   * Compared with the "msgType" entry of a response in sendRequest.
   */
  public static final String MSGTYPE_ERROR              = "error";
  public static final String MSGTYPE_MESSAGE            = "message";
  
} // MIDlet
