/*
 * Checks a document's organization system name against the card-record settings. A script
 * evaluator, configured from the XML node, runs first and can mark the check as ignored.
 * Otherwise, the abonent property for the system name is loaded, and the check fails when there is
 * none or when its abonent type differs from the document's TYPEREG. The failure text carries the
 * identifier pattern for the registration type, taken from the stat card record.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.BshEvaluator;
import com.priretec.courier.action.docedit.proc.CardRecordUtils;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.format.legacy.xml.stat.jaxb.AbonentStatCardrecordProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.StatCardrecordProperty;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import org.w3c.dom.Element;

public class CheckRespSystemName extends AbstractCheckProc {
    protected BshEvaluator bshEvaluator = new BshEvaluator();

    public CheckRespSystemName() {
        super("Системное имя Респондента");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        // The trimmed node text becomes the error description. Script initialisation errors are
        // only logged, so the check is still set up.
        this.errorDesc = XMLTools.getNodeText(xnode).trim();
        try {
            bshEvaluator.init(xnode);
        } catch (BshEvaluator.InitException e) {
            Msg.logStackTrace(e);
        }
    }

    @Override
    public void checkDoc(DocContent doc) throws ECheckFailed {
        // If the script cannot be bound to the document, the user sees an error box and the check
        // ends without failing the document.
        try {
            bshEvaluator.setDocContent(doc);
        } catch (BshEvaluator.InitException e) {
            MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
            Msg.logStackTrace(e);
            return;
        }
        // Errors raised by the script are logged but do not stop the check; only the ignore flag
        // skips it.
        final BshEvaluator.Result result = bshEvaluator.evaluate();
        for (Exception exception : result.getErrors()) {
            Msg.logStackTrace(exception);
        }
        if (result.isIgnore()) {
            return;
        }
        String orgSystemName = doc.getField(this.fieldName).getValue();
        String pattern = "";
        final AbonentStatCardrecordProperty property;
        final StatCardrecordProperty statCard;
        // Both card-record loads share one try block, so a failure in either one reports the same
        // load error.
        try {
            property = CardRecordUtils.getAbonentProperty(orgSystemName);
            statCard = CardRecordUtils.getStatCardrecordProperty();
        } catch (Exception e) {
            fail(doc, "Ошибка загрузки файла: STAT\\cardrecord.xml");
            return;
        }
        if (statCard != null){
            pattern = getPatternOrgName(doc.getField("TYPEREG").getValue(), statCard);
        }
        if (property == null){
            fail(doc, " шаблон идентификатора: " + pattern);
            return;
        }
        // This comparison is case-sensitive, unlike the type matching in getPatternOrgName.
        if (!doc.getField("TYPEREG").getValue().equals(property.getAbonentType())){
           fail(doc, " шаблон идентификатора:" + pattern);
        }

    }
    /**
     * Returns the pattern of the first abonent entry whose type matches type_reg, ignoring case.
     * For a respondent the pattern is built from the current organization's system name, so "ORG1"
     * gives "ORG1.(Код ОКПО)", with a fixed text used when that name is null or empty. If no entry
     * matches, the result is "шаблон не найден".
     */
    private String getPatternOrgName(String type_reg, StatCardrecordProperty property){
        for (AbonentStatCardrecordProperty pr: property.getOrgStatCardrecordProperty()){
            if (type_reg.equalsIgnoreCase(pr.getAbonentType())) {
                if (type_reg.equalsIgnoreCase("респондент")){
                    String mainOrg = Session.getSession().getCurrentOrg().getSystemName();
                    if (mainOrg != null && !mainOrg.isEmpty()) {
                        return mainOrg + ".(Код ОКПО)";
                    }
                    return "(NWUDC|BINUC).(Код ОКПО)";
                }
                return pr.getAbonentPattern();
            }
        }
        return "шаблон не найден";
    }
}
