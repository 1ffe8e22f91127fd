/*
 * Holds one RepositoryImpl per factory. It turns core documents, document contents and folders
 * into their external wrappers by delegating to that repository's document and folder
 * sub-repositories. The casts require getDocs and getFolders to return RepositoryDocImpl and
 * RepositoryFolderImpl. Action access is stored on and read from the same repository.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.ui.action.IActionAccess;

/**
 * Фабрика реализаций основных интерфейсов пакета courier.ext.oapi.
 */
public class ManagerFactory
{
    private RepositoryImpl repository = new RepositoryImpl();

    public ManagerFactory() {
    }

    public Repository getRepository()
    {
        return repository;
    }
    
    /**
     * Both makeDocument overloads go through the same document repository, so every wrapper comes
     * from one place.
     */
    public Document makeDocument(Doc doc)
    {
        RepositoryDocImpl repository = (RepositoryDocImpl) this.repository.getDocs();
        return repository.makeDocument(doc);
    }
    
    public Document makeDocument(DocContent dc) {
        RepositoryDocImpl repository = (RepositoryDocImpl) this.repository.getDocs();
        return repository.makeDocument(dc);
    }
    
    public Folder makeFolder(com.priretec.courier.doc.Folder folder)
    {
        RepositoryFolderImpl repository = (RepositoryFolderImpl) this.repository.getFolders();
        return repository.makeFolder(folder);
    }
    
    public void setActionAccess(IActionAccess acc) {
        repository.setActionAccess(acc);
    }
    
    public IActionAccess getActionAccess() {
        return repository.getActionAccess();
    }
}
