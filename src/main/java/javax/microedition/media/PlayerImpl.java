/*
 * Base Player holding the state machine, listener list and named controls that the concrete
 * players build on. Public methods check the state field, move it between UNREALIZED, REALIZED,
 * PREFETCHED, STARTED and CLOSED, and notify listeners. They then call protected hooks that
 * subclasses override, such as startImpl, stopImpl, closeImpl, getDurationImpl and
 * getMediaTimeImpl. The defaults here play an AudioClip when one was made from a URL, or print a
 * not-implemented message. Controls live in a Hashtable keyed by name, and each player stays in
 * the static allPlayers list from construction until close().
 */
package javax.microedition.media;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.control.ToneControlImpl;
import javax.microedition.media.control.VolumeControlImpl;

public class PlayerImpl implements Player {
    /**
     * Complete media bytes for byte-based players; streaming subclasses pass an empty array.
     */
    protected byte[] data;
    protected String type;
    private AudioClip audioClip;
    /**
     * Subclass playback threads poll this field to decide whether to play, pause or quit.
     */
    protected int state;
    private Vector listeners;

    /**
     * Filled in the constructor and emptied only by close(), so a player is referenced here until
     * it is closed.
     */
    public static Vector allPlayers = new Vector();
    protected TimeBase timebase;
    
    Hashtable controls;
    
    public PlayerImpl(URL url, byte[] data, String type) {
        this(data, type);
        try {
          	// If the clip cannot be created the exception is printed and audioClip stays null, so
          	// startImpl and stopImpl do nothing.
          	this.audioClip = Applet.newAudioClip(url);
  		} catch (Exception e) {
  			e.printStackTrace();
  		}       
	}
    
    protected PlayerImpl(byte[] data, String type) {
        this.state = UNREALIZED;
        this.listeners = new Vector();
        this.timebase = Manager.getSystemTimeBase();
        this.controls = new Hashtable();
        this.data = data;
        this.type = type;
        // Default controls; subclasses overwrite the "VolumeControl" entry with their own
        // implementation.
        setVolumeControl(new VolumeControlImpl());
        setToneControl(new ToneControlImpl());
        allPlayers.add(this);
    }

    public String getDataString() {
        return "" + data.length + " bytes";
    }

    public String getStateString() {
        // Maps the state constant to its name; any other value gives "INVALID STATE".
        return (this.state == CLOSED ? "CLOSED" :
                this.state == PREFETCHED ? "PREFETCHED" :
                this.state == REALIZED ? "REALIZED" :
                this.state == STARTED ? "STARTED" :
                this.state == UNREALIZED ? "UNREALIZED" :
                "INVALID STATE");
    }

