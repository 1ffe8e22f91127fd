/*
 * Turns a list of documents into tree-table row holders, each with a display name, an icon and the
 * linked documents shown under it. getDocHolders first indexes the batch by DB ID in docsId, then
 * calls getDocHolder per document. getDocHolder either drops a document that belongs to another
 * batch document's chain (returns null) or collects its linked documents of the allowed types.
 * Names and icons come from per-organisation module classes loaded by name through reflection and
 * cached per organisation, with the type name and the built-in state-to-icon table as fallbacks.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.manager.LinkManager;
import com.priretec.courier.model.LinkPanelService;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import ru.priretec.core.Log;

public class DocTreeTableCommonModel implements IDocTreeTableFilter {

    /**
     * Generic icon for other organisations' documents and for states with no mapped icon.
     */
    public final Icon icon = UITools.loadImageIcon("com/priretec/courier/image/small/docs.gif");
    public final boolean isViewAllDocs;
    /**
     * Batch index by document DB ID; it is filled only while getDocHolders runs, so a direct
     * getDocHolder call sees it empty.
     */
    private final Map<Integer, Doc> docsId;
    /**
     * State DB ID to icon table built by stateInit; CommonDocHolder also reads it directly.
     */
    public Map<Integer, Icon> docsState;

    /**
     * Icon map per organisation; an organisation gets an entry only once its module class loads.
     */
    private final Map<Org, Map<Integer, Icon>> iDocIconHolders = new HashMap<Org, Map<Integer, Icon>>(1);
    /**
     * Name holder per organisation; a failed load caches nothing, so the lookup is retried on the
     * next call.
     */
    private final Map<Org, IDocNameHolder> iDocNameHolders = new HashMap<Org, IDocNameHolder>(1);
    final LinkManager linkManager;

    public DocTreeTableCommonModel(){
        // Only the exact string "true" enables the flag; a missing property means false.
        this.isViewAllDocs = ConfigFactory.getDefaultConfig().getProperty("isViewAllDocs", "false").equals("true");
        this.linkManager = Session.getCoreManager().getLinkManager();
        docsId = new HashMap<Integer, Doc>();
        // Runs in the constructor so docsState is set before any icon lookup.
        stateInit();
    }

    private void stateInit(){
        docsState = new HashMap<Integer, Icon>();
        // Several state IDs share one image file, grouped by the comments below; a state absent
        // from the map yields null, and callers fall back to another icon.
        docsState.put(2, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent.png"));

        //Зеленый конверт
        docsState.put(3, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_confirmed.png"));
        docsState.put(4010, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_confirmed.png"));
        docsState.put(2004, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_confirmed.png"));

        //Конверт с галочкой
        docsState.put(4000, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_accepted.png"));
        docsState.put(4001, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_accepted.png"));
        docsState.put(2000, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_accepted.png"));

        //Конверт с красной галочкой
        docsState.put(5, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png"));
        docsState.put(4007, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png"));
        docsState.put(3001, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png"));
        docsState.put(2001, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png"));
        docsState.put(4009, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png"));

        //Конверт с красным "?"
        docsState.put(4005, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_uu.png"));

        //Конверт с красным восклецанием
        docsState.put(6, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(2002, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(3000, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(4002, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(4004, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(4006, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(4008, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
        docsState.put(4, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
    }

    /**
     *  Только связанные документы и только с нужным типом
     * @param doc Головной документ, по которому формируем цепочку
     * @return информация для построения цепочки
     */
    public DocHolder getDocHolder(Doc doc) {
        // A null list means the document may be hidden under another batch document; a non-null
        // list holds the system names of linked types to collect.
        final List<String> linkDocsSystemName = LinkPanelService.getLinkListByMainDoc(doc);
        String docType = doc.getType().getSystemName();
        List<Doc> linkDocs = new ArrayList<Doc>(1);

        List<Link> links;

        if (linkDocsSystemName == null) {
            //Выкидываем документ только в том случае, если та цепочка, которой он принадлежит присутствует в списке
            //Выкидывание только по направлению - не подходит, транспортный документ также является головой и, если выкинуть
            //его, то не будет видно цепочки
            try {
                // These two text types follow forward links to reach their chain's main document,
                // and every other type follows return links.
                if (docType.equalsIgnoreCase("TEXTDESC") || docType.equalsIgnoreCase("TEXTTRANSPORTINFO")){
                    links = linkManager.getLinks(doc);
                }else{
                    links = linkManager.getReturnLinks(doc);
                }

                for (Link link : links) {
                    if (link == null || !link.isPresentLinkDoc()){
                        continue;
                    }

                    // Only main documents present in the current batch count, so a document whose
                    // head is not in the list stays as its own row.
                    Doc mainDoc = docsId.get(link.getLinkDocID());
                    if (mainDoc == null){
                        continue;
                    }

                    List<String> linkDocsSystemNameForMainDoc = LinkPanelService.getLinkListByMainDoc(mainDoc);

                    //Если документ цепочка и этот документ относится тоже к цепочке, то возвращаем null
                    if (mainDoc != null && LinkPanelService.isHeadDoc(mainDoc) && (linkDocsSystemNameForMainDoc == null || linkDocsSystemNameForMainDoc.contains(doc.getType().getSystemName()))) {
                        return null;
                    }
                }
            } catch (Exception e) {
                // On a failure the document is kept with an empty link list.
                Log.error("Ошибка " + this.getClass().getName(), e);
            }
        } else {
            // An empty allowed list skips the link lookup, giving a holder with no linked
            // documents.
            if (!linkDocsSystemName.isEmpty()){
                //Добавляем только связанные и нужного типа
                try {
                    // Only type Text (any case) uses all links; every other type uses direct
                    // links.
                    if (docType.equalsIgnoreCase("Text")){
                        links = linkManager.getLinks(doc);
                    }else{
                        links = linkManager.getDirectLinks(doc);
                    }

                    for (Link link : links) {
                        if (!link.isPresentLinkDoc()){
                            continue;
                        }

                        // Prefer the instance already in the batch, otherwise load it through the
                        // link.
                        Doc linkDoc = docsId.get(link.getLinkDocID());

                        if (linkDocsSystemName.contains(link.getLinkDocType().getSystemName())) {
                            if (linkDoc == null){
                                linkDoc = link.getLinkDoc();
                            }

                            //В списке не должно появляться документов, которые затрагивают другие чейны
                            if (linkDoc != null && linkDoc.getFolder().equals(doc.getFolder())){
                                linkDocs.add(linkDoc);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.error("Ошибка получения связей документа", e);
                }
            }
        }
        return new CommonDocHolder(this, getDocName(doc), doc, linkDocs, getIcon(doc));
    }

    private String getDocName(Doc doc){
        // The name depends on the session's current organisation, not on the document's own
        // organisation.
        IDocNameHolder iDocNameHolder = getIDocNameHolder(Session.getSession().getCurrentOrg());
        return iDocNameHolder == null ? doc.getType().getName() : iDocNameHolder.getDocName(doc);
    }

    private IDocNameHolder getIDocNameHolder(LocalOrg currentOrg) {
        if (iDocNameHolders.containsKey(currentOrg)) {
            return iDocNameHolders.get(currentOrg);
        } else {
            //Добавляем holder'ов для организации
            String moduleName = OrgLoaderService.getInstance().getModuleName(currentOrg);
            IDocNameHolder iDocNameHolder = null;
            try {
                // Class name is this package plus DocNameHolder plus the module name, so module
                // MNS loads DocNameHolderMNS; it needs a public no-argument constructor.
                iDocNameHolder = (IDocNameHolder) Class.forName(getClass().getPackage().getName() + ".DocNameHolder" + moduleName).newInstance();
                iDocNameHolders.put(currentOrg, iDocNameHolder);
            } catch (Exception ex) {
            }
            // Null on failure, so getDocName falls back to the type name.
            return iDocNameHolder;
        }
    }

    /**
     * Indexing the whole batch first lets getDocHolder find a head that comes later in the list.
     * Documents sharing a DB ID keep only the last one in the index, but each is still processed.
     * Output keeps input order, minus dropped documents.
     */
    public List<DocHolder> getDocHolders(List<Doc> data){
        //Заполняем
        for (Doc doc: data){
            docsId.put(doc.getDBID(), doc);
        }

        List<DocHolder> docHolders = new ArrayList<DocHolder>(1);
        for (Doc doc: data){
            DocHolder docHolder = getDocHolder(doc);
            if (docHolder != null){
                docHolders.add(docHolder);
            }
        }

        // Clearing ends the batch so later direct getDocHolder calls see no stale documents.
        docsId.clear();
        return docHolders;
    }

    public Icon getIcon(Doc doc) {
        LocalOrg currentOrg = Session.getSession().getCurrentOrg();
        int state = doc.getState().getDBID();
        // Other organisations' documents always get the generic icon, whatever their state.
        return doc.getOrg().equals(currentOrg) ? getIconByModule(currentOrg,state) : icon;
    }

    private Icon getIconByModule(LocalOrg currentOrg, int state) {
        Icon retIcon = null;
        if (iDocIconHolders.containsKey(currentOrg)) {
            retIcon = iDocIconHolders.get(currentOrg).get(state);
        } else {
            //Добавляем holder'ов для организации
            String moduleName = OrgLoaderService.getInstance().getModuleName(currentOrg);
            try {
                // Loaded like the name holders, using DocIconHolder plus the module name; the
                // whole icon map is cached per organisation.
                IDocIconHolder iDocIconHolder = (IDocIconHolder) Class.forName(getClass().getPackage().getName() + ".DocIconHolder" + moduleName).newInstance();
                iDocIconHolders.put(currentOrg, iDocIconHolder.getIcons());
                retIcon = iDocIconHolders.get(currentOrg).get(state);
            } catch (ClassNotFoundException ex) {

            } catch (Exception ex) {
                // A missing class is ignored silently and other failures are logged; either way
                // nothing is cached.
                Log.error("Ошибка " + this.getClass().getName(), ex);
            }
        }
        // Lookup order is the module map, then docsState, then the generic icon. For example,
        // state 4005 with no module entry gets its docsState icon, and an unmapped state gets
        // docs.gif.
        if (retIcon == null) {
            retIcon = docsState.get(state);
        }

        return retIcon != null ? retIcon : icon;
    }
}
