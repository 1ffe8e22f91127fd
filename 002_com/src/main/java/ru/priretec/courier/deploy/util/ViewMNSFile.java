/*
 * Opens a report file in an external viewer, which is looked up in the exe folder under the
 * working directory. When the viewer is missing or fails to start, the user sees an error message.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.io.File;

import ru.priretec.core.Log;

/**
 * Просмотр файла отчетности внешней программой exe/MNSBSView/MNSFormView.exe (Windows; программа
 * не входит в поставку - без нее показывается сообщение об ошибке).
 */
public class ViewMNSFile
{
	public static final String VIEWER = "exe" + File.separator + "MNSBSView" + File.separator + "MNSFormView.exe";

	public static void run(Component parent, File file, String realFileName)
	{
		// The path is resolved against user.dir, the process working directory, so the viewer is
		// found only when the program was started from its install folder.
		File viewer = new File(System.getProperty("user.dir"), VIEWER);
		if (!viewer.exists())
		{
			MsgBox.showErrorMessage(parent, "Не найдена программа просмотра отчетности " + viewer.getPath(), null);
			return;
		}
		try
		{
			// Passing an argument array keeps paths that contain spaces as single arguments. The
			// call does not wait for the viewer to finish.
			Runtime.getRuntime().exec(new String[] {viewer.getAbsolutePath(), file.getAbsolutePath(), realFileName});
		}
		catch (Exception ex)
		{
			String msg = "Ошибка запуска программы просмотра отчетности " + realFileName;
			Log.error(msg, ex);
			MsgBox.showErrorMessage(parent, msg, ex);
		}
	}
}
