/*
 * Tests whether fixed single-bit masks are set in an int flag word; each named helper passes its
 * power-of-two mask to hasAllFlags, which does the bitwise comparison.
 */
package sgt.o8app.ui.game;

public class FlagChecks {
	public static boolean hasFlag8192(int flag){
		return hasAllFlags(8192, flag);
	}

	public static boolean hasFlag2(int flag){
		return hasAllFlags(2, flag);
	}

	public static boolean hasFlag32768(int flag){
		return hasAllFlags(32768, flag);
	}


	// True when every bit of requested is set in flag
	public static boolean hasAllFlags(int requested, int flag){
		// For example, hasFlag2(6) is true because 6 & 2 = 2, and hasFlag2(5) is false because 5 &
		// 2 = 0; a requested value of 0 gives true for any flag.
		return (flag & requested) == requested;
	}

	public static boolean hasFlag64(int flag){
		return hasAllFlags(64, flag);
	}

	public static boolean hasFlag16384(int flag){
		return hasAllFlags(16384, flag);
	}

	public static boolean hasFlag32(int flag){
		return hasAllFlags(32, flag);
	}

	public static boolean hasFlag4096(int flag){
		return hasAllFlags(4096, flag);
	}

	public static boolean hasFlag131072(int flag){return hasAllFlags(131072, flag);}

	public static boolean hasFlag512(int flag){return hasAllFlags(512, flag);}

	public static boolean hasFlag65536(int flag){return hasAllFlags(65536, flag);}

	public static boolean hasFlag16(int flag){return hasAllFlags(16, flag);}
}
