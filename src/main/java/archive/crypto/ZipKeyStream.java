/*
 * Produces the key stream of the traditional PKWARE zip encryption. initWithPassword seeds the
 * three keys from fixed starting values and the password bytes. updateKeys advances all three keys
 * from one byte, and decryptByte derives the next mask byte from the third key. The static table
 * is the standard CRC-32 table used by updateCrc, so initWithPassword must run before either of
 * the other methods.
 */
package archive.crypto;

import net.lingala.zip4j.util.Zip4jUtil;

public class ZipKeyStream {
    public final int[] keys = new int[3];
    public final static int[] crcTable = new int[256];
    static {
        for(int i=0;i<256;i++) {
            int r = i;
            for(int j=0;j<8;j++) r = (r & 1) == 1 ? (r >>> 1) ^ 0xedb88320 : r >>> 1;
            crcTable[i] = r;
        }
    }
    public final int updateCrc(int i, byte b) {
        return (i >>> 8) ^ crcTable[(i ^ b) & 0xFF];
    }

    public byte decryptByte() {
        // Only bits 8 to 15 of the product survive the cast to byte, so an overflow in the int
        // multiplication does not change the result.
        return (byte)((keys[2] | 2)*((keys[2] | 2)^1) >>> 8);
    }

    public void initWithPassword(char[] password) {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;
        for(byte b : Zip4jUtil.convertCharArrayToByteArray(password, false)){
            updateKeys((byte) (b & 0xFF));
        }
    }

    public void updateKeys(byte b) {
        keys[0] = updateCrc(keys[0], b);
        keys[1] += keys[0] & 0xff;
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = updateCrc(keys[2], (byte) (keys[1]>>24));
    }
}
