/*
 * Fills the target table with the local organisation's system name, name, CSCP context and
 * certificate, then the FSS counterpart's names and certificate. execute stores the document in
 * the inherited docContent before the setValue and setCertInfo calls. Counterparts come from
 * getExternalOrgList. When that list is empty, the external org named FSS is fetched instead, and
 * an SQLException there is ignored, leaving only the local fields set.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;

import java.sql.SQLException;
import java.util.List;

/**
 * Заполнение таблицы <val>target-table-name</val> информацией о реквизитах ФСС
 *
 */
public class GetFSSOrgInfo extends GetBaseOrgInfo {
    public GetFSSOrgInfo() {
        this("Загрузка информации по Страхователю");
    }
    public GetFSSOrgInfo(String name) {
        super(name);
    }
    public void execute(LocalOrg org, DocContent doc) throws Exception {
        docContent = doc;
        setValue("SYSTEMNAME", org.getSystemName());
        setValue("NAME", org.getName());
        setCSCPContext(org);
        setCertInfo(org, "certabonent", doc, true);

        List<ExternalOrg> taxOrgList = getExternalOrgList(org);
        // ФСС Могут и не писать в таблицу отдельной строкой
        if (!taxOrgList.isEmpty()) {
            for (ExternalOrg fssorg : taxOrgList) {
                setExternalOrgInfo(fssorg, doc);
            }
            return;
        }
        try {
            ExternalOrg fssorg = Session.getCoreManager().getOrgManager().getExternalOrgByName("FSS");
            setExternalOrgInfo(fssorg, doc);
        } catch (SQLException ex) {
        }

    }
    /**
     * Writes FSSSYSTEMNAME, FSSNAME and the certfss certificate fields for one counterpart; both
     * branches of execute go through it.
     */
    public void setExternalOrgInfo(ExternalOrg fssorg, DocContent doc) throws SQLException {
        setValue("FSSSYSTEMNAME", fssorg.getSystemName());
        setValue("FSSNAME", fssorg.getName());
        setCertInfo(fssorg, "certfss", doc);
    }

}
