/*
 * Checks RecordStore as a game uses it. A game built into a jar saves records through the emulator
 * with an RMS folder and a size limit, and the test then reopens the store to check ids, deletion
 * and the limit. Two more tests open stores directly in a temporary folder: one after a record's
 * data has vanished, and one for a sorted enumeration that is kept updated.
 */
package javax.microedition.rms;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import emulator.GLEmulator;
import emulator.GameJar;

public class RecordStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Adds c, a, x and b as ids 1 to 4 and deletes id 2 (a). The filter drops x and the comparator
     * sorts by first byte, so the enumeration yields b then c and seen becomes "bc".
     */
    static final String GAME = "import javax.microedition.midlet.*;\n"
            + "import javax.microedition.rms.*;\n"
            + "public class SaveGame extends MIDlet implements RecordFilter, RecordComparator {\n"
            + "  public static String seen;\n"
            + "  public boolean matches(byte[] r) { return r[0] != 'x'; }\n"
            + "  public int compare(byte[] a, byte[] b) { return a[0] < b[0] ? PRECEDES : a[0] > b[0] ? FOLLOWS : EQUIVALENT; }\n"
            + "  protected void startApp() {\n"
            + "    String s = \"\";\n"
            + "    try {\n"
            + "      RecordStore rs = RecordStore.openRecordStore(\"/save\", true);\n"
            + "      rs.addRecord(\"c\".getBytes(), 0, 1); rs.addRecord(\"a\".getBytes(), 0, 1);\n"
            + "      rs.addRecord(\"x\".getBytes(), 0, 1); rs.addRecord(\"b\".getBytes(), 0, 1);\n"
            + "      rs.deleteRecord(2);\n"
            + "      RecordEnumeration e = rs.enumerateRecords(this, this, false);\n"
            + "      while (e.hasNextElement()) s += new String(e.nextRecord());\n"
            + "      rs.closeRecordStore();\n"
            + "    } catch (Exception e) { s += e; }\n"
            + "    seen = s;\n"
            + "  }\n"
            + "  protected void pauseApp() {}\n"
            + "  protected void destroyApp(boolean u) {}\n"
            + "}\n";

    @Test(timeout = 60000)
    public void gameKeepsRecordsInTheRmsFolderWithinTheMaximumSize() throws Exception {
        File jar = GameJar.build(tmp.newFolder("game"), "SaveGame", Map.of("SaveGame", GAME), null);
        File rms = tmp.newFolder("rms");
        // -rms names the store folder and -rmsmaxsize caps the store at 5 bytes of record data, as
        // the checks below show.
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath(), "-rms", rms.getPath(), "-rmsmaxsize", "5"});
        assertEquals("bc", GLEmulator.pMidlet.getClass().getField("seen").get(null));
        // The store the game opened as "/save" is written as Game__save.rs in that folder.
        assertTrue(new File(rms, "Game__save.rs").exists());

        // a new session reads the store back from the folder
        RecordStore rs = RecordStore.openRecordStore("save", false);
        // Records c, x and b remain. Ids are not renumbered, so b is still id 4 and the deleted id
        // 2 throws.
        assertEquals(3, rs.getNumRecords());
        assertEquals("b", new String(rs.getRecord(4)));
        try {
            rs.getRecord(2);
            fail("deleted record read");
        } catch (InvalidRecordIDException e) {
        }
        // 3 bytes stored, -rmsmaxsize 5
        try {
            // Adding 3 bytes would make 6, over the limit of 5.
            rs.addRecord(new byte[3], 0, 3);
            fail("store grew past -rmsmaxsize");
        } catch (RecordStoreFullException e) {
        }
        // Two bytes fill the store to exactly 5. The new id is 5 because id 2 of the deleted
        // record is not reused.
        assertEquals(5, rs.addRecord(new byte[2], 0, 2));
        assertEquals(0, rs.getSizeAvailable());
    }

    @Test
    public void storeKeepsWorkingWhenARecordsDataIsGone() throws Exception {
        // Folder and size limit are set through static calls, so each test sets both before
        // opening its store.
        RecordStore.setRMSFolder(tmp.getRoot().getPath());
        RecordStore.setRMSMaximumSize(-1);
        RecordStore rs = RecordStore.openNamedRecordStore("lost", "", "suite", true, 0, true);
        rs.addRecord("ab".getBytes(), 0, 2);
        // gone from the folder, or from memory when no jar runs
        File data = new File(tmp.getRoot(), "suite__lost_1");
        // The first record's data is removed both from disk and from the in-memory map of virtual
        // files, whichever one the store uses.
        data.delete();
        VirtualRecordStore.virtualFiles.remove(data.getPath());
        // Adding still works and takes id 2, and getSize counts only 3 bytes, so the lost record
        // adds nothing.
        assertEquals(2, rs.addRecord("cde".getBytes(), 0, 3));
        assertEquals(3, rs.getSize());
    }

    @Test
    public void enumerationKeepsStableOrderAndFollowsTheStoreWhenKeptUpdated() throws Exception {
        RecordStore.setRMSFolder(tmp.getRoot().getPath());
        RecordStore.setRMSMaximumSize(-1);
        RecordStore rs = RecordStore.openNamedRecordStore("e", "", "suite", true, 0, true);
        // Ids 1, 2 and 3 hold b1, a2 and b3.
        rs.addRecord("b1".getBytes(), 0, 2);
        rs.addRecord("a2".getBytes(), 0, 2);
        rs.addRecord("b3".getBytes(), 0, 2);
        // There is no filter, and the comparator looks at the first byte only, so b1 and b3
        // compare as EQUIVALENT.
        RecordEnumeration e = rs.enumerateRecords(null, new RecordComparator() {
            public int compare(byte[] a, byte[] b) {
                return a[0] == b[0] ? EQUIVALENT : a[0] < b[0] ? PRECEDES : FOLLOWS;
            }
        }, true);
        // order a2, b1, b3: records that compare equal keep the store's order
        assertEquals(2, e.nextRecordId());
        assertEquals(1, e.nextRecordId());
        // With keepUpdated true, adding a4 (id 4) and deleting b1 (id 1) rebuild the enumeration.
        rs.addRecord("a4".getBytes(), 0, 2);
        rs.deleteRecord(1);
        // kept updated: now a2, a4, b3
        assertEquals(3, e.numRecords());
        // After the two ids already read, the next record is b3, the last one.
        assertEquals("b3", new String(e.nextRecord()));
        // Reading beyond the last record throws InvalidRecordIDException instead of returning a
        // value.
        try {
            e.nextRecordId();
            fail("stepped past the end");
        } catch (InvalidRecordIDException ex) {
        }
    }
}
