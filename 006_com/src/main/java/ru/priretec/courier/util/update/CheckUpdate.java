/*
 * When the main window opens, decides whether to offer an update and runs it under a progress
 * dialog. The stored UpdateProperty must exist with run-at-start set, and the last recorded update
 * must be older than the configured number of days. A confirmation dialog appears only when the
 * show-message setting is on; otherwise the update starts at once. After a successful run the
 * stored date is rewritten to today, which restarts the waiting period. Errors in loading settings
 * are logged and shown, and errors during the update also open the setup form.
 */
package ru.priretec.courier.util.update;

import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.stdproc.update.UpdateUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ServiceConfigUtil;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import ru.priretec.core.Log;
import ru.priretec.courier.util.update.form.UpdateSetupForm;

/**
 * <p>Класс для проверки необходимости обновления клиента при каждой загрузке</p>
 */
public class CheckUpdate implements ICourierOpenedListener, ICourierExitListener{

	/**
	 * <p>при запуске клиента предлагает проверить наличие обновлений,
	 * если с момента последнего обновления прошёл заданный период</p>
	 */
	public void windowOpened(IMainFrame mainFrame) {
		if (!ServiceConfigUtil.isStartOpenWindow(this.getClass()))
			return;
		// This is a global UIManager setting, so Enter then presses the focused button in this and
		// every later dialog.
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
		try {
			UpdateProperty property = UpdateTransportProperty.load();
			if (null == property) {
				return;
			}
			// The flag is a boxed Boolean; a null value throws on unboxing, and the catch below
			// reports it as an error.
			if( !property.isRunStartProgram() )
				return;
			if( !isCheckPeriod() )
				return;
			// With the message setting off, the condition short-circuits and the update runs
			// without asking.
			if( !showCheckUpgradeMessage ||
			    JOptionPane.showConfirmDialog(
			        (Component)mainFrame,
			        "Выполнить проверку наличия новых обновлений?",
			        "Внимание",
			        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
			){
			  ProgressDialog dlg = new ProgressDialog(
			      UITools.getComponentOwner((Component)mainFrame),
			      "Обновление",
			      "Обновление"
			  );
			  UpdateTaskWorker worker = new UpdateTaskWorker();
			  dlg.runWork(worker);
			  // The date is stored only when the worker set its flag, that is when
			  // UpdateTask.update returned without an exception.
			  if(worker.isSave())
			      UpdateTransportProperty.setLastArchDate(UpdateUtils.df.format(new Date()));
			}
		} catch (Exception ex) {
			Log.error("Ошибка при получении списка систем обновления", ex);
			JOptionPane.showMessageDialog(
			    (Component)mainFrame,
			    "Ошибка при получении списка систем обновления!\n" + ex.getMessage(),
			    "Ошибка", JOptionPane.ERROR_MESSAGE
			);
		}
	}
    /**
     * These are read once per listener instance from the default config, defaulting to 10 days and
     * true when the keys are absent.
     */
    final int nextUpgradeDays = ConfigFactory.getDefaultConfig().getProperty("Common.Check.Next.Upgrade.Days", 10);
    final boolean showCheckUpgradeMessage = ConfigFactory.getDefaultConfig().getProperty("Common.Show.Upgrade.Message", true); 

    /**
     * <p>проверяет период, в течение которого не обновлялась программа</p>
     * возвращает <code>true</code>, если дата последнего обновления не задана
     * или с неё прошло больше заданного числа дней
     */
    private boolean isCheckPeriod() throws Exception{
        // No stored date means no update has been recorded yet, so the check is due. A date that
        // fails to parse throws up to windowOpened, which shows the error dialog.
        String lastUpgradeDate = UpdateTransportProperty.getLastArchDate();
        if (lastUpgradeDate != null && lastUpgradeDate.length() != 0){
            Calendar calA = Calendar.getInstance();
            Calendar calB = Calendar.getInstance();
            calA.setTime((UpdateUtils.df).parse(lastUpgradeDate));
            // For example, with the default of 10 days, a stored date D gives D plus 10 days, and
            // the check passes only once the current time is after that moment.
            calA.add(Calendar.DATE, nextUpgradeDays);
            calB.setTime(new Date());

            return calA.before(calB);
        }
        return true;
    }
	
	/**
	 * <p>вызывается перед выходом из программы</p>
	 * возвращает флаг, разрешактся ли клиенту выийти из самого себя (всегда <code>true</code>)
	 */
	public boolean isPermitToExit(IMainFrame mainFrame){
		// Both branches return true, so exit is never blocked.
		if (!ServiceConfigUtil.isStartPermitExit(this.getClass())){
			return true;
		}
		return true;
	}

	/**
	 * Runs one update inside the progress dialog and records success in isSave. Failures are
	 * logged and shown, and the setup form is opened so settings can be corrected, while isSave
	 * stays false.
	 */
	private class UpdateTaskWorker implements IPIRunnable{
	    boolean isSave = false;
	
	    public UpdateTaskWorker(){
	    }
	
	    public boolean isSave(){
	        return isSave;
	    }
	
	    public void run(IProgressIndicator iProgressIndicator) throws Throwable{
	        try{
	            // UpdateTask.update returns silently when settings are missing or run-at-start is
	            // off, and isSave is still set to true in that case.
	            UpdateTask.update(iProgressIndicator);
	            isSave = true;
	        } catch (Exception ex) {
	            Log.error("Ошибка при выполнении проверки обновлений!", ex);
	            JOptionPane.showMessageDialog(UITools.getComponentOwner(iProgressIndicator.getParentComponent()),
	                    "Ошибка при выполнении обновления!\n" + ex.getMessage()+
	                            "\n\nПроверьте корректность настройки системы обновлений!",
	                    "Ошибка", JOptionPane.ERROR_MESSAGE);
	            UpdateSetupForm dialog = new UpdateSetupForm(UITools.getComponentOwner(iProgressIndicator.getParentComponent()));
	            dialog.setVisible( true );
	        }
	    }
	}
}
