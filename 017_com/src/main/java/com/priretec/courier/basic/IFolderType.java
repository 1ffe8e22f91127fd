/*
 * Describes a folder type by its system and display names, icon, enter and leave handler names,
 * and three flags: sub-grouping, archive and system. It also extends DescriptorDB, so
 * implementations carry that contract too.
 */
package com.priretec.courier.basic;

import com.priretec.util.DescriptorDB;

import javax.swing.ImageIcon;

public interface IFolderType extends DescriptorDB {

	/**
	 * Each value spells a FolderTypes constant name, so FolderTypes.valueOf(ROOT) yields
	 * FolderTypes.Root.
	 */
	public static final String DEFAULT = "Default";
	public static final String ROOT = "Root";
	public static final String INCOME = "Income";
	public static final String OUTGONE = "Outgone";
	public static final String DRAFT = "Draft";
	public static final String TO_SIGN = "ToSign";
	public static final String TO_SEND = "ToSend";
	public static final String SENDED = "Sended";
	public static final String DELAYED = "Delayed";
	public static final String TEMPLATE = "Template";
	public static final String ARCHIVE = "Archive";
	public static final String REPORT = "Report";
	public static final String TRASH = "Trash";
	
	public String getSystemName();
	public String getName();
	public ImageIcon getImage();
	/**
	 * Handlers are referenced by name string rather than as objects.
	 */
	public String getEnterHandlerName();
	public String getLeaveHandlerName();
	public boolean isSubGrouping();
	public boolean isArchive();
	public boolean isSystem();
}
