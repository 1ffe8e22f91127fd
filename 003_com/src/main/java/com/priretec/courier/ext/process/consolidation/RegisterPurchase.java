/*
 * Registers a consolidation purchase according to its consideration step (1 to 4) and the role of
 * the current organization: organizer, center, transit point or consolidation member. Depending on
 * that pair it shows information dialogs, advances the step, relinks versions, creates and
 * dispatches a center copy, or moves demands and purchases between a father and a child purchase
 * linked as VEDCOPY. Each accepted branch records a process name through addProcessName, and a
 * step and role pair with no branch ends in ECheckFailed. The rule must be set before register
 * because dialogs use it.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Шаг по регистрации Закупки в процессе Документальная фиксация закупки.
 * 
 */
class RegisterPurchase extends AbstractProcess {

	/**
	 * Supplies the parent component for dialogs; showInformation skips dialogs when its action
	 * access is null.
	 */
	private IRule rule;
	/**
	 * Caches for the VEDCOPY lookups: each is filled on the first non-null result and then
	 * returned for any later argument, while a null result is looked up again on each call.
	 */
	private Document fatherPurchase;
	private Document childPurchase;

	public RegisterPurchase(IProcessParameters parameters) {
		super.setParameters(parameters);
	}

	IRule getRule() {
		return rule;
	}

	void setRule(IRule rule) {
		this.rule = rule;
	}

	void register(Document purchase) throws Exception {
		// The step comes from the parameters loaded by initByPurchase, not from the document
		// argument; a value outside 1 to 4 ends in the generic error.
		switch (getStepCons()) {
		case 1:
			registerOne(purchase);
			break;
		case 2:
			registerTwo(purchase);
			break;
		case 3:
			registerThree(purchase);
			break;
		case 4:
			registerFour(purchase);
			break;
		default:
			if (logger.isDebugEnabled())
				logger.finest("RegisterPurchase.error "
						+ getParameters());
			throw new ECheckFailed(getMessage("error"));
		}
	}

	private void registerOne(Document purchase)
			throws Exception {
		// The invitation dialog is shown before the role checks, so a member sees it even when the
		// step then fails.
		checkInvitation(purchase);

		if (isOrganizer()) {
			if (logger.isDebugEnabled())
				logger.finest("RegisterPurchase.errorStepOneInOrganizer "
								+ getParameters());
			throw new ECheckFailed(getMessage("errorStepOneInOrganizer"));
		} else if (isCenter()) {
			// At step 1 the center only registers a purchase it did not create; a creator here
			// means the document is already the center copy.
			if (isCreator()) {
				// ошибка: мы получили копию в центре
				if (logger.isDebugEnabled())
					logger.finest("RegisterPurchase.errorCenterRegisterCopy "
									+ getParameters());
				throw new ECheckFailed(getMessage("errorCenterRegisterCopy"));
			}
			registerOneInCenter(purchase);
		} else if (isTransite()) {
			moveTransite(purchase);
			addProcessName("RegisterPurchase.transite.stepOne");
		} else {
			if (logger.isDebugEnabled())
				logger.finest("RegisterPurchase.errorStepOne "
						+ getParameters());
			throw new ECheckFailed(getMessage("errorStepOne"));
		}
	}

