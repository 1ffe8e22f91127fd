/*
 * Rewires document links when a consolidated purchase is continued or a demand is reissued.
 * changeLinks moves the continuation's CONSDEMAND children from the interdepartment purchase to
 * the continuation, keeping only demands whose procedure number appears in the continuation's
 * CP_PROC table. changeOldDemand finds earlier versions of a demand linked to the purchase, moves
 * surplus copies whose creator and owner organizations match into the trash, and drops the
 * remaining old version's purchase links. It then links the new version to the old one as OLDCOPY
 * and moves the newest specification per lot onto the new version. The bean must be set before
 * changeOldDemand, because trashing reads the repository from it.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.tools.link.ChangeDocLink;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Класс перемещения связей заявки и продолжения закупки.
 */
public class ChangeLinkDemand {
    /**
     * Created lazily by getChangeDocLink with a SPECIFICATION to CONSDEMAND filter and reused for
     * every specification move.
     */
    private ChangeDocLink changeDocLink;
    private DispatchBean bean;

    /**
     * @return the bean
     */
    public DispatchBean getBean() {
        return bean;
    }

    /**
     * @param bean the bean to set
     */
    public void setBean(DispatchBean bean) {
        this.bean = bean;
    }

    /**
     * Меняет связи документов. Делает связь переданному документу продолжения
     * закупки
     * 
     * @param interdepartmentPurchase документ закупки, для которой меняют связи
     * @param departmentPurchase документ продолжения закупки
     * @return измененные заявки
     * @exception Exception
     */
    public List<Document> changeLinks(Document interdepartmentPurchase, Document departmentPurchase)
            throws Exception {
        List<Document> demands = ToolsOAPI.getChilds(departmentPurchase, "CONSDEMAND", "CONSDEMAND");
        // A separate local mover with its own CONSDEMAND to CONSPURCHASE filter, kept apart from
        // the SPECIFICATION filter held by the field.
        ChangeDocLink changeDocLink = new ChangeDocLink();
        changeDocLink.addEqualsFilter("CONSDEMAND", "CONSPURCHASE");

        Set<String> setProcedures = ToolsOAPI.loadUniqueValue(departmentPurchase.table("CP_PROC"),
                "PROCNUMBERSYSTEM");
        // Removing through the iterator is what allows dropping elements while walking the list;
        // calling remove on the list inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<Document> it = demands.iterator();
        Document demand;
        while (it.hasNext()) {
            demand = it.next();
            String procedure = demand.field("PROCNUMBERSYSTEM").getStringValue();
            // Example: if CP_PROC lists procedures 5 and 7, a demand with procedure 9 is removed
            // and is neither moved nor returned.
            if (!setProcedures.contains(procedure)) {
                it.remove();
            }
        }

        for (Document doc : demands) {
            changeDocLink.moveLink(doc.getId(), interdepartmentPurchase.getId(), departmentPurchase.getId());
        }
        // The returned list holds exactly the demands whose links were moved.
        return demands;
    }

    /**
     * Делает связь по оставшейся действительной заявке
     * 
     * @param purchase продолжение закупки
     * @param demand новая версия заявки
     * @exception Exception
     */
    public void changeOldDemand(Document purchase, Document demand) throws Exception {
        Collection<Document> listOldDemands = findOldDemands(purchase, demand);

        // With no earlier version found, nothing is changed.
        if (!(listOldDemands.isEmpty())) {
            Document oldDemand = removeTransitCopy(listOldDemands);

            if (oldDemand != null) {
                changeDemandLinks(purchase, demand, oldDemand);
                Collection<Document> specifications = findNewSpecifications(oldDemand);
                changeSpecificationLinks(specifications, demand, oldDemand);
            }

        }
    }

    /**
     * Ищет предыдущую версию заявки
     */
    private Collection<Document> findOldDemands(Document purchase, Document demand) throws Exception {
        Collection<Document> result = new ArrayList<Document>(2);
        // Only demands linked to the purchase are considered; the new demand itself is excluded by
        // equals.
        List<Document> demands = ToolsOAPI.getLinks(purchase, "CONSDEMAND", "CONSDEMAND");
        String procNumber = demand.field("PROCNUMBERSYSTEM").getStringValue();
        for (Document testDemand : demands) {
            String testProcNumber = testDemand.field("PROCNUMBERSYSTEM").getStringValue();
            // Example: linked demands A(7), B(7) and C(9) with the new demand B yield [A].
            if (!demand.equals(testDemand) && procNumber.equals(testProcNumber)) {
                result.add(testDemand);
            }
        }
        return result;
    }

