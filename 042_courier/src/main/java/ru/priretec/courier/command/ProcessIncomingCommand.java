/*
 * Processes incoming documents for each local organisation in a collection. execute picks one
 * task: a CustomProcessIncomingTask when the rule-invoker flag is set, which first requires a
 * non-empty ProcessIncomeName property in the default configuration, or else a plain
 * ProcessIncomingTask. The task gets the document types, plus the listener and progress indicator
 * when they are set. It then runs once per organisation, after that organisation is made the
 * session's current one. Any exception, whether from the configuration or from any organisation,
 * stops the remaining organisations and is rethrown as FailedException.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.CustomProcessIncomingTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.ProcessIncomingTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.ConfigFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProcessIncomingCommand extends AbstractCommand
{
    /**
     * Starts empty, so the no-argument constructor alone makes execute process no organisation.
     */
    private Collection				_localOrgs = new ArrayList();
    /**
     * An immutable empty list until setDocTypes is called; it is handed to the task as is.
     */
    private Collection				_docTypes = Collections.EMPTY_LIST;
    private boolean					_usingRuleInvoker;
    private IProgressIndicator pi;
    private IProcessListener processListener;


    public ProcessIncomingCommand() {
            super("Обработка входящих");
    }

    public ProcessIncomingCommand(LocalOrg localOrg) {
        this();
        List list = new ArrayList();
        list.add(localOrg);
        setLocalOrgs(list);        
    }

    public ProcessIncomingCommand(Collection localOrgs) {
            this();
            _localOrgs = localOrgs;
    }
    
    public void setProcessListener(IProcessListener processListener) {
        this.processListener = processListener;
    }

    public Collection getLocalOrgs() {
            return _localOrgs;
    }

    public void setLocalOrgs(Collection localOrgs) {
            _localOrgs = localOrgs;
    }

    public void setDocTypes(Collection docTypes)
    {
            _docTypes = docTypes;
    }

    public Collection getDocTypes()
    {
            return _docTypes;
    }

    public boolean isUsingRuleInvoker()
    {
            return _usingRuleInvoker;
    }

    public void setUsingRuleInvoker(boolean using)
    {
            _usingRuleInvoker = using;
    }
    
    public void execute(CommandResultHandler resultHandler)
    throws  FailedException
    {
        try
        {
            getLogger().finest("execute: enter");
            ProcessIncomingTask o;
            if(isUsingRuleInvoker())
            {
                    // A null or empty ProcessIncomeName fails the whole command before any
                    // organisation is processed; only this branch checks it.
                    getLogger().finest("execute: calling doUsingRuleInvoker");

                    // Ищем имя ПРА
                    String incomeRuleName = ConfigFactory.getDefaultConfig().getProperty("ProcessIncomeName");
                    // Текущая БД должна иметь ПРА !
                    if((incomeRuleName==null) || (incomeRuleName.length()==0))
                        throw new TaskFailed(new Exception("Empty 'ProcessIncomeName'"));
                    o= new CustomProcessIncomingTask();
            }
            else
            {
                    getLogger().finest("execute: calling doUsingIncomeDocProcess");

                    o= new ProcessIncomingTask();  /// для всех иных
            }
            // The settings are applied once, and the same task object is reused for every
            // organisation; only its local org changes between runs.
            o.setDocTypes(_docTypes);
            if (processListener != null) {
                o.addProcessListener(processListener);
            }
            if (pi != null) {
                o.setIndicator(pi);
            }
            // для всех у кого запрошена обработка и кто зарегистрировал ПРА
            LocalOrg org;
            
            for(Iterator it=_localOrgs.iterator(); it.hasNext() ;)
            {
                    org = (LocalOrg)it.next();
                    // The session's current organisation is switched before each run and is left
                    // on the last one processed.
                    Session.getSession().setCurrentOrg(org);
                    o.setLocalOrg(org);
                    o.run();
            }					
        }
        catch (Exception e)
        {
            // Ошибки по нескольким БД
            throw new FailedException(e);
        }    
    }

    public void setProgressIndicator(IProgressIndicator pi) {
        this.pi = pi;
    }
}