	private void registerTwo(Document purchase)
			throws Exception {
		checkInvitation(purchase);

		if (isOrganizer()) {
			showStartConsolidation();

			movePurchaseToDefaultFolder(purchase);
			nextStepConsideration(purchase);

			// A creator links the purchase to its earlier documents. Otherwise, an earlier version
			// found through the OLDCOPY link is tied to this one as a version and moved to the
			// root's Archive subfolder.
			if (isCreator()) {
				createLinkWithOldDocs(purchase);
			} else {
				Document oldPurchase = ToolsOAPI.getFatherDocument(purchase,
						"OLDCOPY", purchase.getType());
				if (oldPurchase != null) {
					Folder archive = getBean().getRepository().getFolders().getRootFolder()
							.getSubfolderType("Archive");
					getBean().linkVersion(purchase, oldPurchase);
					oldPurchase.getAttributes().setFolder(archive);
				}
			}
			addProcessName("RegisterPurchase.organizer.stepTwo");

			if (isMemberConsolidation() && isMemberBudgetaryControl() && isAllMemberBudgetaryControl()) {
				createSubPurchaseFromStepTwo();
			}
		} else {
			if (isMemberConsolidation()) {
				addProcessName("RegisterPurchase.member.stepTwo");

				if (isMemberBudgetaryControl() && isAllMemberBudgetaryControl()) {
					createSubPurchaseFromStepTwo();
				}
				return;
			}

			if (logger.isDebugEnabled())
				logger.finest("RegisterPurchase.errorStepTwo "
						+ getParameters());
			throw new ECheckFailed(getMessage("errorStepTwo"));
		}
	}

	private void registerThree(Document purchase)
			throws Exception {
		// Step 3 is accepted only for a consolidation member that is not the organizer, and it
		// records the same process name as a member at step 2.
		if (isMemberConsolidation() && !isOrganizer()) {
			addProcessName("RegisterPurchase.member.stepTwo");

			if (isMemberBudgetaryControl() && isAllMemberBudgetaryControl()) {
				createSubPurchaseFromStepTwo();
			}
			return;
		}

		if (logger.isDebugEnabled())
			logger.finest("RegisterPurchase.errorStepThree "
					+ getParameters());
		throw new ECheckFailed(getMessage("errorStepThree"));
	}

	private void registerFour(Document purchase) throws Exception {
		boolean security = false;

		// The two role checks run independently: a member that is also a center, but not the
		// organizer, goes through both blocks, and security only records whether any block ran.
		if (isOrganizer() || isMemberConsolidation()) {
			String[] strTypes = null;
			if (isOrganizer()) {
				// processFromStepFour uses these names by position: moved to the father, moved to
				// the child, and plain step 4.
				strTypes = new String[] {
						"RegisterPurchase.organizer.moveToUpper.stepFour",
						"RegisterPurchase.organizer.moveToDown.stepFour",
						"RegisterPurchase.organizer.stepFour" };
			} else {
				strTypes = new String[] {
						"RegisterPurchase.member.moveToUpper.stepFour",
						"RegisterPurchase.member.moveToDown.stepFour",
						"RegisterPurchase.member.stepFour" };
			}

			processFromStepFour(purchase, strTypes);
			checkStopConsolidation(purchase);

			security = true;
		}

		if (isCenter() && !isOrganizer()) {
			// регистрация закупки в центре
			new DispatchPurchase(getParameters()).dispatch(purchase);
			addProcessName("RegisterPurchase.center.stepFour");
			security = true;
		}

		if (!security) {
			if (logger.isDebugEnabled())
				logger.finest("RegisterPurchase.errorStepFour "
						+ getParameters());
			throw new ECheckFailed(getMessage("errorStepFour"));
		}
	}

	private ProcessParameters makeParams(Document doc) throws Exception {
		// A fresh bean over the same rule and repository lets the other document's parameters,
		// including its step, be read apart from this process's bean.
		DispatchBean bean = new DispatchBean(getBean().getRule(), getBean().getRepository());
		ProcessParameters params = new ProcessParameters(bean,
				getParameters().getPrefixMessage());
		params.initByPurchase(doc);
		return params;
	}

	private void registerOneInCenter(Document purchase)
			throws Exception {
		// Read before the copy exists, so the process name reflects the route of the original
		// document.
		boolean sameRoute = isSameRoute();

		Document copy = createCopy(purchase);

		// регистрироваться будет сам себе

		IProcessParameters parameters = new ProcessParameters(getBean(), 
				"process.consolidation.DispatchProcess.");
		// The copy gets its own parameters under the DispatchProcess prefix, so its dispatch works
		// from values loaded from the copy rather than the original.
		parameters.initByPurchase(copy);
		
		new DispatchPurchase(parameters).dispatch(copy);

		addProcessName(sameRoute ? 
				"RegisterPurchase.centerSameRoute.stepOne" : 
				"RegisterPurchase.centerDifferentRoute.stepOne");
	}

