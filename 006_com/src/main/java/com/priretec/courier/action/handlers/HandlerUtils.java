/*
 * Shows the outcome of a batch operation. An empty result list shows nothing, exactly one result
 * shows a single message, and two or more open a results frame that receives the folder.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

public class HandlerUtils {
    public static void showProcessResult(Folder folder, IActionAccess acc, List<ProcessResult> docsProcessResult){
        final Component parentComponent = acc.getParentComponent();
        if (!docsProcessResult.isEmpty()){
            if (docsProcessResult.size() == 1){
                DocProcessResultShowMessage.showResultMessage( acc, docsProcessResult.get(0));
            } else {
                DocProcessResultFrame resFrame = null;
                try {
                    // The parent is used as a Frame if it is one and is otherwise cast to Dialog;
                    // any other component type throws ClassCastException, which is caught below
                    // and shown.
                    if (parentComponent instanceof Frame){
                        resFrame = new DocProcessResultFrame((Frame)parentComponent, "\u041e\u0448\u0438\u0431\u043a\u0438", docsProcessResult, folder);
                    }else{
                        resFrame = new DocProcessResultFrame((Dialog)parentComponent, "\u041e\u0448\u0438\u0431\u043a\u0438", docsProcessResult, folder);
                    }
                    // Restores the frame's saved state from the access state holder under the key
                    // "DocProcessResultFrame" before it is shown.
                    resFrame.restoreState(acc.getStateHolder(), "DocProcessResultFrame");
                    resFrame.setVisible(true);
                }catch (Exception e) {
                    //Вывод информации об ошибке
                    MsgBox.showErrorMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0432\u043e\u0434\u0430 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f", e);
                }
            }
        }
    }    
}
