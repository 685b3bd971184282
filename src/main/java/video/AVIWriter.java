/*
 * start writes a fixed 224-byte little-endian header with zero placeholders for the RIFF size,
 * movi size and frame counts. addFrame appends one JPEG chunk per call at the end of the file and
 * buffers its 16-byte idx1 entry in memory. finish appends the buffered index and patches the
 * placeholders at their fixed offsets. file is null before start and after finish, and addFrame
 * and finish return at once while it is null; calls must therefore go start, any number of
 * addFrame, then finish once.
 */
package video;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Writes a RIFF AVI file with one video stream of Motion-JPEG frames, each encoded through ImageIO.
 * The frame counts, the sizes and the idx1 index are written by finish().
 */
public class AVIWriter {

    /**
     * The header is MOVI + 4 = 224 bytes, so the first frame chunk starts at 224 and its idx1
     * offset is 224 - 220 = 4.
     */
    private static final int MOVI = 220; // offset of the "movi" list type

    private RandomAccessFile file;
    private int frameCount;
    private ByteArrayOutputStream index = new ByteArrayOutputStream();

    /**
     * showDialog would show the host's codec chooser, which this machine does not have: it is
     * ignored and the frames are always Motion-JPEG. Returns false when the file cannot be written.
     */
    public boolean start(String path, boolean showDialog, int msPerFrame, int width, int height) {
        try {
            ByteBuffer b = header(MOVI + 4);
            // The zero RIFF size is patched at offset 4 by finish.
            b.put("RIFF".getBytes()).putInt(0).put("AVI ".getBytes());
            b.put("LIST".getBytes()).putInt(192).put("hdrl".getBytes());
            // avih gives microseconds per frame, e.g. 100 ms becomes 100000; the 0x10 flag marks
            // that an idx1 index follows the data.
            b.put("avih".getBytes()).putInt(56).putInt(msPerFrame * 1000).putInt(0).putInt(0).putInt(0x10);
            // Total frames at offset 48 starts at 0 and is patched later; the stream count is 1
            // and the width and height land at 64 and 68.
            b.putInt(0).putInt(0).putInt(1).putInt(0).putInt(width).putInt(height).put(new byte[16]);
            b.put("LIST".getBytes()).putInt(116).put("strl".getBytes());
            b.put("strh".getBytes()).putInt(56).put("vidsMJPG".getBytes()).putInt(0).putInt(0).putInt(0);
            // Scale msPerFrame over rate 1000 gives seconds per frame, e.g. 100/1000 is 10 frames
            // a second; the stream length at offset 140 is patched later.
            b.putInt(msPerFrame).putInt(1000).putInt(0).putInt(0).putInt(0).putInt(-1).putInt(0);
            b.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
            b.put("strf".getBytes()).putInt(40).putInt(40).putInt(width).putInt(height);
            // The 40-byte bitmap header declares 24-bit MJPG data with an image size of width *
            // height * 3.
            b.putShort((short) 1).putShort((short) 24).put("MJPG".getBytes()).putInt(width * height * 3);
            b.putInt(0).putInt(0).putInt(0).putInt(0);
            // The zero movi size sits at MOVI - 4 = 216, just before the "movi" type at 220.
            b.put("LIST".getBytes()).putInt(0).put("movi".getBytes());
            file = new RandomAccessFile(path, "rw");
            // "rw" mode keeps old contents, and addFrame appends at file.length(), so an older,
            // longer file has to be truncated first.
            file.setLength(0);
            file.write(b.array());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // finish returns at once if the file was never opened; otherwise it closes it, and
            // either way later frames are then ignored.
            finish();
            return false;
        }
    }

    /**
     * Appends the image as one "00dc" chunk, padded to an even length, and indexes it as a key frame.
     */
    public void addFrame(BufferedImage image) {
        if (file == null) {
            return;
        }
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            // Seeking to the current length makes each frame an append no matter where the file
            // pointer was left.
            long pos = file.length();
            file.seek(pos);
            file.write(header(8).put("00dc".getBytes()).putInt(jpeg.size()).array());
            file.write(jpeg.toByteArray());
            // RIFF chunks start on even offsets, so an odd JPEG gets a pad byte the chunk size
            // does not count: 1001 bytes of data occupy 8 + 1001 + 1 = 1010 bytes.
            if ((jpeg.size() & 1) != 0) {
                file.write(0);
            }
            // The index entry holds the chunk id, the key-frame flag 0x10, the header offset
            // measured from the "movi" type, and the unpadded size.
            index.write(header(16).put("00dc".getBytes()).putInt(0x10).putInt((int) (pos - MOVI)).putInt(jpeg.size()).array());
            frameCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the index, fills in the sizes and frame counts, and closes the file. Does nothing when
     * the writer never started.
     */
    public void finish() {
        if (file == null) {
            return;
        }
        try {
            // Taken before idx1 is written, so the movi list size is moviEnd - 220; with no frames
            // that is just the 4-byte "movi" type.
            long moviEnd = file.length();
            file.seek(moviEnd);
            file.write(header(8).put("idx1".getBytes()).putInt(index.size()).array());
            file.write(index.toByteArray());
            // The RIFF size excludes the "RIFF" tag and the size field itself, hence the 8.
            patch(4, (int) file.length() - 8);        // RIFF size
            patch(48, frameCount);                    // avih total frames
            patch(140, frameCount);                   // strh length
            patch(MOVI - 4, (int) (moviEnd - MOVI));  // movi list size
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when writing failed, so a second finish does nothing.
        file = null;
    }

    private static ByteBuffer header(int size) {
        // RIFF fields are little-endian, which ByteBuffer does not use by default.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void patch(long pos, int value) throws IOException {
        file.seek(pos);
        // RandomAccessFile.writeInt writes big-endian, so the bytes are reversed to keep the file
        // little-endian.
        file.writeInt(Integer.reverseBytes(value));
    }
}
