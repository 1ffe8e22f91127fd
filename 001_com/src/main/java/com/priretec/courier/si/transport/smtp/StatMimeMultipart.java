/*
 * Replaces MimeMultipart serialisation with a fixed layout and no preamble. Each body part is
 * written after a boundary line and followed by a blank line. One extra blank line comes before
 * the closing boundary.
 */
package com.priretec.courier.si.transport.smtp;

import com.sun.mail.util.LineOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class StatMimeMultipart extends MimeMultipart {
    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        parse();
        // parse() runs first so the parts list is filled. Example: boundary abc with two parts
        // writes --abc, part, blank, --abc, part, blank, blank, --abc--.
        String boundary = "--" + (new ContentType(super.contentType)).getParameter("boundary");
        LineOutputStream los = new LineOutputStream(os);
        for (int i = 0; i < super.parts.size(); i++) {
            los.writeln(boundary);
            ((MimeBodyPart) super.parts.elementAt(i)).writeTo(os);
            los.writeln();
        }
        los.writeln();
        los.writeln(boundary + "--");
    }
    
}
