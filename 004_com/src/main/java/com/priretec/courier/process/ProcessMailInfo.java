/*
 * Builds the "mail state" view of a letter by overriding the tree and panel hooks of
 * ProcessDocInfo. greatePanels makes a "Письмо" node for the letter, fills it with the letter and
 * with each linked document whose type is in the head list, attaches it to the root, then adds
 * error and mail-answer protocol nodes directly under the root. Whether the letter belongs to the
 * session's current organisation decides, for every document under the letter node, whether
 * signatures go through addSign or addSignLegasy. The progress indicator pi is resized and
 * advanced once per stage. getInfoPanel adds the letter's category, subject and a flag for any
 * linked reply to the base panel.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.treeUtils.DocInfoParameters;
import com.priretec.courier.process.treeUtils.DocInfoTreeNode;
import com.priretec.courier.process.treeUtils.RootTreeNode;

import java.awt.Font;
import java.awt.Label;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import ru.priretec.core.Log;
import ru.priretec.pens.PfrDocType;

/**
 * Построение структуры связанных документов для технологии "Состояние письма".
 */
public class ProcessMailInfo extends ProcessDocInfo {

    /**
     * The three stages run in order: the letter node, its linked documents, then the protocols.
     * The letter node is attached to root only after its children are filled.
     */
    @Override
    public void greatePanels(Doc doc, RootTreeNode root) throws Exception {
        boolean isInternalDoc = doc.getOrg().equals(Session.getSession().getCurrentOrg()) ? true : false;
        pi.setProcessedInfo("Отбор документов");
        pi.setSize(1);
        DocInfoTreeNode root_mail_doc = new DocInfoTreeNode("Письмо");
        // The letter appears twice under its node: once as an info entry here and once as a
        // document entry with signatures in addMailPacketTree.
        DocInfoParameters docInfoParameters = new DocInfoParameters(root_mail_doc, doc, doc.getType().getName());
        docInfoParameters.addDocInfo(root_mail_doc);
        addMailPacketTree(root_mail_doc, doc, isInternalDoc);
        pi.setProgress(1);
        pi.setSize(1);
        // addLinkDocPacketTree resets the size to the number of linked documents, replacing the 1
        // set just above.
        addLinkDocPacketTree(root_mail_doc, doc, isInternalDoc);
        pi.setProgress(1);
        root.add(root_mail_doc);
        pi.setSize(1);
        addProtocols(doc,root);
        pi.setProgress(1);
        pi.setProcessedInfo("Построение формы");
    }

    /**
     * ERRORDOC nodes are added only when such a protocol exists, but MAILANSWER is always
     * requested, so a letter without an answer still gets a placeholder answer node.
     */
    @Override
    public void addProtocols(Doc doc, RootTreeNode root) throws Exception {
        Map<Doc,String> protocols = getProtokolsList(doc);
        if(protocols.containsValue("ERRORDOC")){
            addProtokolDoc(protocols,"ERRORDOC",root,true);
        }
        addProtokolDoc(protocols,"MAILANSWER",root,true);
    }

    /**
     * When the name is present, every matching entry becomes a node, but only for MAILANSWER or
     * ERRORDOC; other names produce nothing. An answer gets addSign when its org equals its owning
     * org and addSignLegasy otherwise, while an error entry gets no signature row. When the name
     * is absent, a single node with a null document and an addSign row is added.
     */
    @Override
    public void addProtokolDoc(Map<Doc,String> protocols,String linkSystemNаme, RootTreeNode root,boolean addDocInfo) throws Exception{  
        if(protocols.containsValue(linkSystemNаme)){
            Set<Doc> keySet = protocols.keySet();
            for (Doc doc : keySet) {
                if(protocols.get(doc).equals(linkSystemNаme)&&(linkSystemNаme.equalsIgnoreCase("MAILANSWER")||linkSystemNаme.equalsIgnoreCase("ERRORDOC"))){
                    // The node title is the display name of the PfrDocType resolved from the
                    // system name.
                    DocInfoParameters docInfoParameters = new DocInfoParameters(root, doc, PfrDocType.fromSystemName(linkSystemNаme).getName());
                    docInfoParameters.addDoc(addDocInfo);
                    if (linkSystemNаme.equalsIgnoreCase("MAILANSWER")) {
                         if (doc.getOrg().equals(doc.getOrgOwned())) {
                             docInfoParameters.addSign("",false);
                         }else {
                             docInfoParameters.addSignLegasy("",false);
                         }
                    }
                }
            }
        }else {
            DocInfoParameters docInfoParameters = new DocInfoParameters(root, null, PfrDocType.fromSystemName(linkSystemNаme).getName());
            docInfoParameters.addDoc(addDocInfo);
            docInfoParameters.addSign("",false);
        }
    }

