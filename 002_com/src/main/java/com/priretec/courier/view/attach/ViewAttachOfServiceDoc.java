package com.priretec.courier.view.attach;

import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.util.Executor;

import java.io.File;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Open the application to the technical, managerial документам.<br>
 * XML-вложение преобразуется с помощью XSL, результат сохраняется в файл, который затем открывается.<br>
 * Прочие файлы открываются без преобразования.<br>
 */
public class ViewAttachOfServiceDoc extends ViewAttachXML {
	
	public void execute() throws Exception{
		File xslPath = new File(ATTR_PATH_XSL);
		File file = new File(parameter);
		
		// Only XML files go through the XSL transform; other files open unchanged.
		if(MNSUtils.isXMLFile(file))
			viewInForm(xslPath, file);
		else
			viewFile(file);
	}

	/**
	 * Открытие файла с применением трансформации
	 */
	protected void viewInForm(File xslPath, File file) throws Exception{
		// A missing XSL directory throws instead of falling back to the raw file.
		if(!xslPath.exists())
			throw new Exception("Отсутствует путь: " + xslPath);
		
		File xslFile = getNeedXSLFileName(xslPath,file);
		File newFile = getFile(xslPath, file, xslFile);
		try{
			// Desktop.open is tried first. On any failure cstart.bat is used, and a launcher error
			// goes to a message box rather than being thrown.
			Desktop.open(newFile);			
		}catch(Exception e){
			try{
				Executor ex = new Executor(System.out, System.err);
				ex.exec(new String[]{"\"" + System.getProperty("user.dir") + "\\" +"cstart.bat" + "\"", newFile.getAbsolutePath()});
			}catch(Exception exeep){
				MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", exeep);
			}	
		}
	}
}
