/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package sgt.utils.website.request;

public interface RequestMarker {
}
