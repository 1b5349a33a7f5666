/*
 * Asks the marquee service to start or stop, chosen by a flag set before execute. start() and
 * stopAndClear() set that flag and return this for chaining, and terminate is unsupported.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import app.game.service.MarqueeSubject;

public final class ServiceToggleCommand extends NativeCommand
{
	private boolean running = false;

	public ServiceToggleCommand()
	{
		super(false);
	}

	public void execute()
	{
		try
		{
			// running is false by default, so execute without start() sends a stop request.
			if (this.running)
			{
				MarqueeSubject.MarqueeRequests.requestStart();
			}
			else
			{
				MarqueeSubject.MarqueeRequests.requestStop();
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public void terminate()
	{
		throw new UnsupportedOperationException();
	}

	public ServiceToggleCommand start()
	{
		this.running = true;

		return this;
	}

	public ServiceToggleCommand stopAndClear()
	{
		this.running = false;

		return this;
	}

	@Override
	protected void parserAndTellListener()
	{
		// do nothing
	}
}
