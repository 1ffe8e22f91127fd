/*
 * Copies a document's signatures into the target: the list of Sign objects and the legacy
 * SignBlock with its SignInfo rows. Each Sign is rebuilt with a merged key and format. The block
 * is rebuilt with a merged algorithm and format, and the format's legacySupport flag is forced on
 * through reflection while the block is built. The target sign content is saved in the target
 * session only when it received something. After that save, SignInfo rows with merged keys are
 * written against the saved block's DBID.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.archive.move.SignDocHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SignFormat;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SignDocHelperImpl extends HelperImpl implements SignDocHelper {

	public SignDocHelperImpl() {
		super(HelperType.SIGNDOC_HELPER);
	}

	@Override
	public void copy(Doc targetDoc, Doc sourceDoc) throws Exception {

		MergeHelper mergeHelper = getUtil().lockMergeHelper();
		try {
			copySign(mergeHelper, targetDoc, sourceDoc);
		} finally {
			getUtil().releaseHelper(mergeHelper);
		}
	}

	private void copySign(MergeHelper mergeHelper, Doc targetDoc, Doc sourceDoc) throws Exception {

		DocSignContent sourceSignContent = sourceDoc.getContent().getSigns();
		DocSignContent targetSignContent = targetDoc.getContent().getSigns();

		List<Sign> newSigns = new ArrayList<Sign>();
		Sign newSign;

		List<Sign> sourceSigns = sourceSignContent.getSigns();
		// A null source list is skipped. An empty list leaves newSigns empty, so setSigns is not
		// called and the target content keeps whatever signs it already had.
		if (sourceSigns != null) {
			for (Sign sourceSign : sourceSigns) {
				newSign = createSign(mergeHelper, sourceSign);
				newSigns.add(newSign);
			}
			if (!newSigns.isEmpty()) {
				targetSignContent.setSigns(newSigns);
			}
		}

		SignBlock sourceSignBlock = sourceSignContent.getLegacySigns();
		SignBlock targetSignBlock = null;
		if (sourceSignBlock != null) {
			targetSignBlock = createSignBlock(mergeHelper, sourceSignBlock);
			targetSignContent.setLegacySigns(targetSignBlock);
		}

		// The content is saved only when there is something to save. The save must come before the
		// sign infos, which need the block's DBID. A key or format created by the merges above
		// leaves the source session current, so the target is made current again for the save.
		changeToTargetSession();
		if (!newSigns.isEmpty() || targetSignBlock != null) {
			targetSignContent.save(targetDoc, false);
		}

		// createSignInfo reads the source again and merges keys, which is why the target session
		// is made current once more before saving.
		if (targetSignBlock != null) {
			List<SignInfo> listSignInfo = createSignInfo(mergeHelper, targetSignBlock, sourceSignBlock);
			changeToTargetSession();
			coreManager.getSignManager()
				.saveSignaturesForSignBlock(targetSignBlock.getDBID(), listSignInfo);
		}
	}

	/**
	 * Date and data are passed on unchanged; only the key and format are merged into target
	 * objects.
	 */
	private Sign createSign(MergeHelper mergeHelper, Sign sourceSign)
		throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		SignFormat signFormat = mergeHelper.mergeSignFormat(sourceSign.getSignFormat());
		SignKey signKey = mergeHelper.mergeSignKey(sourceSign.getSignKey());
		return new Sign(sourceSign.getDate(),sourceSign.getData(),signKey,signFormat);
	}

	private SignBlock createSignBlock(MergeHelper mergeHelper, SignBlock sourceSignBlock)
		throws SQLException, EDBObjectNotFound, CloneNotSupportedException, IllegalAccessException {
		SignAlgorithm signAlg = mergeHelper.mergeSignAlgorithm(sourceSignBlock.getSignAlgorithm());
		SignFormat signFormat = mergeHelper.mergeSignFormat(sourceSignBlock.getSignFormat());

		SignBlock targetSignBlock = null;

		targetSignBlock = createSignBlock(sourceSignBlock, signAlg, signFormat);

		// получили данные о подписях старого формата
		List<ISignInfo> sourceLegacySignInfo = getSourceSession().getCurrentCoreManager().getSignManager().getSignInfo(sourceSignBlock);

		// Each source entry is cast to SignInfo, so an ISignInfo of any other class throws
		// ClassCastException here. createSignInfo instead skips such entries.
		List<SignInfo> listSignInfo = new ArrayList<SignInfo>(sourceLegacySignInfo.size());
		for (ISignInfo signInfo : sourceLegacySignInfo) {
			listSignInfo.add((SignInfo) signInfo);
		}
		targetSignBlock.setSignInfoList(listSignInfo);

		return targetSignBlock;
	}

	/**
	 * Создание SignBlock с временно включённой поддержкой старых подписей в формате
	 */
	private SignBlock createSignBlock(SignBlock sourceSignBlock, SignAlgorithm signAlg, SignFormat signFormat)
		throws IllegalAccessException, SQLException, CloneNotSupportedException {
		SignBlock targetSignBlock;
		// если не поддерживается поддержка старых подписей - то просто назначаем поддержку для репликации
		boolean legacySupportCopy = !signFormat.isLegacySupport();
		if (legacySupportCopy) {
			setLegacySupportSignFormat(signFormat, true);
		}
		// The finally restores the flag even if the SignBlock constructor throws.
		try {
			targetSignBlock = new SignBlock(signAlg, signFormat, sourceSignBlock.getFirstLine(), sourceSignBlock.getData());
		} finally {
			if (legacySupportCopy) {
				setLegacySupportSignFormat(signFormat, false);
			}
		}
		return targetSignBlock;
	}

	/**
	 * The result can be shorter than the source list: entries with a null key are logged and
	 * skipped, and entries that are not SignInfo are dropped silently. An empty source gives an
	 * empty list, which the caller still saves.
	 */
	private List<SignInfo> createSignInfo(MergeHelper mergeHelper, SignBlock targetSignBlock, SignBlock sourceSignBlock)
		throws SQLException, CloneNotSupportedException {
		// получаем старую информацию о подписи из SignInfo
		List<ISignInfo> listSourceSignInfo = getSourceSession().getCurrentCoreManager().getSignManager().getSignInfo(sourceSignBlock);

		List<SignInfo> listTargetSignInfo = new ArrayList<SignInfo>(listSourceSignInfo.size());
		SignKey targetSignKey;

		if (!listSourceSignInfo.isEmpty()) {
			for (ISignInfo signInfo : listSourceSignInfo) {
				if (signInfo.getSignKey() == null) {
					Msg.logMessage("Нет информации о ключе в таблице SignInfo для SignBlock.");
					continue;
				}
				// Each key goes through the merge helper, so every target SignInfo refers to a key
				// known in the target.
				targetSignKey = mergeHelper.mergeSignKey(signInfo.getSignKey());

				if (signInfo instanceof SignInfo) {
					SignInfo targetSignInfo = new SignInfo(targetSignBlock, targetSignKey, signInfo.isValid(),
						signInfo.getCheckResult(), signInfo.getDate());

					listTargetSignInfo.add(targetSignInfo);
				}
			}
		}
		return listTargetSignInfo;
	}

	private void setLegacySupportSignFormat(SignFormat signFormat, boolean legacySupport) throws IllegalAccessException {
		// getDeclaredFields sees only fields declared on the runtime class itself, not on its
		// superclasses. If no field name matches "legacySupport" ignoring case, nothing is changed
		// and no error is raised.
		Field[] fields = signFormat.getClass().getDeclaredFields();
		for (Field field : fields){
			if (field.getName().equalsIgnoreCase("legacySupport")) {
				field.setAccessible(true);
				field.set(signFormat, legacySupport);
				break;
			}
		}
	}
}
