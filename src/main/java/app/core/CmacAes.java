/*
 * Computes a 16-byte AES-CMAC tag: generateSubkeys derives key1 and key2 from the key, then cmac
 * CBC-chains every block but the last from a zero start, XORs the last block with one subkey and
 * encrypts it. The cipher, key spec and subkeys sit in static fields that each cmac call rewrites.
 */
package app.core;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CmacAes {

    /**
     * Created on first use and reused; each method re-inits it with keySpec.
     */
    static Cipher cipher;
    /**
     * key1 and key2 hold the subkeys from the latest generateSubkeys call.
     */
    public static byte[] scratchBlock, key1, key2;
    static SecretKeySpec keySpec;
    public static final byte[] keyEmpty = new byte[16];

    static {
        scratchBlock   = new byte[16];
        key1  = new byte[16];
        key2 = new byte[16];
    }

    /**
     * Returns the 16-byte tag. On a cipher exception the error is printed and an
     * IllegalStateException is thrown.
     */
    public static byte[] cmac(byte[] key, byte[] messageData) {
        int h, m, v, n, hl;
        byte xorData[] = new byte[16] ;
        byte lastBlockData[] = new byte[16] ;
        byte xorData2[];
        byte plainData[] = new byte[16] ;

        // Must run first, since it sets the keySpec used by the init below.
        generateSubkeys(key) ;
        m = messageData.length;
        log("\n\n message " + new String(messageData)) ;

        n= m / 16;
        log("\n mz " + m + "   first n " + n) ;

        h=16 * n;
        v=m - h;
        log("       m " + h + "   v " + v );

        // n becomes the block count including a partial or empty last block: m=20 gives n=1, v=4,
        // then n=2; m=32 keeps n=2; m=0 gives n=1.
        if( v > 0 || n == 0 ) n = n + 1;
        log("    new n " + n) ;

        // hl is the last block's offset and v its length, 0 only for an empty message; unfilled
        // bytes of lastBlockData stay zero.
        hl=16 * (n - 1);
        v=m - hl;
        System.arraycopy ( messageData, hl, lastBlockData, 0, v);
        log("\n MLast " + new String(lastBlockData)) ;

        // A full last block takes key1; a short one gets 0x80 right after its data and takes key2,
        // so m=20 puts 0x80 at index 4.
        if( v == 16 ) {
            xorData2 = xor128(lastBlockData, key1);
        } else {
            lastBlockData[v] = (byte)0x80;
            log("\n v pre  MLast " + new String(lastBlockData)) ;
            xorData2 = xor128(lastBlockData, key2);
            log("\n v post MLast " + new String(xorData2)) ;
        }
        // Zero chaining value before the first block.
        xorData = new byte[16] ;

        try {
            if( cipher == null) cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec) ;

            for ( short j = 0; j < n - 1; j++) {
                System.arraycopy ( messageData, 16 * j, plainData, 0, 16);
                plainData = xor128(plainData, xorData);
                log("\n plain aaa   " + new String(plainData));
                xorData = cipher.doFinal(plainData) ;
            }
            plainData = xor128(xorData2, xorData);
            log("\n plain zzz   " + new String(plainData));

            xorData = cipher.doFinal(plainData) ;
            log("\n cipherzzz   " + new String(xorData));

        } catch (Exception ex) {
            log("\n error 400 AES   " + ex.getMessage()) ;
            throw new IllegalStateException(ex);
        }

        return xorData;
    }

    static void log(String msg) {
        System.out.print(msg) ;
    }

    /**
     * Shifts the block left one bit, each byte taking the top bit of the next; byte 0's top bit is
     * dropped and byte 15 gains a zero low bit.
     */
    static byte[] shiftLeft(byte[] data) {
        short j, k;
        int bit;
        byte shiftedData[]= new byte[16] ;

        for (j = 0;; ) {
            k = j;
            j = (short)(k + 1);
            shiftedData[k] = (byte)(((data[j] & 0x80) >> 7) | ((data[k] << 1)));
            if (j >= 15) {
                break;
            }
        }
        shiftedData[15] = (byte)(data[15] << 1);
        return shiftedData;
    }

    public static void generateSubkeys(byte[] key) {
        int l;
        try {
            keySpec = new SecretKeySpec(key, "AES");
            if( cipher == null) {
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
            }
            cipher.init(Cipher.ENCRYPT_MODE, keySpec) ;
            // key1 first holds the encrypted keyEmpty block; its top bit decides the 0x87 XOR
            // after the shift.
            key1 = cipher.doFinal(keyEmpty) ;
        } catch (Exception ex) {
            log("\n error 400 AES   " + ex.getMessage()) ;
            throw new IllegalStateException(ex);
        }
        l = 0;
        if ((key1[0] & 0x80) != 0){
            l =1;
        }
        key1=shiftLeft(key1);
        if (l != 0){
            key1[15] = (byte)(key1[15] ^ 0x87);
        }
        // key2 comes from key1 the same way, testing key1's top bit after key1 was shifted.
        l = 0;
        if ((key1[0] & 0x80) != 0){
            l = 1;
        }
        key2 = shiftLeft(key1);
        if (l != 0){
            key2[15] = (byte)(key2[15] ^ 0x87);
        }
    }

    /**
     * The result has n's length, so o must be at least as long.
     */
    static byte[] xor128(byte[] n, byte[] o) {
        short i;
        byte p[] = new byte[n.length];

        for (i = 0; i < n.length; i++){
            p[i] = (byte)(n[i] ^ o[i]);
        }
        return p;
    }

}
