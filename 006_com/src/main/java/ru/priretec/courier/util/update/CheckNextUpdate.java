/*
 * When the main window opens, reads a dd.MM.yyyy date from the CheckNextUpdateDate config key.
 * Once that date has passed, shows an HTML dialog with a configurable message and a link to
 * SupportAddress. Clicking the link opens it through rundll32. Both listener hooks first ask
 * ServiceConfigUtil whether this class is enabled, and the exit hook permits exit in every case.
 */
package ru.priretec.courier.util.update;

import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.app.IMainFrame;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ServiceConfigUtil;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Класс для проверки необходимости обновления клиента при каждой загрузке
 */
public class CheckNextUpdate implements ICourierOpenedListener, ICourierExitListener{

	/**
	 * <p>при запуске клиента показывает сообщение о необходимости проверить обновления,
	 * если дата следующей проверки уже прошла</p>
	 */
	public void windowOpened(IMainFrame iMainFrame) {
		// ServiceConfigUtil can switch this reminder off for this class, in which case nothing is
		// read or shown.
		if (!ServiceConfigUtil.isStartOpenWindow(this.getClass()))
			return;
		String checkNextUpdateDate = ConfigFactory.getDefaultConfig().getProperty("CheckNextUpdateDate");
		String supportAddress = ConfigFactory.getDefaultConfig().getProperty("SupportAddress");
		String message = ConfigFactory.getDefaultConfig().getProperty("CheckNextUpdate.Message", "Необходимо проверить наличие обновления на сайте службы поддержки!");
		// An absent or empty date means no reminder at all.
		if (checkNextUpdateDate != null && checkNextUpdateDate.length()!=0){
			try{
				Calendar nextUpdateDate = Calendar.getInstance();
				// The parsed date falls at midnight, so before() against the current instant is
				// already true on the configured day itself, not only on the day after.
				nextUpdateDate.setTime((new SimpleDateFormat("dd.MM.yyyy")).parse(checkNextUpdateDate));
				Calendar currentDate = Calendar.getInstance();
				currentDate.setTime(new Date());
				// Any exception here is swallowed and no dialog appears, whether it comes from a
				// malformed date or from the cast of the frame to Component.
				if (nextUpdateDate.before(currentDate))
					showMessage((Component) iMainFrame, supportAddress, message);

			}catch (Exception ex){
				
			}
		}
	}
	
	public static void showMessage(
	    Component parentComponent,
	    String supportAddress,
	    String message
	){
		// The message is shown bold and centred, with the address used as both the link target and
		// the link text.
		StringBuffer body = (new StringBuffer())
			.append("<center><b>").append(message).append("</b>")
			.append("<br><a href=").append(supportAddress)
			.append(">").append(supportAddress).append("</a></center>");

		JEditorPane jep = new JEditorPane("text/html", body.toString());
		jep.setEditable(false);
		// A non-opaque pane takes the dialog's background, so it looks like a plain label.
		jep.setOpaque(false);

		jep.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Only ACTIVATED events, meaning clicks, launch the command; hover events are
				// ignored. The rundll32 FileProtocolHandler call hands the URL to the Windows
				// default handler, and launch failures are only printed.
				String cmd2 = "rundll32 url.dll,FileProtocolHandler";
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					String command = cmd2 + " " + hle.getURL().toString();
					try {
						Runtime.getRuntime().exec(command);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		JOptionPane.showMessageDialog(
		    parentComponent, jep, "Внимание!", JOptionPane.INFORMATION_MESSAGE
		);
	}


	/**
	 * <p>вызывается перед выходом из программы</p>
	 * возвращает флаг, разрешактся ли клиенту выийти из самого себя (всегда <code>true</code>)
	 */
	public boolean isPermitToExit(IMainFrame mainFrame){
		// Both branches return true, so this listener never blocks exit.
		if (!ServiceConfigUtil.isStartPermitExit(this.getClass()))
			return true;
		return true;
	}
}
