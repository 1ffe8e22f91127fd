/*
 * Funnels both callbacks into a single handleResult(CommandResult), tagging each with TYPE_NORMAL
 * or TYPE_ERROR so that subclasses test isError.
 */
package ru.priretec.courier.command;

public abstract class CommandResultHandlerAdapter 
                                implements CommandResultHandler 
{
	public abstract void handleResult(CommandResult result); 
	
	public void handleResult(String msg, Object data) {
		handleResult(new CommandResult(
			CommandResult.TYPE_NORMAL, msg, data));
	}
	
	public void handleError(String msg, Object data) {
		handleResult(new CommandResult(
			CommandResult.TYPE_ERROR, msg, data));
	}
}