	/**
	 * Созадет копию закупи в центре и возвращает ее.
	 * 
	 * @param purchase
	 *            проект закупки
	 * @return проект закупки в центре
	 * @throws Exception
	 */
	private Document createCopy(Document purchase) throws Exception {
		Document copy = getBean().createCopy(purchase);

		// The new step is computed from this process's step, not the copy's: registering at step 1
		// gives the copy step 2.
		nextStepConsideration(copy);
		getBean().linkVersion(copy, purchase);

		// RegisterProcess.showMessages reads these keys after registration to tell the user that a
		// copy was made.
		getParameters().setProperty("Message.CreateCopy.text",
				"createCopyPurchase.text");
		getParameters().setProperty("Message.CreateCopy.title",
				"createCopyPurchase.title");

		return copy;
	}

	private void moveTransite(Document purchase) throws Exception {
		new DispatchPurchase(getParameters()).dispatch(purchase);
	}

	private void checkInvitation(Document purchase) throws Exception {
		if (isMemberConsolidation()) {
			showInvitation(purchase);
		}
	}

	private void checkStopConsolidation(Document purchase) throws Exception {
		if (isMemberConsolidation()) {
			showStopConsolidation(purchase);
		}
	}

	private void showInvitation(Document purchase) throws Exception {
		String major = getPurchaseName(purchase);
		showInformation(getMessage("showInvitationText",
									new Object[] {major}), 
						getMessage("showInvitationTitle"));
	}

	private void showStartConsolidation()  throws Exception {
		showInformation(getMessage("showStartConsolidationText"), 
						getMessage("showStartConsolidationTitle"));
	}

	private void showStopConsolidation(Document purchase) throws Exception {
		String major = getPurchaseName(purchase);
		showInformation(getMessage("showStopConsolidationText",
									new Object[] {major}), 
						getMessage("showStopConsolidationTitle"));
	}

	private String getPurchaseName(Document purchase) throws Exception {
		String name = purchase.field("NamePurchase").getStringValue();

		// Breaks the name into lines of about 50 characters. It looks back from start + 50 for
		// whitespace and replaces it with a newline; if there is none, it looks forward to the
		// next whitespace instead. Example: a 60-character name whose only space is at index 40
		// gets a newline at 40, leaves 19 characters after it and stops.
		int start = 0, endMaxLength = 50, end;

		while (name.length() - start > endMaxLength) {
			end = start + endMaxLength;

			while (end > start && !Character.isWhitespace(name.charAt(end))) {
				end = end - 1;
			}
			if (end == start) {
				end = start + endMaxLength;

				while (end < name.length()
						&& !Character.isWhitespace(name.charAt(end))) {
					end = end + 1;
				}
			}
			// An end equal to the name length means no whitespace lies ahead, so the rest stays on
			// one line.
			if (end == start || end == name.length()) {
				break;
			}

			name = name.substring(0, end) + '\n'
					+ name.substring(end + 1);
			start = end + 1;
		}
		return name;
	}

