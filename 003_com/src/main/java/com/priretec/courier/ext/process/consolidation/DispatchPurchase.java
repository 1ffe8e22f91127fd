/*
 * Decides where a purchase document goes next, based on its consideration step and the owner
 * organization's role, and readdresses the purchase together with its linked specifications.
 * dispatch picks a case, and a make method builds the recipient collection and records a process
 * name through addProcessName. send then strips the owner and replaces the destinations of each
 * document. A role or step that fits no case raises ECheckFailed with a prefixed message instead
 * of sending.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Класс выполнения рассылки документа "Закупка".
 * 
 */
class DispatchPurchase extends AbstractProcess
{
	public DispatchPurchase(IProcessParameters params)
	{
		setParameters(params);
	}

	/**
	 * Выполнить рассылку согласно стадии рассмотрения документа "Закупка".
	 * 
	 */
	void dispatch(Document purchase) throws Exception
	{
		// Steps 1 to 4 are handled; any other step value, including 0, falls to the default and
		// fails.
		switch (getStepCons())
		{
			case 1:
				if (isCenter())
				{
					if (logger.isDebugEnabled())
						logger.finest("DispatchPurchase.errorStepOne " + getParameters());
					throw new ECheckFailed(getMessage("errorStepOne"));
				}
				send(purchase, makeMoveToCenterByStepOne(purchase));
				break;

			case 2:
				// At step two the center may send down only if it also created the purchase or the
				// same-route check passed.
				if (isCenter() && (isCreator() || isSameRoute()))
					send(purchase, makeAddressMoveFromCenterToDown(purchase));
				else
				{
					if (logger.isDebugEnabled())
						logger.finest("DispatchPurchase.errorStepTwo " + getParameters());

					throw new ECheckFailed(getMessage("errorStepTwo"));
				}
				break;

			case 3:
				if (isCenter() && isOrganizer())
					send(purchase, makeAddressMoveFromCenterToDown(purchase));
				else
				{
					if (logger.isDebugEnabled())
						logger.finest("DispatchPurchase.errorStepThree " + getParameters());

					throw new ECheckFailed(getMessage("errorStepThree"));
				}
				break;

			case 4:
				// The center test comes first, so an owner that is both center and organizer sends
				// down to the members rather than to itself as center.
				if (isCenter())
					send(purchase, makeAddressMoveFromCenterToDown(purchase));
				else if (isOrganizer())
					send(purchase, makeAddressFromOrganizerToCenter());
				else
				{
					if (logger.isDebugEnabled())
						logger.finest("DispatchPurchase.errorStepFour " + getParameters());

					throw new ECheckFailed(getMessage("errorStepFour"));
				}
				break;

			default:
				if (logger.isDebugEnabled())
					logger.finest("DispatchPurchase.error " + getParameters());

				throw new ECheckFailed(getMessage("error"));
		}
	}

	/**
	 * Отправить документ и его спецификации по адресам.
	 * 
	 * @param purchase документ "Закупка"
	 * @param address адрес
	 * 
	 */
	private void send(Document purchase, Collection<String> address) throws InternalErrorException
	{
		// The owner is removed from the caller's collection itself, and that same collection then
		// addresses the purchase and every specification.
		address.remove(getBean().findOrgOwner(purchase));

		moveToAddress(purchase, address);
		sendSpecifications(purchase, address);
	}

	private void moveToAddress(Document document, Collection<String> address) throws InternalErrorException
	{
		// Clearing first makes the new addresses replace any existing destinations instead of
		// adding to them.
		document.getDestinations().clear();
		document.getDestinations().add(address);
	}

	private void sendSpecifications(Document document, Collection<String> address) throws InternalErrorException
	{
		// Every document linked with the specification link and document type gets the same
		// addresses as the purchase.
		List<Document> specifications = ToolsOAPI.getLinks(document, IDispatchData.LINK_SPECIFICATION, IDispatchData.DOC_SPECIFICATION);

		for (Document spec : specifications)
			moveToAddress(spec, address);
	}