     /**
     * Метод служит для получения связанных данных и построения их дерева.
     * @param root - Корень дерева.
     * @param doc - Текущий обрабатываемый документ.
     */
    public void addLinkDocPacketTree(DocInfoTreeNode root, Doc doc,boolean isInternalDoc) throws Exception {
        // A failure while loading links is logged and swallowed, leaving the letter node without
        // linked children instead of aborting the tree. Null links are skipped without advancing
        // progress, so with nulls the bar ends below its size.
        List<Doc> lincDocs;
        try {
            lincDocs = getLinkDoc(doc,ProcessDocInfoProperty.getLinkHeadDocList());
        } catch (Exception e) {
            Log.error("Ошибка получения связанных документов",e);
            return;
        }
        pi.setSize(lincDocs.size());
        int i = 1;
        for (Doc linkDoc : lincDocs) {
            if(linkDoc == null){
                continue;
            }           
            addMailPacketTree(root,linkDoc,isInternalDoc);
            pi.setProgress(i++);
        }
    }

      /**
     * Метод формирует связанные данные.
     * @param root - Корень дерева.
     * @param doc - Текущий обрабатываемый документ.
     * @param isInternalDoc - true, если документ принадлежит текущей организации.
     * @throws Exception
     */
    private void addMailPacketTree(DocInfoTreeNode root,Doc doc,boolean isInternalDoc) throws Exception{
        // Signatures use addSign only for an internal document that is neither TEXTDESC nor
        // TEXTTRANSPORTINFO. For example, an internal TEXTDESC or any external document goes to
        // addSignLegasy.
        DocInfoParameters docInfoParameters = new DocInfoParameters(root, doc, doc.getType().getName());
        docInfoParameters.addDoc(false);      
        if (isInternalDoc&&!"TEXTDESC".equalsIgnoreCase(doc.getType().getSystemName())&&!"TEXTTRANSPORTINFO".equalsIgnoreCase(doc.getType().getSystemName())) {
            docInfoParameters.addSign("",false);
        } else {
            docInfoParameters.addSignLegasy("",false);
        }
    }

    @Override
    public JPanel getInfoPanel(Doc doc) throws Exception {
        JPanel infoPanel = super.getInfoPanel(doc);
        addMailInfo(infoPanel,doc);
        return infoPanel;
    }

    /**
     * Добавить дату отправки корреспондетом и дату получения организацией
     * @param doc
     * @param panel
     * @throws Exception
     */
    public void addExternalDatePanel(Doc doc,JPanel panel) throws Exception{
            // Each value is laid out as a label pair: the caption uses constraintsRelative and the
            // bold value uses constraintsRemainder, which ends the row.
            Label sendDateCorresponden = new Label(doc.getField("SendDateCorrespondent").getValue());
            sendDateCorresponden.setFont(new Font("Dialog", Font.BOLD, 12));
            panel.add(new Label("Дата отправки пакета корреспондентом: " ),constraintsRelative);
            panel.add(sendDateCorresponden,constraintsRemainder);
            Label registerDate = new Label(doc.getField("RegisterDate").getValue());
            registerDate.setFont(new Font("Dialog", Font.BOLD, 12));
            panel.add(new Label("Дата получения пакета: " ),constraintsRelative);
            panel.add(registerDate,constraintsRemainder);
    }
        /**
     * Метод создает панель дополнительной информации по документу.
     * @param panel - Панель дополнительной информации основного окна.
     * @param doc - Показываемый документ.
     */
    private void addMailInfo(JPanel panel, Doc doc) throws Exception {
        Label headCategory = new Label(doc.getField("TEXTCATEGORY").getValue());
        headCategory.setFont(new Font("Dialog", Font.BOLD, 12));
        panel.add(new Label("Категория письма: " ),constraintsRelative);
        panel.add(headCategory,constraintsRemainder);
        
        Label headTheme = new Label(doc.getField("TEXTSUBJECT").getValue());
        headTheme.setFont(new Font("Dialog", Font.BOLD, 12));
        panel.add(new Label("Тема письма: "),constraintsRelative);
        panel.add(headTheme,constraintsRemainder);
        // The flag starts as "НЕТ" and becomes "ДА" when any linked TEXT document's subject begins
        // with the case-sensitive "RE:". The length check avoids substring failing on subjects
        // shorter than 3 characters, and the loop does not stop early, so a later link cannot undo
        // a match.
        Label headAnswer = new Label();
        headAnswer.setText("НЕТ");
        for (int i = 0; i < doc.getContent().getLinks().size(); i++) {         
            Doc linkDoc = doc.getContent().getLinks().getLink(i).getLinkDoc();
             /*нужно проверять все ответные письма в связанных*/
            if(linkDoc!=null&&linkDoc.getType().getSystemName().equals("TEXT")
                    &&linkDoc.getContent().getField("TEXTSUBJECT").getValue().length()>=3
                    &&linkDoc.getContent().getField("TEXTSUBJECT").getValue().substring(0, 3).equals("RE:")){
                headAnswer.setText("ДА");
            }
        }
        headAnswer.setFont(new Font("Dialog", Font.BOLD, 12));
        panel.add(new Label("Есть ответное письмо: "),constraintsRelative);
        panel.add(headAnswer,constraintsRemainder);
    }

  /**
   * Window title for this view.
   */
  @Override
    public String getTitle() {
      return "Состояние письма";
    }
}
