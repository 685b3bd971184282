/*
 * Writes three solid red, green and blue 40x30 frames with AVIWriter, then reads the file's bytes
 * little-endian at fixed offsets. It checks the movi list, the idx1 index after it, and each
 * indexed chunk, which must decode as a JPEG of the right colour.
 */
package video;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class AVIWriterTest {

    private static String fourcc(ByteBuffer b, int pos) {
        // Reads the four bytes at pos as a RIFF four-character code.
        return new String(b.array(), pos, 4);
    }

    @Test
    public void writesIndexedMotionJpegAviThatReadsBack() throws Exception {
        File f = File.createTempFile("video", ".avi");
        f.deleteOnExit();
        AVIWriter w = new AVIWriter();
        assertTrue(w.start(f.getPath(), true, 66, 40, 30));
        Color[] colors = {Color.red, Color.green, Color.blue};
        for (Color c : colors) {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(c);
            g.fillRect(0, 0, 40, 30);
            w.addFrame(img);
        }
        w.finish();

        // the index points at each frame's chunk in the movi list, and each frame decodes as JPEG
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The movi list starts at a fixed place: its size field sits at 216 and its type code at
        // 220.
        assertEquals("movi", fourcc(b, 220));

        // A list's size counts from its type code, so 216 + 4 + size lands just past the movi
        // list, where idx1 begins.
        int idx1 = 216 + 4 + b.getInt(216);
        assertEquals("idx1", fourcc(b, idx1));
        // Each index entry takes 16 bytes (chunk id, flags, offset, size), so three frames make
        // 48.
        assertEquals(3 * 16, b.getInt(idx1 + 4));
        for (int i = 0; i < 3; i++) {
            int e = idx1 + 8 + i * 16;
            // Offsets in the index count from the movi type code at 220, so adding 220 gives the
            // chunk's position in the file.
            int chunk = 220 + b.getInt(e + 8);
            assertEquals("00dc", fourcc(b, chunk));
            // The size in the index must equal the size in the chunk's own header.
            assertEquals(b.getInt(e + 12), b.getInt(chunk + 4));
            // The JPEG data starts after the 8-byte chunk header of id and size.
            BufferedImage frame = ImageIO.read(new ByteArrayInputStream(b.array(), chunk + 8, b.getInt(chunk + 4)));
            Color c = new Color(frame.getRGB(20, 15));
            // JPEG is lossy, so the centre pixel only has to come within a summed channel
            // difference of 30 of the colour drawn.
            assertTrue(c + " for " + colors[i], Math.abs(c.getRed() - colors[i].getRed()) + Math.abs(c.getGreen() - colors[i].getGreen())
                    + Math.abs(c.getBlue() - colors[i].getBlue()) < 30);
        }
    }
}
