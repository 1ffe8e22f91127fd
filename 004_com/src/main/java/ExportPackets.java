/*
 * A standalone tool exports archived packages to a local directory. main centres a small frame,
 * asks for a login, calls Courier.login, and then hands this task to a ProgressDialog through
 * runWork before exiting the JVM. run looks up the document state with ID 3001, creates the output
 * directory, picks the user's first local organisation, and resolves the Archive folder and the
 * Outgone/Sended folder. It then walks every archive document and passes matching ones to
 * ExportUtils.exportPackage. Per-document errors are shown and skipped, returned warning text is
 * collected, and a final summary reports how many packages were exported.
 */
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.LoginInfo;
import com.priretec.ui.LoginPromptDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.ConfigFactory;
import com.priretec.util.tm.ITouchReaderProvider;
import com.priretec.util.tm.TouchReaderFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ru.priretec.courier.core.Courier;
import ru.priretec.pens.PfrDocType;

/**
 * выгружает в каталог посылки из архива, принятые в версии программы 3_0
 *
 */
public class ExportPackets extends CourierCoreTask {
	/**
	 * Owner for every message dialog; main passes null, so those dialogs have no owner.
	 */
	private Component parent;
	/**
	 * run sizes this dialog, advances it once per document and polls it for cancellation.
	 */
	private final ProgressDialog dlg;
	
	protected ExportPackets(Component parent, ProgressDialog dlg) {
		super("Выгрузка всех посылок, принятых в версии программы 3_0");
		this.parent = parent;
		this.dlg = dlg;
	}

	
	public static void main(String args[]) throws Exception{
		Frame frame=new JFrame();
		frame.pack();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		// Centres the 350x150 frame; on a 1920x1080 screen it is placed at (785, 465).
		frame.setLocation(( ( (int)dim.getWidth()-350) /2), ( ( (int)dim.getHeight()-150) /2));
		frame.setSize(350, 150);
		frame.setTitle("Выгрузка пакетов");
		frame.setVisible(true);
        try {
            String user="";
            char[] password=(char[])null;
			ITouchReaderProvider tmreader = TouchReaderFactory.getInstance().getTouchReader(ConfigFactory.getDefaultConfig(), "Priretec Courier Application");
            LoginPromptDlg login = new LoginPromptDlg(UITools.getActiveWindow(),"Выгрузка пакетов",tmreader,"com.priretec.ui.LoginpromptDlg.1",HelpManager.getHelpBroker("HelpSet"));
            login.setVisible(true);
            try
            {
            	LoginInfo li = login.getLoginInfo();
            	user = li.getLogin();
            	password = li.getPassword();
            }
            catch(Exception e)
            {
                // If reading the login info throws, the process exits with status 0 without
                // logging in.
                System.exit(0);
            }
            Courier.login(user,String.copyValueOf(password));
        }
        catch(Exception ex)
        {
            throw new Exception(ex);
        }
		ProgressDialog dlg = new ProgressDialog(frame,"Выгрузка пакетов","Выгрузка пакетов");
		
		ExportPackets exp = new ExportPackets(null,dlg);
		 // Runs the task under the progress dialog; the JVM is then shut down, which also disposes
		 // the frame.
		 dlg.runWork(exp);
		 System.exit(0);
	}

	public void run() {
		
		DocState state=null;
		File path = null;
		try
		{
			state = Session.getCoreManager().getStateManager().getDocStateByID(3001);
		}
		catch(SQLException ex)
		{
			showError("Не удалось найти в БД статус \"Принят в ПФР\" \n Ошибка в программе.");
			// Without the reference state no document could be matched, so the export stops.
			return;
		}
		try 
		{
			// A relative path resolved against the working directory; mkdirs leaves an existing
			// directory as it is.
			path = new File("Old_Archiv_3_0");
			path.mkdirs();
		}
		catch(EUserCancelled euc)
		{
			this.showError(euc.getMessage());
			return;
		}
		
			try
			{
				// Any failure is ignored, including an empty organisation list, and the current
				// organisation stays as it was.
				Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser()).get(0));
			}
			catch(Exception e)
			{
			}
		
		Folder archFolder,sentFolder;
		DocIterator docs;
		try
		{
			archFolder = Session.getSession().getCurrentOrg().getRootFolder()
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
			sentFolder = Session.getSession().getCurrentOrg().getRootFolder()
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone"))
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Sended"));	
			docs= archFolder.getDocumentIterator();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parent,"Не удалось найти папку \"\\Архив\" или \"\\Отправленные\" \n Ошибка в программе.","Ошибка",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Every visited document advances the progress, not only exported ones, so the total is
		// the full folder size.
		dlg.setSize(docs.size());
		Doc doc;
		String result;
		// count tracks visited documents for progress, while counter tracks successful exports for
		// the summary.
		int count = 0,counter=0;
		boolean findEmptyLink=false;
		StringBuffer emptyLinkLog = new StringBuffer();
		while(docs.hasNext())
		{
			try
			{
				doc = docs.next();	
			}
			catch(Exception e)
			{
				showError("Не удалось найти следующий документ в папке \"\\"+archFolder.getName()+"\"");
				return;
			}
			// Only documents of type VEDUPL that are in state 3001 are exported; the rest only
			// advance the progress.
			if((doc.getContent().getType().equals(PfrDocType.fromSystemName("VEDUPL")))&&(doc.getState().equals(state)))
			{
				result = null;
				try
				{
					String error = ExportUtils.exportPackage(doc,path, true, archFolder, sentFolder);
					// An empty string means no warning; any other text is appended to the log
					// shown after the loop.
					if(!error.equals(""))
					{
						emptyLinkLog.append(error); 
						findEmptyLink =true;
						
					}
				}
				catch(Exception e)
				{
					// Falls back to toString when the exception has no message; the failed
					// document is reported and not counted.
					result=(e.getMessage()!=null)?e.getMessage():e.toString();
				}
				if (result!=null)
				{
					showError(result);
				}
				else
				{
					counter++;
				}
			}
			// Post-increment, so the first document reports 0 and after n documents the last
			// reported value is n-1.
			dlg.setProgress(count++);
			try
			{
				dlg.checkCancelled();
			}
			catch(EUserCancelled e)
			{
				showError("Операция отменена пользователем.");
				// Cancelling ends the run without showing collected warnings or the summary.
				return;
			}
		}
		if(findEmptyLink)
		{
			String message = "В процессе выгрузки было получено несколько предупреждений.\n";
			message+=emptyLinkLog.toString();
			JOptionPane.showMessageDialog(parent,message,"Внимание",JOptionPane.WARNING_MESSAGE);
		}
		JOptionPane.showMessageDialog(parent,"Пакеты из папки \""+archFolder.getName()+"\" выгружены в каталог:\n"+
				path.getAbsolutePath()+"\nВыгружено "+counter+" посылок");
	}

	private void showError(String message)
	{
		JOptionPane.showMessageDialog(parent,message, "Ошибка!", JOptionPane.ERROR_MESSAGE);
	}
}
