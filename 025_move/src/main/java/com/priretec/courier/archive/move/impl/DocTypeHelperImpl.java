/*
 * Completes a target document-type descriptor from a source descriptor, one resource group at a
 * time. Fields, virtual fields, tables and attach types are each copied only when the source has
 * entries of that group and the target has none, so a target already holding any entry of a group
 * keeps that group as it is. Archive info and doc info are always overwritten afterwards.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.DocTypeHelper;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.VDocFieldInfo;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.table.DocTableInfo;

import java.util.Iterator;

/**
 * Помощник-исполнитель. Инициализация дескриптора типа документа.
 * 
 */
public class DocTypeHelperImpl extends HelperImpl implements DocTypeHelper {

	public DocTypeHelperImpl() {
		super(HelperType.DOCTYPE_HELPER);
	}

	/**
	 * Инициализировать дескриптор описаниями ресурсов не указанных в дескрипторе.
	 * Удаление описаний ресурсов не выполняется, методом добавляются только те описания которые отсутствуют в целевом дескрипторе
	 * {@link DocTypeHelper#initDescriptor(DocType, DocType)}.
	 */
	@Override
	public void initDescriptor(DocType target, DocType source) {
		// The rule is per group: one existing field in the target blocks every source field, so
		// there is no per-field merge.
		if (!source.getFieldsInfo().isEmpty() && target.getFieldsInfo().isEmpty()) {
			for (DocFieldInfo field : source.getFieldsInfo())
				target.addField(field);
		}

		if (!source.getVFieldsInfo().isEmpty() && target.getVFieldsInfo().isEmpty()) {
			for (VDocFieldInfo field : source.getVFieldsInfo())
				target.addVField(field);
		}

		if (source.getTablesCount() > 0 && target.getTablesCount() == 0) {
			Iterator<DocTableInfo> it = source.getTablesInfo();
			while (it.hasNext()) {
				DocTableInfo info = it.next();
				// Only each table's content is passed on, not the source DocTableInfo object.
				target.addTable(info.getContent());
			}
		}

		if (!source.getAttachTypes().isEmpty() && target.getAttachTypes().isEmpty()) {
			for (AttachType attach : source.getAttachTypes())
				target.addAttachType(attach, source.isSignNeeded(attach));
		}

		// Unlike the groups above, these two are set even when the target already has values.
		target.setArchInfo(source.getArchInfo());
		target.setDocInfo(source.getDocInfo());
	}

}
