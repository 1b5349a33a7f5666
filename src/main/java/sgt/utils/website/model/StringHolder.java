/*
 * Mutable box around a single String, null until set.
 */
package sgt.utils.website.model;

public class StringHolder {
	public String value;
}
