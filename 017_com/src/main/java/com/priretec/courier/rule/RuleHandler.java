/*
 * Runs one configured operation over a batch of documents. The batch is first narrowed to the
 * documents that the rule's conditions accept. Each attached route then runs in order. A final
 * pass can give documents the target state and move them to the target folder. A document that
 * gets an error result in any step is removed from the working batch, so later steps skip it,
 * while all results gather into one returned list. Optional history records mark each document's
 * start and outcome, and one RuleProgressIndicator spans every step, forwarding to an outer
 * indicator when one is set.
 */
package com.priretec.courier.rule;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.results.DocLog;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.EProcessStop;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//-----------------------------------------------------------------------------------------
/**
 * Класс, выполняющий определенную операцию. В качестве условий в нем 
 * определяется тип документа, состояния документа в программе,
 * папка до перехода в программу и папка после. В качестве действий
 * определяется одна или несколько процедур {@link DocProcess} выполняющих некоторое
 * действие над документом (например изменение свойств, отправка по команде, ...), 
 * а также необходимость изменения состояния документа в программе и его перемещение 
 * в другую папку.</br>
 * Условие, равное null, не играет роли при подборе операции.</br>
 * Документы, при обработке которых возникла ошибка, исключаются из дальнейших действий. 
 *
 * @see DocProcess
 * @see RouteHandler
 */
