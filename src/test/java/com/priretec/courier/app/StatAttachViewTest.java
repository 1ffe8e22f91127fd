/*
 * Resolves the statistics organisation's own open-attachment handler by reflection and checks
 * which attachment types it will show. It then creates the viewer class that the error
 * description's attachment-type command names. That viewer renders a hand-written error XML to
 * HTML, using copies of the module's stylesheets placed in a temporary directory.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.OpenAttachAction;
import com.priretec.courier.action.handlers.OpenAttachActionBase;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.view.attach.ViewXMLAttachToHTML;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * For the statistics organisation the open-attachment command runs its module's class, which
 * shows a packet's error description but not its other service files; the error description's
 * attachment type names the statistics viewer, which turns the file into HTML by the module's
 * stylesheet for that description (STAT/XSL).
 */
class StatAttachViewTest {
    @TempDir
    File dir;

    @Test
    void errorDescriptionIsShownThroughTheModuleStylesheet() throws Exception {
        // The test home and the module registry are set up before the organisation and its module
        // name are looked up.
        CourierTestHome.start();
        PensionModuleTest.moduleRegistry();
        LocalOrg stat = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("PRIRETEC.01300300");
        // The class name is the base action's name with the module name appended, and it is loaded
        // reflectively, so a module without such a class fails here with ClassNotFoundException.
        OpenAttachActionBase action = (OpenAttachActionBase) Class.forName(OpenAttachAction.class.getName()
                + OrgLoaderService.getInstance().getModuleName(stat)).getDeclaredConstructor().newInstance();
        DocAttach error = DocAttach.createDocAttach("StatNotSignописаниеОшибки");
        assertTrue(action.isViewAttach(error));
        assertFalse(action.isViewAttach(DocAttach.createDocAttach("StatNotSignописаниеПакета")));

        // The command is "@class" followed by a class name, so removing the prefix and trimming
        // leaves the bare name: "@class a.B" gives "a.B".
        String command = ((AttachTypeEx) error.getAttachType()).getCommand();
        ViewXMLAttachToHTML viewer = (ViewXMLAttachToHTML) Class.forName(command.substring("@class".length()).trim())
                .getDeclaredConstructor().newInstance();
        File xsl = new File(dir, "XSL");
        xsl.mkdir();
        // listFiles returns null when home/STAT/XSL is absent under basedir, which defaults to
        // ".", and the loop then throws NullPointerException.
        for (File f : new File(System.getProperty("basedir", "."), "home/STAT/XSL").listFiles()) {
            Files.copy(f.toPath(), new File(xsl, f.getName()).toPath());
        }
        File xml = new File(dir, "error.xml");
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><описаниеОшибки>"
                + "<ошибка код=\"12\">Неверный ОКПО 9556</ошибка></описаниеОшибки>", StandardCharsets.UTF_8);
        String html = Files.readString(viewer.transformXmlFile(xml, new File(xsl, "errorDoc.xsl"), xsl).toPath(), StandardCharsets.UTF_8);
        // The HTML is the failure message, so a failed match shows the whole output.
        assertTrue(html.contains("<b>ошибка</b>") && html.contains("<td>код</td><td>12</td>") && html.contains("Неверный ОКПО 9556"), html);
    }
}
