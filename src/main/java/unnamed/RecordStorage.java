package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
    public String[] recordNames;
    public int[] recordCounts;

    public final void setStores(String[] names, int[] counts) {
        this.recordNames = names;
        this.recordCounts = counts;
    }

    /**
     * recordCount is 0-based and becomes the 1-based record id. Returns null when no names are
     * set, when opening or reading fails, and on the call that creates a missing store.
     */
    public final byte[] read(int recordIndex, int recordCount) {
        if (this.recordNames == null) {
            return null;
        } else {
            byte[] data = (byte[])null;
            RecordStore storage = null;

            try {
                storage = RecordStore.openRecordStore(this.recordNames[recordIndex], false);
                data = storage.getRecord(recordCount + 1);
                storage.closeRecordStore();
            } catch (RecordStoreNotFoundException e) {
                // Missing store: create it with empty records.
                try {
                    storage = RecordStore.openRecordStore(this.recordNames[recordIndex], true);

                    // The empty records provide ids 1..recordCounts[recordIndex] for later
                    // setRecord calls.
                    for(int index = 0; index < this.recordCounts[recordIndex]; ++index) {
                        storage.addRecord((byte[])null, 0, 0);
                    }

                    storage.closeRecordStore();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                if (storage != null) {
                    try {
                        storage.closeRecordStore();
                    } catch (Exception e) {}
                }
            }

            return data;
        }
    }

    /**
     * Ignored when names or data are null. The store must already exist, as read creates it;
     * otherwise the exception is printed and nothing is saved.
     */
    public final void write(int recordIndex, int recordId, byte[] data) {
        if (this.recordNames == null) {
        } else if (data == null) {
        } else {
            RecordStore storage = null;

            try {
                storage = RecordStore.openRecordStore(this.recordNames[recordIndex], false);
                storage.setRecord(recordId + 1, data, 0, data.length);
                storage.closeRecordStore();
            } catch (Exception exception) {
                exception.printStackTrace();
                if (storage != null) {
                    try {
                        storage.closeRecordStore();
                    } catch (Exception e) {}
                }
            }
        }
    }
}