	private void showInformation(String text, String title) {
		// Dialogs are skipped when the rule has no action access.
		if (getRule().getActionAccess() != null)
			JOptionPane.showMessageDialog(getRule().getActionAccess()
					.getParentComponent(), text, title,
					JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Перевод проекта на следующий шаг рассмотрения.
	 * 
	 * @param purchase
	 *            проект заупки
	 * @throws Exception
	 */
	private void nextStepConsideration(Document purchase) throws Exception {
		int step = getStepCons();
		getBean().setStepConsideration(purchase, step + 1);
	}

	private void movePurchaseToDefaultFolder(Document purchase)
			throws Exception {
		getBean().movePurchaseToDefaultFolder(purchase);
	}

	private void createLinkWithOldDocs(Document purchase) throws Exception {
		getBean().createLinkWithOldDocs(purchase);
	}

	/**
	 * Создание/выбор дочерней закупки на шаге 2.
	 */
	private void createSubPurchaseFromStepTwo() {
		// TODO добавить функционал по созданию дочерней закупки
		addProcessName("RegisterPurchase.member.moveToDown.stepTwo");
	}

	private boolean isChildPurchase(Document purchase) throws Exception {
		return findFatherPurchase(purchase) != null;
	}

	private boolean isFatherPurchase(Document purchase) throws Exception {
		return findChildPurchase(purchase) != null;
	}

	private Document findFatherPurchase(Document purchase) throws Exception {
		if (fatherPurchase == null) {
			fatherPurchase = ToolsOAPI.getFatherDocument(purchase, "VEDCOPY",
					purchase.getType());
		}
		return fatherPurchase;
	}

	private Document findChildPurchase(Document purchase) throws Exception {
		if (childPurchase == null) {
			childPurchase = ToolsOAPI.getChildDocument(purchase, "VEDCOPY",
					purchase.getType());
		}
		return childPurchase;
	}

	private void processFromStepFour(Document purchase, String[] strTypes)
			throws Exception {
		// A purchase with both a father and a child is handled as a child, because the father
		// lookup is checked first.
		if (isChildPurchase(purchase)) {
			// These parameters are built from the father purchase. While the father is below step
			// 4, this purchase's demands move up to it; otherwise only the plain step-4 name is
			// recorded.
			ProcessParameters childParams = makeParams(findFatherPurchase(purchase));
			if (childParams.getStepCons() < 4) {
				moveDemandToUpperFromStepFour(purchase);
				addProcessName(strTypes[0]);
			} else {
				addProcessName(strTypes[2]);
			}
		} else if (isFatherPurchase(purchase)) {
			ProcessParameters fatherParams = makeParams(findChildPurchase(purchase));
			// A father purchase goes on only when its child is at step 4. The child is then passed
			// to DispatchProcess and both names are recorded; otherwise the check fails.
			if (fatherParams.getStepCons() == 4) {
				// перемещаем родительскую в очередь дочерней закупки
				movePurchaseToDownFromStepFour(purchase);
				addProcessName(strTypes[1]);
				addProcessName(strTypes[2]);
			} else {
				throw new ECheckFailed(getMessage("errorStepFour"));
			}
		} else {
			addProcessName(strTypes[2]);
		}
	}

	private void moveDemandToUpperFromStepFour(Document purchase)
			throws Exception {
		// перемещаем заявки закупки в очередь родительской закупки
		Document fatherPurchase = findFatherPurchase(purchase);
		// найдет заявки дочернего док-та и перелинкует их на родительский
		ChangeLinkDemand cld = new ChangeLinkDemand();
		// Returns the demands relinked from this purchase to its father, for the processing below.
		List<Document> docs = cld
				.changeLinks(fatherPurchase, purchase);
		String fatherOrg = getBean().findOrgOrganizer(
				fatherPurchase);
		
		// When the father's organizer is the current organizer, each demand is registered again
		// through a nested RegisterProcess sharing this bean; otherwise each one goes to
		// DispatchProcess.
		if (fatherOrg.equals(getOrgOrganizer())) {
			RegisterProcess process = new RegisterProcess();
			process.setRule(getBean().getRule());
			process.setRepository(getBean().getRepository());
			process.setBean(getBean());
			
			for (Document demand : docs) {
				process.execute(demand);
			}
		} else {
			DispatchProcess process = new DispatchProcess();
			process.setRule(getBean().getRule());
			process.setRepository(getBean().getRepository());
			process.setBean(getBean());
			
			for (Document demand : docs) {
				process.execute(demand);
			}
		}
	}

	private void movePurchaseToDownFromStepFour(Document purchase)
			throws Exception {
		Document childPurchase = findChildPurchase(purchase);
		DispatchProcess dispatchProcess = new DispatchProcess();
		dispatchProcess.setRule(getBean().getRule());
		dispatchProcess.setRepository(getBean().getRepository());
		dispatchProcess.setBean(getBean());
		dispatchProcess.execute(childPurchase);
	}
}
