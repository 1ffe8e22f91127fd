/*
 * Builds the anchor string that says where an attachment's content will be kept. The anchor is a
 * scheme prefix chosen by repository type, followed by a percent-escaped relative path. That path
 * is a configured directory pattern, filled with the time, the document type and the creator
 * organisation, plus a file name made of the document id, the original base name, the timestamp
 * and the original extension. For example, pattern result "A/B", document 42, file "report.pdf"
 * and time 1000 give "file:/A/B/42.report-1000.pdf" for a file repository.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.doc.Doc;
import com.priretec.util.KeywordFormat;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class AnchorGenerator {
    String createData(final RepositoryTypes repositoryTypes, final Doc doc, final String originalFileName) {
        return createData(repositoryTypes, System.currentTimeMillis(), doc, originalFileName);
    }

    /**
     * The same nowTime feeds both the pattern's CurrentDate and the name suffix, so the directory
     * and the file name use one instant.
     */
    String createData(final RepositoryTypes repositoryTypes,
                      final long nowTime,
                      final Doc doc,
                      final String originalFileName) {
        final String name = buildFileName(nowTime, doc, originalFileName);
        final String schema = getShema(repositoryTypes);
        return schema + transferToURI(name);
    }

    String getShema(final RepositoryTypes repositoryTypes) {
        // Any other value, including null, falls through to the file scheme.
        if (RepositoryTypes.BlobRepository.equals(repositoryTypes))
            //BlobRepository
            return "dbms:/";
        else
            //FileRepository
            return "file:/";
    }

    String buildFileName(final long nowTime,
                         final Doc doc,
                         final String originalFileName) {
        final int docId = doc.getDBID();

        final String path = getPath(doc, nowTime);

        // Only a dot after position 0 splits off an extension: ".profile" keeps its whole name and
        // gets no extension, while "a.tar.gz" splits into "a.tar" and ".gz".
        final int dotIndex = originalFileName.lastIndexOf('.');
        final String ext = (dotIndex > 0) ?
                originalFileName.substring(dotIndex) : "";
        final String name = (dotIndex > 0) ?
                originalFileName.substring(0, dotIndex) : originalFileName;

        return String.format("%s/%d.%s-%d%s", path, docId, name, nowTime, ext);
    }

    String getPath(Doc doc, long time) {
        Map<String, Object> contextVars = new HashMap<String, Object>();
        final String typeSystemName = doc.getType().getSystemName();
        final String orgSystemName = doc.getOrg().getSystemName();
        contextVars.put("CurrentDate", new Date(time));
        contextVars.put("DocType", typeSystemName);
        contextVars.put("DocCreator", orgSystemName);
        KeywordFormat format = new KeywordFormat(getAttachDirPattern());
        return format.format(contextVars);
    }

    String transferToURI(final String name) {
        try {
            URI uri = new URI("file", null, "////" + name, null);
            return uri.toString().substring(9);
        } catch (Exception ex) {
            // If the name cannot form a URI, only spaces are escaped.
            return name.replace(" ", "%20");
        }
    }

    String getAttachDirPattern() {
        return ConfigRepository.getInstance().getAttachDirPattern();
    }
}
