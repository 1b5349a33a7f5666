package sgt.utils.website.command;

import sgt.utils.website.internal.ServiceRegistry;

/**
 * Only clears the connection session. execute does not call complete() itself.
 */
public final class ClearSessionCommand extends NativeCommand {

	public ClearSessionCommand() {
		super(false);
	}

	@Override
	public void execute() {
		ServiceRegistry.getConnection().markNotAlive();
	}

	@Override
	protected void parserAndTellListener() {
		//there is no one interested to know the clearing session done, just stop it
	}

	/**
	 * This command cannot be cancelled, because terminate always throws.
	 */
	public void terminate() {
		throw new UnsupportedOperationException();
	}

}
