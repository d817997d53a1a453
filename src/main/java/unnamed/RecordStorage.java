package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
    public String[] storeNames;
    public int[] recordCounts;

    public final void setStores(String[] names, int[] counts) {
        this.storeNames = names;
        this.recordCounts = counts;
    }

    /**
     * recordIndex is 0-based and becomes the 1-based record id. Returns null when no names are
     * set, when opening or reading fails, and on the call that creates a missing store.
     */
    public final byte[] read(int storeIndex, int recordIndex) {
        if (this.storeNames == null) {
            return null;
        } else {
            byte[] data = null;
            RecordStore storage = null;

            try {
                storage = RecordStore.openRecordStore(this.storeNames[storeIndex], false);
                data = storage.getRecord(recordIndex + 1);
                storage.closeRecordStore();
            } catch (RecordStoreNotFoundException e) {
                // Missing store: create it with empty records.
                try {
                    storage = RecordStore.openRecordStore(this.storeNames[storeIndex], true);

                    // The empty records provide ids 1..recordCounts[storeIndex] for later
                    // setRecord calls.
                    for(int index = 0; index < this.recordCounts[storeIndex]; ++index) {
                        storage.addRecord(null, 0, 0);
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
    public final void write(int storeIndex, int recordIndex, byte[] data) {
        if (this.storeNames == null) {
        } else if (data == null) {
        } else {
            RecordStore storage = null;

            try {
                storage = RecordStore.openRecordStore(this.storeNames[storeIndex], false);
                storage.setRecord(recordIndex + 1, data, 0, data.length);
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
