/*
 * Copies a document's non-feedback links onto a target document, and asks the link manager to
 * restore links under the target session. copy borrows a merge helper so each link type is
 * resolved in the target before the new link is built.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.LinkDocHelper;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkField;
import com.priretec.courier.doc.link.LinkType;

import java.util.Iterator;

public class LinkDocHelperImpl extends HelperImpl implements LinkDocHelper {

	public LinkDocHelperImpl() {
		// The type also serves as the pool key when this helper is released.
		super(HelperType.LINKDOC_HELPER);
	}

	@Override
	public void copy(Doc targetDoc, Doc source) throws Exception {
		// Released in finally so the merge helper returns to the pool even when copying throws.
		MergeHelper mergeHelper = getUtil().lockMergeHelper();
		try {
			// переносим Связи
			copyLinks(mergeHelper, targetDoc, source);
		} finally {
			getUtil().releaseHelper(mergeHelper);
		}
	}

	@Override
	public void restoreLinks() throws Exception {
		// The link manager call runs while switched to the target session.
		changeToTargetSession();
		try {
			coreManager.getLinkManager().restoreLinks();
		} finally {
			// в любом случае возвращаем обратно
			changeToSourceSession();
		}
	}

	private void copyLinks(MergeHelper mergeHelper, Doc targetDoc, Doc source) throws Exception {
		LinkContent sourceContent = source.getContent().getLinks();
		if (!sourceContent.isEmpty()) {
			LinkContent targetContent = targetDoc.getContent().getLinks();
			Iterator<Link> linkIterator = sourceContent.iterator();
			while (linkIterator.hasNext()) {
				Link sourceLink = linkIterator.next();
				// Feedback links are skipped; only the others are recreated.
				if (!sourceLink.isFeedback()) {
					Link targetLink = createLink(mergeHelper, sourceLink, targetDoc);
					if (targetLink != null) {
						targetContent.addLink(targetLink);
					}
				}
			}

			// Saves every link in the target content, including any it already held; nothing is
			// saved when the source has no links.
			coreManager.getLinkManager().saveLinks(targetContent.iterator());
		}
	}

	private Link createLink(MergeHelper mergeHelper, Link source, Doc targetDoc) throws Exception {
		// проверяем на предмет существования типа
		LinkType linkType = mergeHelper.mergeLinkType(source.getType());
		// The new link belongs to targetDoc, takes the target-side LinkType, and gets its other
		// seven fields as source.getField returns them.
		Link result = new Link(targetDoc);
		result.setField(new LinkField("type", linkType));
		result.setField(source.getField("ownerInfo"));
		result.setField(source.getField("itemInfo"));
		result.setField(source.getField("itemType"));
		result.setField(source.getField("itemOrg"));
		result.setField(source.getField("itemCreator"));
		result.setField(source.getField("itemRemove"));
		result.setField(source.getField("desc"));
		return result;
	}
}
