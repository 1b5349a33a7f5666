/*
 * Declares ASN.1 object identifier constants as interface fields, so any implementing type can use
 * them unqualified. Two roots are built from dotted strings, and every other constant except the
 * two shared ones is derived from one of them with branch and an arc string matching its name. The
 * shared pair are aliases of constants held by KnownOids.
 */
package crypto.oid;

import registry.KnownOids;

import asn1.ObjectIdentifier;

public interface ObjectIds
{
	/**
	 * Declared before its branches because interface fields initialize in textual order and the
	 * initializers below call branch on it.
	 */
	public final static ObjectIdentifier secRoot = new ObjectIdentifier("1.3.132.0");

	// sec arcs
	public final static ObjectIdentifier secArc1 = secRoot.branch("1");
	/**
	 * Each secArcN passes the single arc N; the numbering is not contiguous, so look up a constant
	 * by its name rather than by position.
	 */
	public final static ObjectIdentifier secArc2 = secRoot.branch("2");
	public final static ObjectIdentifier secArc3 = secRoot.branch("3");
	public final static ObjectIdentifier secArc4 = secRoot.branch("4");
	public final static ObjectIdentifier secArc5 = secRoot.branch("5");
	public final static ObjectIdentifier secArc6 = secRoot.branch("6");
	public final static ObjectIdentifier secArc7 = secRoot.branch("7");
	public final static ObjectIdentifier secArc8 = secRoot.branch("8");
	public final static ObjectIdentifier secArc9 = secRoot.branch("9");
	public final static ObjectIdentifier secArc10 = secRoot.branch("10");

	public final static ObjectIdentifier secArc15 = secRoot.branch("15");
	public final static ObjectIdentifier secArc16 = secRoot.branch("16");
	public final static ObjectIdentifier secArc17 = secRoot.branch("17");
	public final static ObjectIdentifier secArc22 = secRoot.branch("22");
	public final static ObjectIdentifier secArc23 = secRoot.branch("23");
	public final static ObjectIdentifier secArc24 = secRoot.branch("24");
	public final static ObjectIdentifier secArc25 = secRoot.branch("25");
	public final static ObjectIdentifier secArc26 = secRoot.branch("26");
	public final static ObjectIdentifier secArc27 = secRoot.branch("27");
	public final static ObjectIdentifier secArc28 = secRoot.branch("28");
	public final static ObjectIdentifier secArc29 = secRoot.branch("29");
	public final static ObjectIdentifier secArc30 = secRoot.branch("30");
	public final static ObjectIdentifier secArc31 = secRoot.branch("31");
	public final static ObjectIdentifier secArc32 = secRoot.branch("32");
	public final static ObjectIdentifier secArc33 = secRoot.branch("33");
	public final static ObjectIdentifier secArc34 = secRoot.branch("34");
	public final static ObjectIdentifier secArc35 = secRoot.branch("35");
	public final static ObjectIdentifier secArc36 = secRoot.branch("36");
	public final static ObjectIdentifier secArc37 = secRoot.branch("37");
	public final static ObjectIdentifier secArc38 = secRoot.branch("38");
	public final static ObjectIdentifier secArc39 = secRoot.branch("39");

	// identifiers defined in another registry
	public final static ObjectIdentifier sharedOidFirst = KnownOids.secSharedFirst;
	/**
	 * Holds the same reference KnownOids holds, so identity comparisons against KnownOids succeed.
	 */
	public final static ObjectIdentifier sharedOidSecond = KnownOids.secSharedSecond;

	// sec alt
	public final static ObjectIdentifier altRoot = new ObjectIdentifier("1.3.132.1");
	/**
	 * Alternate-root constants take a two-part arc string such as "11.0"; names encode both parts,
	 * so altArc11_3 passes "11.3".
	 */
	public final static ObjectIdentifier altArc11_0 = altRoot.branch("11.0");
	public final static ObjectIdentifier altArc11_1 = altRoot.branch("11.1");
	public final static ObjectIdentifier altArc11_2 = altRoot.branch("11.2");
	public final static ObjectIdentifier altArc11_3 = altRoot.branch("11.3");

	/**
	 * Each group of four shares its first arc and varies the second from 0 to 3.
	 */
	public final static ObjectIdentifier altArc14_0 = altRoot.branch("14.0");
	public final static ObjectIdentifier altArc14_1 = altRoot.branch("14.1");
	public final static ObjectIdentifier altArc14_2 = altRoot.branch("14.2");
	public final static ObjectIdentifier altArc14_3 = altRoot.branch("14.3");

	public final static ObjectIdentifier altArc15_0 = altRoot.branch("15.0");
	public final static ObjectIdentifier altArc15_1 = altRoot.branch("15.1");
	public final static ObjectIdentifier altArc15_2 = altRoot.branch("15.2");
	public final static ObjectIdentifier altArc15_3 = altRoot.branch("15.3");

	public final static ObjectIdentifier altArc16_0 = altRoot.branch("16.0");
	public final static ObjectIdentifier altArc16_1 = altRoot.branch("16.1");
	public final static ObjectIdentifier altArc16_2 = altRoot.branch("16.2");
	public final static ObjectIdentifier altArc16_3 = altRoot.branch("16.3");

}
