/*
 * Holds the names used when setup files are built, in three sets that the field comments mark: the
 * internal organisation, the ТОГС correspondent and the СОС correspondent. JAXB binds each of the
 * ten string fields through its getter as a child element, so a document carries only the elements
 * whose values are non-null. The class can stand alone as the root element
 * createSetupFileProperty, or be nested, as AbonentStatCardrecordProperty nests it under a
 * different element name. No field depends on another, and nothing checks their values, so callers
 * set only the ones that apply.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CreateSetupFileProperty {
	private String localOrgUserGroupName; // Внутренняя организация: группа на стороне клиента
	private String localOrgUserSystemName; // Внутренняя организация: доступ пользователя к организации
	private String localOrgAbonentGroupName; // Внутренняя организация: добавляемая группа корреспондентов
	private String localOrgSignAccessUser; // Внутренняя организация: пользователь к ключам
	private String togsSystemName; // Корреспондент ТОГС: системное имя ТОГС
	private String togsAbonentGroupName; // Корреспондент ТОГС: группа корреспондентов ТОГС
	private String togsRecepientGroupName; // Корреспондент ТОГС: Список рассылки ТОГС
	private String sosSystemName; // Корреспондент СОС: системное имя СОС
	private String sosAbonentGroupName; // Корреспондент СОС: группа корреспондентов СОС
	private String sosRecepientGroupName; // Корреспондент СОС: Список рассылки СОС
	
	/**
	 * The element names are fixed in the annotations and differ from the Java names. Renaming a
	 * getter leaves the XML unchanged, but editing an annotation changes the XML format that
	 * readers of these files expect.
	 */
	@XmlElement(name = "группаНаСторонеКлиента")
	public String getLocalOrgUserGroupName() {
		return localOrgUserGroupName;
	}
	public void setLocalOrgUserGroupName(String localOrgUserGroupName) {
		this.localOrgUserGroupName = localOrgUserGroupName;
	}
	
	@XmlElement(name = "доступПользователяКОрганизации")
	public String getLocalOrgUserSystemName() {
		return localOrgUserSystemName;
	}
	public void setLocalOrgUserSystemName(String localOrgUserSystemName) {
		this.localOrgUserSystemName = localOrgUserSystemName;
	}
	
	@XmlElement(name = "добавляемаяГруппаКорреспондентов")
	public String getLocalOrgAbonentGroupName() {
		return localOrgAbonentGroupName;
	}
	public void setLocalOrgAbonentGroupName(String localOrgAbonentGroupName) {
		this.localOrgAbonentGroupName = localOrgAbonentGroupName;
	}
	
	@XmlElement(name = "доступПользователяККлючам")
	public String getLocalOrgSignAccessUser() {
		return localOrgSignAccessUser;
	}
	public void setLocalOrgSignAccessUser(String localOrgSignAccessUser) {
		this.localOrgSignAccessUser = localOrgSignAccessUser;
	}
	
	/**
	 * The ТОГС set and the СОС set below share one layout: a system name, a correspondent group
	 * and a mailing list, each under its own element.
	 */
	@XmlElement(name = "системноеИмяТОГС")
	public String getTogsSystemName() {
		return togsSystemName;
	}
	public void setTogsSystemName(String togsSystemName) {
		this.togsSystemName = togsSystemName;
	}
	
	@XmlElement(name = "группаКорреспондентовТОГС")
	public String getTogsAbonentGroupName() {
		return togsAbonentGroupName;
	}
	public void setTogsAbonentGroupName(String togsAbonentGroupName) {
		this.togsAbonentGroupName = togsAbonentGroupName;
	}
	
	@XmlElement(name = "списокРассылкиТОГС")
	public String getTogsRecepientGroupName() {
		return togsRecepientGroupName;
	}
	public void setTogsRecepientGroupName(String togsRecepientGroupName) {
		this.togsRecepientGroupName = togsRecepientGroupName;
	}
		
	@XmlElement(name = "системноеИмяСОС")
	public String getSosSystemName() {
		return sosSystemName;
	}
	public void setSosSystemName(String sosSystemName) {
		this.sosSystemName = sosSystemName;
	}
	
	@XmlElement(name = "группаКорреспондентовСОС")
	public String getSosAbonentGroupName() {
		return sosAbonentGroupName;
	}
	public void setSosAbonentGroupName(String sosAbonentGroupName) {
		this.sosAbonentGroupName = sosAbonentGroupName;
	}
	
	@XmlElement(name = "списокРассылкиСОС")
	public String getSosRecepientGroupName() {
		return sosRecepientGroupName;
	}
	public void setSosRecepientGroupName(String sosRecepientGroupName) {
		this.sosRecepientGroupName = sosRecepientGroupName;
	}
}
