package sgt.utils.website.model;

/**
 * ActID/TypeGroupID pair. actId starts as null and typeGroupId as 0.
 */
public final class ValueItem
{
	public String actId;
	public int typeGroupId;
	public int slotIndex;
}
