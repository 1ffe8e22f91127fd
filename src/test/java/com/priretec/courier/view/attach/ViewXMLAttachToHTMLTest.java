/*
 * Writes a one-template stylesheet, an attachment and an already existing result1.html into a
 * fresh folder. It then transforms the attachment there and checks which file comes back and what
 * heading it holds.
 */
package com.priretec.courier.view.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The XML attachment viewer turns an attachment into HTML with the module's stylesheet, next to the
 * stylesheets, without reading entities from outside the file.
 */
public class ViewXMLAttachToHTMLTest {

    @Test
    public void attachmentBecomesHtmlThroughModuleStylesheet() throws Exception {
        // The folder is created under the working directory, not the system temp directory.
        File xslPath = Files.createTempDirectory(new File(".").toPath(), "xsl").toFile();
        File xsl = new File(xslPath, "report.xsl");
        // The template matches the Cyrillic root element and puts its имя attribute into an h1, so
        // the result should show Баланс.
        Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"html\" encoding=\"UTF-8\"/>"
                + "<xsl:template match=\"/Отчёт\"><html><body><h1><xsl:value-of select=\"@имя\"/></h1></body></html></xsl:template>"
                + "</xsl:stylesheet>", StandardCharsets.UTF_8);
        File attach = new File(xslPath, "attach.xml");
        Files.writeString(attach.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Отчёт имя=\"Баланс\"/>", StandardCharsets.UTF_8);
        // result1.html is taken, so the viewer must write its output to result2.html, as the first
        // assertion expects.
        Files.writeString(new File(xslPath, "result1.html").toPath(), "занят");

        File html = new ViewXMLAttachToHTML().transformXmlFile(attach, xsl, xslPath);

        assertEquals(new File(xslPath, "result2.html"), html);
        String text = Files.readString(html.toPath(), StandardCharsets.UTF_8);
        assertTrue(text.contains("<h1>Баланс</h1>"), text);
    }
}
