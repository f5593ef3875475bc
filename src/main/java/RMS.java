/*
 * Stores L.LEVEL as a single int in record 1 of the "items" store, which openRecordStore creates
 * on first use. save() adds the record into an empty store and overwrites record 1 afterwards;
 * load() reads it back if present.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RMS {
	
	static String s="items";
	
	static void save(){
		RecordStore recordStore=null;
		boolean recordExist=true;
		try{
			recordStore=RecordStore.openRecordStore(s,true);
			// The first addRecord in a fresh store gets id 1, which later setRecord and getRecord
			// calls use.
			if(recordStore.getNumRecords()==0)recordExist=false;
			ByteArrayOutputStream bo=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bo);
			// writeInt writes four bytes, matching the readInt in load().
			dos.writeInt(L.LEVEL);
			byte bytes[]=bo.toByteArray();
			if(recordExist)recordStore.setRecord(1,bytes,0,bytes.length);
			else recordStore.addRecord(bytes,0,bytes.length);
			bo.close();
			dos.close();
			recordStore.closeRecordStore();
		}catch(Exception e){e.printStackTrace();}
	}
	
	static void load(){
		RecordStore recordStore=null;
		boolean recordExist=true;
		try{
			recordStore=RecordStore.openRecordStore(s,true);
			if(recordStore.getNumRecords()==0)recordExist=false;
			// With no record, L.LEVEL keeps its current value.
			if(recordExist){
				byte bytes[]=recordStore.getRecord(1);
				ByteArrayInputStream bi=new ByteArrayInputStream(bytes);
				DataInputStream dis=new DataInputStream(bi);
				L.LEVEL=dis.readInt();
				bi.close();
				dis.close();
			}
			recordStore.closeRecordStore();
		}catch(Exception e){}
	}

}
