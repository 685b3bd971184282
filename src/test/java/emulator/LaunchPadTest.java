/*
 * Drives the launcher and the custom device editor through their own controls, read by reflection
 * on private fields. Before the launcher is created, the custom devices file is moved into a
 * temporary folder, so saving and reloading never touch the real file. The tests check that the
 * command line follows the chosen jar, device and overrides, and that a device saved in the editor
 * reaches the launcher. They also check that an editor which cannot save keeps the file and stays
 * open, and that Help shows its document.
 */
package emulator;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The launcher and the device editor, driven through their own controls. */
public class LaunchPadTest {
    /**
     * Created once for the class and deleted after it, so the devices file persists across tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static LaunchPad pad;

    @BeforeClass
    public static void open() throws Exception {
        // Must be set before `LaunchPad` is constructed so that it loads and watches the temporary
        // file.
        CustomDevicesFrame.devicesFileName = new File(tmp.getRoot(), "customdevices.xml").getPath();
        pad = new LaunchPad();
    }

    static Object field(Object o, String name) throws Exception {
        // Reads a private field by name from the object's own class; inherited fields are not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String command() throws Exception {
        return ((JTextArea) field(pad, "commandArea")).getText();
    }

    @Test
    public void commandFollowsTheDeviceTheJarTheOverridesAndTheClients() throws Exception {
        JComboBox jars = (JComboBox) field(pad, "jarCombo");
        String jar = new File(tmp.getRoot(), "Game_N95_EN.jar").getPath();
        jars.insertItemAt(jar, 0);
        // Guess derives the device and the locale from the jar's file name, which the two asserts
        // below check.
        jars.setSelectedIndex(0);
        ((AbstractButton) field(pad, "guessDeviceButton")).doClick();
        assertTrue(command(), command().startsWith("javaw.exe -cp ./glemulator.jar -Dmicroedition.locale=en"));
        assertTrue(command(), command().contains("emulator.GLEmulator  -device \"n95\" -jar \"" + jar + "\""));

        // only a value differing from the device's is sent, in blue
        JTextField width = (JTextField) field(pad, "screenWidthField");
        // 240 is the chosen device's own width, so no override is sent yet.
        assertEquals("240", width.getText());
        assertFalse(command().contains("-dSCREEN_WIDTH"));
        width.setText("200");
        // The action event makes the launcher rebuild the command as pressing Enter would.
        width.postActionEvent();
        assertTrue(command(), command().contains(" -dSCREEN_WIDTH=200 "));
        assertEquals(Color.blue, width.getForeground());

        ((AbstractButton) field(pad, "multiJarCheck")).doClick();
        ((JTextField) field(pad, "clientJarField2")).setText("fr.jar");
        pad.updateCommand();
        assertTrue(command(), command().endsWith(" -server -waitclientCount 1"));
        // Client 0 yields an empty command here, while client 2 has its jar set.
        assertEquals("", pad.clientCommand(0));
        String client = pad.clientCommand(2);
        // The client command carries the server's width override as well as its own jar and index.
        assertTrue(client, client.contains(" -jar \"fr.jar\" -dSCREEN_WIDTH=200 ") && client.endsWith(" -client 2"));
    }

    @Test
    public void deviceSavedInTheEditorIsListedByTheLauncher() throws Exception {
        JComboBox devices = (JComboBox) field(pad, "deviceCombo");
        devices.setSelectedItem("n95");
        // `n95` is selected first, so the later reload must end back on it.
        CustomDevicesFrame editor = new CustomDevicesFrame();
        ((JComboBox) field(editor, "parentCombo")).setSelectedItem("n70");
        ((AbstractButton) field(editor, "newDeviceButton")).doClick();
        ((JTextField) field(editor, "nameField")).setText("My Phone");
        ((JTextField) field(editor, "screenWidthField")).setText("200");
        ((AbstractButton) field(editor, "saveButton")).doClick();
        String xml = Files.readString(new File(CustomDevicesFrame.devicesFileName).toPath());
        assertTrue(xml, xml.contains("<device name=\"My Phone\" parent=\"n70\">"));
        // Only the width differs from the parent, so only it is written as a define.
        assertTrue(xml, xml.contains("<define name=\"SCREEN_WIDTH\" value=\"200\"/>"));
        assertFalse(xml, xml.contains("SCREEN_HEIGHT"));

        // the launcher notices the changed file and reloads its list; the reload ends by selecting n95 again
        for (int i = 0; i < 50 && (((javax.swing.DefaultComboBoxModel) devices.getModel()).getIndexOf("my phone") < 0 || !"n95".equals(devices.getSelectedItem())); i++)
            Thread.sleep(100);
        devices.setSelectedItem("my phone");
        assertEquals("200", ((JTextField) field(pad, "screenWidthField")).getText());
        // 208 is not set on the new device, so it comes from its parent.
        assertEquals("208", ((JTextField) field(pad, "screenHeightField")).getText());
        assertTrue(command(), command().contains(" -device \"my phone\" "));
    }

    @Test
    public void editorThatCannotSaveKeepsTheFileAndStaysOpen() throws Exception {
        String shared = CustomDevicesFrame.devicesFileName;
        File file = tmp.newFile("orphan.xml");
        // One device names a parent that does not exist, which is what makes the save fail.
        String xml = "<devices><device name='Kept' parent='n70'/><device name='Orphan' parent='no such'/></devices>";
        Files.writeString(file.toPath(), xml);
        CustomDevicesFrame.devicesFileName = file.getPath();
        try {
            CustomDevicesFrame editor = new CustomDevicesFrame();
            ((AbstractButton) field(editor, "saveButton")).doClick();
            assertTrue(editor.isDisplayable());
            // The failed save leaves the file byte for byte as it was written.
            assertEquals(xml, Files.readString(file.toPath()));
        } finally {
            // Restores the shared file name so that later tests use the temporary devices file
            // again.
            CustomDevicesFrame.devicesFileName = shared;
        }
    }

    @Test
    public void helpOpensTheHelpDocument() throws Exception {
        ((AbstractButton) field(pad, "helpButton")).doClick();
        for (Frame f : Frame.getFrames())
            if (f.getTitle().equals("Help")) {
                // The help frame holds a scroll pane whose view is the `JEditorPane` showing the
                // document.
                JEditorPane pane = (JEditorPane) ((JScrollPane) ((JFrame) f).getContentPane().getComponent(0)).getViewport().getView();
                for (int i = 0; i < 50 && !pane.getText().contains("-waitclientCount"); i++)
                    Thread.sleep(100); // the page loads on its own thread
                assertTrue(pane.getText().contains("-waitclientCount"));
                return;
            }
        // Reached only when no frame titled "Help" exists after the click.
        fail("no help window");
    }
}
