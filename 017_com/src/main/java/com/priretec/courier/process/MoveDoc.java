package com.priretec.courier.process;

import com.priretec.courier.Messages;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.util.Iterator;
import java.util.List;

/**
 * Перемещает документы в емкость.
 */
public class MoveDoc extends DocListProcess {
    /**
     * Признак многодокументной операции, проставляемый при выполнении
     * метода {@link #execute(IProgressIndicator,DocIterator)}.<br>
     */
    protected boolean multiDocument = false;
    
    /**
     * Документы перемещаются в эту папку.
     */
    protected Folder targetFolder;
    
    /**
     * Документы были в этой папке.
     */
    protected Folder sourceFolder;
    
    /**
     * Предыдущий источник документов.
     */
    protected Folder parentFolder;
    
    /**
     * Контроль доступа.
     */
    protected FolderACL acl;
    
    /**
     * The enter handler is fixed by the target folder type. The leave handler is replaced whenever
     * the source folder changes.
     */
    private final DocProcess enter;
    private DocProcess leave;
    private final boolean userMove;
    private boolean executeLeave = true;
    private boolean executeEnter = true;
    private IProcessListener listener;
    
    /**
     * Создает новый экземпляр класса <code>MoveDoc</code>.
     * 
     * @param target емкость, в которую перемещаются документы
     * 
     * @throws Exception если произошла ошибка работы с СУБД
     * @throws Exception если произошла ошибка при попытке получить
     *                   обработчики входа/выхода
     */
    public MoveDoc(Folder target) throws Exception {
    	// The one-argument form counts as a user move, so the sealed-state and ACL checks apply.
    	this(target, true);
    }
    
    /**
     * Создает новый экземпляр класса <code>MoveDoc</code>.
     * 
     * @param target емкость, в которую перемещаются документы
     * @param userMove <code>true</code> если документы перемещаются
     *                 непосредственно пользователем
     * 
     * @throws Exception если произошла ошибка работы с СУБД
     * @throws Exception если произошла ошибка при попытке получить
     *                   обработчики входа/выхода
     */
    public MoveDoc(
		Folder target,
		boolean userMove
    ) throws Exception { 
    	this.userMove = userMove;
    	targetFolder = target;
	    FolderType type = targetFolder.getType();
	    // Construction fails if the target type names a handler class that cannot be instantiated.
	    enter = getHandler(type.getEnterHandlerName());
	    acl = FolderACL.getFolderACL(Folder.getDBMS(), User.getCurrentUser());
    }
    
    public void setExecuteLeave(boolean execute) {
        executeLeave = execute;
    }
    
    public void setExecuteEnter(boolean execute) {
        executeEnter = execute;
    }
    
	/**
	 * Создает обработчик входа или выхода в/из папки.
	 * 
	 * @param className имя требуемого класса
	 * @return новый экземпляр класса обработчика
	 * 
	 * @throws Exception если имя класс задано, но класс не найден
	 * @throws Exception если имя класс задано, но не имеет
	 *                   конструктора по умолчанию
	 * @throws Exception если имя класс задано, но класс не реализует
	 *                   интерфейс DocProcess
	 * @throws Exception если имя класс задано, но не имеет модификатора
	 *                   доступа public
	 */
	public DocProcess getHandler(String className) throws Exception {
	    DocProcess result;
	    // A null or empty name gives a no-op EmptyProcess. Otherwise the class needs a public
	    // no-arg constructor and must implement DocProcess, or the cast fails.
	    if(className == null || className.length() == 0) {
	        result = new EmptyProcess();
	    } else {
	        result =
				(DocProcess)Class.forName(className).newInstance();
	    }
	    return result;
	}
	
