/*
 * Decrypts documents for a collection of local organisations by handing that collection to a
 * DecryptTask. The configured process listener is wrapped in a DecryptProcessListener before it is
 * attached. Any exception from the task surfaces as FailedException with the original as its
 * cause.
 */
package ru.priretec.courier.command;

import ru.priretec.courier.proc.DecryptProcessListener;
import com.priretec.courier.action.multiaction.DecryptTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.LocalOrg;

import java.util.ArrayList;
import java.util.Collection;

public class DecryptCommand extends AbstractCommand
{
    private Collection<LocalOrg> localOrgs;
    private IProcessListener processListener;

    public DecryptCommand() throws Exception
    {
        // Starts with an empty mutable list so that the single-organisation constructor can add to
        // it.
        this(new ArrayList<LocalOrg>(1));
    }
    
    public DecryptCommand(LocalOrg localOrg) throws Exception
    {
        this();
        getLocalOrgs().add(localOrg);
    }

    public DecryptCommand(Collection<LocalOrg> localOrgs) throws Exception
    {
            super("Decrypt command");
            setLocalOrgs(localOrgs);
    }

    public Collection<LocalOrg> getLocalOrgs()
    {
            return localOrgs;
    }

    public void setLocalOrgs(Collection<LocalOrg> localOrgs)
    {
            this.localOrgs = localOrgs;
    }
    
    public void setProcessListener(IProcessListener processListener) {
        this.processListener = processListener;
    }

    public void execute(CommandResultHandler handler)
    throws  FailedException
    {
        try
        {
            DecryptTask decryptWorker 
            = new DecryptTask();
            // A fresh task is built on each execute, so it carries no listeners from earlier runs.
            decryptWorker.addDecryptProcessListener(new DecryptProcessListener(processListener));
            // The collection is passed as it is held, so additions made through getLocalOrgs
            // before execute are included.
            decryptWorker.run(localOrgs);
        }
        catch (Exception ex)
        {
            throw new FailedException(ex);
        }    
    }
}
