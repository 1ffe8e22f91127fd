/*
 * Binds an operator confirmation for JAXB. The root element подтверждениеОператора holds a send
 * date-time as датаВремяОтправки and a Packet as посылка, and each is left out when null.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Подтверждение операторов обработки документов
 * <p/>
 */

@XmlRootElement(name = "подтверждениеОператора")
public class DocumentsOperatorConfirmation {
	private TagValue operSendDate;
	private Packet packet;

	@XmlElement(name = "датаВремяОтправки")
	public TagValue getOperSendDate() {
		return operSendDate;
	}

	public void setOperSendDate(TagValue operSendDate) {
		this.operSendDate = operSendDate;
	}

	@XmlElement(name = "посылка")
	public Packet getPacket() {
		return packet;
	}

	public void setPacket(Packet packet) {
		this.packet = packet;
	}
}
