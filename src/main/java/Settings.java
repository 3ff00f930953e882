/*
 * Keeps a fixed set of byte flags, each known by an index given at construction, in a record store
 * named after the MIDlet's class. The constructor reads record 1 once and matches each stored
 * index to its slot in the indices array. getFlag then answers from memory alone, and setFlag
 * updates memory before rewriting the whole record with every flag marked stored. An index not in
 * the array is skipped on load, reads as the default and is never written. Any failure to open,
 * read or write the store is swallowed, so the flags then live only in memory.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Byte flags kept in the phone's record store, one store per MIDlet. Its single record holds a
 * pair of bytes, flag index and value, for each flag stored so far.
 */
public class Settings {

    private String storeName;
    private int[] indices;
    private byte[] values;
    private boolean[] stored;

    public Settings(MIDlet midlet, int[] indices) {
        storeName = midlet.getClass().getName() + "_settings";
        this.indices = indices;
        values = new byte[indices.length];
        stored = new boolean[indices.length];
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                // The test i + 1 < data.length skips a trailing odd byte, so only whole
                // index/value pairs are read.
                for (int i = 0; i + 1 < data.length; i += 2) {
                    // The stored index byte widens to an int before it is matched against the
                    // indices array.
                    int slot = slotOf(data[i]);
                    if (slot != -1) {
                        values[slot] = data[i + 1];
                        stored[slot] = true;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    public byte getFlag(int index, byte defaultValue) {
        int slot = slotOf(index);
        return slot != -1 && stored[slot] ? values[slot] : defaultValue;
    }

    public void setFlag(int index, byte value) {
        int slot = slotOf(index);
        if (slot == -1) {
            return;
        }
        values[slot] = value;
        stored[slot] = true;

        int count = 0;
        // The buffer is sized for every flag, and count marks how much of it is used. For indices
        // {0, 1, 2} with only 0 and 2 stored, it holds [0, v0, 2, v2] and count is 4.
        byte[] data = new byte[indices.length * 2];
        for (int i = 0; i < indices.length; i++) {
            if (stored[i]) {
                data[count++] = (byte) indices[i];
                data[count++] = values[i];
            }
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // The first save adds the record, which becomes record 1 in a new store. Each later
            // save overwrites it with only the first count bytes.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, count);
            } else {
                store.addRecord(data, 0, count);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private int slotOf(int index) {
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
