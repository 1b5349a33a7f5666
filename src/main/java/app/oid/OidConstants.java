/*
 * Declares a fixed table of ObjectIdentifier constants, nearly all derived from rootOid by branch
 * with a dotted suffix. The subOid constants are derived from group301Item3 instead, and
 * group401Item2 from group401. As interface fields they are implicitly public static final and are
 * initialized once, in textual order, when the interface is first initialized.
 */
package app.oid;

import asn1.ObjectIdentifier;

public interface OidConstants {
  /**
   * Base for every other constant here; it must stay declared before all of them, since fields
   * initialize in textual order.
   */
  ObjectIdentifier rootOid = new ObjectIdentifier("1.2.156.10197.1");
  /**
   * The suffix holds two dot-separated parts, so each item names its full path under rootOid
   * rather than being branched from a group constant.
   */
  ObjectIdentifier group101Item1 = rootOid.branch("101.1");
  ObjectIdentifier group101Item2 = rootOid.branch("101.2");
  ObjectIdentifier group101Item3 = rootOid.branch("101.3");
  ObjectIdentifier group101Item4 = rootOid.branch("101.4");
  ObjectIdentifier group102Item1 = rootOid.branch("102.1");
  ObjectIdentifier group102Item2 = rootOid.branch("102.2");
  ObjectIdentifier group102Item3 = rootOid.branch("102.3");
  ObjectIdentifier group102Item4 = rootOid.branch("102.4");
  ObjectIdentifier group102Item5 = rootOid.branch("102.5");
  ObjectIdentifier group102Item6 = rootOid.branch("102.6");
  ObjectIdentifier group103Item1 = rootOid.branch("103.1");
  ObjectIdentifier group103Item2 = rootOid.branch("103.2");
  ObjectIdentifier group103Item3 = rootOid.branch("103.3");
  ObjectIdentifier group103Item4 = rootOid.branch("103.4");
  ObjectIdentifier group103Item5 = rootOid.branch("103.5");
  ObjectIdentifier group103Item6 = rootOid.branch("103.6");
  ObjectIdentifier group104Item1 = rootOid.branch("104.1");
  ObjectIdentifier group104Item2 = rootOid.branch("104.2");
  ObjectIdentifier group104Item3 = rootOid.branch("104.3");
  ObjectIdentifier group104Item4 = rootOid.branch("104.4");
  ObjectIdentifier group104Item5 = rootOid.branch("104.5");
  ObjectIdentifier group104Item6 = rootOid.branch("104.6");
  ObjectIdentifier group104Item7 = rootOid.branch("104.7");
  ObjectIdentifier group104Item8 = rootOid.branch("104.8");
  ObjectIdentifier group104Item9 = rootOid.branch("104.9");
  ObjectIdentifier group104Item10 = rootOid.branch("104.10");
  ObjectIdentifier group104Item11 = rootOid.branch("104.11");
  ObjectIdentifier group104Item12 = rootOid.branch("104.12");
  ObjectIdentifier group104Item100 = rootOid.branch("104.100");
  /**
   * group201 and group301 use a single-part suffix; the group301Item constants below still branch
   * from rootOid with the full suffix, not from group301.
   */
  ObjectIdentifier group201 = rootOid.branch("201");
  ObjectIdentifier group301 = rootOid.branch("301");
  ObjectIdentifier group301Item1 = rootOid.branch("301.1");
  ObjectIdentifier group301Item2 = rootOid.branch("301.2");
  ObjectIdentifier group301Item3 = rootOid.branch("301.3");
  ObjectIdentifier group301Item101 = rootOid.branch("301.101");

  /**
   * These use group301Item3 as their base, so it must be declared above them; the suffixes 2.1 to
   * 2.11 are branched from group301Item3 beside subOid2, not from subOid2.
   */
  ObjectIdentifier subOid1 = group301Item3.branch("1");
  ObjectIdentifier subOid2 = group301Item3.branch("2");
  ObjectIdentifier subOid2_1 = group301Item3.branch("2.1");
  ObjectIdentifier subOid2_2 = group301Item3.branch("2.2");
  ObjectIdentifier subOid2_3 = group301Item3.branch("2.3");
  ObjectIdentifier subOid2_4 = group301Item3.branch("2.4");
  ObjectIdentifier subOid2_5 = group301Item3.branch("2.5");
  ObjectIdentifier subOid2_6 = group301Item3.branch("2.6");
  ObjectIdentifier subOid2_7 = group301Item3.branch("2.7");
  ObjectIdentifier subOid2_8 = group301Item3.branch("2.8");
  ObjectIdentifier subOid2_9 = group301Item3.branch("2.9");
  ObjectIdentifier subOid2_10 = group301Item3.branch("2.10");
  ObjectIdentifier subOid2_11 = group301Item3.branch("2.11");

  ObjectIdentifier group302 = rootOid.branch("302");
  /**
   * Same pattern as group301: each item carries the full "302.n" suffix on rootOid.
   */
  ObjectIdentifier group302Item1 = rootOid.branch("302.1");
  ObjectIdentifier group302Item2 = rootOid.branch("302.2");
  ObjectIdentifier group302Item3 = rootOid.branch("302.3");

  ObjectIdentifier group401 = rootOid.branch("401");
  /**
   * The only item branched from its own group constant, so group401 must be initialized first.
   */
  ObjectIdentifier group401Item2 = group401.branch("2");

  /**
   * Group constants 501 to 507 and then 520 to 522, each a single-part suffix on rootOid with no
   * items declared below them.
   */
  ObjectIdentifier group501 = rootOid.branch("501");
  ObjectIdentifier group502 = rootOid.branch("502");
  ObjectIdentifier group503 = rootOid.branch("503");
  ObjectIdentifier group504 = rootOid.branch("504");
  ObjectIdentifier group505 = rootOid.branch("505");
  ObjectIdentifier group506 = rootOid.branch("506");
  ObjectIdentifier group507 = rootOid.branch("507");
  ObjectIdentifier group520 = rootOid.branch("520");
  ObjectIdentifier group521 = rootOid.branch("521");
  ObjectIdentifier group522 = rootOid.branch("522");

}
