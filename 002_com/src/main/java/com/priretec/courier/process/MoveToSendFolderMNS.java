/*
 * Sends head documents and their linked documents to the current organisation's "ToSend" folder
 * after a consistency check. execute(ip, docList) reduces the selection to head documents and
 * hands them to CheckDocToSendMover_MNS, which runs synchronously on the same progress indicator.
 * For each head document the worker takes the group from MoveDocUtils.getDocAndLinkDocList. It
 * checks every member with a module-specific send handler and against the head's destination
 * organisations, and moves the group only if every check passed. All errors go into one
 * ProcessResultCollector, whose failed results are returned.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.handlers.ICommonActionSend;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MoveToSendFolderMNS extends DocListProcess {

	/**
	 * Worker that checks and moves one group per head document; the handler in iCommonAction is
	 * created on first use and reused for later documents.
	 */
	protected class CheckDocToSendMover_MNS implements IPIRunnable {
		private final List<Doc> docList;
		private final ProcessResultCollector collector;
		private ICommonActionSend iCommonAction = null;

		public CheckDocToSendMover_MNS(ProcessResultCollector collector, List<Doc> docList) {
			this.collector = collector;
			this.docList = docList;
		}

		/**
		 * Returns true only if every document in docList passes both the handler check and the
		 * destination comparison with headDoc. It keeps going after a failure so that every error
		 * is registered.
		 */
		private boolean checkDoc(List<Doc> docList, Doc headDoc) {

			String headDocName = headDoc.getType().getName();
			List<DocDestination> docDestinations = new ArrayList<DocDestination>(1);
			try {
				// A database error leaves the list empty, so the head is treated as having no
				// destinations.
				docDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(headDoc);
			} catch (SQLException e) {
			}
			List<ExternalOrg> mainDestExtOrgs = getExtrenalOrgsList(docDestinations);

			boolean isCheck = true;
			for (Doc linkDoc : docList) {
				ProcessResult processResult = null;
				// The handler class name is built from the module name of the current
				// organisation. If loading or the first check fails, the error is recorded for
				// that document and the field stays null, so the next document tries to load the
				// handler again.
				if (iCommonAction == null) {
					String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
					try {
						iCommonAction = (ICommonActionSend) Class.forName("com.priretec.courier.action.handlers.SendPrepareAction" + moduleName).newInstance();
						processResult = iCommonAction.checkDoc(linkDoc);
					} catch (Exception e) {
						processResult = new DocProcessResult(linkDoc, "Не удалось выполнить проверку документа перед отправкой: " + e.getMessage());
					}
				} else {
					processResult = iCommonAction.checkDoc(linkDoc);
				}
				if (processResult != null) {
					collector.registerTaskError(processResult);
					isCheck = false;
				}

				List<DocDestination> linkDocDectinations = new ArrayList<DocDestination>(1);
				try {
					linkDocDectinations = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
				} catch (SQLException e) {
				}
				// Example: the head is addressed to A and B and a linked document to A and C. The
				// counts match (2 and 2), then B is missing, which gives one mismatch error. A
				// linked document addressed only to A fails the count check and skips the
				// membership check.
				if (linkDocDectinations.size() != docDestinations.size()) {
					collector.registerTaskError(new DocProcessResult(linkDoc, "Количество адресатов в документе не соответствует количеству адресатов в документе \"" + headDocName + "\""));
					isCheck = false;
					continue;
				}
				List<ExternalOrg> linkDestExtOrgs = getExtrenalOrgsList(linkDocDectinations);
				// Each missing head organisation adds its own error, so one document can collect
				// several.
				for (ExternalOrg mainDocDest : mainDestExtOrgs) {
					if (!linkDestExtOrgs.contains(mainDocDest)) {
						collector.registerTaskError(new DocProcessResult(linkDoc, "Адресаты в документе не соответствуют адресатам в документе \"" + headDocName + "\""));
						isCheck = false;
					}
				}
			}
			return isCheck;
		}

		/**
		 * Keeps the order and any duplicates of the destinations' target organisations.
		 */
		private List<ExternalOrg> getExtrenalOrgsList(List<DocDestination> destinations) {
			List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>(1);
			for (DocDestination docDestination : destinations) {
				externalOrgs.add(docDestination.getTargetOrg());
			}
			return externalOrgs;
		}

		public void run(IProgressIndicator pi) throws Throwable {
			pi.setProcessedInfo("Перемещение документов на отправку");
			pi.setSize(docList.size());
			int i = 0;
			for (Doc doc : docList) {
				if (pi.isCancelled())
					break;
				List<Doc> moveDocList = MoveDocUtils.getDocAndLinkDocList(doc);
				// A group that fails any check is skipped entirely; the ToSend folder is looked up
				// again for each group that passes.
				if (checkDoc(moveDocList, doc)) {
					FolderType archFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSend");
					Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
					// This override moves every group member without looking at cancellation,
					// records each failure through registerError, and restores adjusting mode in
					// finally.
					final MoveDoc mover = new MoveDoc(folder, false) {
						@Override
						public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
							pi.setSize(docIterator.size());
							int count = 0;
							FolderManager folderManager = Session.getCoreManager().getFolderManager();
							folderManager.setValueIsAdjusting(true);
							try {
								while (docIterator.hasNext()) {
									Doc doc = docIterator.next();
									try {
										execute(doc);
									} catch (ECheckFailed ex) {
										registerError(doc, ex);
									} catch (Exception ex) {
										registerError(doc, ex);
									}
									count++;
									pi.setProgress(count);
								}
							} finally {
								folderManager.setValueIsAdjusting(false);
							}
							return getProcessResult();
						}
					};
					// Attaching the collector makes move errors land in the same failed-results
					// list as the check errors.
					mover.addProcessListener(collector);
					mover.execute(pi, new UtilDocIterator(moveDocList.iterator(), moveDocList.size()));
				}
				i++;
				pi.setProgress(i);
			}
		}
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator ip, List<Doc> docList) throws Exception {
		ProcessResultCollector collector = new ProcessResultCollector("Ошибки переноса документов");
		List<Doc> mainDocList = MoveDocUtils.getHeadDocList(docList);
		// When no head list is returned, a single error with no document is reported and nothing
		// is moved.
		if (mainDocList == null) {
			collector.registerTaskError(new DocProcessResult(null, new ECheckFailed("Операция возможна только для основного документа")));
			return collector.getFailedResults();
		}

		IPIRunnable worker = new CheckDocToSendMover_MNS(collector, mainDocList);
		try {
			worker.run(ip);
		} catch (Throwable throwable) {
			// Throwables from the worker are wrapped so the method keeps its Exception signature.
			throw new Exception(throwable);
		}
		return collector.getFailedResults();
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		return true;
	}
}