    /**
     * Последовательно перемещает все документы, поданные на вход, в целевую
     * папку.
     * 
     * @param pi вызывается для отображения
     * 		<ul>
     *      	<li>общего хода операции</li>
     *      	<li>текущего состояния операции</li>
     *      </ul>
     * @param docIterator {@link DocIterator}
     * @return список {@link DocProcessResult}, представляющий результаты
     *			всех исключений, возникших в процессе обработки документов.
     */
    public List execute(IProgressIndicator pi, DocIterator docIterator)
	    throws Exception {
    	List result;
        try {
        	// While set, move skips per-doc notifications. The finally block sends one pair for
        	// the last source and the target even when processing throws.
        	multiDocument = true;
        	result = super.execute(pi, docIterator);
        } finally {
        	multiDocument = false;
            fireChangeContent(sourceFolder);
            fireChangeContent(targetFolder);
        }
        // The listener gets results only when super.execute returned normally.
        if (listener != null) { // Notify listener
            for (Iterator it = result.iterator(); it.hasNext();) {
                DocProcessResult r = (DocProcessResult) it.next();
                listener.registerTaskError(r);
            }
        }
        return result;
    }
    
	/**
	 * Перемещает документ в целевую папку.
	 * 
	 * @param doc {@link com.priretec.courier.doc.Doc}
	 * @return <code>true</code>
	 */
	public boolean execute(Doc doc) throws Exception {
		// The source is recorded before the comparison; a doc already in the target is a no-op
		// that still returns true.
		setSourceFolder(doc.getFolder());
		if(!targetFolder.equals(sourceFolder)) {
	        if (userMove) {
	        	if (doc.isStateSealed()) {
	        		throw new ECheckFailed(
		        		Messages.getString("MoveDoc.ERR_STATE_MOVE"));
	        	}
	        	if (!acl.allowMove(sourceFolder, targetFolder)) {
	        		throw new ECheckFailed(
	        			Messages.getString("MoveDoc.ERR_MOVE_PERMISSIONS"));
	        	}
	        }
			move(doc);
		}
		return true;
	}
	
	private void move(Doc doc) throws Exception {
		// When the list is not locked as a whole, each doc is locked here and unlocked in the
		// finally block even if a handler throws.
		if(!documentListLocking) {
		    smlManager.lockDocument(doc);
		}
		try {
		    // The enter handler runs before the leave handler, and both run before the folder is
		    // reassigned. A throwing handler leaves the doc in its old folder.
		    if(executeEnter) {
				enter.execute(doc);
		    }
		    if(executeLeave) {
				leave.execute(doc);
		    }
			doc.setFolder(targetFolder);
			// The read-only flag follows modify permission on the new folder.
			doc.setReadOnly(!acl.allowModify(targetFolder));
		} finally {
			if(!documentListLocking) {
			    smlManager.unlockDocument(doc, true);
			}
			if(!multiDocument) {
	            fireChangeContent(sourceFolder);
	            fireChangeContent(targetFolder);
			}
		}
	}
	
	public void addProcessListener(IProcessListener newListener) {
        listener = newListener;
	}
	
	/**
	 * Получает обработчик выхода из папки-источника только при смене
	 * папки-источника. Если операция производится над списком документов,
	 * принадлежащих разным папкам-источникам, то обработчик будет
	 * браться для каждой папки-источника
	 */
	protected void setSourceFolder(Folder folder) throws Exception {
		// The leave handler is fetched only on a source change. Switching sources notifies the
		// previous one, e.g. sources A, A, B notify A once when B arrives.
		if(sourceFolder == null || !sourceFolder.equals(folder)) {
			sourceFolder = folder;
			leave = getHandler(sourceFolder.getType().getLeaveHandlerName());
		}
		if(parentFolder != null && !parentFolder.equals(sourceFolder)) {
	        fireChangeContent(parentFolder);
		}
		parentFolder = sourceFolder;
	}
	
	/**
	 * Logs even a null folder but publishes only for a non-null folder with SML enabled.
	 */
	protected void fireChangeContent(Folder folder) {
		Msg.message(
		    Msg.DEBUG,
		    ">>> MoveDoc.fireChangeContent: folder = '"
				+ folder + '\'');
		if(folder != null && smlManager.isWorkWithSML()) {
			smlManager.publishMessage(new FolderContentChangedMessage(folder));
		}
	}
}
