/*
 * Deserializes one object from the given file path through a class-name filter and returns it, or
 * null when the storage state is null or any open, read or close step fails.
 */
package services;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

// reads a serialized object back from a file
public class SaveDataHelper {

	public static Object loadDataFromSdCard(String fileName) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object memo = null;
		if (Environment.getExternalStorageState() != null) {
			try {
				
				fis = new FileInputStream(fileName);
				ois = new ObjectInputStream(fis) {
					// only the caption document's own classes and the lists that hold them are read
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!desc.getName().startsWith("services.") && !desc.getName().equals("java.util.ArrayList")) {
							// A rejected name such as java.util.HashMap raises
							// InvalidClassException, which is an IOException and so reaches the
							// IOException handler below, yielding null.
							throw new InvalidClassException(desc.getName(), "not a caption class");
						}
						return super.resolveClass(desc);
					}
				};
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
						// Closing ois also closes fis; fis is still closed separately for when the
						// ObjectInputStream constructor failed on the stream header, leaving ois
						// null.
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A close failure discards even an object that was already read successfully.
					memo = null;
				}
			}
		}

		return memo;
	}
}
