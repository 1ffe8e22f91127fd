/*
 * Wraps one Packet as the child element посылка under the root element извещение, so JAXB can
 * write or read a delivery notice.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Сообщение о доставке
 *
 */
@XmlRootElement(name="извещение")
public class DeliveryAdvice {

	private Packet packet;

	@XmlElement(name="посылка")
	public Packet getPacket() {
		return packet;
	}
	public void setPacket(Packet packet) {
		this.packet = packet;
	}

}
