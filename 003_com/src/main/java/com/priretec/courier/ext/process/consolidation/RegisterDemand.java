package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.proc.check.ECheckFailed;

/**
 * Шаг по регистрации Заявки на закупку в процессе Документальная фиксация
 * Закупки.
 * 
 */
class RegisterDemand extends AbstractProcess {

	public RegisterDemand(IProcessParameters parameters) {
		super.setParameters(parameters);
	}

	/**
	 * Регистрация заявки
	 * @param purchase закупка
	 * @param demand заявка
	 * @throws Exception
	 */
	void register(Document purchase, Document demand) throws Exception {
		// A missing purchase is rejected before any demand links are changed.
		if (purchase == null) {
			if (logger.isDebugEnabled())
				logger.finest("RegisterDemand.errorFindPurchase "
						+ getParameters());
			throw new ECheckFailed(getMessage("errorFindPurchase"));
		}

		registerFirstStep(purchase, demand);
	}

	private void registerFirstStep(Document purchase, Document demand)
			throws Exception {
		ChangeLinkDemand changeLinkDemand = new ChangeLinkDemand();
		changeLinkDemand.setBean(getBean());
		//Заявке меняем в ней связи со старой версией закупки
		changeLinkDemand.changeOldDemand(purchase, demand);

		registerSecondStep(purchase, demand);

		// The purchase is saved only when the earlier steps left it modified.
		if (purchase.isModify())
			purchase.save();
	}

	private void registerSecondStep(Document purchase, Document demand)
			throws Exception {
		if (isOrganizer()) {
			switch (getStepCons()) {
			// Case 2 has no break. After moving the purchase to the next consideration step, it
			// falls into case 3 and registers the demand.
			case 2:
				nextStepConsideration(purchase);
			case 3:
				registerDemand(purchase, demand);
				break;
			// Step 4 means consolidation is stopped, so the demand is refused.
			case 4:
				if (logger.isDebugEnabled())
					logger.finest("RegisterDemand.errorStopConsolidation "
									+ getParameters());
				throw new ECheckFailed(getMessage("errorStopConsolidation"));
			default:
				if (logger.isDebugEnabled())
					logger.finest("RegisterDemand.errorRegisterDemand "
									+ getParameters());
				throw new ECheckFailed(getMessage("errorRegisterDemand"));
			}
		} else if (isCenter()) {
			registerInCenter(purchase, demand);
		} else {
			if (logger.isDebugEnabled())
				logger.finest("RegisterDemand.errorRegisterDemand "
						+ getParameters());
			throw new ECheckFailed(getMessage("errorRegisterDemand"));
		}
	}

	private void registerInCenter(Document purchase, Document demand)
			throws Exception {
		//центр получил заявку на закупку
		boolean sameRoute = isSameRoute();

		// On the same route the demand itself is dispatched. Otherwise a copy, linked to the
		// original as a version, is dispatched.
		Document doc = sameRoute ? demand : createCopy(purchase, demand);

		DispatchProcess dispatchProcess = new DispatchProcess();
		dispatchProcess.setRule(getBean().getRule());
		dispatchProcess.setRepository(getBean().getRepository());
		dispatchProcess.setBean(getBean());
		dispatchProcess.execute(doc);

		addProcessName(sameRoute ? 
				"RegisterDemand.centerSameRoute.stepThree" :
				"RegisterDemand.centerDifferentRoute.stepThree");
	}

	/**
	 * Создание копии заявки на закупку в центре
	 * 
	 * @param purchase
	 *            закупка
	 * @param demand
	 *            заявка на закупку
	 * @return документ копии заявки на закупку
	 * @throws Exception
	 */
	private Document createCopy(Document purchase, Document demand)
			throws Exception {
		//создаем копию заявки и связываем ее с исходной
		Document doc = getBean().createCopy(demand);
		getBean().linkVersion(doc, demand);
		return doc;
	}

	/**
	 * Переводит проект закупки на следующий шаг рассмотрения.
	 * 
	 * @param purchase
	 *            проект закупки
	 * @throws Exception
	 */
	private void nextStepConsideration(Document purchase) throws Exception {
		// The new step is the step from the parameters plus one. For example, 2 becomes 3.
		int step = getStepCons();
		getBean().setStepConsideration(purchase, step + 1);
	}

	private void registerDemand(Document purchase, Document demand)
			throws Exception {
		// The purchase is moved before unify, because unify saves the purchase.
		movePurchaseToDefaultFolder(purchase);
		// объединить закупку с заявкой
		getBean().unify(purchase, demand);
		addProcessName("RegisterDemand.organizer.stepThree");
	}

	private void movePurchaseToDefaultFolder(Document purchase)
			throws Exception {
		getBean().movePurchaseToDefaultFolder(purchase);
	}
}
