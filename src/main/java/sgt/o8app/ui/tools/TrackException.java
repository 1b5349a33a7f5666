/*
 * Checked exception that carries only a caller-supplied error message.
 */
package sgt.o8app.ui.tools;

public class TrackException extends Exception 
{
	public TrackException (String ermsg) 
	{
		super(ermsg);
	}
}
