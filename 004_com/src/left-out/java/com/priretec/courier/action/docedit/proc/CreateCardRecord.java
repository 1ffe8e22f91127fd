/*
 * Creates a registration-request document from the card being edited, but only after the user
 * confirms in a dialog. It first builds a correspondent system name from the card's region,
 * district and registration number fields. It then writes a row to the qref_OrgPFR table that
 * pairs the card's SOSName value with the database id of the organisation found by that name. Next
 * it writes the card into a temporary XML file and attaches it to a new CARDRECORD document. The
 * new document gets the card's name, the composed number and a link to the card's own document. It
 * is saved and then given one destination organisation.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordSAXDriver;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.awt.Component;
import java.awt.Label;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class CreateCardRecord extends AbstractEditProc {

    /**
     * Attachment type name passed to PensUtil.createDocAttach when building the request's XML
     * attachment.
     */
    private static final String attachType = "PFRрегистрационнаяИнформация";

    public CreateCardRecord() {
        super("Формирование запроса на регистрацию");
    }

    public void invoke(IEditActionAccess acc, DocContent docContent, String fieldName) {
        execute(acc, docContent);
    }

    /**
     * The dialog gates all work. Any exception from building the document is logged and reported
     * in a message box, not rethrown, so the editor keeps running.
     */
    public void execute(IEditActionAccess acc, DocContent docContent) {
        if (!showMenuDateInput(acc.getParentComponent())) {
            return;
        }
        try {

            createDoc(docContent);
        } catch (Exception ex) {
            Log.error("Ошибка создания запроса на регистрацию", ex);
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Произошла ошибка при формировании запроса. Проверьте лог файл");
        }
    }

    private static void createDoc(DocContent docContent) throws Exception {
        // The system name joins three zero-padded parts with dashes at widths 3, 3 and 6. For
        // example, region "5", district "12" and number "345" give "005-012-000345".
        StringBuffer systemNameCorrespondent = new StringBuffer();
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGION_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("RAYON_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(docContent.getField("REGNUM_S").getValue(), 6, '0'));
        try {
            // Any exception from the organisation lookup or the table write is caught with an
            // empty handler, so the document is still created when this step fails.
            PensUtil.updateDBTable(DBMS.getSystemDBMS(),
                    "qref_OrgPFR",
                    "ID",
                    "SOS_ID", docContent.getField("SOSName").getValue(),
                    "ORG_ID", String.
                    valueOf(Session.getCoreManager().getOrgManager().getOrgBySystemName(systemNameCorrespondent.toString()).getDBID()), false, false);
        } catch (Exception e) {
        }
        // формируем файл
        File	file		= generateAttach(docContent);
        // The new document's type is found by its system name and the document is created empty;
        // fields, attachment and link are filled in before it is saved.
        DocType docTypeProtocolDT = PfrDocType.fromSystemName("CARDRECORD");
        Doc newDoc = DocumentFactory.getInstance().createDocument(docTypeProtocolDT);
        DocAttach docAttach = PensUtil.createDocAttach(attachType);
        docAttach.setRemoveSource(false);
        docAttach.setDataFile(file);
        // The attachment's shown file name is fixed, whatever name the temporary file was given,
        // and its comment is the attachment type's name.
        docAttach.getData().setTextParam(AttachParams.FileName, "регистрационнаяИнформация.xml");
        docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());
        newDoc.getContent().getAttaches().addAttach(docAttach);
        String nameS = "NAME_S";
        String regNumS = "REGNUM_S";
        newDoc.getContent().getField(nameS).setValue(docContent.getField(nameS).getValue());
        // REGNUM_S on the new document receives the composed system name, not the card's raw
        // REGNUM_S value.
        newDoc.getContent().getField(regNumS).setValue(systemNameCorrespondent.toString());
        // Связка
        CommonUtils.createLink(newDoc, docContent.getOwnedDoc());
        // Saving comes after the attachment, fields and link are set, so the stored document
        // carries them. Destinations are set only after the save, on the saved document.
        DocumentFactory.getInstance().saveDocument(newDoc);

        ExternalOrg extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(
                docContent.getField("SYSTEMNAME_U").getValue());
        // Exactly one destination, taken from the card's SYSTEMNAME_U field.
        List<DocDestination> destination = new ArrayList<DocDestination>(1);
        destination.add(new DocDestination(extOrg));
        Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, destination);
    }

    private static File generateAttach(DocContent docContent) throws Exception {

        File file = CFile.createTempFileName("регистрационная Информация", null);
        // The SAX driver reads its data straight from the card content and streams it into the
        // temporary file created just above.
        Sax.write(new PFRCardRecordSAXDriver(docContent), file);
        return file;
    }

    /**
     * Returns true only for option index 0 ("ОК"). Cancel, and closing the dialog (JOptionPane
     * returns -1), both give false.
     */
    public static boolean showMenuDateInput(Component component) {
        Object[] options = {"ОК", "Отмена"};
        final int RESULT_CREATE = 0;
        final int RESULT_CANCEL = 1;
        int s = JOptionPane.showOptionDialog(component, new Label("Создать запрос на регистрацию?"),
                "Запрос на регистрацию", JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, options, options[0]);
        switch (s) {
            case RESULT_CREATE:
                return true;
            case RESULT_CANCEL:
                return false;
        }
        return false;
    }
}
