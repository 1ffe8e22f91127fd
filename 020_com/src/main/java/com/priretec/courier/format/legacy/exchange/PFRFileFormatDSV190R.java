/*
 * Sends DSV-format documents by building a send batch from the document alone, and does nothing
 * when such documents are received.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;

/**
 * Класс для работы с документами ПФР формата ДСВ
 */
public class PFRFileFormatDSV190R extends PFRFileFormatMain190R
{
	public PFRFileFormatDSV190R()
	{
	}

	protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception
	{
		// The packet argument is not touched, so no extra file is added to it.
		return createSendBatch(doc);
	}

	/**
	 * Intentionally empty: a received DSV document gets no state change here.
	 */
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception
	{
	}

	/**
	 * Intentionally empty: no links are created here.
	 */
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception
	{
	}

}
