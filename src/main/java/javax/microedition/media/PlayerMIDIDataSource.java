/*
 * Feeds PlayerMIDI from the first stream of a DataSource instead of a byte array. resumeImpl
 * parses the inputStream set here, and closing shuts the MIDI devices before stopping and
 * disconnecting the source.
 */
package javax.microedition.media;

import java.io.IOException;

import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceInputStreamImpl;
import javax.microedition.media.protocol.SourceStream;

public class PlayerMIDIDataSource extends PlayerMIDI {
  DataSource dataSource;
  SourceStream sourceStream;

  public PlayerMIDIDataSource(DataSource dataSource) throws IOException, MediaException {
    super(new byte[0],dataSource.getContentType());
    this.dataSource = dataSource;
    dataSource.connect();
    dataSource.start();
    sourceStream = dataSource.getStreams()[0];
    inputStream = new SourceInputStreamImpl(sourceStream);
	if(inputStream.markSupported()) {
		inputStream.mark(inputStream.available());
	}
  }

  protected void closeImpl() {
    super.closeImpl();
	try {
		// A failing stop is ignored so disconnect still runs.
		dataSource.stop();
    } catch (IOException e) {
	}
    dataSource.disconnect();
  }
}
