/*
 * Outgoing-direction variant of the document locking panel for an external org. It supplies the
 * direction value, the title of the selected-types list and the document types that can be sent,
 * and it wires the lock-everything box to the org's outgoing block flag.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypeDirection;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.manager.DocTypeManager;

import java.util.List;

import javax.swing.JTabbedPane;

public class OutgoingDocLockingPanel extends DocLockingPanel {
    private static final long serialVersionUID = 776966794535509178L;

    public OutgoingDocLockingPanel(ExternalOrg org, JTabbedPane mainPanel) throws Exception {
        super(org, mainPanel);
    }

    @Override
    protected void initGUI() throws Exception {
        // The base panel is built first, so lockAllDocs already exists when the listener is added
        // and the box is set.
        super.initGUI();
        
        //Добавляем слушатель на поле "Блокировать весь исходящий обмен" для реализации дополнительной логики
        lockAllDocs.addItemListener(new LockAllDocsItemListener());
        
        //Для исходящего направления нужно устанавливать галку "Блокировать весь исходящий обмен", если
        //атрибут "org.isOutgoingDocsBlocking()" возвращает значение true
        boolean outgoingDocsBlocking = org.isOutgoingDocsBlocking(); 
        lockAllDocs.setSelected( outgoingDocsBlocking );
    }

    @Override
    protected int getTransferDirection() {
        // The fixed direction value this subclass gives the base panel.
        return 2;
    }

    @Override
    protected String getSelectedTypesTitle() {        
        return "Блокировать отправку документов выбранных типов";
    }

    @Override
    protected List<DocType> getAllAvailableDocTypes() {
        // Starts from the full type list and keeps only types marked Output or InputOutput, so
        // input-only types are never offered.
        DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
        List<DocType> availList = docTypeManager.getFullTypeList();
        availList = docTypeManager.leaveTypesInList( availList, DocTypeDirection.Output, DocTypeDirection.InputOutput );
        return availList;
    }

}
