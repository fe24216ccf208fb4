package utilities;

import java.lang.reflect.Array;

import rnow.FullTitleParcel;

public class ArrayUtil {
    
    /** Cast an array of one type into another, but only when safe. The implementation provides a reasonable level of assurance that the run-time types of the array have
     * been converted, by checking the runtime type of the first element of the array. Be aware, however, that this is no guarantee the types are consistent and the safety of
     * using the array will still heavily depend on the origins of the array is created and populated in the first place. 
     * @param sourceArray The array to convert.
     * @param dummy Dummy variable to tell compiler the type of destination array.
     * @return The safely converted array, or null if the source is null or empty.*/
    @SuppressWarnings("unchecked") public static <T> T[] safeArrayCast(FullTitleParcel dummy, Object[] sourceArray) throws ClassCastException
    {
        T[] destinationArray = null;

        if (sourceArray != null && sourceArray.length != 0){
            // The array's runtime type is the class of element zero, so a null first element
            // throws NullPointerException and a later element of another class makes arraycopy
            // throw ArrayStoreException.
            destinationArray = (T[]) Array.newInstance(sourceArray[0].getClass(), sourceArray.length);
            System.arraycopy(sourceArray, 0, destinationArray, 0, sourceArray.length);
        }

        return destinationArray;
    }

}
