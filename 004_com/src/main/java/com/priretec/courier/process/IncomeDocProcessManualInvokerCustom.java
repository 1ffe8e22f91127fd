/*
 * Runs manual processing of incoming documents, but first sends documents whose TEXTCATEGORY field
 * holds the Retroconversion value through a dialog. A non-empty dialog result becomes that
 * document's ProcessResult, and the document is kept out of the standard run. All other documents
 * are passed, in their original order, to the inherited execute. The returned list holds the
 * dialog results first, followed by the inherited results.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.courier.deploy.pens.dialog.IncomeRetroconverceDialog;

/**
 * Ручная обработка входящих документов; документы категории "Ретроконверсия"
 * предварительно обрабатываются через диалог.
 */
public class IncomeDocProcessManualInvokerCustom extends
        IncomeDocProcessManualInvoker
{
    public IncomeDocProcessManualInvokerCustom() throws Exception {
        super();
    }

    @Override
    public List execute(IProgressIndicator pi,
                                       List docList) throws Exception
    {
        ArrayList<Doc> newDocList = new ArrayList<Doc>() ;
        List<ProcessResult> result = new ArrayList<ProcessResult>() ;

        for(Doc doc : (List<Doc>) docList)
        {
            if(doc.getContent().getField("TEXTCATEGORY").getValue().equals("Ретроконверсия"))
            {
                IncomeRetroconverceDialog dialog = 
                        new IncomeRetroconverceDialog(UITools.getComponentOwner(pi.getParentComponent()), doc) ;
                // An empty dialog result means the document falls through and joins the list for
                // standard processing.
                if(!"".equals(dialog.getResult()))
                {
                    result.add(new ProcessResult(doc, dialog.getResult())) ;
                    continue ;
                }
                
            }
            newDocList.add(doc) ;
        }

        result.addAll(super.execute(pi, newDocList));

        return result ;
    }
}
