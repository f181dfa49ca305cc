/*
 * Wraps RMS record stores that each hold a single record with id 1. createRecord adds it
 * zero-filled, saveRecord overwrites it and loadRecord reads it. Each reports failure through its
 * return value instead of an exception.
 */
package game.ui;

import javax.microedition.rms.RecordStore;

public final class RecordStorage 
{
	public static int createRecord(String recordName, int recordLength)
	{
		// Returns -1 for zero length or a failed create, 0 when the store already has a record,
		// and 1 when the record is created.
		if(recordLength == 0) return -1;
		
		if(existsRecord(recordName)) return 0;
		
		int result = -1;
		 byte bytes[] = new byte[recordLength];
         try
         {
             RecordStore rs = RecordStore.openRecordStore(recordName, true);
             rs.addRecord(bytes, 0, recordLength);
             rs.closeRecordStore();
             
             result = 1;
         }
         catch(Exception e){}
         
         return result;
	}

	
	public static boolean existsRecord(String recordName)
	{
		boolean exists = true;
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
			
			// An existing but empty store counts as absent.
			if(recordStore.getNumRecords() == 0)
			{	
				exists = false;
			}
			
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			exists = false;
		}
		
		return exists;
	}
	
	public static boolean saveRecord(String recordName, byte bytes[])
	{
		if(!existsRecord(recordName)) return false;
		
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
			// Record id 1 is the first id RMS assigns in a new store, which is the record
			// createRecord added.
			recordStore.setRecord(1, bytes, 0, bytes.length);
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	public static byte[] loadRecord(String recordName)
	{
		if(!existsRecord(recordName)) return null;
		
		byte[] bytes = null;
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
			bytes = recordStore.getRecord(1);
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			return null;
		}
		
		return bytes;
	}
	
	
}
