/*
 * Keeps a Persistable's serialized state in the first record of a named RMS record store, read and
 * written as one byte array. reinitialize creates the store with a record of defaults; save and
 * load open it without creating it, so before that they fail, with load returning false. delete
 * removes the whole store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Serializer that writes the data of a Persistable to a single rms record
 */
public final class RecordStorage {
	private String recordName;
	private Persistable serializer;
	/**
	 * Id of the record last used; set from the enumeration in save and load, and from addRecord in
	 * reinitialize.
	 */
	private int recordId = -1;

	public RecordStorage(String recordName, Persistable serializer) {
		this.recordName = recordName;
		this.serializer = serializer;
	}

	public final void save() {
		RecordStore r = null;

		try {
			r = RecordStore.openRecordStore(this.recordName, false);

			// The first record the enumeration yields is the one overwritten; an empty store
			// throws here and nothing is written.
			RecordEnumeration e = r.enumerateRecords(null, null, false);
			this.recordId = e.nextRecordId();

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);

			// The whole state is serialized into memory before it replaces the record.
			this.serializer.write(o);

			r.setRecord(this.recordId, bo.toByteArray(), 0,
				bo.toByteArray().length);
			r.closeRecordStore();
		} catch (Exception e) {
		} finally {
			try {
				r.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}

	public final boolean load() {
		RecordStore r = null;

		try {
			r = RecordStore.openRecordStore(this.recordName, false);

			RecordEnumeration e = r.enumerateRecords(null, null, false);

			// Same record choice as save; a missing store or record lands in the catch and returns
			// false.
			this.recordId = e.nextRecordId();

			byte[] data = r.getRecord(this.recordId);

			DataInputStream i = new DataInputStream(new ByteArrayInputStream(
						data));
			this.serializer.read(i);
			r.closeRecordStore();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				r.closeRecordStore();
			} catch (Throwable t) {
			}
		}

		return true;
	}

	public final void reinitialize() {
		try {
			// Any existing store is dropped, so the store reopened below is usually empty and
			// receives the defaults as its single record.
			RecordStore.deleteRecordStore(this.recordName);
		} catch (Exception e) {
		}

		RecordStore r = null;

		try {
			r = RecordStore.openRecordStore(this.recordName, true);

			if (r.getNumRecords() == 0) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream o = new DataOutputStream(bo);
				this.serializer.writeDefaults(o);
				this.recordId = r.addRecord(bo.toByteArray(), 0,
						bo.toByteArray().length);
			}

			r.closeRecordStore();
		} catch (Exception e) {
		} finally {
			try {
				r.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}

	public final boolean delete() {
		try {
			RecordStore.deleteRecordStore(this.recordName);
		} catch (RecordStoreNotFoundException e) {
			return true;
		} catch (RecordStoreException e) {
			return false;
		}

		return true;
	}
}
