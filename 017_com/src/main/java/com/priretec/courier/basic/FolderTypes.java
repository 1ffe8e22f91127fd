/*
 * Lists the folder kinds. Each constant's name equals a string constant in IFolderType, though in
 * a different order.
 */
package com.priretec.courier.basic;

public enum FolderTypes {

	Default,
	Root,
	Income,
	Outgone,
	Draft,
	Trash,
	ToSign,
	ToSend,
	Sended,
	Delayed,
	Template,
	Archive,
	Report,
}
