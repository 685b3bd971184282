/*
 * Keeps a process-wide table of device definitions by name, filled from XML files, and tracks
 * which one the emulator currently uses. loadDevices parses a file into DeviceDefinition objects
 * and registers each one. selectDevice then picks the current device and copies the custom
 * properties onto it, after which getProperty and getIntProperty read from it. Custom properties
 * take effect only at the next selectDevice.
 */
package emulator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeviceLoader {

    /**
     * Maps name to DeviceDefinition; a later definition with the same name replaces the earlier
     * one.
     */
    static Hashtable deviceRegistry = new Hashtable();
    protected static DeviceDefinition currentDevice;
    protected static Properties customProperties = new Properties();

    /* clear all the known device definitions.
     */
    static void clearDevices() {
        deviceRegistry.clear();
    }


    /* load some XML device definitions.  Please be careful to load only
     * one of these containing any given device name.
     */
    static Vector loadDevices(String populationfile) throws Exception {
        Vector result = new Vector();
        try {
                DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                // do not resolve external entities in device files.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream is = null;
                // Reads from the file system first and falls back to a classpath resource of the
                // same name, looked up relative to this class's package unless the name starts
                // with a slash.
                try {
                    is = new FileInputStream(populationfile);
                } catch (Exception e) {
                    is = (new DeviceLoader()).getClass().getResourceAsStream(
                            populationfile);
                }
                // If neither source exists the stream is null and parse throws; the outer catch
                // prints the error and returns what was collected so far, which is empty here.
                Document doc = builder.parse(is); // an XML document instance.
                String[] deviceTags =
                        {"family", "device"};

                // All family elements, at any depth, are read before any device element, so
                // families come first in the result.
                for (int q = 0; q < deviceTags.length; q++) {
                    NodeList deviceList = doc.getElementsByTagName(
                            deviceTags[q]); // get a list of device nodes.

                    for (int n = 0; n < deviceList.getLength(); n++) {
                        Element element = (Element)deviceList.item(n);

                        DeviceDefinition ds = new DeviceDefinition(element);
                        deviceRegistry.put(ds.name, ds);
                        result.add(ds);
                    }
                }
            } catch (Exception e) {
            System.out.println("Failed to load XML file.");
            e.printStackTrace();
        }
        return result;
    }


    /**
     * attach the emulator to a known device specification.
     */
    static void selectDevice(String deviceName) {
        LogFrame.println("switch to: " + deviceName);
        DeviceDefinition ds = (DeviceDefinition)deviceRegistry.get(deviceName);
        // An unknown name keeps the previous current device and only logs the miss.
        if (ds != null)
            currentDevice = ds;
        else LogFrame.println("not found: " + deviceName);
        // Custom properties override the device's own values each time a device is selected; they
        // are written into the shared registry object itself.
        for (Enumeration e = customProperties.propertyNames();
        e.hasMoreElements();) {
            String key = (String)e.nextElement();
            currentDevice.defines.setProperty(key,
                    (String)customProperties.get(key));
        }

    }

    /** get a handle on a particular device. */
    static DeviceDefinition findDevice(String deviceName) {
        return (DeviceDefinition)deviceRegistry.get(deviceName);
    }

    static String getCurrentDeviceName() {
        return currentDevice.name;
    }

    public static String getProperty(String key) {
        return currentDevice.getProperty(key);
    }


    static int getIntProperty(String key) {
        return currentDevice.getIntProperty(key);
    }


    /**
     * add a custom property to the device registry.
     */
    static void setCustomProperty(String name, String value) {
        // Names are upper-cased, so "screen_width" overrides SCREEN_WIDTH once selectDevice next
        // runs.
        customProperties.setProperty(name.toUpperCase(), value);
    }


    static Enumeration listDeviceNames() {
        // A keys enumeration over the live registry, in no set order.
        return deviceRegistry.keys();
    }

    static Enumeration listJavaDeviceNames() {
        // Keeps only devices defining __java, SCREEN_WIDTH and SCREEN_HEIGHT; the temporary table
        // yields each name once.
        Hashtable hashtable = new Hashtable();
        for (Enumeration e = deviceRegistry.elements(); e.hasMoreElements(); ) {
            DeviceDefinition w = (DeviceDefinition) e.nextElement();
            if (w.defines.containsKey("__java") && w.defines.containsKey("SCREEN_WIDTH") && w.defines.containsKey("SCREEN_HEIGHT"))
                hashtable.put(w.name, w);
        }
        return hashtable.keys();
    }
}
