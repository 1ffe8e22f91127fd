/*
 * Runs a document exchange with a list of external organizations: exchange first drops
 * organizations not in availableAbonents, then calls send, then receive, and adds a processing
 * pass only when both directions were asked for. Each pass loops over the same list. Subclasses
 * supply the per-organization sendFiles and receiveFiles steps. Each loop sets a progress text
 * built from a title prefix and the organization, and calls checkIfCancelled after every
 * organization, so a cancellation is noticed between organizations.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.util.Msg;

import java.util.Iterator;
import java.util.List;

/**
* Базовый класс для транспортов.
*/
public abstract class AbstractTransport<T extends AccessContext> extends TransportAdapter<T>
{
	private static final String PROCESS_TILTE = "Обработка документов от ";

	protected static final String
		SEND_FILES_TITLE	= "Отправка документов для ",
		RECEIVE_FILES_TITLE	= "Прием документов от ";

	public void exchange(
		List			externalOrgList,
		boolean			doSend,
		boolean			doReceive)
		throws Exception
	{
		// Filtering uses Iterator.remove, so the caller's list itself is shortened and must
		// support removal.
		for(Iterator i = externalOrgList.iterator(); i.hasNext();) {
			ExternalOrg extOrg = (ExternalOrg)i.next();

			if(!availableAbonents.contains(extOrg))
				i.remove();

			checkIfCancelled();
		}

		if(doSend)
			send(externalOrgList);

		if(doReceive)
			receive(externalOrgList);

		// Processing follows both transfers and is skipped when only one direction is requested.
		if(doSend && doReceive)
			process(externalOrgList);
	}

	protected void send(List externalOrgList)
		throws Exception
	{
		for(Iterator i = externalOrgList.iterator(); i.hasNext();) {
			ExternalOrg extOrg = (ExternalOrg)i.next();

			setProgressInfo(
				new StringBuffer(SEND_FILES_TITLE)
				.append(extOrg)
				.toString());

			// An exception from sendFiles ends the loop, so later organizations in the list are
			// not sent to; receive behaves the same way.
			sendFiles(extOrg);
			checkIfCancelled();
		}
	}

	protected void receive(List externalOrgList)
		throws Exception
	{
		for(Iterator i = externalOrgList.iterator(); i.hasNext();) {
			ExternalOrg extOrg = (ExternalOrg)i.next();

			setProgressInfo(
				new StringBuffer(RECEIVE_FILES_TITLE)
				.append(extOrg).toString());

			receiveFiles(extOrg);
			checkIfCancelled();
		}
	}

	private void process(List externalOrgList)
		throws Exception
	{
		for(Iterator i = externalOrgList.iterator(); i.hasNext();) {
			ExternalOrg extOrg = (ExternalOrg)i.next();
			setProgressInfo(new StringBuffer(PROCESS_TILTE)
				.append(extOrg).toString());

			processExternalOrg(extOrg);
			checkIfCancelled();
		}
	}

	/**
	* Отправка файлов организации extOrg на уровне транспорта.
	*/
	protected abstract void sendFiles(
		Org extOrg)
		throws Exception;

	/**
	* Получение файлов от организации extOrg на уровне транспорта.
	*/
	protected abstract void receiveFiles(
		Org extOrg)
		throws Exception;

	/**
	 * These helpers build the same progress texts as the loops, for subclasses that report
	 * progress from inside sendFiles or receiveFiles.
	 */
	protected void setSendProgressInfo(Org extOrg)
	{
		setProgressInfo(
			new StringBuffer(SEND_FILES_TITLE)
			.append(extOrg).toString());
	}

	protected void setReceiveProgressInfo(Org extOrg)
	{
		setProgressInfo(
			new StringBuffer(RECEIVE_FILES_TITLE)
			.append(extOrg).toString());
	}

	protected void setProcessProgressInfo(Org extOrg)
	{
		setProgressInfo(
			new StringBuffer(PROCESS_TILTE)
			.append(extOrg).toString());
	}

	/*Обработка файлов организации; ошибка пишется в журнал и выводится сообщением*/
	private void processExternalOrg(ExternalOrg extOrg)
	{
		// Catching here keeps one organization's processing error from stopping the pass for the
		// rest of the list.
		try {
		    processFiles(extOrg);
		} catch(Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.WARNING,
				new StringBuffer("Ошибка при выполнении обработки: ")
				.append(ex).toString());
		}
	}

}
