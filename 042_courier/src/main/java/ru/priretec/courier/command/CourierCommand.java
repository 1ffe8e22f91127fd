/*
 * Contract for a named command that runs either without or with a result handler.
 */
package ru.priretec.courier.command;

public interface CourierCommand 
{
	public String getName();
	public void execute() throws FailedException;
	public void execute(CommandResultHandler handler) throws FailedException;
}
