/*
 * Gives the view one place to ask whether a document has been read and to get a selection
 * condition for a folder's unread documents. The first getInstance call builds the single
 * instance. That instance picks a service once and keeps it. Both public methods only delegate to
 * that service.
 */
package com.priretec.courier.view.docview.selection;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.util.Iterator;
import java.util.ServiceLoader;

public class DocReadManager {

    private static DocReadManager instance;
    private IDocReadManager service;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static DocReadManager getInstance() {
        if (instance == null) {
            instance = new DocReadManager();
        }
        return instance;
    }

    private DocReadManager() {
        //чтение из свойства
        Boolean enable = Boolean.valueOf(Session.getSession().getProperty("DocReadManager.Enable"));
        if (enable) {
            //поиск реализации сервиса
            ServiceLoader<IDocReadManager> loader = ServiceLoader.load(IDocReadManager.class);
            Iterator<IDocReadManager> iterator = loader.iterator();
            // Only the first provider that ServiceLoader finds is used; any others are ignored.
            if (iterator.hasNext()) {
                service = iterator.next();
            }
        }
        //если не сконфигурирован 
        if (service == null) {
            service = new DummyService();
        }
    }

    //пустая реализация сервиса
    class DummyService implements IDocReadManager {

        @Override
        public boolean isDocReaded(Doc doc) {
            // With no real service, every document counts as read.
            return true;
        }

        @Override
        public IDocSelectCondition getNotReadedDocsCondition(Folder folder) {
            // Null means no condition is available for the folder.
            return null;
        }

        @Override
        public void folderContentChanged(FolderChangeEvent evt) {
        }
    }

    public boolean isDocReaded(Doc doc) {
        return service.isDocReaded(doc);
    }

    public IDocSelectCondition getNotReadedDocsCondition(Folder folder) {
        return service.getNotReadedDocsCondition(folder);
    }
}
