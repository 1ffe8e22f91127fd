/*
 * Walks a list of DocProcessResult objects and passes each result, with its document, to the
 * subclass's handleResult; any other item type in the list fails the cast.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ProcessResultHandler;

import java.util.Iterator;
import java.util.List;

public abstract class IncomingProcessResultAdapter implements ProcessResultHandler
{
  public void handleResults(List results)
  {
    for (Iterator it = results.iterator(); it.hasNext();) {
      DocProcessResult res = (DocProcessResult) it.next();
      Doc doc = res.getDoc();

      handleResult(res, doc);
    }
  }

  protected abstract void handleResult(DocProcessResult res, Doc doc);
}
