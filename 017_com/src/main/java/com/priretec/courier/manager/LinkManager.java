package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.manager.provider.LinkProvider;
import com.priretec.courier.manager.provider.LinkTypeProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Класс используется для добавления, редактирования и поиска связей между документами
 */
public class LinkManager extends Manager {
    
    /**
     * The link type provider is shared with the link provider built in the constructor, so both
     * resolve link types through the same instance.
     */
    private LinkTypeProvider linkTypeProvider = new LinkTypeProvider();
    private LinkProvider linkProvider;

    /**
     * setDBMS must be called before any data method, because each call reads getDBMS() at that
     * moment and hands it to a provider.
     */
    public LinkManager(DocTypeManager docTypeManager) {
        this.linkProvider = new LinkProvider(linkTypeProvider, docTypeManager);
    }

    /**
     * Ничего не делает.
     */
    @Deprecated    
    public void buildLinkTypeList() throws SQLException {
    }

    /**
     * EDBException is wrapped in RuntimeException, so callers of this method get no checked
     * exception.
     */
    public List<LinkType> getListTypes() {
        try {
            return linkTypeProvider.getListTypes(getDBMS());
        }
        catch (EDBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Возвращает тип связи по его ID.
     *
     * @param id ID типа связи
     * @return тип связи
     * @throws com.priretec.courier.doc.EUnknownLinkType если информация о типе связи не найдена
     */
    public LinkType getLinkType(int id) throws EUnknownLinkType {
      // An unknown id is reported as EUnknownLinkType, not as null.
      return linkTypeProvider.getLinkType(getDBMS(), id);
    }

    /**
     * Возвращает тип связи по его наименованию.
     *
     * @param name наименование типа связи
     * @return тип связи
     * @throws com.priretec.courier.doc.EUnknownLinkType если информация о типе связи не найдена
     */
    public LinkType getLinkType(String name) throws EUnknownLinkType {
        return linkTypeProvider.getLinkType(getDBMS(), name);
    }

    
    /**
     * Проверка есть ли ссылки на указанный тип связи.
     *
     * @param linkType тип связи
     * @return значение <code>true</code> если есть ссылки на данный тип связи
     * @throws java.sql.SQLException если проблемы с доступом к данным
     */
    public boolean isUsageInDoc(LinkType linkType) throws SQLException {
        return linkTypeProvider.isUsageInDoc(getDBMS(), linkType);
    }

    /**
     * Сохраняет связь между документами.
     *
     * @param link связь между документами
     * @throws Exception в случае ошибки сохранения
     */
    public void saveLink(Link link) throws Exception {
      linkProvider.saveLink(getDBMS(), link);
    }

    public List<Link> getLinks(Doc doc) throws SQLException
    {
       return linkProvider.getLinks(getDBMS(), doc);
    }

    /**
     * Ищет связанные входящие документы.
     *
     * @param doc документ
     * @return коллекция объектов <code>Link</code>
     * @throws java.sql.SQLException в случае ошибки доступа к данным
     */
    public List<Link> getReturnLinks(Doc doc) throws SQLException {
        return linkProvider.getReturnLinks(getDBMS(), doc);
    }

    /**
     * Ищет исходящие документы, связанные с документом.
     *
     * @param doc документ
     * @return коллекция объектов <code>Link</code>
     * @throws java.sql.SQLException в случае ошибки доступа к данным
     */
    public List<Link> getDirectLinks(Doc doc) throws SQLException {
        return linkProvider.getDirectLinks(getDBMS(), doc);
    }

    /**
     * Links are taken from the iterator by the provider, so a consumed iterator cannot be passed
     * again.
     */
    public void saveLinks(Iterator<Link> linksI) throws Exception {
      linkProvider.saveLinks(getDBMS(), linksI);
    }

    public void deleteLinks(Doc doc) throws SQLException {
        linkProvider.deleteLinks(getDBMS(), doc);
    }

    public void restoreLinks() throws Exception {
      linkProvider.restoreLinks(getDBMS());
    }

    /**
     * Takes no DBMS; the provider works only from the links it is given.
     */
    public Iterator<Integer> getLinkedDocuments(Iterator<Link> modiLinksI)
    {
        return linkProvider.getLinkedDocuments(modiLinksI);
    }

    /**
     * The ids usually come from getLinkedDocuments and are consumed as they are read.
     */
    public void fireChangeLinkedDocuments(Iterator<Integer> docIdI) throws SQLException {
       linkProvider.fireChangeLinkedDocuments(getDBMS(), docIdI);
    }

    /**
     * Takes no DBMS, unlike the other link calls.
     */
    public void fireChangeLinks(Iterator<Link> i) throws Exception {
      linkProvider.fireChangeLinks(i);
    }

}
