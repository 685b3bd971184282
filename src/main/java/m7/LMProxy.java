/*
 * Runs a license check for the host MIDlet on worker threads and drives the screens that go with
 * it. validateLicense sets the validating flag and starts a thread. run then compares the expiry
 * and last-check times stored in the RecordStore with the clock, asks the server when they are
 * stale, and shows a renewal or activation prompt. That prompt leads through commandAction to key
 * entry, confirmation and startLicenseCheck, whose checkingServer branch sends the key and stores
 * the new expiry. Success is reported through the LMInterface given to setLMInterface, which must
 * be set before any check runs.
 */
package m7;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * A module used to check for a vKey and perform licensing agreements on that
 * vKey with the licensing server.
 */

public class LMProxy implements CommandListener, Runnable {
	private MIDlet midlet;
	private LMConnection connection;
	private LMInterface listener;
	
	/**
	 * Name of the store used by loadRecord and saveRecord: record 1 holds the expiry time and
	 * record 2 the time of the last check, both as decimal millisecond strings.
	 */
	private String recordName = "m7_lm_license_date";
	
	/**
	 * Reused for the expired or activation prompt; retry replaces it with a new Form so that text
	 * appended by an earlier run does not pile up.
	 */
	private Form validatingForm = new Form("Validating License");
	private Form keyForm = new Form("Enter vKey");
	private Form confirmForm = new Form("Confirm");
	private Form errorForm = new Form("Error");
	private Form loadingForm = new Form("Validating License");
	
