/*
 * Runs a new CheckDoc on the document and returns true, ignoring CheckDoc's result; its exceptions
 * propagate.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.CheckDoc;
import com.priretec.courier.process.DocProcess;

@SuppressWarnings("serial")
public class ToSend extends DocProcess
{
   public boolean execute(Doc dc) throws Exception
   {
      CheckDoc chd = new CheckDoc();
      chd.execute(dc);
      return true;
   }

}
