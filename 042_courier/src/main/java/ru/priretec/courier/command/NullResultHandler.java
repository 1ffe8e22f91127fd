/*
 * Handler that discards every result and error; AbstractCommand uses it for the no-argument
 * execute.
 */
package ru.priretec.courier.command;

public class NullResultHandler extends CommandResultHandlerAdapter
{
	public void handleResult(CommandResult result) {
		// do nothing...
	}
}