    /**
     * Удаление переходных копий. Если старых версий заявки несколько, заявки,
     * у которых организация-создатель совпадает с владельцем, перемещаются в
     * корзину, а возвращается оставшаяся заявка. Если такой заявки нет,
     * выкидывается Exception.
     */
    private Document removeTransitCopy(Collection<Document> listOldDemands) throws Exception {
        Document result = null;
        int count = listOldDemands.size();
        // A single old version is returned as is, without checking its organizations; the empty
        // case never reaches here because changeOldDemand checks for it first.
        if (count > 1) {
            List<Document> filter = new ArrayList<Document>(count - 1);
            String orgCreator, orgOwner;
            for (Document demand : listOldDemands) {
                orgCreator = demand.getAttributes().getOrg();
                orgOwner = demand.getAttributes().getOrgOwned();
                // Demands whose creator equals their owner are treated as transit copies to trash;
                // any other becomes the result, so when several differ, the last one iterated
                // wins.
                if (orgCreator.equals(orgOwner)) {
                    filter.add(demand);
                } else {
                    result = demand;
                }
            }
            // Example: three old versions, all with creator equal to owner, leave result null and
            // raise the error before anything is trashed.
            if (result == null) {
                throw new ECheckFailed(MessagesGZ.getString(
                        "process.consolidation.RegisterProcess.errorFindManyDemand"));
            }
            // Trashing happens only after a surviving demand has been found.
            for (Document oldDemand : filter) {
                removeTransitCopy(oldDemand);
            }
        } else {
            // удаления не было
            result = listOldDemands.iterator().next();
        }

        return result;
    }

    /**
     * Удаление переходной копии
     */
    private void removeTransitCopy(Document oldDemand) throws Exception {
        Folder trash = getBean().getRepository().getFolders().getTrashFolder();
        // The specifications linked to the copy are moved into the trash along with it.
        oldDemand.getAttributes().setFolder(trash);
        List<Document> specifications = ToolsOAPI.getLinks(oldDemand, "SPECIFICATION", "SPECIFICATION");
        for (Document specification : specifications) {
            specification.getAttributes().setFolder(trash);
        }
    }

    /**
     * Удаляет связи старой версии заявки с закупкой и связывает новую версию
     * заявки со старой
     */
    private void changeDemandLinks(Document purchase, Document newDemand, Document oldDemand)
            throws Exception {
        ContainerLinks oldDemandLinks = oldDemand.getContent().getLinks();
        ContainerLinks newDemandLinks = newDemand.getContent().getLinks();
        List<Link> listLinks = oldDemandLinks.getLinks("CONSDEMAND", "CONSPURCHASE");
        for (Link link : listLinks) {
            // Old purchase links are marked for deletion and saved first, so the old version no
            // longer counts as a demand of the purchase before the new version is linked to it.
            link.setDelete(true);
        }
        oldDemandLinks.save();

        // The OLDCOPY link records the new version's predecessor.
        newDemandLinks.makeLink(oldDemand, "OLDCOPY");
        newDemandLinks.save();
    }

    /**
     * Выбирает для каждого лота последнюю по дате регистрации спецификацию
     */
    private Collection<Document> findNewSpecifications(Document oldDemand) throws Exception {
        List<Document> specifications = ToolsOAPI.getLinks(oldDemand, "SPECIFICATION", "SPECIFICATION");
        Map<String, Document> mapLastSpecifications = new HashMap<String, Document>();

        for (Document specification : specifications) {
            String lot = specification.field("LOTNUMBERSYSTEM").getStringValue();
            // For each LOTNUMBERSYSTEM value the specification with the latest register date is
            // kept; on equal dates the first one seen stays because after is strict. Example: lot
            // 2 with S1 on day 5 and S2 on day 8 keeps S2.
            if (mapLastSpecifications.containsKey(lot)) {
                Document parent = mapLastSpecifications.get(lot);
                Date thisDate = specification.getAttributes().getRegisterDate();
                Date parentDate = parent.getAttributes().getRegisterDate();
                if (thisDate.after(parentDate)) {
                    mapLastSpecifications.put(lot, specification);
                }
            } else {
                mapLastSpecifications.put(lot, specification);
            }
        }
        return mapLastSpecifications.values();
    }

    /**
     * Перемещает ссылки (на заявку) спецификаций на новую версию заявки
     */
    private void changeSpecificationLinks(Collection<Document> specifications, Document newDemand,
            Document oldDemand) throws Exception {
        for (Document specification : specifications) {
            changeSpecificationLinks(specification, newDemand, oldDemand);
        }
    }

    private void changeSpecificationLinks(Document specification, Document newDemand, Document oldDemand)
            throws Exception {
        getChangeDocLink().moveLink(specification.getId(), newDemand.getId(), oldDemand.getId());
    }

    private ChangeDocLink getChangeDocLink() {
        if (changeDocLink == null) {
            changeDocLink = new ChangeDocLink();
            changeDocLink.addEqualsFilter("SPECIFICATION", "CONSDEMAND");
        }
        return changeDocLink;
    }

}
