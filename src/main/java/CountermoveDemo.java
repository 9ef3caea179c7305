/*
 * Runs the MIDlet. The constructor loads the saved record, the first startApp creates and
 * initialises the game canvas, and later calls only restart its timer; pauseApp cancels the frame
 * timer. loadRecord and saveRecord read and overwrite a single record in the store, and loadRecord
 * creates an all-zero record when the store is empty. saveRecord writes nothing once canvas.cheats
 * reports a match.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Persists scores and lastScore in the record store "CountermoveDemo" as four big-endian ints, 16
 * bytes in all.
 */
public class CountermoveDemo extends MIDlet {
    static Display display;
    /**
     * Static and kept after pause, so a second startApp reuses this canvas and only restarts its
     * timer instead of rebuilding it.
     */
    static GameCanvas canvas = null;
    // Persistent record: three stored counters followed by one more value
    public int[] scores = new int[3];
    public int lastScore = 0;

    public CountermoveDemo() {
        loadRecord();
        display = Display.getDisplay(this);
    }

    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.init();
        } else {
            canvas.startTimer();
        }
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        // Requires startApp to have run first, since canvas is only created there.
        canvas.frameTimer.cancel();
        this.notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        this.notifyDestroyed();
    }

    public void loadRecord() {
        try {
            RecordStore rs = RecordStore.openRecordStore("CountermoveDemo", true);
            // A new store gets one all-zero record, so the ID getNextRecordID() - 1 exists for
            // later loads and saves.
            if (rs.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                for (int i = 0; i < 3; i++) {
                    dos.writeInt(0);
                }
                dos.writeInt(0);
                byte[] data = baos.toByteArray();
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            } else {
                // The ID one below the next ID to be assigned is the most recently added record.
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1));
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < 3; i++) {
                    this.scores[i] = dis.readInt();
                }
                this.lastScore = dis.readInt();
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Any failure, including a record too short to read, leaves every value at zero even
            // if some reads had already succeeded.
            this.scores[2] = this.scores[1] = this.scores[0] = 0;
            this.lastScore = 0;
        }
    }

    public void saveRecord() {
        // Once the cheat has matched, scores from that session stay in memory only and are never
        // written.
        if (canvas.cheats.isMatched()) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("CountermoveDemo", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < 3; i++) {
                dos.writeInt(this.scores[i]);
            }
            dos.writeInt(this.lastScore);
            byte[] data = baos.toByteArray();
            // Overwrites the record that loadRecord created or read instead of adding a new one.
            rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // record store save failed; state stays in memory this session
        }
    }

}
