/*
 * Base for the courier commands: stores the command's display name and supplies the logger. The
 * no-argument execute delegates to execute(handler) with a handler that discards everything, so
 * subclasses implement only the handler variant.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.IProcessListener;

import ru.priretec.clf.Log;

public abstract class AbstractCommand implements CourierCommand
{
	private String _name;
	
	protected AbstractCommand(String name) {
		_name = name;
	}
        
        public abstract void setProcessListener(IProcessListener processListener);

        public Log getLogger() {
            return Log.getLogger(getClass().getName());
        }

	public String getName() {
		return _name;
	}

	public final void execute() throws FailedException {
		execute(_handler);
	}
	
	private CommandResultHandler _handler = new NullResultHandler();
}
