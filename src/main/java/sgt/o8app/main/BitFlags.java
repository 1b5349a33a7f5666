/*
 * Tests whether given bits are set in a long flag word; each hasBitN helper passes a one-bit mask
 * to hasFlags, which requires every bit of the mask.
 */
package sgt.o8app.main;

public class BitFlags {
    public static boolean hasBit5(long bitFlag){
        return hasFlags(0x00000020, bitFlag);
    }
    public static boolean hasBit4(long bitFlag){
        return hasFlags(0x00000010, bitFlag);
    }
    public static boolean hasBit0(long bitFlag){
        return hasFlags(0x00000001, bitFlag);
    }
    public static boolean hasBit1(long bitFlag){
        return hasFlags(0x00000002, bitFlag);
    }
    public static boolean hasBit15(long bitFlag){
        return hasFlags(0x00008000, bitFlag);
    }
    public static boolean hasBit16(long bitFlag){
        return hasFlags(0x00010000, bitFlag);
    }
    public static boolean hasBit17(long bitFlag){
        return hasFlags(0x00020000, bitFlag);
    }
    public static boolean hasFlags(long select, long bitFlag){
        // Zero and negative words always give false; for 0x30, hasBit4 and hasBit5 are true and
        // hasBit0 is false.
        if(bitFlag <= 0){
            return false;
        }
        return (bitFlag & select) == select;
    }
}
