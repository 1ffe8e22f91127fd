/*
 * Sends users a message about documents waiting in one configured folder. initialize resolves the
 * folder, optional state and type filters, and a MessageFormat template from the arguments.
 * execute then walks every user and skips those outside their working hours. For each remaining
 * user it counts matching documents in the folder as that user sees it, and sends the formatted
 * count when it is positive. Send failures are reported to the listener without stopping the loop.
 */
package ru.priretec.courier.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.DocStateSelectCondition;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.util.NotifierHelper;
import com.priretec.courier.util.WorkTimeHelper;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.CourierException;
import ru.priretec.notify.transport.ESendFailed;

/**
 * Процедура уведомления пользователей о документах в заданной папке.
 */
public class NotifyProcedure implements Procedure {

	public static final String KEY_DOC_TYPES = "docTypes";
	public static final String KEY_DOC_STATES = "docStates";
	public static final String KEY_FOLDER = "folder";
	public static final String KEY_MESSAGE = "message";

	public static final String DEFAULT_MESSAGE = "Поступили документы ({0})"; //$NON-NLS-1$

	private final static Log logger = Log.getLogger(NotifyProcedure.class.getName());

	private Courier courier;
	private Folder folder;
	/**
	 * An empty list, left when the argument is missing or empty, means execute applies no filter
	 * on that attribute.
	 */
	private List<DocState> stateList; // состояния документов, о которых следует уведомлять пользователей
	private List<DocType> docTypeList; // типы документов, о которых следует уведомлять пользователей

	/**
	 * Built from the 'message' argument, with {0} receiving the document count. With the default
	 * template, 5 documents give "Поступили документы (5)".
	 */
	private MessageFormat msgFormat;

	@Override
	public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
		logger.info("Проверка папки " + folder);
		ProcessListener processListener = new ProcessListener(context);
		ProgressIndicator pi = new ProgressIndicator(context);
		// папки из прав доступа всех пользователей: загружаются все локальные организации
		Session.getCoreManager().getOrgManager().getLocalOrgList();

		// current counts every user visited, including skipped ones, so progress reaches
		// userList.size() at the end.
		int docCount, current = 0;

		List<User> userList = courier.getUserList();
		Iterator<User> iter = userList.iterator();
		String msg;
		pi.setSize(userList.size());
		while (iter.hasNext()) {
			current++;
			User user = iter.next();
			msg = new StringBuffer("Проверка папки '").append(folder).append("' для пользователя '").append(user).append("' [ ").append(current).append(" / ").append(userList.size()).append(" ]").toString();
			if (logger.isDebugEnabled())
				logger.info(msg);
			pi.setProcessedInfo(msg);
			pi.setProgress(current);

			// A user outside working time gets no count query and no message.
			if (!isWorkingTime(user)) {
				pi.setProcessedInfo("'" + user + "' - вне рабочего времени");
				pi.setProgress(current);
				continue;
			}

			FolderSelectCriteria criteria = null;
			// If building the criteria fails, local orgs are reloaded and it is tried once more. A
			// second failure propagates and ends execute for all remaining users.
			try {
				criteria = new FolderSelectCriteria(folder, user);
			} catch (Exception e) {
				// повторная попытка после перечитывания локальных организаций
				Session.getCoreManager().getOrgManager().getLocalOrgList();
				criteria = new FolderSelectCriteria(folder, user);
			}

			if (!stateList.isEmpty()) {
				criteria.addSelectCondition(new DocStateSelectCondition(stateList));
			}
			if (!docTypeList.isEmpty()) {
				criteria.addSelectCondition(new DocTypeSelectCondition(docTypeList));
			}

			docCount = criteria.getDocCount();

			if (docCount > 0) {
				if (logger.isDebugEnabled())
					logger.info("Пользователю '" + user + "' доступно " + docCount + " необработанных документов");
				pi.setProcessedInfo(new StringBuffer("Отправка сообщения пользователю '").append(user).append("'").toString());
				pi.setProgress(current);
				try {
					// The count is passed as an Integer, so MessageFormat applies locale number
					// grouping to large counts.
					sendNotifyMessage(user, msgFormat.format(new Object[] { docCount }));
				} catch (Exception ex) {
					processListener.registerTaskError("Ошибка при отправке сообщения пользователю " + user, ex);
				}
			}
		}
		return "Done!";
	}

	/* 
	 * Отсылает сообщение пользователю
	 */
	private void sendNotifyMessage(User user, String message) throws ESendFailed {
		new NotifierHelper(user).getNotifier().sendNotifyMessage(message);
	}

	/*
	 * Проверяет принадлежит ли текущее время рабочему времени пользователя
	 */
	private boolean isWorkingTime(User user) {
		return new WorkTimeHelper(user).getWorkTimeTable().isCurrentTimeSelected();
	}

	@Override
	public void initialize(Map<String, String> args) throws ProcedureInitializationException {
		courier = Courier.getInstance();
		if (courier == null) {
			throw new ProcedureInitializationException("Not logged in");
		}

		String message = args.get(KEY_MESSAGE);
		if (message == null) {
			message = DEFAULT_MESSAGE;
		}
		// A missing 'message' falls back to DEFAULT_MESSAGE. An invalid pattern makes the
		// MessageFormat constructor throw IllegalArgumentException, which is not wrapped here.
		msgFormat = new MessageFormat(message);

		String folderName = args.get(KEY_FOLDER);
		try {
			folder = courier.findFolderByName(folderName);
		} catch (CourierException ex) {
			// Only a CourierException becomes an initialization error.
			throw new ProcedureInitializationException("Folder '" + folderName + "' not found!");
		}

		stateList = new ArrayList<DocState>(3);
		String statesArg = args.get(KEY_DOC_STATES);
		if (statesArg != null && statesArg.length() > 0) {
			// States are comma-separated numeric ids, so "2,7" gives ids 2 and 7. Items are not
			// trimmed, and a non-numeric item throws NumberFormatException out of initialize.
			String[] states = statesArg.split(","); //$NON-NLS-1$
			for (int i = 0; i < states.length; i++) {
				try {
					stateList.add(courier.getDocStateByID(Integer.valueOf(states[i]).intValue()));
				} catch (SQLException ex) {
					throw new ProcedureInitializationException("DocState '" + states[i] + "' not found!");
				}
			}
		}

		docTypeList = new ArrayList<DocType>(3);
		String typesArg = args.get(KEY_DOC_TYPES);
		if (typesArg != null && typesArg.length() > 0) {
			// Types are comma-separated system names resolved through getTypeForSystem, and an
			// unknown name fails initialization.
			String[] types = typesArg.split(","); //$NON-NLS-1$
			for (int i = 0; i < types.length; i++) {
				try {
					docTypeList.add(courier.getTypeForSystem(types[i]));
				} catch (EUnknownDocType ex) {
					throw new ProcedureInitializationException("DocType '" + types[i] + "' not found!");
				}
			}
		}
	}
}
