/*
 * Shows the attachments of the document being edited in a table inside this scroll panel and
 * provides the actions that work on them. The panel learns which content to show from
 * `docEditContentChanged`, which also sets the inherited `currentDoc`. Document change events for
 * a matching kind copy the attachments of the event's document into that content. `getActionList`
 * builds the action set on its first call, `enableActions` turns each action on or off from the
 * document's edit rights and the table selection, and each finished selection change triggers it
 * again. The inherited `attachView`, `currentDoc`, `saveAsAttachAction` and `viewAttachAction` are
 * shared with the parent view.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.view.docview.attach.AttachEditContent;
import com.priretec.courier.view.docview.attach.AttachListView;
import com.priretec.ui.action.ActionList;

import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

/**
 * Панель отображения списка вложений и взаимодействия с ними. 
 */
class AttachPanel extends AttachListView implements DocEditContentChangeListener {
    
	private static final long serialVersionUID = -7086794317073426513L;
	private Action addAttachAction;
    private Action delAttachAction;
    private Action propertyAttachAction;
    /**
     * Content currently shown. It is replaced only when an edit-content event carries a different
     * source.
     */
    private DocContent content;

    /**
     * Конструктор.
     */
    AttachPanel() {
        super();
        // Places the inherited attachment table inside this panel's viewport.
        setViewportView(attachView);
    }
    
    /**
     * Инициализация действий, выполняемых в данной панели.
     */
    protected void initActions() {
        // The parent's initialization runs first. The three editing actions created here are bound
        // to this panel, and the delete and property actions also to the table.
        super.initActions();
        addAttachAction = new AddAttachAction(this);
        delAttachAction = new DeleteAttachAction(this, attachView);
        propertyAttachAction = new AttachPropertyAction(this, attachView);
    }
    
    public ActionList getActionList() {
        // The list is built once. The first call creates the actions and adds them in the order
        // add, properties, delete, save as, view, and later calls return the same list.
        if (attachActions == null) {
            initActions();
            attachActions = new ActionList();
            attachActions.addAction(addAttachAction);
            attachActions.addAction(propertyAttachAction);
            attachActions.addAction(delAttachAction);
            attachActions.addAction(saveAsAttachAction);
            attachActions.addAction(viewAttachAction);
        }
        return attachActions;
    }
    
    public void docStateChanged(DocChangeEvent evt) {
        // Only events for which `isAssignedFrom(3)` holds are handled; all others are ignored.
        if (evt.isAssignedFrom(3)) {
            // The source document's attachments are added only when content is set and the event
            // has a source. The view is rebound to `content` in either case.
            if (content != null)
                if (evt.getSource() != null) {
	                Doc doc = (Doc)evt.getSource();
	                Iterator it = doc.getContent().getAttaches().iterator();
	                while (it.hasNext()) {
		                DocAttach docAttach = (DocAttach)it.next();
		                content.getAttaches().addAttach(docAttach);
	                }
                }
            
            setAttachViewContent(content);
        }
    }

    public void docContentChanged(DocChangeEvent evt) {
        // Content changes are handled exactly like state changes.
        docStateChanged(evt);
    }
    
    public void docEditContentChanged(DocContentChangeEvent evt) {
        // Same content as before: only the table model is told to refresh. New content: it is
        // adopted, `currentDoc` becomes the document that owns it, and the table is rebound.
        if (content != null && content.equals(evt.getSource())) {
            TableModel tableModel = attachView.getModel();
            ((AttachEditContent)tableModel).fireTableUpdated();
        } else {
            content = (DocContent) evt.getSource();
            currentDoc = content.getOwnedDoc();
            setAttachViewContent(content);
        }
    }
    
    /**
     * Возвращаем блок данных, относящийся к данной панели.
     * @return Блок данных, относящийся к данной панели.
     */
    public DocContent getDocContent() {
        return content;
    }


    /**
     * Проверка,выбраны или нет вложения.
     * @return true - вложение выбрано.
     *              иначе - false.
     */
    private boolean isSelected() {
        TableModel tableModel = attachView.getModel();
        int iNumberOfRows = tableModel.getRowCount();
        ListSelectionModel selectionModel = attachView.getSelectionModel();
        // True only when the table has at least one row and the selection is not empty.
        if (iNumberOfRows > 0 && !selectionModel.isSelectionEmpty())
            return true;
        return false;
    }
    
    /**
     * Проверка возможности редактирования документа.
     * @return true - документ не редактируется.
     *              иначе - false.
     */
    private boolean isDocReadOnly() {
        // With no document it is read-only. A document whose DBID is 0 counts as editable even if
        // it is flagged read-only or locked.
        if(   currentDoc == null 
           || (    currentDoc.getDBID() != 0
                && (currentDoc.isReadOnly()
                || currentDoc.isLocked())) )
            return true;
        return false;  
    }

    /**
     * Контроль возможности выполнения действий над компонентами 
     * данной панели. 
     */
    protected void enableActions() {
        // Editing also requires that no other user holds a lock on the document. Adding requires
        // content whose type allows at least one attachment type.
        boolean edit = !isDocReadOnly() && !DocumentFactory.getInstance().isDocLockedByDifferentUser( currentDoc );
        boolean canAttach = getDocContent() != null
        						&& !getDocContent().getType().getAttachTypes().isEmpty();
        addAttachAction.setEnabled(canAttach && edit);
        delAttachAction.setEnabled(edit && isSelected());
        // Delete works on any non-empty selection, while properties, view and save-as need exactly
        // one selected row, not a multiple selection.
        boolean notMulti = !attachView.isMultiSelected();
        propertyAttachAction.setEnabled(edit && isSelected() && notMulti);
        viewAttachAction.setEnabled(isSelected() && notMulti);
        saveAsAttachAction.setEnabled(isSelected() && notMulti);
    }
    
    /**
     * Реакция на возникновение события изменения состояния
     * выбора таблици вложения.
     * @param evt Данные о сбытии изменения состояния выбора таблици.
     */
    public void valueChanged(ListSelectionEvent evt) {
        // Events that are still adjusting are skipped, and nothing runs until content has been
        // set.
        if (getDocContent() != null && !evt.getValueIsAdjusting())
            enableActions();
    }
    
    /**
     * A double-click on a row opens the attachment's properties.
     */
    protected Action getDoubleClickAction(){
    	return propertyAttachAction;
    }
}
