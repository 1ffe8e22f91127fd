/*
 * Shows the attachment table of the document being edited and drives the add, properties, delete,
 * view and save-as actions for it. docEditContentChanged binds the panel to a DocContent and its
 * owning document. docStateChanged and docContentChanged merge attachments from a changed document
 * into that content and rebind the view. Selection changes re-run enableActions, which sets each
 * action's enabled state from the document's lock state and the current selection. The actions are
 * built on the first getActionList call, and the three edit actions call back into this panel
 * through fireModify.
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

class AttachPanel
    extends AttachListView
    implements DocEditContentChangeListener
{
    /**
     * Edit actions created by initActions; they stay null until it runs, and enableActions
     * dereferences all three.
     */
    private Action addAttachAction;     //Добавить
    private Action delAttachAction;     //Удалить
    private Action propertyAttachAction;   //Редактировать свойства

    /**
     * Content currently bound to the table; null until the first docEditContentChanged, and
     * attachments merged by docStateChanged are added to it.
     */
    private DocContent content;

    AttachPanel()
    {
        // Puts the inherited attachment table into this scroll view.
        setViewportView(attachView);
    }

    protected void initActions()
    {
        // Runs the inherited setup before creating the three edit actions, each bound to this
        // panel so that their fireModify calls reach docEditContentChanged.
        super.initActions();

        addAttachAction = new AddAttachAction(this);
        delAttachAction = new DeleteAttachAction(this, attachView);
        propertyAttachAction = new AttachPropertyAction(this, attachView);
    }

    public ActionList getActionList()
    {
        // Built once, on the first call, with the menu order add, properties, delete, save as,
        // view; later calls return the same list.
        if (attachActions == null)
        {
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

    /**
     * Only events passing isAssignedFrom(3) are handled. If content is bound and the event carries
     * a Doc, each of that Doc's attachments is added to content; the view is rebound afterwards
     * even when content is null.
     */
    public void docStateChanged(DocChangeEvent evt)
    {
        //надо обновить содержимое при смене состояния карточки - при ее редактировании
        // необходимо добавить все вложения выбранной карточки в текущий список
        //
        if (evt.isAssignedFrom(3))
        {
            if (content != null && evt.getSource() != null)
            {
                Doc doc = (Doc)evt.getSource();
                Iterator it = doc.getContent().getAttaches().iterator(); 
                while (it.hasNext()){
                    DocAttach docAttach = (DocAttach) it.next();
                    content.getAttaches().addAttach(docAttach);
                }
            }
            setAttachViewContent(content);
        }
    }

    /**
     * Treats a content change the same way as a state change.
     */
    public void docContentChanged(DocChangeEvent evt) {
        docStateChanged(evt);
    }

    public void docEditContentChanged(DocContentChangeEvent evt) {
        // First or different content (by equals) rebinds the view and takes currentDoc from its
        // owner; the same content only refreshes the table rows, which is the path fireModify
        // takes after an edit, since it passes this panel's own content.
        if (content == null || !content.equals(evt.getSource()))
        {
            content = (DocContent)evt.getSource();
            currentDoc = content.getOwnedDoc();
            setAttachViewContent(content);
        }
        else
        {
            // The table model must be an AttachEditContent here, or the cast fails.
            TableModel tableModel = attachView.getModel();
            ((AttachEditContent)tableModel).fireTableUpdated();
        }
    }

    public com.priretec.courier.doc.DocContent getDocContent() {
        return content;
    }

    private boolean isSelected()
    {
        TableModel tableModel = attachView.getModel();
        int iNumberOfRows = tableModel.getRowCount();
        ListSelectionModel selectionModel = attachView.getSelectionModel();
        // True only when the table has rows and at least one index is selected.
        return (iNumberOfRows > 0 && !selectionModel.isSelectionEmpty());
    }

    private boolean isDocReadOnly()
    {
        // A missing document counts as not read-only; otherwise either read-only or locked counts.
        return (currentDoc != null && (currentDoc.isReadOnly() || currentDoc.isLocked()));
    }

    protected void enableActions()
    {
        // Editable when the document exists, is neither read-only nor locked and has DBID 0, or
        // when DocumentFactory reports it is not locked by a different user; either condition is
        // enough.
        boolean docIsEditable = (currentDoc != null && !isDocReadOnly() && 0 == currentDoc.getDBID()) || !DocumentFactory.getInstance().isDocLockedByDifferentUser(currentDoc);
        // Adding also needs the content's type to allow at least one attachment type.
        boolean VisdocIsEditable = getDocContent() != null && !getDocContent().getType().getAttachTypes().isEmpty();

        addAttachAction.setEnabled(VisdocIsEditable && docIsEditable);
        delAttachAction.setEnabled(docIsEditable && isSelected());
        boolean isNotMultiSelected = !attachView.isMultiSelected();

        propertyAttachAction.setEnabled(docIsEditable && isSelected() && isNotMultiSelected);
        // View and save-as ignore editability, so they stay usable on read-only documents as long
        // as a single row is selected.
        viewAttachAction.setEnabled(isSelected() && isNotMultiSelected);
        saveAsAttachAction.setEnabled(isSelected() && isNotMultiSelected);
    }

    public void valueChanged(ListSelectionEvent evt)
    {
        // Reacts only to the final event of a selection gesture, and only once content is bound.
        if (getDocContent() != null && !evt.getValueIsAdjusting())  enableActions();
    }

    protected Action getDoubleClickAction()
    {
        // Returns the properties action for the double-click hook.
        return propertyAttachAction;
    }

}
