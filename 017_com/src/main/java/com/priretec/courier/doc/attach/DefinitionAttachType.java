/*
 * Holds one attach type definition that JAXB reads from an XML element. With field access, each
 * field is filled directly from the attribute named in its annotation. The class has only getters,
 * so its values come only from unmarshalling.
 */
package com.priretec.courier.doc.attach;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Описание типа вложения в xml (элемент Attach): базовый тип, имя, MIME-тип, описание и расширения
 * фильтра файлов, команда открытия.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DefinitionAttachType {

	/**
	 * An attribute absent from the element leaves its field null, so callers of every getter may
	 * get null.
	 */
	@XmlAttribute(name="Type")
	private String type;
	@XmlAttribute(name="Name")
	private String name;
	@XmlAttribute(name="MimeType")
	private String mimeType;
	@XmlAttribute(name="Desc")
	private String desc;
	@XmlAttribute(name="Ext")
	private String ext;
	@XmlAttribute(name="Command")
	private String command;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getDesc() {
		return desc;
	}

	public String getExt() {
		return ext;
	}

	public String getCommand() {
		return command;
	}
}
