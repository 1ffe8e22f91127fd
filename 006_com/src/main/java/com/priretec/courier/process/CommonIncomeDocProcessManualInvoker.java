/*
 * Runs the inherited invoker, constructed with the name IncomeDocProcessManual, over the selected
 * documents expanded with their linked documents through MoveDocUtils.getDocAndLinkDocList.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.util.List;

public class CommonIncomeDocProcessManualInvoker extends IncomeDocProcessInvoker {

    public CommonIncomeDocProcessManualInvoker() throws Exception {
        super("IncomeDocProcessManual");
    }

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        return super.execute(pi, MoveDocUtils.getDocAndLinkDocList(docList));
    }
}
