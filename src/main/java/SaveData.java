/*
 * Persists the current level index in the record store named "items" so a game can resume at that
 * level. save writes GameCanvas.levelIndex and load reads it back; both open the store with
 * creation enabled.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
   private static String storeName = "items";

   /**
    * The store holds a single record containing the level index as a 4-byte int. The first save
    * adds it as record 1, and later saves overwrite record 1. A failed save is printed.
    */
   static void save() {
      boolean hasRecord = true;

      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         if (store.getNumRecords() == 0) {
            hasRecord = false;
         }

         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(byteOut);
         // writeInt stores the index as four big-endian bytes, so level 3 becomes 00 00 00 03,
         // which load reads back with readInt.
         dataOut.writeInt(GameCanvas.levelIndex);
         byte[] bytes = byteOut.toByteArray();
         if (hasRecord) {
            store.setRecord(1, bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }

         byteOut.close();
         dataOut.close();
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * If the store has no record or reading fails, levelIndex keeps its current value, and the
    * failure is not reported.
    */
   static void load() {
      boolean hasRecord = true;

      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         if (store.getNumRecords() == 0) {
            hasRecord = false;
         }

         if (hasRecord) {
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
            DataInputStream dataIn = new DataInputStream(byteIn);
            GameCanvas.levelIndex = dataIn.readInt();
            byteIn.close();
            dataIn.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }
}
