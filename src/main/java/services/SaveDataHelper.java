/*
 * Reads one Java-serialized object from a file path and returns it, or null on any failure.
 */
package services;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

// reads a serialized object back from a file
public class SaveDataHelper {

	/**
	 * fileName is a full path. A missing file, a read error, an unknown class and a failure while
	 * closing all give null, so callers cannot tell them apart.
	 */
	public static Object loadDataFromSdCard(String fileName) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object memo = null;
		// Reading only proceeds when the storage state string is non-null.
		if (Environment.getExternalStorageState() != null) {
			try {
				
				fis = new FileInputStream(fileName);
				ois = new ObjectInputStream(fis);
				memo = ois.readObject();

			} catch (FileNotFoundException e) {
				memo = null;
				e.printStackTrace();
			} catch (IOException e) {
				memo = null;
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				memo = null;
				e.printStackTrace();
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					memo = null;
				}
			}
		}

		return memo;
	}
}
