/*
 * Edit action that writes the document content out as an XML registration attachment and then
 * saves the owning document. generateAttach streams the content through
 * PFRCardRecordFromCardSAXDriver into a temporary file. createDoc puts that file into an attach,
 * copies the edited content into the owned document and saves it. invoke wraps createDoc, so any
 * failure is logged and reported in a dialog.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordFromCardSAXDriver;
import com.priretec.util.CFile;

import java.io.File;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

public class CreateRegInfo extends AbstractEditProc {

    private static final String attachType = "PFRрегистрационнаяИнформация";

    public CreateRegInfo() {
        super("Формирование регистрационной информации");
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent docContent,
			String fieldName) {
		try {
			createDoc(docContent);
		} catch (Exception ex)
		{
			Log.error("Ошибка создания регистрационной информации",ex);
			JOptionPane.showMessageDialog(acc.getParentComponent(), 
					"Произошла ошибка при формировании регистрационной информации. Проверьте лог файл");
		}
	}
    
	public static void createDoc(DocContent docContent) throws Exception
	{
	    File file=generateAttach(docContent);
	    
	    // When attaches already exist, only the first one gets the new file, so a repeated run
	    // refreshes it rather than adding another. Otherwise a new attach of attachType is built,
	    // with a fixed file name and its type name as the comment.
	    if (docContent.getAttaches().size()!=0)
	    {
	        docContent.getAttaches().getAttach(0).setDataFile(file);
	    }
	    else 
	    {
	        DocAttach docAttach=PensUtil.createDocAttach(attachType);
	        docAttach.setRemoveSource(false);
	        docAttach.setDataFile(file);
	        docAttach.getData().setTextParam(AttachParams.FileName,
	                "регистрационнаяИнформация.xml" );
	        docAttach.getData().setTextParam(AttachParams.Comment, 
	                docAttach.getAttachType().getName());
	        docContent.getAttaches().addAttach(docAttach);
	    }

        // The content is copied only after the attach is set, so the owned document that is saved
        // carries the new attach.
        docContent.getOwnedDoc().getContent().assign(docContent);
        DocumentFactory.getInstance().saveDocument(docContent.getOwnedDoc());
    }
        
    private static File generateAttach(DocContent docContent) throws Exception
    {
        File file=CFile.createTempFileName("регистрационная Информация", null);
        PFRCardRecordFromCardSAXDriver driver=
                new PFRCardRecordFromCardSAXDriver(docContent);     
        Sax.write(driver, file);
        return file;
    }
}
