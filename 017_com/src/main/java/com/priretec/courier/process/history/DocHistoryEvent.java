/*
 * Records a history event about one document. At construction it copies the document's id, the
 * system names of its organisation and type, and its toString text. Later changes to the document
 * do not alter the event. The folder id can be given explicitly or taken from the document's
 * current folder.
 */
package com.priretec.courier.process.history;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.util.db.annotation.RegItemDefinition;

@RegItemDefinition(queryPrefix = "DocHistoryEvent", useCache = false)
public class DocHistoryEvent extends CourierHistoryEvent
{
   private int docDBID;

   private String orgName, docTypeName;

   private int folderDBID;

   private String docInfo;


   /**
    * doc must be non-null, along with its organisation and type, because all three are
    * dereferenced here.
    */
   public DocHistoryEvent(EventTypes eventType, Doc doc, String userLoginName, int folderDBID, boolean isSuccess, String extEventValue)
   {
      super(eventType ,userLoginName, isSuccess, extEventValue);
      docDBID = doc.getDBID();
      orgName = doc.getOrg().getSystemName();
      this.folderDBID = folderDBID;
      docTypeName = doc.getType().getSystemName();
      // Keeps the document's text form as it reads at the time of the event.
      docInfo = doc.toString();
   }

   public DocHistoryEvent(EventTypes eventType, Doc doc, boolean isSuccess, String extEventValue)
   {
      // Fills in the login of the current session user and the document's own folder id.
      this(eventType, doc, Session.getSession().getCurrentUser().getLoginName(),
               doc.getFolder().getDBID(), isSuccess, extEventValue);
   }
   
   public DocHistoryEvent(EventTypes eventType, Doc doc)
   {
      // Same as above, and also marks the action as successful with no extra event value.
      this(eventType, doc, Session.getSession().getCurrentUser().getLoginName(),
            doc.getFolder().getDBID(), true, null);
   }

   public int getDocDBID()
   {
      return docDBID;
   }

   public String getOrgName()
   {
      return orgName;
   }

   public int getFolderDBID()
   {
      return folderDBID;
   }

   public String getDocTypeName()
   {
      return docTypeName;
   }

   public String getDocInfo()
   {
      return docInfo;
   }

}