	private Command continueCommand = new Command("Continue", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	private Command renewCommand = new Command("Renew", Command.OK, 1);
	private Command retryCommand = new Command("Retry", Command.OK, 1);
	/**
	 * A separate instance from continueCommand despite the same label, so that commandAction sends
	 * it to key entry rather than treating it as key submission.
	 */
	private Command subscribeCommand = new Command("Continue", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 0);
	
	private TextField keyField = null;

	/**
	 * Filled from the server payload in the validating branch and shown on the prompt and confirm
	 * forms.
	 */
	private String                  price             = null;
	private String                  responseCode      = null;
	private String                  msgType           = null;
	
	/**
	 * Together with needsActivation, set by the validating branch to choose between the renewal
	 * prompt and the activation prompt; both false means no prompt.
	 */
	private boolean expired = false;
	private boolean needsActivation = false;
	
	/**
	 * Counts replies with response_code 530; once it reaches 3, the error form no longer offers
	 * Retry.
	 */
	private int errorCount = 0;
	
	private String vKey = null;
	private String productCode = null;
	/**
	 * Read from keyField when the key form is continued, and sent with the server check.
	 */
	boolean checked = false;	
	
	private String baseUrl;
	/**
	 * The checkingServer and validating flags choose which branch run takes. Each is set before
	 * its thread starts and cleared at the end of its branch.
	 */
	private boolean checkingServer = false;
	private boolean validating = false;
	
	/**
	 * LMProxy constructor
	 * @param parent a reference to the host MIDlet
	 */
  public LMProxy(MIDlet parent) {  
		midlet = parent;
		
		connection = new LMConnection(this);

		// Read from the application properties and sent with every server request.
		productCode = midlet.getAppProperty("LM-Product-Code");

		// Up to 10 digits, entered as a masked numeric field.
		keyField = new TextField("vKey", "", 10, TextField.NUMERIC | TextField.PASSWORD);
		
		keyForm.append(keyField);
		keyForm.addCommand(continueCommand);
		keyForm.addCommand(cancelCommand);
		keyForm.setCommandListener(this);		

		// The request paths are appended to this value, e.g. baseUrl + "/rs" for the key check.
		baseUrl = midlet.getAppProperty("LM-URI") + midlet.getAppProperty("LM-API");

		Display.getDisplay(midlet).setCurrent(validatingForm);
	}
 
 	/**
 	 * Set the object to listen for specific license events, signifying when the
 	 * license has been successfully validated and a subscription has been
 	 * created. This is required.
 	 * 
 	 * @param callback object notified when the license check has completed
 	 */
	public void setLMInterface(LMInterface callback) {

		listener = callback;
		
	}
	
	public void run() {
		
		// Entered only through startLicenseCheck, after the user has entered a key and confirmed
		// the charge.
		if(checkingServer){
			Hashtable response = new Hashtable();
			try{
				response = connection.sendVerifiedRequest("rs", baseUrl + "/rs", vKey, productCode);
				responseCode      = response.get("response_code").toString();	
				msgType = response.get("msgType").toString();
				// A response_code of "0" means success. The remaining time is given in seconds and
				// added to now, e.g. remaining 86400 gives 86,400,000 ms after the current time.
				if (responseCode.equals("0")) {							
						long time = System.currentTimeMillis();
						String lastString = null;
						String remainingString = null;
						remainingString = String.valueOf(response.get("remaining"));
						long expiryTime = 0;
						long remainingMillis = Long.parseLong(remainingString) * 1000;
					 	expiryTime = time + remainingMillis;
						lastString = String.valueOf(time);
						// Storing the new expiry and now as the last check lets later validations
						// finish offline until that time passes.
						saveRecord(String.valueOf(expiryTime), lastString);
						listener.completedLicenseCheck();
				} else {
					// Only the errorCount increment depends on the 530 test. The error form below
					// is built for every non-zero code, showing response_description.
					if (response.get("response_code").toString().equals("530"))
						errorCount++;
						Form tempForm = new Form("Error");
						
						tempForm.append(response.get("response_description").toString());
						// Retry is offered while errorCount is below 3, so the third 530 reply
						// leaves only Exit.
						if (errorCount < 3)
							tempForm.addCommand(retryCommand);
						tempForm.addCommand(exitCommand);
						tempForm.setCommandListener(this);
						Display.getDisplay(midlet).setCurrent(tempForm);
				}
			}catch(Exception e){
				Form tempForm = new Form("Error");
				tempForm.append(response.get("description").toString());
				tempForm.addCommand(retryCommand);
				tempForm.addCommand(exitCommand);
				tempForm.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(tempForm);
			}
			
			// Cleared so that a later thread started for validation does not repeat the server
			// check.
			checkingServer = false;
		}else if(validating){
			expired = false;
			needsActivation = false;
			
			Hashtable payload = new Hashtable();
			
			//Validate the locally stored expiration date and set expired/active status
			payload = loadRecord();
			// Both times stay 0 when no record was loaded, so the stale test below always sends
			// such a device to the server.
			long expiryDate = 0;
			long lastDate = 0;
			String expiryString = null;
			String lastString = null;
			long now = 0;
			
			if (payload != null) {
				expiryString = String.valueOf( payload.get("expiry") );
				if (expiryString != null)
					expiryDate = Long.parseLong(expiryString);
				lastString = String.valueOf( payload.get("last") );
				if (lastString != null)
					lastDate = Long.parseLong( lastString );
			}
			// Taken once and used both for the tests below and as the last-check time saved
			// afterwards.
			now = System.currentTimeMillis();
			
			//Conditions indicating expiration or the need to contact the server
			if (expiryDate < now || lastDate > now) {
				// Reached when the stored expiry has passed, or when the stored last-check time
				// lies after now, as happens when the device clock has been set back.
				try {
					payload = connection.sendCancelRequest("ce", baseUrl + "/ce", productCode);
				}catch (Exception e) {
		  		Form tempForm = new Form("Error");
		  		tempForm.append(payload.get("description").toString());
		  		tempForm.addCommand(retryCommand);
		  		tempForm.addCommand(exitCommand);
		  		tempForm.setCommandListener(this);
		  		Display.getDisplay(midlet).setCurrent(tempForm);				
				}
						
				if ( payload.get("msgType").equals("error") ) {
			  		Form tempForm = new Form("Error");
			  		tempForm.append(payload.get("description").toString());
			  		tempForm.addCommand(retryCommand);
			  		tempForm.addCommand(exitCommand);
			  		tempForm.setCommandListener(this);
			  		Display.getDisplay(midlet).setCurrent(tempForm);
				} else {
					String remainingString = null;
					remainingString = String.valueOf(payload.get("remaining"));
					// A positive remaining time means the subscription is active: the expiry is
					// moved to now plus that time and the listener is told. Otherwise the status
					// entry chooses what follows.
					long remainingMillis = Long.parseLong(remainingString) * 1000;						
					if (remainingMillis > 0) {
						expiryDate = now + remainingMillis;
						expired = false;
						needsActivation = false;
						listener.completedLicenseCheck();
					} else if (payload.get("status").equals("none")) {
						needsActivation = true;
						expired = false;
					} else if (payload.get("status").equals("expired")) {
						expired = true;
						needsActivation = false;
					} else if (payload.get("status").equals("ok")) {
			  			Form tempForm = new Form("Error");
			  			tempForm.append("There was an error validating subscription.");
			  			tempForm.addCommand(retryCommand);
			  			tempForm.addCommand(exitCommand);
			  			tempForm.setCommandListener(this);
			  			Display.getDisplay(midlet).setCurrent(tempForm);
					}
				}	

			} else if (expiryDate > now && now > lastDate){
				expired = false;
				needsActivation = false;
				listener.completedLicenseCheck();
			}
			
			//Save expiration date locally
			saveRecord(String.valueOf(expiryDate), String.valueOf(now));
			
			// expiryString is reused to hold the price taken from whichever table payload last
			// held: the server reply or the loaded record.
			if (payload != null) {
				expiryString = String.valueOf( payload.get("price") );
				if (expiryString != null)
					price = expiryString.toString();
			}
			
			// Text is appended on every validation run; retry replaces confirmForm so the text is
			// shown once.
			confirmForm.append(price + " will be charged to your account.");
			confirmForm.addCommand(continueCommand);
			confirmForm.addCommand(cancelCommand);
			
			// Both prompts lead to the key form through commandAction: Renew when expired,
			// Continue (subscribeCommand) when activation is needed.
			if (expired) {
				validatingForm.append("License is expired.");
				validatingForm.append("Subscription Renewal Fee: " + price);
				validatingForm.addCommand(renewCommand);
				validatingForm.addCommand(exitCommand);
				validatingForm.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(validatingForm);
			} else if(needsActivation){
				validatingForm.append("Confirm Subscription Activation ");
				validatingForm.append("Fee: " + price);
				validatingForm.addCommand(subscribeCommand);
				validatingForm.addCommand(exitCommand);
				validatingForm.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(validatingForm);
			}
			
			validating = false;
		}
	}

  /**
   * Reads the RecordStore that stores the expiration date,
   * providing it is not tampered with.
   */
	private synchronized Hashtable loadRecord() {
    // Returns the two stored values under "expiry" and "last" when the store holds exactly two
    // records. Otherwise the store is deleted and an empty table is returned. Returns null on a
    // RecordStoreException, which includes the store not existing, because openRecordStore is
    // called with createIfNecessary false.
    Hashtable          result  = new Hashtable();
    RecordStore        store   = null;

    try {
      store = RecordStore.openRecordStore(recordName, false);

			if (store.getNumRecords() == 2) {

				byte[]               expiry  = new byte[store.getRecordSize(1)];
				byte[]               last  = new byte[store.getRecordSize(2)];

				int                  expSize = store.getRecord(1, expiry, 0);
				int                  lastSize = store.getRecord(2, last, 0);

				result.put("expiry", new String(expiry, 0, expSize));
				result.put("last", new String(last, 0, lastSize));
			} else { 
				// Closed first and nulled, because MIDP refuses to delete an open record store and
				// the finally block must not close it again.
				store.closeRecordStore();

				store = null;
				RecordStore.deleteRecordStore(recordName);
			}

    }
    catch (NumberFormatException nfe) {

			result = null;
    }
    catch (RecordStoreException rse) {

			result = null;
    }
    finally {
			try{
			  if (null != store)
				store.closeRecordStore();
			}catch(Exception e){}
    }

    return result;
  }

  /**
   * saves the expiry and last check times to the RecordStore
   * @param expiry the expiry time to be stored
   * @param last the time of the last check to be stored
   */
  private synchronized void saveRecord(String expiry, String last) {
    RecordStore        store   = null;

    try {
			try{
      	// Deleting and recreating the store makes the two new records get ids 1 and 2, the ids
      	// loadRecord reads. A store that does not exist yet is ignored here.
      	RecordStore.deleteRecordStore(recordName);
			}catch(RecordStoreNotFoundException rsnfe){}

			store = RecordStore.openRecordStore(recordName, true);
			byte[] expBytes = expiry.getBytes();
			byte[] lastBytes = last.getBytes();
			store.addRecord(expBytes, 0, expBytes.length);
			store.addRecord(lastBytes, 0, lastBytes.length);

    }
    catch (RecordStoreException rse) {

    }
    finally {
			try{
      	if (null != store) {

			store.closeRecordStore();
      	}
			}catch(Exception e){}
    }
  }
  
	/**
	 * Cancel an existing licensing agreement. On failure the returned table
	 * holds "result" set to "false".
	 * 
	 */
	public Hashtable cancelLicense() {
		// Posts to the "cs" path with the product code. Any exception returns a table holding only
		// result "false".
		Hashtable payload = new Hashtable();
 		try {
   		payload = connection.sendCodedRequest("cs", baseUrl + "/cs", productCode, true);
 		} catch (Exception e) {
   		payload.put("result", "false");
 		}
 		return payload;
	}

	/**
	 * Check in a background thread whether the subscription is valid, using
	 * the locally stored expiry date or the server. When it is, the
	 * LMInterface passed into setLMInterface is notified.
	 * 
	 */
	public boolean validateLicense() {
		// Shows a fresh waiting form, then sets the flag before the thread starts so that run
		// takes the validating branch. The true return says nothing about the license; the outcome
		// arrives through the listener or an error form.
		Displayable displayable = new Form("Validating License");
		displayable.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(displayable);	
		
		validating = true;
		new Thread(this).start();
		
		return true;
	}

  private void startLicenseCheck() {
	Form tempForm = new Form("Validating License");
	Display.getDisplay(midlet).setCurrent(tempForm);
	// The flag is set before the thread starts so that run takes the server-check branch with the
	// vKey captured in commandAction.
	checkingServer = true;
	new Thread(this).start();
  }

  /**
   * implemented MIDP2 method for user interaction
   */
  public void commandAction(Command c, Displayable d) {

		Hashtable payload = new Hashtable();

    if (c.equals(exitCommand)) {

			midlet.notifyDestroyed();
    } else if (c.equals(renewCommand)) {
			
			// Renew and subscribe both clear any earlier entry and show the key form.
			keyField.delete(0, keyField.size());
			Display.getDisplay(midlet).setCurrent(keyForm);
      
    } else if (c.equals(subscribeCommand)) {
    	
    	keyField.delete(0, keyField.size());
			Display.getDisplay(midlet).setCurrent(keyForm);
      
    } else if (c.equals(retryCommand)) {

			// New forms drop the text and commands appended by the previous run before validation
			// starts again.
			validatingForm = new Form("Validating License");
			confirmForm = new Form("Confirm");
			Display.getDisplay(midlet).setCurrent(validatingForm);
    	validateLicense();
      
    } else if (c.equals(continueCommand) && d.equals(keyForm)) {
			vKey = keyField.getString();
			confirmForm.setCommandListener(this);		
			Display.getDisplay(midlet).setCurrent(confirmForm);
			
    } else if (c.equals(cancelCommand) && d.equals(keyForm)) {
			Display.getDisplay(midlet).setCurrent(validatingForm);

    } else if (c.equals(continueCommand) && d.equals(confirmForm)) {
    	// Confirming the charge starts the background server check with the captured vKey.
    	startLicenseCheck();

    } else if (c.equals(cancelCommand) && d.equals(confirmForm)) {
			Display.getDisplay(midlet).setCurrent(validatingForm);

    }

  }

	public void setTestMode(boolean enabled, String card, String expDate) {
	}
}
