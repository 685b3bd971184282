/*
 * Loads a device XML whose device inherits from a family declared after it, then checks which
 * define wins for each property and what an undefined property returns.
 */
package emulator;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DeviceLoaderTest {

    @Test
    public void devicesInheritFromTheirFamilyAndTheFirstDefineWins() throws Exception {
        File xml = File.createTempFile("devices", ".xml");
        xml.deleteOnExit();
        Files.writeString(xml.toPath(), "<devices>"
                + "<device name='Phone-A' parent='Series'><define name='SCREEN_WIDTH' value='176'/>"
                + "<define name='SCREEN_WIDTH' value='999'/></device>"
                + "<family name='Series'><define name='SCREEN_WIDTH' value='128'/>"
                + "<define name='SCREEN_HEIGHT' value='208'/></family></devices>");
        DeviceLoader.loadDevices(xml.getPath());

        // Looked up in lower case, yet the device is declared as "Phone-A".
        DeviceDefinition d = DeviceLoader.findDevice("phone-a");
        // The device's first define, 176, wins over both its own 999 and the family's 128.
        assertEquals(176, d.getIntProperty("SCREEN_WIDTH"));
        // The height comes from the family alone.
        assertEquals(208, d.getIntProperty("SCREEN_HEIGHT"));
        // A property defined nowhere comes back as an empty string, not null.
        assertEquals("", d.getProperty("KEY_S1"));
    }
}
