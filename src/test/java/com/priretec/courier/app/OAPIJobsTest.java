/*
 * Exercises the OAPI after the client has started once for the whole class. It checks that the
 * start-up stint created the KernelOAPI singleton, and that PluginManagerImpl calls a plug-in
 * registered for a named container and not for another. The Locator facade must find repositories
 * and folders, create, save, read and remove documents, and check signature variants. Sign levels
 * and variants are inserted with fixed IDs and deleted in finally. The last two tests run the
 * export system "Проверка OpenAPI" with and without a CLIENT organisation.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;


import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.priretec.courier.oapi.Content;
import ru.priretec.courier.oapi.Courier;
import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.Locator;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.impl.UnknownSignatureVariantName;
import ru.priretec.courier.oapi.plugin.IPlugin;
import ru.priretec.courier.oapi.plugin.impl.PluginManagerImpl;
import ru.priretec.courier.oapi.view.KernelOAPI;

/**
 * The OAPI kernel named in plugins.xml is loaded by the main client's start and
 * hears of the windows the client creates; a plug-in listed there is created and given its
 * container; the facade lists repositories and folders, creates a document and reads it back.
 */
class OAPIJobsTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    /** A plug-in as another program supplies it: it records the containers it is given. */
    public static class RecordingPlugin implements IPlugin {
        /**
         * Static because the manager creates the plug-in itself from its class name, so the test
         * can see what the instances received only through a shared list.
         */
        static final List<Object> containers = new ArrayList<>();

        public void init(Object container) {
            containers.add(container);
        }
    }

    @Test
    void kernelFromPluginsFileIsLoadedAtStart() throws Exception {
        // Reads the private static field by reflection; a non-null value shows that the start-up
        // stint has already created the kernel.
        Field instance = KernelOAPI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        assertNotNull(instance.get(null), "kernel created by the start-up stint");
    }

    @Test
    void pluginListedForContainerIsCalled() throws Exception {
        File plugins = new File(CourierTestHome.dir(), "config/plugins.xml");
        // The shipped file is kept so that the finally block can restore it for later tests.
        String shipped = Files.readString(plugins.toPath(), StandardCharsets.UTF_8);
        try {
            Files.writeString(plugins.toPath(), shipped.replace("</plugins>",
                    "<container name=\"SearchFrame\"><plugin className=\"" + RecordingPlugin.class.getName()
                    + "\"/></container></plugins>"), StandardCharsets.UTF_8);
            PluginManagerImpl manager = new PluginManagerImpl();
            Object container = new Object();
            manager.registerComponents(container, "SearchFrame");
            // A different container name must not call the plug-in, so the list holds only the
            // first container.
            manager.registerComponents(new Object(), "MainFrame");
            assertEquals(List.of(container), RecordingPlugin.containers);
        } finally {
            Files.writeString(plugins.toPath(), shipped, StandardCharsets.UTF_8);
        }
    }

    @Test
    void facadeCreatesAndReadsDocument() throws Exception {
        Courier courier = new Locator().getCourier();
        Repository rep = courier.findRepositoryBySystemName("ORG");
        assertNotNull(rep);
        assertTrue(courier.getRepositories().stream().anyMatch(r -> r.getSystemName().equals("ORG")));
        Folder folder = rep.findFolderBySystemName("Подготовка");
        assertNotNull(folder);
        // Counting before the create lets the check work whatever documents the seeded folder
        // already holds.
        int before = folder.getDocuments().size();

        Document doc = rep.createDocument(folder, courier.findDocumentTypeByName("LETTER"));
        doc.save();
        List<Document> docs = folder.getDocuments();
        assertEquals(before + 1, docs.size());
        // Takes the last document, as the new one is expected to be listed last.
        Document read = docs.get(docs.size() - 1);
        assertEquals("Письмо", read.getType().getName());
        List<Content<?>> contents = read.getContents();
        assertEquals(5, contents.size());
        assertTrue(read.getSignatures().isEmpty());
    }

    /**
     * A signature variant of the document's type is complete only when the organisation's keys give
     * every level it names; an unknown variant is refused.
     */
    @Test
    void documentIsSignedByVariantOnlyWithItsLevels() throws Exception {
        sql("INSERT INTO SignLevel (ID, Name) VALUES (901, 'Руководитель')",
            "INSERT INTO SignVariant (ID, Name, AnySign) VALUES (901, 'ИЧП', 0)",
            "INSERT INTO SignVariantLevel (SignVariant, SignLevel) VALUES (901, 901)",
            "INSERT INTO DocTypeSignVariant (DocType, SignVariant) VALUES (1, 901)");
        try {
            Courier courier = new Locator().getCourier();
            Repository rep = courier.findRepositoryBySystemName("ORG");
            Document doc = rep.createDocument(rep.findFolderBySystemName("Подготовка"), courier.findDocumentTypeByName("LETTER"));
            doc.save();
            // The new document has no signatures, so the one level the variant names is missing.
            assertFalse(doc.isSignedBy("ИЧП"));
            assertThrows(UnknownSignatureVariantName.class, () -> doc.isSignedBy("Нет такого"));
            doc.remove();
        } finally {
            sql("DELETE FROM DocTypeSignVariant WHERE SignVariant = 901", "DELETE FROM SignVariantLevel WHERE SignVariant = 901",
                "DELETE FROM SignVariant WHERE ID = 901", "DELETE FROM SignLevel WHERE ID = 901");
        }
    }

    /**
     * The sample exporter named in exports.xml lists the documents of the folder
     * "В редакции" of the organisation CLIENT, a folder made through the OAPI, and whether each is
     * signed by the variant ИЧП.
     */
    @Test
    void sampleExporterListsDocumentsOfClientFolder() throws Exception {
        com.priretec.courier.doc.FolderType rootType = Session.getCoreManager()
                .getFolderManager().getFolderTypeBySystemName("Root");
        // The CLIENT organisation is built in memory and saved only inside try, so the cleanup in
        // finally, which works by system name, covers it.
        com.priretec.courier.doc.LocalOrg client = new com.priretec.courier.doc.LocalOrg();
        client.setSystemName("CLIENT");
        client.setName("Клиент");
        client.setRootFolder(new com.priretec.courier.doc.RootFolder("CLIENT", " ", 9, rootType, new java.util.Vector()));
        sql("INSERT INTO SignLevel (ID, Name) VALUES (902, 'Руководитель')",
            "INSERT INTO SignVariant (ID, Name, AnySign) VALUES (902, 'ИЧП', 0)",
            "INSERT INTO SignVariantLevel (SignVariant, SignLevel) VALUES (902, 902)",
            "INSERT INTO DocTypeSignVariant (DocType, SignVariant) VALUES (1, 902)");
        try {
            client.save();
            Courier courier = new Locator().getCourier();
            Repository rep = courier.findRepositoryBySystemName("CLIENT");
            rep.getRootFolder().createSubfolder("Work", Repository.DEFAULT_FOLDER, "Рабочая");
            // the administrators' access to the new folder, as the admin client grants it
            sql("INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify)"
                    + " SELECT 1, ID, 2, 1, 1, 1, 1 FROM Folder WHERE Parent = (SELECT RootFolder FROM Org WHERE SystemName = 'CLIENT' AND IsLocal = 1)");
            // Created without a folder, so it goes to the repository's default folder, the one
            // made just above with DEFAULT_FOLDER.
            Document doc = rep.createDocument(courier.findDocumentTypeByName("LETTER"));
            doc.save();

            String text = com.priretec.courier.exchange.ExportSystem.getExportSystem("Проверка OpenAPI")
                    .exportDocs(null, new java.util.Vector());
            // Expects one document of type Письмо, not signed by ИЧП, followed by the separator
            // line.
            assertEquals("Type:Письмо\nfalse\n---------------\n", text);
            doc.remove();
        } finally {
            // Deletes documents, folder access, folders, the organisation and then the sign data,
            // so each row goes before the rows it refers to.
            sql("DELETE FROM Doc WHERE Folder IN (SELECT ID FROM Folder WHERE Parent = (SELECT RootFolder FROM Org WHERE SystemName = 'CLIENT' AND IsLocal = 1))",
                "DELETE FROM FolderAccess WHERE Folder IN (SELECT ID FROM Folder WHERE Parent = (SELECT RootFolder FROM Org WHERE SystemName = 'CLIENT' AND IsLocal = 1))",
                "DELETE FROM Folder WHERE Root = (SELECT RootFolder FROM Org WHERE SystemName = 'CLIENT' AND IsLocal = 1)",
                "DELETE FROM Org WHERE SystemName = 'CLIENT' AND IsLocal = 1",
                "DELETE FROM DocTypeSignVariant WHERE SignVariant = 902", "DELETE FROM SignVariantLevel WHERE SignVariant = 902",
                "DELETE FROM SignVariant WHERE ID = 902", "DELETE FROM SignLevel WHERE ID = 902");
        }
    }

    /** The sample exporter says so when there is no organisation CLIENT, as in the seeded database. */
    @Test
    void sampleExporterReportsMissingClientRepository() throws Exception {
        // With no CLIENT organisation the exporter returns this single line rather than throwing.
        assertEquals("Repository not found: CLIENT\n", com.priretec.courier.exchange.ExportSystem
                .getExportSystem("Проверка OpenAPI").exportDocs(null, new java.util.Vector()));
    }

}
