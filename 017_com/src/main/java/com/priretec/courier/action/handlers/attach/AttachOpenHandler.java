/*
 * Opens the attachment selected in the table. First, the stored type is swapped for a registered
 * extended type when one can be found. If that type can be opened, the attachment data is exported
 * to a file in the temporary directory and handed to OpenAttachProcessor. A type that cannot be
 * opened produces an error naming its system name and, when present, its display name. Every
 * exception is caught in execute and shown with MsgBox.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.doc.attach.OpenAttachProcessor;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.courier.view.docview.attach.Messages;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Команда "Открыть"
 * 
 */
public class AttachOpenHandler extends Handler
{
	/**
	 * Document-level access passed to OpenAttachProcessor. The one-argument constructor leaves
	 * both this field and attachInfoTable null.
	 */
	private final IDocActionAccess acc;
	private final AttachInfoTable attachInfoTable;
	
	public AttachOpenHandler(IActionAccess acc) {
		super(acc);
		this.acc = null;
		this.attachInfoTable = null;
	}

	public AttachOpenHandler(IDocActionAccess docAcc, AttachInfoTable attachView) {
		super(docAcc);
		this.acc = docAcc;
		this.attachInfoTable = attachView;
	}		

	public void execute() {
		DocAttach docAttach = attachInfoTable.getSelectedAttach();
		if (null != docAttach) {
			try {
				AttachType atype = validateAndReplaсe(docAttach.getAttachType());
				if (atype.mayBeOpen()) {
					File attachFile = createAttachFile(docAttach); 
					// The file is exported to the resolved path just before this check, so this
					// branch is taken only when that export left nothing at that path.
					if (!attachFile.exists()) {
						JOptionPane.showMessageDialog(UITools.getActiveWindow(), 
							Messages.getString("AttachOpenAction.NOFILE"), //$NON-NLS-1$
							Messages.getString("AttachOpenAction.ERROR"), //$NON-NLS-1$
			                JOptionPane.ERROR_MESSAGE);
					} else {
						// Простое окрытие
						new OpenAttachProcessor().open(acc, docAttach.getData(), atype, attachFile);
					}
				} else { // Не может быть открыт
					StringBuilder sb = new StringBuilder(
						Messages.getString("AttachOpenAction.NOMETHOD", atype.getSystemName())); //$NON-NLS-1$
					String typeName = atype.getName(); 
					if (null != typeName) {
						sb.append(Messages.getString("AttachOpenAction.NOMETHOD_NAME", typeName)); //$NON-NLS-1$
					}
					JOptionPane.showMessageDialog(UITools.getActiveWindow(), 
							sb.toString(), 
							Messages.getString("AttachOpenAction.ERROR"), //$NON-NLS-1$
			                JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception ex) {
				MsgBox.showErrorMessage(UITools.getActiveWindow(), 
						Messages.getString("AttachOpenAction.ERROR_MSG"), //$NON-NLS-1$
						ex);
			}
		}
	}

	/**
	 * Попытаться заменить системный тип типом из AttachTypeEx
	 * @param type тип вложения
	 * @return AttachTypeEx или исходный type 
	 */
    private AttachType validateAndReplaсe(AttachType type) {
    	AttachType result = type;
    	// Types already of the extended kind are kept as they are. Others are looked up by system
    	// name and name, and an unknown type falls back silently to the original.
    	if (!(type instanceof AttachTypeEx)) {   		
    		try {
    			result = AttachBuilder.getInstance().findAttachType(type.getSystemName(), type.getName());
    		} catch (EUnknownAttachType ignore) {
    		}
    	}
		return result;
	}

	/**
     * Создание файла вложения. <br/>
     * Для вложений Text, создается файл с именем text.txt в директории Temp
     * 
     * @param docAttach вложение, для которого надо создать файл
     * @return файл вложения
     * @throws Exception ошибка при попытке создания файла
     */
    private File createAttachFile(DocAttach docAttach) throws Exception {
        String type = docAttach.getAttachType().getBaseSystemName();
        String fullFileName;

        // The comparison uses the base system name, so types whose base is Text also get text.txt
        // rather than their FileName parameter.
        if (AttachTypes.Text.name().equals(type)) {
            fullFileName = "text.txt"; //$NON-NLS-1$
        } else {
            fullFileName = docAttach.getData().getTextParam(AttachParams.FileName);
        }

        File tmpAttachFile = resolveInside(CFile.getTmpDirectory(), fullFileName);

        // If an older copy exists and cannot be deleted, it is marked for deletion at exit. The
        // export then goes to a fresh temporary location named after the file name up to its first
        // dot, for example report for report.final.pdf.
        if (tmpAttachFile.exists() && (!tmpAttachFile.delete())) {
            tmpAttachFile.deleteOnExit();

            String msg = MessageFormat.format(Messages.getString("AttachOpenAction.ERR_MSG_FILE_EXIST"), //$NON-NLS-1$
                    tmpAttachFile);

            Msg.message(Msg.ALERT, msg);

            int dotIndex = fullFileName.indexOf('.');
            String fileName = dotIndex != -1 ? fullFileName.substring(0, dotIndex) : fullFileName;
            File tmpAttachFileDir = CFile.createTempFile(fileName, ""); //$NON-NLS-1$

            tmpAttachFileDir.mkdirs();
            tmpAttachFile = resolveInside(tmpAttachFileDir, fullFileName);
        }

        docAttach.getData().exportToFile(tmpAttachFile);

        File result = tmpAttachFile;

        // The exported copy is marked deleteOnExit, so it lasts only until the JVM exits.
        result.deleteOnExit();

        return result;
    }

    /**
     * Файл с заданным именем внутри каталога dir
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /tmp2/x from passing for dir /tmp. With
        // it, ../x resolves to /x and is rejected, and an empty name resolves to /tmp itself,
        // which also fails the prefix test.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Недопустимое имя файла вложения: " + name); //$NON-NLS-1$
        }
        return file;
    }
}