//-----------------------------------------------------------------------------------------
public class RuleHandler extends RuleInfo implements IRule
{
	/**
	 * The name is shown as progress info and is written into the title of each history record.
	 */
	protected String name;
	/**
	 * Holds RouteHandler entries that run in the order they were added. It stays null until the
	 * first route is added, and execute treats null as having no routes.
	 */
	protected List routes;

/**
 * When false, execute writes neither the start records nor the outcome records to the history.
 */
protected boolean registerEvent = true;
/**
 * Gates the final move: documents are moved only while this is true, even when the target folder
 * differs from the source condition.
 */
protected boolean enableChangeFolder = true;
/**
 * Gates the final state change in the same way that enableChangeFolder gates the move.
 */
protected boolean enableChangeState = true;

/**
 * идентификатор данной операции. 
 */
private int ruleId;

/**
 * Kept only so that getActionAccess can return it; its parent component is handed to the indicator
 * when it is set.
 */
private IActionAccess ruleAcc;

/**
 * One indicator serves the rule for its whole life. An outer indicator is attached as its owner
 * rather than replacing it, so getProgressIndicator always returns this same object.
 */
private RuleProgressIndicator ruleIndicator = new RuleProgressIndicator();

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращает название данной операции. Оно необходимо при отслеживании
 * операций в протоколе.
 * 
 * @return название данной операции
 */
//-----------------------------------------------------------------------------------------
public String getName()
    {return name;}

//-----------------------------------------------------------------------------------------
/**
 * Метод устанавливающий имя операции. 
 * 
 * @param name новое название операции 
 */
//-----------------------------------------------------------------------------------------
public void setName(String name)
    {this.name = name;}

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращающий идентификатор данной операции.
 * 
 * @return идентификатор данной операции 
 */
//-----------------------------------------------------------------------------------------
public int getRuleId()
    {return ruleId;}

//-----------------------------------------------------------------------------------------
/**
 * Метод устанавливающий идентификатор данной операции.
 * 
 * @param ruleId новый идентификатор данной операции 
 */
//-----------------------------------------------------------------------------------------
public void setRuleId(int ruleId)
    {this.ruleId = ruleId;}

//-----------------------------------------------------------------------------------------
public boolean equals(Object obj)
{
    if (this == obj)
        return true;
    // Requires exactly the same runtime class, so an instance of a subclass never equals a plain
    // RuleHandler.
    if (obj == null || getClass() != obj.getClass())
        return false;
    if (!super.equals(obj))
        return false;

    final RuleHandler rule = (RuleHandler) obj;
    // Beyond the superclass check, only the rule id is compared; the name, routes and flags play
    // no part.
    return ruleId == rule.ruleId;
}

//-----------------------------------------------------------------------------------------
public int hashCode()
{
    int result = super.hashCode();
    // For example, a superclass hash of 3 and a ruleId of 7 give 29*3+7 = 94.
    result = 29 * result + ruleId;
    return result;
}

//-----------------------------------------------------------------------------------------
/**
 * Метод не используется в данной реализации. Всегда возврашает пустую
 * строку 
 */
//-----------------------------------------------------------------------------------------
public String getHotkey()
    {return "";}

//-----------------------------------------------------------------------------------------
/**
 * Метод не используется в данной реализации. 
 * @param key игнорируется. 
 */
//-----------------------------------------------------------------------------------------
public void setHotkey(String key)
    {}

//-----------------------------------------------------------------------------------------
/**
 *  Метод устанавливает обработчик доступа данной операции к 
 *  аппликации. Также он устанавливает для своего индикатора 
 *  обработки процесса Родительский элемент согласно родительскому 
 *  элементу действия.
 */
//-----------------------------------------------------------------------------------------
public void setActionAccess(IActionAccess aa)
{
    // A null argument is stored as is, but the indicator keeps whatever parent component it had
    // before.
    ruleAcc = aa;
    if (aa != null)
        ruleIndicator.setParentComponent(aa.getParentComponent());
}

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращает обработчик доступа данной операции к 
 * аппликации 
 */
//-----------------------------------------------------------------------------------------
public IActionAccess getActionAccess()
{
    return ruleAcc;
}

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращает индикатор хода выполнения операции.
 */
//-----------------------------------------------------------------------------------------
public IProgressIndicator getProgressIndicator()
{        
    return ruleIndicator;
}

//-----------------------------------------------------------------------------------------
/**
 * Метод устанавливает внешний индикатор хода выполнения операции.
 */
//-----------------------------------------------------------------------------------------
public void setProgressIndicator(IProgressIndicator pi)
{
    // The given indicator becomes the owner that receives progress, info and cancel calls. A null
    // argument detaches it, after which the cancel check always answers false.
    ruleIndicator.setOwner(pi);
}

//-----------------------------------------------------------------------------------------
/**
 * Метод добавляет новую процедуру обработки документов. Новая процедура 
 * обработки будет выполнятся после всех добавленных ранее.
 *  
 * @param newProcess новая добавляемая процедура обработки.
 */
//-----------------------------------------------------------------------------------------
public void addProcess(DocProcess newProcess)
{
    // Each process is wrapped in a RouteHandler and appended, so it runs after every route added
    // earlier.
    addRoute(new RouteHandler(newProcess));
}

//-----------------------------------------------------------------------------------------
/**
 * Метод добавляет новую процедуру обработки документов. Новая процедура 
 * обработки будет выполнятся после всех добавленных ранее.
 *  
 * @param newProcess новая добавляемая процедура обработки.
 * @param scriptName имя сценария для процедуры обработки.
 */
//-----------------------------------------------------------------------------------------
public void addProcess(DocProcess newProcess, String scriptName)
{
    addRoute(new RouteHandler(newProcess, scriptName));
}

//-----------------------------------------------------------------------------------------
/**
 * Метод добавляет новую процедуру обработки документов. Новая процедура 
 * обработки будет выполнятся после всех добавленных ранее.
 *  
 * @param newProcess новая добавляемая процедура обработки.
 * @param miniProg сценарий для процедуры обработки.
 */
//-----------------------------------------------------------------------------------------
public void addProcess(DocProcess newProcess, RouteScript miniProg)
{
    addRoute(new RouteHandler(newProcess, miniProg));
}

//-----------------------------------------------------------------------------------------
public boolean isRegisterEvent()
    {return registerEvent;}

//-----------------------------------------------------------------------------------------
public void setRegisterEvent(boolean registerEvent)
    {this.registerEvent = registerEvent;}

//-----------------------------------------------------------------------------------------
public boolean isEnableChangeFolder()
    {return enableChangeFolder;}

//-----------------------------------------------------------------------------------------
public void setEnableChangeFolder(boolean enable)
    {enableChangeFolder = enable;}

//-----------------------------------------------------------------------------------------
public boolean isEnableChangeState()
    {return enableChangeState;}

//-----------------------------------------------------------------------------------------
public void setEnableChangeState(boolean enable)
    {enableChangeState = enable;}

//-----------------------------------------------------------------------------------------
List getRoutes()
    {return routes;}

//-----------------------------------------------------------------------------------------
void setRoutes(List routes)
    {this.routes = routes;}

//-----------------------------------------------------------------------------------------
public List execute(List docList) throws Exception
{
// Collects results from every step; each entry must be a DocProcessResult, as the later casts
// require.
List msgList = new ArrayList();

    // The batch is narrowed through Explorer.cutDocs with this rule. If no document qualifies,
    // nothing runs, no events are recorded and an empty list is returned.
    docList = filterDocList(docList);
    if (docList.isEmpty())
        return msgList;

// A snapshot of the filtered batch. The working list shrinks as documents fail, so outcomes and
// the fallback document for errors without a document are taken from this copy.
List beforeExecute = new ArrayList(docList);
    if (isRegisterEvent())
    {
    Iterator it = docList.iterator();
        while (it.hasNext())
        {
        Doc doc = (Doc)it.next();
            registerEvent(doc, "start");
        }
    }
    try
    {
        // Cancellation before any step raises EProcessStop here, which ends the batch.
        if (ruleIndicator.isCancelled())
            throw new EProcessStop();
        // Removes failed documents from docList in place, leaving only those that passed every
        // step.
        execute(docList, msgList);
    }
    catch (Exception exc)
    {
        // Clearing the batch marks every document that has no error result of its own as
        // interrupted in the event pass. The exception itself becomes a result with no document.
        docList.clear();
        addBatchError(msgList, null, exc);
    }
    finally
    {
        if (isRegisterEvent())
        {
        Iterator it = beforeExecute.iterator();
            while (it.hasNext())
            {
            Doc doc = (Doc)it.next();
            // Worked example: for a batch A, B, C where a route fails only on B, A gets return, B
            // gets error and C gets return. If an exception escapes after that, the list is
            // cleared and A and C get break instead.
            String msg = docInBatchError(doc, msgList) ? "error" : 
                docList.contains(doc) ? "return" : "break";
                registerEvent(doc, msg);
            }
        }
    }
    // ошибки без документа привязываются к первому документу пакета
    for (int i = 0; i < msgList.size(); ++i)
    {
    DocProcessResult result = (DocProcessResult)msgList.get(i);
        if (result.getDoc() == null)
        {
            // The snapshot is never empty here, because empty batches returned early. The original
            // cause and text are carried into the rebuilt result.
            result = new DocProcessResult((Doc)beforeExecute.get(0), result.getFailCause(), result.toString());
            msgList.set(i, result);
        }
    }
    return msgList;
}

//-----------------------------------------------------------------------------------------
private boolean isChangeFolder()
{
    // The move happens only when it is enabled and the target folder is set and differs from the
    // source condition.
    return isEnableChangeFolder() && isChanget(getFolderBefore(), getFolderAfter());
}

//-----------------------------------------------------------------------------------------
private boolean isChangeState()
{
    return isEnableChangeState() && isChanget(getStateBefore(), getStateAfter());
}

//-----------------------------------------------------------------------------------------
private boolean isChanget(Object before, Object after)
{
    // A null target means "keep as is". For example, before null and after X gives true, while
    // before X and after X gives false.
    return after != null && !after.equals(before);
}

//-----------------------------------------------------------------------------------------
protected void execute(List docList, List msgList) 
throws EProcessStop, Exception
{
boolean changeState = isChangeState();
boolean changeFolder = isChangeFolder();
List addMsgList = new ArrayList();
// A null routes list counts as zero route phases.
int countRoute = routes != null ? routes.size() : 0;

        // Progress has one phase per route, plus one more for the state and folder pass when it is
        // needed, and each phase is sized by the document count. For example, 2 routes, a move and
        // 5 documents give 15 units.
        ruleIndicator.setSize(changeFolder || changeState ? 1 : 0, 
            countRoute, docList.size());
        ruleIndicator.setProcessedInfo(getName());

        if (routes != null)
        {
    	Iterator it = routes.iterator();
            while (it.hasNext())
            {
    		RouteHandler rh = (RouteHandler)it.next();
                // The list is reused for each route and cleared first, so only this route's
                // results are removed from the batch and appended.
                addMsgList.clear();
                if (ruleIndicator.isCancelled())
                    throw new EProcessStop();
                try
                {
                	rh.execute(this, docList, addMsgList);
                }
                finally
                {
                    // Runs in finally, so failed documents are dropped and their results are kept
                    // even when the route throws. The exception then propagates to execute(List).
                    removeBatchError(docList, addMsgList);
                    msgList.addAll(addMsgList);
                }
                // Moves the indicator's offset on to the next phase.
                ruleIndicator.changeProcess();
            }
        }

    if (changeFolder || changeState)
    {
        addMsgList.clear();
        try
        {
        // A single MoveDoc serves every document and is created only when a move is due.
        MoveDoc move = changeFolder ? new MoveDoc(getFolderAfter(), false) : null;
        int count = 0;
    	Iterator it = docList.iterator();
            while (it.hasNext())
            {
            Doc doc = (Doc)it.next();

                if (ruleIndicator.isCancelled())
                    throw new EProcessStop();
                try
                {
                    // The state is written only when it differs from the document's current state,
                    // so documents already in the target state skip the locking and the logging.
                    if (changeState && !getStateAfter().equals(doc.getState()))
                        setState(doc, getStateAfter());

                    if (changeFolder)
                        move.execute(doc);
                }
                catch (Exception exc)
                {
                    // A failure is recorded against this document and the loop goes on with the
                    // next one. If the state change fails, this document's move is not tried.
                    addBatchError(addMsgList, doc, exc);
                }
                finally
                {
                    // Progress counts every document attempted, including those that failed.
                    ruleIndicator.setProgress(++count);
                }
            }
        }
        finally
        {
            // Runs in finally, so failed documents are dropped and their results are kept even if
            // cancellation throws mid-loop.
            removeBatchError(docList, addMsgList);
            msgList.addAll(addMsgList);
        }
        ruleIndicator.changeProcess();
    }
}

//-----------------------------------------------------------------------------------------
private void setState(Doc doc, DocState state) throws Exception
{
    try
    {
    SMLManager smlManager = SMLManager.getInstance();
        // The document is locked for the change and unlocked in finally with true, whether or not
        // setState succeeds. Any exception, including DocLockedException, reaches the caller and
        // becomes this document's error result in the move pass.
        smlManager.lockDocument(doc);
        try
        {
            doc.setState(state);
        }
        finally
        {
            smlManager.unlockDocument(doc, true);
        }
    }
    catch (DocLockedException exc)
    {
        throw exc;
    }
    // Runs only after the state was set.
    DocLog.registerNewState(doc);
}

//-----------------------------------------------------------------------------------------
private List filterDocList(List docList)
{
// The rule itself is the condition passed to cutDocs; the returned list is the one that execute
// then changes.
Explorer explorer = new Explorer();
    explorer.setDocs(docList);
    return explorer.cutDocs(this);
}

//-----------------------------------------------------------------------------------------
private void registerEvent(Doc doc, String event) throws SQLException
{
StringBuffer title = new StringBuffer();
    // A stored rule's id comes before its name: id 12 and name Send give the title "12 Send".
    // Without an id, only the name is used.
    if (idExist)
        title.append(getDBID()).append(' ');
    title.append(getName());
    EventsHistory.addDocHistoryRecord(doc, EventType.DOCOPERATION, event, title.toString());
}

//-----------------------------------------------------------------------------------------
protected void addBatchError(List msgList, Doc doc, Throwable exc)
{
    // ECheckFailed is recorded without a logged stack trace, while every other exception is
    // logged. The document may be null for errors that concern the whole batch.
    if (!(exc instanceof ECheckFailed))
        Msg.logStackTrace(exc);
    msgList.add(new DocProcessResult(doc, exc));
}

//-----------------------------------------------------------------------------------------
private void removeBatchError(List docList, List msgList)
{
    // Walks the results from last to first, removing each result's document from the batch. It
    // stops at the first result whose document is not in the list, such as a null document or one
    // already removed. For example, results for B then C on a batch A, B, C leave only A.
    for (int i = msgList.size() - 1; i >= 0; --i)
    {
    DocProcessResult dpr = (DocProcessResult)msgList.get(i);

        if (!docList.remove(dpr.getDoc()))
            break;
    }
}

//-----------------------------------------------------------------------------------------
private boolean docInBatchError(Doc doc, List msgList)
{
    for (Iterator it = msgList.iterator(); it.hasNext();)
    {
    DocProcessResult dpr = (DocProcessResult)it.next();
        // Matching uses doc.equals, so a result with a null document never matches any document.
        if (doc.equals(dpr.getDoc()))
            return true;
    }
    return false;
}

//-----------------------------------------------------------------------------------------
private void addRoute(RouteHandler route)
{
    if (route != null)
    {
        // The list is created on the first add with capacity 1, and null routes are ignored.
        if (routes == null)
            routes = new ArrayList(1);
        routes.add(route);
    }
}
}
//-----------------------------------------------------------------------------------------
