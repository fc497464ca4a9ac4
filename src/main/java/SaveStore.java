/*
 * Keeps a BitBuffer's bytes in record 1 of an RMS store named storeName + "_" + storeSuffix. Each
 * method opens the store with create set and closes it again, so the methods can be called in any
 * order. When the store is empty, load and save write the current buffer as the first record.
 * RecordStoreException is swallowed in each method.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

        public BitBuffer data;
        private String storeName, storeSuffix;

        public SaveStore(int size, String name, String suffix)
   {
                data = new BitBuffer(size, true);
                storeName = name;
                storeSuffix = suffix;
        }

        /**
         * Because the store is opened with create set, this check also creates an empty store when
         * none exists.
         */
        public final boolean hasRecords()
   {
                try
    {
                        RecordStore store;

                        if((store = RecordStore.openRecordStore(storeName + "_" + storeSuffix, true)).getNumRecords() != 0)
      {
                                store.closeRecordStore();
                                return true;
                        }

                        store.closeRecordStore();
                }
    catch(RecordStoreException recordstoreexception) {}

                return false;
        }

        public final void load()
   {
                try
    {
                        RecordStore store;

                        // On an empty store, the buffer's current bytes become the first record,
                        // which RMS numbers 1.
                        if((store = RecordStore.openRecordStore(storeName + "_" + storeSuffix, true)).getNumRecords() == 0)
      {
                                store.addRecord(data.data, 0, data.data.length);
                        }
      else
      {
                                // Replaces the buffer's array with the stored one, so its length
                                // follows what was saved, not the size given to the constructor.
                                data.data = store.getRecord(1);
                        }

                        store.closeRecordStore();
                }
    catch(RecordStoreException recordstoreexception)
    {
                }
        }

        /**
         * Adds the first record or overwrites record 1; errors are dropped without notice, and the
         * store is closed after them too.
         */
        public final void save()
   {
                RecordStore store = null;
                try
    {
                        if((store = RecordStore.openRecordStore(storeName + "_" + storeSuffix, true)).getNumRecords() == 0)
      {
                                store.addRecord(data.data, 0, data.data.length);
                        }
      else
      {
                                // Later saves overwrite record 1 in place, so the store keeps a
                                // single record.
                                store.setRecord(1, data.data, 0, data.data.length);
                        }
                        store.closeRecordStore();
                }
    catch(RecordStoreException recordstoreexception)
    {
                        try
                        {
                                if(store != null)
                                {
                                        store.closeRecordStore();
                                }
                        }
                        catch(RecordStoreException closeexception)
                        {
                        }
                }
        }
}