    public void addPlayerListener(PlayerListener playerListener) throws IllegalStateException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        // A null listener is ignored; adding one twice means it is notified twice.
        if (playerListener != null) {
            this.listeners.add(playerListener);
        }
    }

    public void removePlayerListener(PlayerListener playerListener) throws IllegalStateException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        if (playerListener != null) {
            this.listeners.remove(playerListener);
        }
    }

    /**
     * Listeners run synchronously on the calling thread, which may be a subclass playback thread.
     */
    protected void notifyListeners(String event, Object obj) {
        Enumeration e = this.listeners.elements();
        while (e.hasMoreElements()) {
            PlayerListener pl = (PlayerListener) e.nextElement();
            pl.playerUpdate(this, event, obj);
        }
    }

    protected void closeImpl() {
    }
    public void close() {
        // A second close() returns here, so CLOSED is reported only once.
        if (this.state == CLOSED) return;
        // Playback is halted before resources are released, and the state becomes CLOSED only
        // after both hooks return.
        stopImpl();
        closeImpl();
        this.state = CLOSED;
        allPlayers.remove(this);
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public void deallocate() throws IllegalStateException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        // Each call steps back one state; a STARTED player only goes to PREFETCHED through stop(),
        // and UNREALIZED stays unchanged.
        if (this.state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                //ignore exceptions
            }
        } else if (this.state == PREFETCHED) {
            this.state = REALIZED;
        } else if (this.state == REALIZED) {
            this.state = UNREALIZED;
        }
    }

    public String getContentType() {
        return this.type;
    }

    public long getDuration() {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        return getDurationImpl();
    }

    protected long getDurationImpl() {
        System.out.println("***javax.microedition.media.Player.getDuration() not implemented yet");
        return 0;
    }

    public long getMediaTime() {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        return getMediaTimeImpl();
    }

    protected long getMediaTimeImpl() {
        System.out.println("***javax.microedition.media.Player.getMediaTime() not implemented yet");
        return 0;
    }

    public int getState() {
        return this.state;
    }

    public void prefetch() throws IllegalStateException, MediaException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        // From UNREALIZED the player passes through realize() first; PREFETCHED and STARTED are
        // left as they are.
        if (this.state == UNREALIZED) {
            realize();
            this.state = PREFETCHED;
        } else if (this.state == REALIZED) {
            this.state = PREFETCHED;
        }
    }

    public void realize() throws IllegalStateException, MediaException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        if (this.state == UNREALIZED) {
            this.state = REALIZED;
        }
    }

    public void setLoopCount(int count) {
        System.out.println("***javax.microedition.media.Player.setLoopCount() not implemented yet");
    }

    public void setTimeBase(TimeBase timebase) throws MediaException {
        // Only REALIZED and PREFETCHED are accepted, and even then this base hook throws
        // MediaException.
        if ((this.state == UNREALIZED) || (this.state == STARTED) || (this.state == CLOSED)) {
            throw new IllegalStateException();
        } else {
            setTimeBaseImpl(timebase);
        }
    }

    protected void setTimeBaseImpl(TimeBase timebase) throws MediaException {
        throw new MediaException("TimeBase can't be set on this player.");
    }

    public TimeBase getTimeBase() {
        if ((this.state == UNREALIZED) || (this.state == CLOSED)) {
            throw new IllegalStateException();
        } else {
            return this.timebase;
        }
    }

    public long setMediaTime(long l) {
        // Seeking is not supported here: only a rewind to 0 while started calls startImpl again,
        // and 0 is always returned.
        if (this.state == STARTED && l == 0) {
            startImpl();
        }
        return 0;
    }

    protected void startImpl() {
        if (this.audioClip != null) {
            this.audioClip.play();
        }
    }
    protected void stopImpl() {
        if (this.audioClip != null) {
            this.audioClip.stop();
        }
    }

    public void start() throws IllegalStateException, MediaException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        // Starting an already started player sends no second STARTED event.
        if (this.state != STARTED) {
            // The state is set before startImpl so a thread spawned there sees STARTED on its
            // first check.
            this.state = STARTED;
            notifyListeners(PlayerListener.STARTED, new Long(0));
            startImpl();
        }
    }

    public void stop() throws IllegalStateException, MediaException {
        if (this.state == CLOSED) {
            throw new IllegalStateException();
        }
        if (this.state == STARTED) {
            // Threaded subclasses pause because their loop sees PREFETCHED; stopImpl only covers
            // clip or native playback.
            this.state = PREFETCHED;
            notifyListeners(PlayerListener.STOPPED, new Long(0));
            stopImpl();
        }
    }

    public Control getControl(String str) {
        // Returns null for an unknown name; keys are "VolumeControl", "ToneControl" and any that
        // subclasses add.
        return (Control) controls.get(str);
    }

    public Control[] getControls() {
        // Order follows the Hashtable, not the order of insertion.
        Object[] values = controls.values().toArray();
        Control[] ret = new Control[values.length];
        for(int i=0;i<values.length;i++) {
            ret[i] = (Control)values[i];
        }
        return ret;
    }
    
    /**
     * Replaces any earlier control stored under the same key.
     */
    protected void setVolumeControl(Control volume) {
        controls.put("VolumeControl",volume);
    }

    protected void setToneControl(Control tone) {
        controls.put("ToneControl", tone);
    }
}