	/**
	 * Сделать перемещение к "Центру учета" при первом этапе стадии рассмотрения.
	 * 
	 * @param purchase документ "Закупка"
	 * 
	 */
	private Collection<String> makeMoveToCenterByStepOne(Document purchase) throws Exception
	{
		// Найти маршрут и в нем организацию, стоящую перед владельцем, для дальнейшей отправки к ней.
		String[] route = getBean().findRoute(purchase);
		String org = getOrgOwner();
		String address = null;
		ArrayList<String> result = new ArrayList<String>(1);
		// The loop leaves address at the route entry just before the owner. For route [C, T, O]
		// and owner O it sets C, then T, then breaks at O. If the owner is first, address stays
		// null; if the owner is absent, it ends at the last entry.
		for (int i = 0; i < route.length; i++)
		{
			if (org.equals(route[i]))
				break;

			address = route[i];
		}

		// With no earlier entry the result stays empty and no process name is recorded, so send
		// clears the destinations and passes an empty collection.
		if (address != null)
		{
			result.add(address);

			String processName;
			if (org.equals(getOrgOrganizer()))
				processName = address.equals(getOrgCenter()) ? "DispatchPurchase.sendOrganizatorToCenter.stepOne" : "DispatchPurchase.sendOrganizatorToTransit.stepOne";
			else
				processName = address.equals(getOrgCenter()) ? "DispatchPurchase.sendTransitToCenter.stepOne" : "DispatchPurchase.sendTransitToTransit.stepOne";

			addProcessName(processName);
		}

		return result;
	}

	/**
	 * Сделать отправку всем участникам консолидации от "Центра учета".<br>
	 * 
	 * @param purchase документ "Закупка"
	 * 
	 */
	private Collection<String> makeAddressMoveFromCenterToDown(Document purchase) throws Exception
	{
		// The result is members plus the organizer, minus the owner; add and remove act directly
		// on the collection returned by findMembersConsolidation.
		Collection<String> result = getBean().findMembersConsolidation(purchase);
		result.add(getBean().findOrgOrganizer(purchase));
		result.remove(getBean().findOrgOwner(purchase));

		String processName = null;
		int stepCons = getStepCons();
		if (result.isEmpty())
		{
			// Steps two and three share the stepTwo names, and an empty result records the notSend
			// variant of the same name.
			if (stepCons == 2 || stepCons == 3)
				processName = isOrganizer() ? "DispatchPurchase.notSendOrganizatorToMember.stepTwo" : "DispatchPurchase.notSendCenterToMember.stepTwo";
			else if (stepCons == 4)
				processName = isOrganizer() ? "DispatchPurchase.notSendOrganizatorToMember.stepFour" : "DispatchPurchase.notSendCenterToMember.stepFour";
		}
		else
		{
			if (stepCons == 2 || stepCons == 3)
				processName = isOrganizer() ? "DispatchPurchase.sendOrganizatorToMember.stepTwo" : "DispatchPurchase.sendCenterToMember.stepTwo";
			else if (stepCons == 4)
				processName = isOrganizer() ? "DispatchPurchase.sendOrganizatorToMember.stepFour" : "DispatchPurchase.sendCenterToMember.stepFour";
		}

		// For a step outside 2 to 4, processName stays null and null is recorded, but dispatch
		// only calls this at steps 2 to 4.
		addProcessName(processName);

		return result;
	}

	/**
	 * Сделать отправку к "Центру учета" от организатора.
	 * 
	 * @return адрес назначения
	 * 
	 */
	private Collection<String> makeAddressFromOrganizerToCenter() throws Exception
	{
		ArrayList<String> result = new ArrayList<String>(1);
		result.add(getOrgCenter());
		String processName = "DispatchPurchase.sendOrganizatorToCenter.stepFour";

		addProcessName(processName);

		return result;
	}
}
