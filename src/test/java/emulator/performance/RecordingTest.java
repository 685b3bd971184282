package emulator.performance;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class RecordingTest {

    @Test
    public void imageDrawsAreRecordedAndReplayed() throws Exception {
        Image src = Image.createImage(4, 6);
        Graphics s = src.getGraphics();
        s.setColor(0x123456);
        s.fillRect(0, 0, 4, 3);
        Graphics g = new Graphics(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), null);
        g.translate(2, 3);
        g.drawImage(src, 0, 0, 0); // not recording
        Collector.waitSync(1, false);
        Collector.startFrame();
        Thread.sleep(2);
        g.drawRegion(src, 0, 0, 4, 6, 5, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
        Collector.endFrame();
        assertFalse(Collector.isRecording());

        DefaultMutableTreeNode[] roots = Collector.getAllTreeEvents();
        assertEquals(1, roots.length);
        assertEquals(1, roots[0].getChildCount());
        GraphicsImageEvent e = (GraphicsImageEvent) ((DefaultMutableTreeNode) roots[0].getChildAt(0)).getUserObject();
        assertEquals("drawRegion", e.toString());
        assertEquals(2, e.translateX);
        assertEquals(10, e.x);
        assertEquals(6, e.height);
        assertEquals(5, e.transform);
        assertTrue(e.m_timeend > e.m_timestamp);
        Collector collector = (Collector) roots[0].getUserObject();
        assertEquals(e.m_timeend - e.m_timestamp, collector.totalDuration);

        // replay onto another image: the 90-degree turn puts the filled top half on the right
        BufferedImage replay = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        e.execute(new Context(new Graphics(replay, null)));
        assertEquals(0xFF123456, replay.getRGB(2 + 10 - 1, 3 + 10 - 1));
        assertEquals(0xFFFFFFFF, replay.getRGB(2 + 10 - 6, 3 + 10 - 4));
        assertEquals(0xFF000000, replay.getRGB(2 + 10, 3 + 10));
    }
}
