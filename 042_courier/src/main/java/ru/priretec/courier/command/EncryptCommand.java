/*
 * Encrypts outgoing documents for a collection of local organisations. It runs one EncryptTask
 * that is created together with the command and logs the start and finish. On failure it logs a
 * warning and rethrows the exception as FailedException.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.EncryptTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.LocalOrg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.priretec.clf.Log;

public class EncryptCommand extends AbstractCommand
{

        private static final Log LOGGER = Log.getLogger(EncryptCommand.class.getName());
        /**
         * The task is created once per command, so listeners passed to setProcessListener attach
         * to this instance and apply to every later execute.
         */
        private EncryptTask encryptWorker = new EncryptTask();
        
        private Collection localOrgs;


	public EncryptCommand() {
            super("Шифрование исходящих документов");
	}

        public EncryptCommand(Collection localOrgs)        
        {
            this();
            this.localOrgs = localOrgs;
        }

        public EncryptCommand(LocalOrg localOrg)        
        {
            this();
            // Wraps the single organisation in a one-element list.
            List list = new ArrayList();
            list.add(localOrg);
            setLocalOrgs(list);
        }
        
        public void setProcessListener(IProcessListener processListener) {
            encryptWorker.addProcessListener(processListener);
        }

        
        public Collection getLocalOrgs() {
            return localOrgs;
        }

        public void setLocalOrgs(Collection localOrgs) {
            this.localOrgs = localOrgs;
        }
        
        public void execute(CommandResultHandler handler)
                        throws FailedException
        {
	
		try {
                        LOGGER.info("execute: start...");
			// Passes a copy, so the task works on a snapshot. If localOrgs was never set, the copy
			// throws NullPointerException, which the catch turns into FailedException.
			encryptWorker.run(new ArrayList(localOrgs));
                        LOGGER.info("execute: done!");
		}
		catch(Exception ex) {
                    LOGGER.warning("execute: encrypting error", ex);
                    throw new FailedException(ex);
		}
        }
}
