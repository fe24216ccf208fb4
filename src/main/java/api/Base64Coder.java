package api;

/**
* A Base64 encoder.
*
* <p>
* This class is used to encode data in Base64 format.
*
*/
class Base64Coder {

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] map1 = new char[64];

	   static {
	      // Fills indexes 0-63 in the order A-Z, a-z, 0-9, '+', '/'. Each index is the 6-bit value
	      // that its character stands for.
	      int i=0;
	      for (char c='A'; c<='Z'; c++) map1[i++] = c;
	      for (char c='a'; c<='z'; c++) map1[i++] = c;
	      for (char c='0'; c<='9'; c++) map1[i++] = c;
	      map1[i++] = '+'; 
	      map1[i++] = '/'; 
	   }

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] map2 = new byte[128];

	   static {
	      for (int i=0; i<map2.length; i++) map2[i] = -1;
	      // This block must stay after the one that fills map1, because it reads map1. Characters
	      // outside the alphabet stay at -1.
	      for (int i=0; i<64; i++) map2[map1[i]] = (byte)i; 
	   }

	/**
	* Encodes a byte array into Base64 format.
	* No blanks or line breaks are inserted.
	* @param in  An array containing the data bytes to be encoded.
	* @return    A character array containing the Base64 encoded data.
	*/
	public static char[] encode (byte[] in) {
	   return encode(in,in.length); }

	/**
	* Encodes a byte array into Base64 format.
	* No blanks or line breaks are inserted.
	* @param in  An array containing the data bytes to be encoded.
	* @param iLen  Number of bytes to process in <code>in</code>.
	* @return    A character array containing the Base64 encoded data.
	*/
	public static char[] encode (byte[] in, int iLen) {
	   // Every 3 input bytes give 4 characters. For example, iLen=4 gives oDataLen=6 and oLen=8,
	   // so the output ends in "==".
	   int oDataLen = (iLen*4+2)/3;       // output length without padding
	   int oLen = ((iLen+2)/3)*4;         // output length including padding
	   char[] out = new char[oLen];
	   int ip = 0;
	   int op = 0;
	   while (ip < iLen) {
	      // The 0xff mask stops negative bytes from sign-extending into the shifted bits.
	      int i0 = in[ip++] & 0xff;
	      int i1 = ip < iLen ? in[ip++] & 0xff : 0;
	      int i2 = ip < iLen ? in[ip++] & 0xff : 0;
	      int o0 = i0 >>> 2;
	      int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
	      int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
	      int o3 = i2 & 0x3f;
	      out[op++] = map1[o0];
	      out[op++] = map1[o1];
	      // Positions at or past oDataLen come only from zero-filled missing input, so they are
	      // written as '='.
	      out[op] = op < oDataLen ? map1[o2] : '='; op++;
	      out[op] = op < oDataLen ? map1[o3] : '='; op++; }
	   return out; }
}
