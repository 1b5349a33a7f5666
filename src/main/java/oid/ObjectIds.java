/*
 * Holds one shared ASN.1 object identifier constant.
 */
package oid;

import asn1.ObjectIdentifier;

public interface ObjectIds {
    ObjectIdentifier OBJECT_ID = new ObjectIdentifier("1.2.250.1.223.101.256.1");
}
