/*
 * Plays MIDI through a sequencer obtained without a default connection, wired to its own
 * synthesizer on first start. The constructor installs a volume control that sets channel volume
 * and mute on the synthesizer's channels, adds a MIDIControl and obtains the sequencer. The first
 * resumeImpl parses the sequence from inputStream if set, else from data, then opens and connects
 * the devices and starts playback. Later calls restart the loaded sequence. Looping is driven by
 * the end-of-track meta event, whose listener counts down loopRemaining, rewinds and either
 * resumes or sets PREFETCHED.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.MIDIControlImpl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;

/**
 * A Player for MIDIs.
 */
public class PlayerMIDI extends PlayerImpl {
    /**
     * Stays null if no sequencer is available, and then startImpl does nothing.
     */
    public Sequencer sm_sequencer = null;
    /**
     * Assigned only on the first resumeImpl; before that, isMuted and setMute end in a printed
     * exception.
     */
    public Synthesizer sm_synthesizer = null;
    public int loopCount;
    public int loopRemaining;
    /**
     * When set, it is read instead of data; PlayerMIDIDataSource sets it.
     */
    protected InputStream inputStream; 
    
    public PlayerMIDI(byte []data, String type) throws IOException {
        super(data,type);
        setVolumeControl(new VolumeControl() {
        	// Percent level kept here because the synthesizer may not exist yet when it is set.
        	int level = 100;
        	
            public int getLevel() {
                return level;
            }

            public boolean isMuted() {
                boolean muted = false;
                try {
                    MidiChannel[] channels = sm_synthesizer.getChannels();
					// Only channel 0 is read; setMute below sets every channel alike.
					for (int i = 0; i < 1; i++) {
                        muted = channels[i].getMute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return muted;
            }

            public int setLevel(int level) {
                this.level = level;
                applyLevel();
                return this.level;
            }

            void applyLevel() {
                // Before the first start there is no synthesizer, so the level is only stored;
                // resumeImpl applies it once the synthesizer exists.
                if (sm_synthesizer == null) return;
                try {
                    MidiChannel[] channels = sm_synthesizer.getChannels();
                    // Scales percent to the MIDI range 0..127 with truncation: 50 gives
                    // (int)(0.5*127) = 63, and 100 gives 127.
                    int midiLevel = (int)( (double)this.level/100.0 * 127.0 );
                    for(int i=0;i<channels.length;i++) {
                        // Controller 7 is the MIDI channel volume controller.
                        channels[i].controlChange(7,midiLevel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void setMute(boolean mute) {
                try {
                    MidiChannel[] channels = sm_synthesizer.getChannels();
                    for (int i = 0; i < channels.length; i++) {
                        channels[i].setMute(mute);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        controls.put("MIDIControl", new MIDIControlImpl(this));
        try {
            // false asks for a sequencer not tied to the default synthesizer, so the connection
            // made in resumeImpl is the only route to sound.
            sm_sequencer = MidiSystem.getSequencer(false);
        } catch (MidiUnavailableException e) {
            e.printStackTrace();
        }
        setLoopCount(1);
    }

    protected void startImpl() {
        // The loop counter is reset on each start; the end-of-track listener calls resumeImpl
        // directly so the count carries on.
        loopRemaining = loopCount;
        resumeImpl();
    }

    protected void resumeImpl() {
        if (sm_sequencer == null) {
            return;
        }
        // A loaded sequence means setup is done, so playback continues from the current position.
        if (sm_sequencer.getSequence() != null) {
            try {
                sm_sequencer.start();
            } catch (Exception e) {
            }
            return;
        }
        Sequence sequence = null;
        try {
        	// Parse failures are printed and leave sequence null.
        	if(inputStream!=null) {
        		sequence = MidiSystem.getSequence(inputStream);
        	} else {
        		sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
        	}
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Added only during first setup, since later calls return above, so one listener serves
        // the player's lifetime.
        sm_sequencer.addMetaEventListener(new MetaEventListener() {
            public void meta(MetaMessage message) {
                // Meta type 47 is the MIDI end-of-track event.
                if (message.getType() == 47) {
                    // loopCount 3 plays three passes: 3→2 resume, 2→1 resume, 1→0 stop. A count of
                    // -1 is never decremented and repeats until stopped.
                    if (loopRemaining > 0) {
                        loopRemaining--;
                    }
                    notifyListeners(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
                    // Rewinds with this class's setMediaTime so the next pass starts from the
                    // beginning.
                    setMediaTime(0);
                    if (loopRemaining > 0 || loopRemaining == -1) {
                        resumeImpl();
                    } else {
                    	// The state is set directly, so listeners get END_OF_MEDIA but no STOPPED.
                    	PlayerMIDI.this.state = PREFETCHED;
                    }
                }
            }
        });
        try {
            sm_sequencer.open();
        } catch (MidiUnavailableException e) {
            e.printStackTrace();
        }
        try {
            sm_sequencer.setSequence(sequence);
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }
        // A sequencer that is itself a synthesizer is used directly; otherwise the default
        // synthesizer is opened and fed from the sequencer's transmitter.
        if (!(sm_sequencer instanceof Synthesizer)) {
            try {
                sm_synthesizer = MidiSystem.getSynthesizer();
                sm_synthesizer.open();
                Receiver synthReceiver = sm_synthesizer.getReceiver();
                Transmitter seqTransmitter = sm_sequencer.getTransmitter();
                seqTransmitter.setReceiver(synthReceiver);
            } catch (MidiUnavailableException e) {
                e.printStackTrace();
            }
        } else {
            sm_synthesizer = (Synthesizer) sm_sequencer;
        }
        VolumeControl volume = (VolumeControl) getControl("VolumeControl");
        // A level set before the synthesizer existed was only stored; it is applied now.
        if (volume.getLevel() != 100) volume.setLevel(volume.getLevel());
        try {
            sm_sequencer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopImpl() {
        try {
            // Stopping only pauses; the sequence stays loaded so the next resume continues from
            // the same position.
            if (sm_sequencer != null && sm_sequencer.isRunning()) {
                sm_sequencer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void closeImpl() {
        try {
            sm_sequencer.close();
            // The synthesizer is null if the player was never started.
            if (sm_synthesizer != null) sm_synthesizer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getDuration() {
        // Asks the sequencer directly, in microseconds, without PlayerImpl's CLOSED check.
        return sm_sequencer.getMicrosecondLength();
    }

    public long getMediaTime() {
        try {
            return sm_sequencer.getMicrosecondPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public long setMediaTime(long now) {
        try {
            sm_sequencer.setMicrosecondPosition(now);
            // Returns the position read back after seeking, or 0 on any failure.
            return sm_sequencer.getMicrosecondPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setLoopCount(int count) {
        // -1 means the end-of-track listener keeps resuming.
        loopCount = count;
        loopRemaining = loopCount;
    }
}
