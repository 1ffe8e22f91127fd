/*
 * Runs a network exchange for each stint in a collection. It applies the command's send and
 * receive flags to each stint and reports the stint to the handler under its network access name.
 * When at least one direction is enabled, it then runs an ExchangeTask for that stint with a no-op
 * progress indicator and the configured listener. A TaskFailed from one stint is logged, and the
 * loop carries on with the next stint.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.action.multiaction.communic.ExchangeTask;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.util.Collection;
import java.util.Iterator;

public class ExchangeCommand extends AbstractCommand
{
	private Collection exchangeStints;
        
        /**
         * Both directions default to on; setDoSend and setDoReceive override them for every stint
         * in the run.
         */
        private boolean doSend = true;
        
        private boolean doReceive = true;
        private IProcessListener processListener;
        
        public ExchangeCommand() {
                super("Exchange Command");
        }

        public ExchangeCommand(Collection exchangeStints)
        {
                this();
                this.exchangeStints = exchangeStints;
        }

        public Collection getExchangeStints()
        {
                return exchangeStints;
        }

        public void setExchangeStints(Collection exchangeStints)
        {
                this.exchangeStints = exchangeStints;
        }
        
        public void setDoSend(boolean doSend) {
            this.doSend = doSend;
        }
        
        public void setDoReceive(boolean doReceive) {
            this.doReceive = doReceive;
        }

        
        public void setProcessListener(IProcessListener processListener) {
            this.processListener = processListener;
        }

        public void execute(CommandResultHandler handler)
        throws FailedException
        {
            // A single indicator instance is shared by the tasks of all stints.
            NullProgressIndicator indicator = new NullProgressIndicator();
            Iterator i = exchangeStints.iterator();
            while(i.hasNext()) {
                try {

                    // Elements must be ExchangeStint. Any other type raises ClassCastException,
                    // which leaves the loop because only TaskFailed is caught.
                    ExchangeStint stint = (ExchangeStint)i.next();
                    stint.setDoReceive(doReceive);
                    getLogger().fine("doReceive=" + doReceive);
                    stint.setDoSend(doSend);
                    getLogger().fine("doSend="+doSend);
                    getLogger().fine("STINT="+stint.toString());
                    // The handler is told about each stint before its task runs, including stints
                    // that then turn out to have no direction enabled.
                    handler.handleResult(stint.getNetworkAccess().getName(), stint);
                    // Reads the flags back from the stint, so the stint's own getters decide; when
                    // both return false, no task is created.
                    if (stint.isDoSend() || stint.isDoReceive()) {
                            ExchangeTask task = new ExchangeTask(stint);
                            task.setIndicator((IProgressIndicator) indicator);
                            task.addProcessListener(processListener);
                            task.run();
                    }
                }
                catch (TaskFailed e) {
                   getLogger().severe("Error", e);
                }
            }
        }
        
      
}
