/*
 * Lists the links of the document being edited and lets the user delete or restore them. A
 * confirmed delete marks the link and notifies both linked documents: through SML messages when
 * SML is on, otherwise by refreshing each one and firing LINKS_CHANGE. docStateChanged handles
 * that event by merging the source document's links into the edited content and reloading the
 * list. The content comes from docEditContentChanged and stays null until that runs.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocLinksChangedMessage;
import com.priretec.courier.view.docview.link.LinkListView;
import com.priretec.ui.MsgBox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Панель для связей документов
 */
public class LinkPanel extends LinkListView
    implements    IEditLinksActionAccess, PropertyChangeListener, DocEditContentChangeListener{
	private static final String LINKS_PANEL_MENU_ACTION_LIST    = "LinkPanelPopUpMenuActionList";
	private static final String LINKS_PANEL_TOOL_BAR_ACTION_LIST= "LinkPanelToolBarActionList";
    
    private DocContent content;
	/**
	 * Toolbar list name; createActions loads linkActions from it, while the popup menu uses a
	 * separate list.
	 */
	protected String getToolBarActionListName() {
		return LINKS_PANEL_TOOL_BAR_ACTION_LIST;
	}
	@Override
	protected String getPopUpMenuActionListName() {
		return LINKS_PANEL_MENU_ACTION_LIST; 
	}
	
	/**
	 * Удаление связи
	 */
	public void deleteLink() {
		int index = linkView.getSelectedRow();
		if (index != -1) {
			// The selected view row is converted to a model index so that a sorted or filtered
			// table still picks the right link.
			Link lnk = (Link) linkListData.getData().get(linkView.convertRowIndexToModel(index));
			if (lnk != null) {
				try {
					// Acts as a toggle: a link already marked for deletion is unmarked at once,
					// without confirmation.
					if(lnk.isDelete()){
						lnk.setDelete(false);
					}
					else{
						processDeleteLink(lnk);
					}
			
				} catch (Exception exc) {
					MsgBox.showErrorMessage(this, "Ошибка при удалении связи", exc);
				}
			}
		}
	}
	/**
	 * Процедура удаления связи
	 * @param lnk
	 * @throws Exception
	 */
	private void processDeleteLink(Link lnk)throws Exception{
				int rc = JOptionPane.showConfirmDialog(
						this, "Вы действительно хотите удалить связь?",
						"Подтверждение", JOptionPane.YES_NO_OPTION);
				// Only YES marks the link; NO or closing the dialog leaves it untouched and sends
				// nothing.
				if (rc == JOptionPane.YES_OPTION) {
					lnk.setDelete(true);
						
					final Doc doc = lnk.getDoc();
					final Doc linkedDoc = lnk.getLinkDoc();
					SMLManager smlManager = SMLManager.getInstance();
					// With SML both documents get a change message; without it both are refreshed
					// and fired a LINKS_CHANGE event directly.
					if(smlManager.isWorkWithSML()) {
						smlManager.publishMessage(new DocLinksChangedMessage(doc));
						smlManager.publishMessage(new DocLinksChangedMessage(linkedDoc));
					} else {
						doc.refreshDocInfo();
						doc.fireDocContentChanged(new DocChangeEvent(doc, DocChangeEvent.LINKS_CHANGE, false, true));
						linkedDoc.refreshDocInfo();
						linkedDoc.fireDocContentChanged(new DocChangeEvent(linkedDoc, DocChangeEvent.LINKS_CHANGE, false, true));
					}
					
					
				}
		
	}
	
	protected void createActions() {
		linkActions = getActionList(getToolBarActionListName());
	}
    
    public void docStateChanged(DocChangeEvent evt) {
        if ( evt.isAssignedFrom(DocChangeEvent.LINKS_CHANGE) ) {
            // The event source must be a Doc, since it is cast before its links are copied into
            // the edited content.
            if ( content != null && evt.getSource() != null ) {
                Doc doc = (Doc) evt.getSource();
                LinkContent linkContent = doc.getContent().getLinks();
					for(Iterator it = linkContent.iterator();it.hasNext();){
						Link l = (Link)it.next();
						content.getLinks().addLink(l);
					}
            }
            // Runs even without content, passing null so the list is cleared.
            setLinkContent(content!=null?content.getLinks():null);
        }
    
    }
    public void docContentChanged(DocChangeEvent evt) {
        docStateChanged(evt);
    }
    /**
         * Установка контента документа
         */
    public void docEditContentChanged(DocContentChangeEvent evt) {
        // For the same content object only the table is redrawn; otherwise the content, current
        // document and list are all replaced.
        if ( content != null && content.equals(evt.getSource()) ) {
			linkListData.fireTableDataChanged();
            // рефрешим только если не было перезаливки источника
        } else {
            content = (DocContent) evt.getSource();
            currentDoc = content.getOwnedDoc();
            setLinkContent(content!=null?content.getLinks():null);
        }

    }
    /**
         * @return DocContent
         */
    public DocContent getDocContent() {
        return content;
    }

	public void propertyChange(PropertyChangeEvent evt) {
		if( "modified".compareTo(evt.getPropertyName()) == 0 ) {
			// A read-only document disables only deletion; otherwise a true modified flag disables
			// every link action and false re-enables them.
			if ( isDocReadOnly() ) {
				getAction("DeleteLinkAction").setEnabled(false);
			} else {
				if( (Boolean) evt.getNewValue() ) {
					linkActions.setEnabled(false);
				} else {
					enableActions();
				}
			}
			
			// View is enabled only for a selected document whose type is in the type list, and
			// Refresh only when the document has a nonzero DBID.
			Doc selectedDoc = getCurrentDoc();
			getAction("ViewLinkAction").setEnabled( selectedDoc != null && DocType.getTypeList().contains(selectedDoc.getType()) );
			
			Doc doc = getDoc();
			getAction("RefreshLinksAction").setEnabled( doc != null && doc.getDBID() != 0 );
		}
	}

    
}
