package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Извещение о получении, принятое в ответ на отправленный документ (answerDoc.xml): дата и время
 * получения (формат ExchangeUtil.ATTR_DATE_TIME_DELIVERY: "dd.MM.yyyy" и "HH.mm.ss"). Тот же файл
 * пишет MNSFileFormatMain190R.createAnswerDoc (deliveryadvice.File).
 */
@XmlRootElement(name = "Файл")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeliveryAdvice {
	@XmlElement(name = "Документ")
	protected Document document;

	public Document getDocument() {
		return document;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Document {
		@XmlElement(name = "СвИзвещП")
		protected Sved sved;

		public Sved getSved() {
			return sved;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Sved {
		@XmlAttribute(name = "ДатаПолуч")
		protected String dateIn;
		@XmlAttribute(name = "ВремяПолуч")
		protected String timeIn;

		public String getDateIn() {
			return dateIn;
		}

		public String getTimeIn() {
			return timeIn;
		}
	}
}
