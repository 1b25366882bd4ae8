/*
 * Builds a multipart message from the set fields, the text and then the optional attachment, and
 * sends it through Jakarta Mail in a session made from the JVM system properties.
 */
package com.integpg.system;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;

/**
 * Stand-in for the runtime's mail composer; hands on to Jakarta Mail. The SMTP server is the
 * mail.smtp.host and mail.smtp.port settings, the sender the mail.from setting.
 */
public class MailComposer
{
    private String _toAddress;
    private String _subject;
    private String _message;
    private String _attachment;

    public void setToAddress(String toAddress)
    {
        _toAddress = toAddress;
    }

    public void setSubject(String subject)
    {
        _subject = subject;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    /**
     * The file to attach; null attaches nothing.
     */
    public void setAttachment(String filename)
    {
        _attachment = filename;
    }

    public void send() throws MessagingException, IOException
    {
        final MimeMessage mimeMessage = new MimeMessage(Session.getInstance(System.getProperties()));
        mimeMessage.setFrom();
        mimeMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(_toAddress));
        mimeMessage.setSubject(_subject);

        final MimeMultipart content = new MimeMultipart();
        final MimeBodyPart text = new MimeBodyPart();
        text.setText(_message);
        content.addBodyPart(text);
        if(null != _attachment)
        {
            final MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(_attachment);
            content.addBodyPart(attachment);
        }
        mimeMessage.setContent(content);
        Transport.send(mimeMessage);
    }
}
