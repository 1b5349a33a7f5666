package sgt.utils.website.model;

/**
 * Name/value pair. name starts as null and value as 0.
 */
public final class ValueItem
{
	public String name;
	public int value;
}
