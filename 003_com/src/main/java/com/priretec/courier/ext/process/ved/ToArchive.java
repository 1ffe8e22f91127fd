/*
 * Moves every document linked to the given one by the "Otkas" link type into the state with ID 34.
 * Returns true only when at least one linked document exists.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.process.DocProcess;

import java.util.List;

@SuppressWarnings("serial")
public class ToArchive extends DocProcess
{
   public boolean execute(Doc dc) throws Exception
   {
      EngineDoc engine = new EngineDoc(dc);
      List<Doc> docs = engine.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType("Otkas"));
      boolean result = false;
      for (Doc doc : docs)
      {
         doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(34));
         result = true;
      }
      return result;
   }

}
