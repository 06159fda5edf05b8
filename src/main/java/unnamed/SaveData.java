package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress, kept in a RecordStore so that it outlives the app: the level to resume
 * (0 = nothing to continue) and one star per five levels, 1 when that group's special piece was
 * brought down.
 */
public final class SaveData {

    private static final String STORE = "save";
    private static SaveData instance;
    private int level;
    private int[] stars = new int[9];

    private SaveData() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                level = in.readInt();
                for (int i = 0; i < stars.length; i++) {
                    stars[i] = in.readByte();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Unreadable progress: the game starts without it.
        }
    }

    public static SaveData get() {
        if (instance == null) {
            instance = new SaveData();
        }
        return instance;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
        save();
    }

    public final int[] getStars() {
        return stars;
    }

    public final void setStars(int[] stars) {
        this.stars = stars;
        save();
    }

    public final void reset() {
        level = 0;
        stars = new int[9];
        save();
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            for (int i = 0; i < stars.length; i++) {
                out.writeByte(stars[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // The store could not be written: the game goes on with the progress in memory.
        }
    }
}
