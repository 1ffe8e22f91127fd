/*
 * Builds one outgoing document for the session's current organisation: a card record file is
 * generated for that single organisation, wrapped in a new document and saved. The
 * semicolon-separated group names read in init are shown to the user. If the user agrees, every
 * external organisation of every named group becomes a destination. init must run before
 * importDoc, because both the dialog and the group lookup read groupName.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.action.docedit.proc.CardRecordUtils;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.awt.Label;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class ChangeCertByLocalOrg implements IImport {

    private String groupName;
    private IProgressIndicator pi;

    public ChangeCertByLocalOrg() {
    }    

    @Override
    public void init(Element xnode) throws Exception {
        groupName = xnode.getAttribute("groupName");        
    }

    @Override
    public int importDoc(IProgressIndicator pi) throws Exception {
        // The indicator is kept for isSetDestination, which parents its dialog on it. Any failure
        // is reported and logged, and 0 is returned instead of being thrown, so callers get 1 only
        // when the document was built.
        this.pi = pi;
        try {
            createDoc();            
            return 1;
        } catch (Exception ex) {
            MsgBox.showErrorMessage("Произошла ошибка при формировании запроса. Проверьте лог файл", ex);
            Msg.logStackTrace(ex);
            return 0;
        }
    }    

    private void createDoc() throws Exception {

        Doc newDoc = null;
        try {
            CardRecordUtils cardRecordUtils = new CardRecordUtils();
            List<Org> orgList = new ArrayList<Org>(1);
            orgList.add(Session.getSession().getCurrentOrg());

            java.io.File attachFileName = cardRecordUtils.generateCardRecordFile(orgList);
            newDoc = cardRecordUtils.createDoc(attachFileName);
            newDoc.save();
           
            if (isSetDestination()) {
                List<DocDestination> destination = new ArrayList<DocDestination>();
                // For "A;B" the tokenizer yields "A" and then "B". One destination is added for
                // each organisation found in each group, and nothing here filters out repeats.
                StringTokenizer st = new StringTokenizer(groupName, ";");
                while (st.hasMoreTokens()) {
                    List<ExternalOrg> externalOrgList = Session.getCoreManager().getOrgManager().getExternalOrgs(
                            Session.getCoreManager().getOrgManager().getAbonentGroup(st.nextToken()));
                    for (ExternalOrg externalOrg : externalOrgList) {
                        destination.add(new DocDestination(externalOrg));
                    }
                }
                newDoc.setDestinations(destination);
            }
                        
        } catch (Exception ex) {
            // The document is already saved at this point, so a failure after saving deletes it
            // rather than leaving it half set up; the cause is then rethrown wrapped.
            if (newDoc != null) {
                newDoc.delete();
            }
            throw new Exception(ex);
        }
    }

    private boolean isSetDestination() {

        Object[] options = {"Да", "Нет"};
        Label label = new Label("Назначить организациям входящим в группу(ы): " + groupName + "?");
        int n = JOptionPane.showOptionDialog(pi.getParentComponent(),
                label,
                "Запрос на назначение адресатов", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[0]);

        // With DEFAULT_OPTION and custom options the dialog returns the index of the pressed
        // button. "Да" at index 0 equals YES_OPTION and "Нет" at index 1 equals NO_OPTION. Closing
        // the window returns CLOSED_OPTION, which falls through to false.
        switch (n) {
            case JOptionPane.YES_OPTION:
                return true;
            case JOptionPane.NO_OPTION:
                return false;
        }

        return false;
    }

}
