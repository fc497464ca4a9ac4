import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS-backed persistent state.
 * Stores five int values in a single record.
 */
public final class SaveStore2 {

	public static int unlockedSkin = 0;
	public static int height = 0;
	public static int globalScore = 0;
	public static int maxCombo = 0;
	public static int winnings = 0;

	public static int recordId = 0;
	public static RecordStore store;

	/** Load persisted values from the RMS record store. */
	public static final void load() {
		byte[] data = null;

		// With no open store, the fields fall back to defaults. load never opens the store itself.
		if (store == null) {
			reset();
			return;
		}

		try {
			// Empty store: initialize and save defaults
			if (store.getNumRecords() == 0) {
				// On first use, the five zero defaults are written so recordId names an existing
				// record that save can overwrite.
				reset();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				try {
					dos.writeInt(unlockedSkin);
					dos.writeInt(height);
					dos.writeInt(globalScore);
					dos.writeInt(maxCombo);
					dos.writeInt(winnings);
				} catch (Exception ignore) {
				}

				data = baos.toByteArray();
				recordId = store.addRecord(data, 0, data.length);
				return;
			}

			// Load the newest record (best effort)
			recordId = store.getNextRecordID();
			if (recordId > 0) {
				recordId--;
			}

			data = store.getRecord(recordId);
			if (data == null) {
				reset();
				return;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			// The read order must match the write order used when saving.
			unlockedSkin = dis.readInt();
			height = dis.readInt();
			globalScore = dis.readInt();
			maxCombo = dis.readInt();
			winnings = dis.readInt();

		} catch (Exception ignore) {
			// Intentionally ignore corrupted or missing records
		}
	}

	/** Reset all values to defaults. */
	public static final void reset() {
		unlockedSkin = 0;
		height = 0;
		globalScore = 0;
		maxCombo = 0;
		winnings = 0;
	}

	/** Persist values to the RMS record store. */
	public static final void save() {
		if (store == null) {
			try {
				// The store is reopened here, creating "wg" if absent, and is closed again below.
				store = RecordStore.openRecordStore("wg", true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
				return;
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeInt(unlockedSkin);
			dos.writeInt(height);
			dos.writeInt(globalScore);
			dos.writeInt(maxCombo);
			dos.writeInt(winnings);
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] data = baos.toByteArray();

		try {
			// This overwrites the record whose id load picked or created. Before any load found
			// one, recordId is 0 and the values go into a new record, the newest that load reads.
			if (recordId == 0) {
				recordId = store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(recordId, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		try {
			store.closeRecordStore();
		} catch (Exception ignore) {
		}

		// After every save, store is null, so a later load without reopening resets to defaults.
		store = null;
	}

}
