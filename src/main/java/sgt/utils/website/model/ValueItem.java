package sgt.utils.website.model;

/**
 * ActID and its slot (the TypeGroupID sent and read as slotIndex). actId starts as null and slotIndex as 0.
 */
public final class ValueItem
{
	public String actId;
	public int slotIndex;
}
