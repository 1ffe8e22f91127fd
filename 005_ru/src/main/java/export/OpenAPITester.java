/*
 * Lists the documents of the "В редакции" folder (the same text as Repository.DEFAULT_FOLDER) in
 * the CLIENT repository as plain text. Each document gets its type name, then whether it is signed
 * by the full set of one signature variant, then a separator line. Only exportDocs does any work,
 * and it does not read its progress indicator or document list.
 */
package export;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.IExport;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.impl.CourierImpl;

/**
 * Экспортер OpenAPI
 * 
 */
public class OpenAPITester implements IExport {

   public String exportDocs(IProgressIndicator pi, Vector docList) throws Exception {
      StringBuffer sb = new StringBuffer();
      CourierImpl cr = new CourierImpl();
      Repository rep = cr.findRepositoryBySystemName("CLIENT");
      // If the repository is missing, the export returns a one-line message instead of a listing.
      if (rep == null) {
         return "Repository not found: CLIENT\n";
      }
      Folder f = rep.findFolderBySystemName("В редакции");
      List<Document> docs = f.getDocuments();
      for (int i = 0; i < docs.size(); i++) {
         Document d = docs.get(i);
         sb.append("Type:" + d.getType().getName() + "\n");
         // Appends true or false, depending on whether the document has every signature of that
         // variant.
         sb.append(d.isSignedBy("ИЧП"));
         sb.append("\n");
         sb.append("---------------\n");
      }
      return sb.toString();
   }

   @Override
   public void init(Element params) throws Exception {
   }

   @Override
   public void exportDoc(Doc doc) throws Exception {
   }
}
