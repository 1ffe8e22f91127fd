package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.ContainerAttaches;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Контейнер вложений на стороне расширения. Является оберткой над
 * реализацией {@link DocAttachContent}
 */
public class ContainerAttachesImpl implements ContainerAttaches {

    private DocumentContentImpl content;

    ContainerAttachesImpl(DocumentContentImpl content) {
        this.content = content;

        content.getWrappedContent().getAttaches();
    }

	@Override
	public Iterator<Attach> iterator() {
		// The iterator runs over a snapshot list. Later container changes are not seen, and
		// removing through it leaves the container untouched.
		Collection<Attach> list = new ArrayList<Attach>();

		for (Iterator iter = getWrappedContent().iterator(); iter.hasNext();) {
			DocAttach data = (DocAttach) iter.next();
			try {
				AttachImpl attach = new AttachImpl(data);
				list.add(attach);
			} catch (Exception ignore) {
			}
		}

		return list.iterator();
	}

    /**
	 * Добавление вложения должно производиться именно через этот метод.
	 * 
	 * Сделано это для того, чтобы можно было проверить, пришло ли вложение
	 * из контейнера _attaches_, или это новое вложение, созданное программно на
	 * стороне расширения.
	 * 
	 * <p>
	 * В первом случае создается копия вложения, а во втором случае вложение
	 * добавляется в контейнер как есть.
	 */
    public boolean add(Attach attach) {
    	// An AttachImpl whose data does not exist yet is added as is. Everything else is copied
    	// first, and a failed copy gives null.
    	Attach copy = isAttachNotExist(attach) ? attach : attach.copy();
    	// Only an AttachImpl can be unwrapped; null or other Attach implementations make add
    	// return false.
    	if (copy != null && copy instanceof AttachImpl) {
    		AttachImpl attachImpl = (AttachImpl)copy;
			getWrappedContent().addAttach(attachImpl.getWrapped());
			return true;
		}
		return false;
    }

    public void remove(Attach attach) {
		if (attach != null) {
			// There is no type check, so a non-AttachImpl argument throws ClassCastException.
			AttachImpl attachImpl = (AttachImpl)attach;
			getWrappedContent().removeAttach(attachImpl.getWrapped());
		}
	}

    private boolean isAttachNotExist(Attach attach) {
    	return (attach instanceof AttachImpl) && !((AttachImpl)attach).getWrapped().getData().isExists();
	}

	public void addAll(ContainerAttaches source) {
		for (Iterator<Attach> iter = source.iterator(); iter.hasNext();) {
			Attach attach = iter.next();
			// The result of add is ignored, so rejected attachments are skipped without notice.
			this.add(attach);
		}
	}

	public Attach createAttach(String name, File file) throws Exception {
		// Passes removeSource as false.
		return createAttach(name, file, false);
	}

	public Attach createAttach(String name, File file, boolean removeSource)
			throws Exception {
		return new AttachImpl(name, file, removeSource);
	}

	private DocAttachContent getWrappedContent() {
		// The content is looked up on every call, never cached.
		return content.getWrappedContent().getAttaches();
	}
}
