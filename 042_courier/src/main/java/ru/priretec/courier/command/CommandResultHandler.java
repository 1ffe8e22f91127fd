/*
 * Callback that receives a command's normal results and its errors, each as a message plus data.
 */
package ru.priretec.courier.command;

public interface CommandResultHandler 
{
	public void handleResult(String msg, Object data);
	public void handleError(String msg, Object data);
}
