package com.priretec.courier.doc.contents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.util.DBMS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The attaches of a document are saved in their list order, and an attach taken out of the list
 * (also through the edited copy the editor assigns back) is deleted by the next save, once.
 */
class DocAttachContentTest {

    private final List<String> log = new ArrayList<String>();

    /** An attach that records what the content asks of its storage. */
    private class Attach extends DocAttach {
        private final String name;

        Attach(String name) {
            this.name = name;
        }

        public AttachParam[] getParamTypes() {
            return new AttachParam[0];
        }

        public void save(DBMS db, Doc doc, int sortOrder) {
            log.add("save " + name + " " + sortOrder);
        }

        public void delete(Doc doc) {
            log.add("delete " + name);
        }
    }

    @Test
    void removedAttachIsDeletedOnceAndTheOthersAreSavedInOrder() throws Exception {
        DocAttachContent content = new DocAttachContent(null);
        Attach a = new Attach("a"), b = new Attach("b"), c = new Attach("c");
        content.addAttach(a);
        content.addAttach(b);
        content.addAttach(c);

        assertEquals(1, content.removeAttach(b));
        assertEquals(-1, content.removeAttach(b), "an attach not in the list has no row");
        content.save(new Doc());
        assertEquals(Arrays.asList("delete b", "save a 0", "save c 1"), log);

        log.clear();
        content.save(new Doc());
        assertEquals(Arrays.asList("save a 0", "save c 1"), log);
    }

    @Test
    void editedCopyAssignedBackDeletesOnlyTheDroppedAttach() throws Exception {
        DocAttachContent content = new DocAttachContent(null);
        Attach a = new Attach("a"), b = new Attach("b"), d = new Attach("d");
        content.addAttach(a);
        content.addAttach(b);

        DocAttachContent edited = new DocAttachContent(null);
        edited.assign(content);
        edited.removeAttach(a);
        edited.setAttach(d);
        edited.setAttach(b);
        content.assign(edited);

        content.save(new Doc());
        assertEquals(Arrays.asList("delete a", "save b 0", "save d 1"), log);
    }
}
