/*
 * Checks that starting the app writes sound.conf and vibrator.conf with the flag 1. SoundSettings
 * and VibratorSettings built afterwards must read a 0 written straight into those records.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
    /**
     * Returns the record the enumeration yields first; passing false means the store must already
     * exist.
     */
    private static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            store.closeRecordStore();
        }
    }

    private static void setRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
        store.closeRecordStore();
    }

    @Test
    public void soundAndVibrationFlagsAreKeptInTheirRecordsAndLoadedFromThem() throws Exception {
        Emulator.start();
        assertArrayEquals("sound on by default", new byte[] { 1 }, record("sound.conf"));
        assertArrayEquals("vibration on by default", new byte[] { 1 }, record("vibrator.conf"));

        setRecord("sound.conf", new byte[] { 0 });
        // The new SoundSettings reads the 0, so its player is off.
        assertFalse(new SoundSettings().player.isEnabled());

        setRecord("vibrator.conf", new byte[] { 0 });
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Writing VibratorSettings back shows the 0 it read from its record.
        new VibratorSettings().write(new java.io.DataOutputStream(out));
        assertArrayEquals(new byte[] { 0 }, out.toByteArray());
    }
}
