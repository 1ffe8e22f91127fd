/*
 * Creates a reply document of type "otvzamzgosz" from the document being edited. It applies the
 * type's "New" fill group, then copies several fields from the current content under new names,
 * links the new document back to the current one and opens it in the edit dialog. After the dialog
 * returns, a non-zero database id on the new document moves the current document to state 30; any
 * failure on the way is shown in an error box.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.ui.MsgBox;

import java.io.FileNotFoundException;

public class NewOtvZam extends AbstractEditProc
{
	public NewOtvZam()
	{
		super("Создание ответа на замечания по заявке");
	}
	
	public void invoke(IEditActionAccess access,DocContent dc,String fieldName)
	{
		try
		{
			DocType type=DocType.getType("otvzamzgosz");
            Doc doc=new Doc(type);
            DocFieldContent fcont=doc.getContent().getFields();
            try{
				// The fill group runs before the copied fields are put, so the copied values win
				// over any defaults it sets; a missing fill configuration is ignored and the
				// document is built without it.
				FillGroup.getFillGroup(doc.getType(),"New").processDoc(doc.getContent());
            }catch (FileNotFoundException e){
            }
            String nd=dc.getField("ND").getValue();
            String nz=dc.getField("NZ").getValue();
            String dd=dc.getField("DD").getValue();
            String ddz=dc.getField("DDZ").getValue();
            String prich=dc.getField("PRICH").getValue();
            String DocTp=dc.getField("DocTp").getValue();
            String iddz=dc.getField("IDD").getValue();
            Doc doc0=access.getCurrentDoc();
            // IDZ receives the current document's creator id, while the current IDD field value is
            // carried over unchanged as IDD.
            String idd=""+doc0.getDBCreatorID();
            
            // The names shift on copy: ND becomes NZ, NZ becomes NZV, DD becomes DZ and DDZ
            // becomes DZV.
            fcont.putField(new DocField("NZ",nd));
            fcont.putField(new DocField("DZ",dd));
            fcont.putField(new DocField("NZV",nz));
            fcont.putField(new DocField("DZV",ddz));
            fcont.putField(new DocField("PRICH",prich));
            fcont.putField(new DocField("IDZ",idd));
            fcont.putField(new DocField("IDD",iddz));
            fcont.putField(new DocField("DocTp",DocTp));
            doc.getContent().getLinkList().add(new Link(doc,doc0,"OtvZam","Ответ на замечание к документу "+doc0.getType().getName()));
            DocEditDlg.showDoc(access,doc);
            // Only this id check, made after the dialog closes, decides whether the current
            // document's state changes.
            if (doc.getDBID()!=0){
                access.getCurrentDoc().setState(Session.getCoreManager().getStateManager().getDocStateByID(30));
            }
		}
		catch (Exception e)
		{
			// Every exception from the block, including failures of the field lookups, ends here
			// and is not rethrown.
			MsgBox.showErrorMessage(access.getParentComponent(),"Ошибка при создании документа",e);
		}
	}
}
