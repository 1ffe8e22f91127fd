/*
 * Binds one updateModule element: its name attribute plus a list of nested updateInfo entries,
 * each mapped back onto the UpdateInfo class.
 */
package ru.priretec.courier.util.update.jxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Обновления одного модуля (name - системное имя модуля или COMMON).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateModule {

	@XmlAttribute
	protected String name;

	@XmlElement(name = "updateInfo")
	protected List<UpdateInfo> updateInfo;

	public String getName() {
		return name;
	}

	/**
	 * Never null; a module with no updateInfo children gets an empty live list.
	 */
	public List<UpdateInfo> getUpdateInfo() {
		if (updateInfo == null) {
			updateInfo = new ArrayList<UpdateInfo>();
		}
		return updateInfo;
	}
}
