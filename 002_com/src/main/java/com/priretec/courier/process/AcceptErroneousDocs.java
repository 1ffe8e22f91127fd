/*
 * Moves the selected documents, together with their linked documents, to the document state with
 * ID 5. Progress is reported once per document, and a failure on one document is recorded without
 * stopping the others.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.util.List;

import ru.priretec.core.Log;

/**
 *  Прием документа с ошибками
 */
public class AcceptErroneousDocs extends DocListProcess
    {
        public IProgressIndicator pi;
        
        @Override
        public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception    
        {
            // The selection is expanded to include linked documents, and the progress size and
            // loop both use this expanded list.
            List<Doc> getDocAndLinkDocList = MoveDocUtils.getDocAndLinkDocList(docList);
            // задаем размер индикатора процесса
            pi.setSize(getDocAndLinkDocList.size());
            int count = 0;
            // проверяем, выбрали ли мы основной документ
            if (getDocAndLinkDocList.isEmpty())
            {
               // For an empty list, a failure result is fired and the empty loop falls through to
               // return the collected results.
               fireProcessResult(new ProcessResult(null, new ECheckFailed("Операция возможна только для основного документа")));
            }

            for (Doc doc : getDocAndLinkDocList)
            {                
                try
                {                    
                    // Each document is handled independently; both catch branches register the
                    // error and the loop moves on.
                    execute(doc);     
                }
                catch (ECheckFailed ee)
                {
                    registerError(doc, ee);
                }
                catch (Exception ee)
                {
                    registerError(doc, ee);
                }
                // изменяем позицию прогресбара
                pi.setProgress(++count);
            }
            return getProcessResult();
        }
        
        public boolean execute(Doc doc) throws Exception
        {
            try
            {
                // The state is looked up again for every document.
                doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5));
                return true;
            }
            catch (Exception ee)
            {
                // The failure is logged with the document type and database id, then wrapped and
                // rethrown, so the caller registers this wrapper.
                String msg = "Произошла ошибка при приеме ошибочного документа " + doc.getType().getName()
                        + " (ID=" + doc.getDBID() + ")";
                Log.error(msg, ee);
                throw new Exception(msg, ee);
            }
        }
        
    }
