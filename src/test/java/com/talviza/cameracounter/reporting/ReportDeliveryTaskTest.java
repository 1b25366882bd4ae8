/*
 * Checks ReportDeliveryTask against a local GreenMail SMTP server on port 3025 and an Apache
 * FtpServer on port 2121. One task is started for the whole class. Each test rewrites config.json
 * and calls Config.init to change the interval, the FTP server or the password, then adds report
 * entries and checks what arrives. Mail and the FTP folder are cleared before each test. A
 * delivery counts when every recipient gets the CSV as an attachment and the FTP reports folder
 * holds the CSV and EOF.TXT.
 */
package com.talviza.cameracounter.reporting;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanlarex.common.system.Application;
import com.talviza.cameracounter.AssemblyInfo;
import com.talviza.cameracounter.Config;
import com.talviza.cameracounter.TestProgram;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class ReportDeliveryTaskTest
{
    /**
     * The placeholders are the interval in seconds, the FTP server as host:port, and the FTP
     * password. The blank item between the engineering recipients must not produce a mail.
     */
    private static final String CONFIG = "{\"CameraType\": \"A\", \"ReportSendIntervalSeconds\": %s,"
            + " \"EngineeringEmailRecipients\": \"eng1@localhost, ,eng2@localhost\", \"ProductionEmailRecipients\": \"prod@localhost\","
            + " \"FtpServer\": \"%s\", \"FtpUsername\": \"cameracounter\", \"FtpPassword\": \"%s\", \"FtpRemoteDirectory\": \"reports\"}";

    private static GreenMail _greenMail;
    private static FtpServer _ftpServer;
    private static Path _ftpHome;

    @BeforeAll
    static void startServers() throws Exception
    {
        Application.init(new AssemblyInfo());
        // The standard JavaMail properties point mail at the local GreenMail server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "3025");
        System.setProperty("mail.from", "cameracounter@localhost");
        _greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        _greenMail.start();

        _ftpHome = Files.createTempDirectory("ftp");
        // A single FTP user is created with write permission and the temp home; its password is
        // the one the config passes on a successful login.
        final UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        final BaseUser user = new BaseUser();
        user.setName("cameracounter");
        user.setPassword("secret");
        user.setHomeDirectory(_ftpHome.toString());
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);
        final FtpServerFactory ftpServerFactory = new FtpServerFactory();
        ftpServerFactory.setUserManager(userManager);
        final ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(2121);
        ftpServerFactory.addListener("default", listenerFactory.createListener());
        _ftpServer = ftpServerFactory.createServer();
        _ftpServer.start();

        // the program runs one delivery task, started at init
        TestProgram.writeConfig(String.format(CONFIG, 3600, "127.0.0.1:2121", "secret"));
        Config.init();
        Files.deleteIfExists(Path.of("/temp/EOF.TXT"));
        new ReportDeliveryTask().start();
        // The task is taken as running once /temp/EOF.TXT holds "0".
        TestProgram.waitFor("/temp/EOF.TXT", "0");
    }

    @AfterAll
    static void stopServers()
    {
        _greenMail.stop();
        _ftpServer.stop();
    }

    @BeforeEach
    void clear() throws Exception
    {
        _greenMail.purgeEmailFromAllMailboxes();
        try(Stream<Path> files = Files.walk(_ftpHome))
        {
            // Deepest paths are sorted first so each folder is empty before it is deleted,
            // including the home itself, which is then recreated with its reports folder.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        Files.createDirectories(_ftpHome.resolve("reports"));
    }

    private static void waitForRemoval(String filename) throws Exception
    {
        // Polls for up to 20 seconds until the report name is cleared, then checks the file is
        // gone as well.
        final long deadline = System.currentTimeMillis() + 20000;
        while(null != Report.getFilename() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(50);
        }
        assertNull(Report.getFilename());
        assertFalse(Files.exists(Path.of(filename)));
    }

    private static void assertDelivered(String filename, String csv) throws Exception
    {
        // The three mails are one per recipient: two engineering and one production.
        assertTrue(_greenMail.waitForIncomingEmail(15000, 3));
        final MimeMessage[] messages = _greenMail.getReceivedMessages();
        assertEquals(3, messages.length);
        final List<String> recipients = new ArrayList<>();
        for(MimeMessage message : messages)
        {
            assertEquals(1, message.getAllRecipients().length);
            final String recipient = message.getAllRecipients()[0].toString();
            recipients.add(recipient);
            // The subject starts with Production or Engineering, depending on the recipient list
            // the address came from.
            assertEquals((recipient.startsWith("prod") ? "Production" : "Engineering") + " Flour Tranmission Log Report", message.getSubject());
            final Multipart content = (Multipart)message.getContent();
            // Body part 1 is the attachment; it must carry the report's file name and its exact
            // CSV.
            assertEquals(filename, content.getBodyPart(1).getFileName());
            assertEquals(csv, new String(content.getBodyPart(1).getInputStream().readAllBytes()));
        }
        recipients.sort(null);
        assertEquals(List.of("eng1@localhost", "eng2@localhost", "prod@localhost"), recipients);

        final Path reports = _ftpHome.resolve("reports");
        assertEquals(csv, Files.readString(reports.resolve(filename)));
        // EOF.TXT holding "0" is uploaded next to the report.
        assertEquals("0", Files.readString(reports.resolve("EOF.TXT")));
    }

    @Test
    void theReportIsDeliveredOnTheIntervalThenRemoved() throws Exception
    {
        // after a while at interval 0, the next interval counts from the change
        TestProgram.writeConfig(String.format(CONFIG, 0, "127.0.0.1:2121", "secret"));
        Config.init();
        // Four seconds at interval 0 passes before the interval changes to 4 seconds.
        Thread.sleep(4000);
        TestProgram.writeConfig(String.format(CONFIG, 4, "127.0.0.1:2121", "secret"));
        Config.init();
        Report.makeEntry(System.currentTimeMillis(), 12, 7, "OK");
        Report.makeEntry(System.currentTimeMillis(), 7, -1, "NG");
        final String filename = Report.getFilename();
        final String csv = Files.readString(Path.of(filename));
        // The header plus two rows.
        assertEquals(3, csv.split("\r\n").length);
        // At 2.9 seconds the 4-second interval counted from the change has not yet passed, so no
        // mail may have arrived.
        Thread.sleep(2900);
        assertEquals(0, _greenMail.getReceivedMessages().length, "delivered before the interval");
        waitForRemoval(filename);
        // The interval goes back to 3600 so no further delivery runs while the results are
        // checked.
        TestProgram.writeConfig(String.format(CONFIG, 3600, "127.0.0.1:2121", "secret"));
        Config.init();

        assertDelivered(filename, csv);
        // The FTP log records the server's transfer reply and the EOF.TXT upload, and is closed
        // out at the end.
        final String ftpLog = TestProgram.waitFor("cameracounter_ftp.log", "closing ftp client");
        assertTrue(ftpLog.contains("226 Transfer complete."), ftpLog);
        assertTrue(ftpLog.contains("STOR EOF.TXT"), ftpLog);
    }

    @Test
    void withIntervalZeroEachEntryIsDeliveredAtOnce() throws Exception
    {
        TestProgram.writeConfig(String.format(CONFIG, 0, "127.0.0.1:2121", "secret"));
        Config.init();
        // At interval 0 the entry is delivered by the time makeEntry returns, as the test lists
        // the FTP folder right after the call.
        Report.makeEntry(System.currentTimeMillis(), 15, 3, "OK");
        final File[] delivered = _ftpHome.resolve("reports").toFile().listFiles((dir, name) -> name.endsWith(".csv"));
        assertEquals(1, delivered.length);
        final String csv = Files.readString(delivered[0].toPath());
        // One row with camera A, quantity 15, type 3 and code OK.
        assertTrue(csv.matches("Date,Time,Camera,Quantity,Type,Return Code\r\n[-0-9]+,[:.0-9]+,A,15,3,OK\r\n"), csv);
        assertDelivered(delivered[0].getName(), csv);
        // After delivery the report name is cleared and the local file deleted.
        assertNull(Report.getFilename());
        assertFalse(Files.exists(Path.of(delivered[0].getName())));
    }

    @Test
    void anFtpServerNotSetOrARefusedLoginSendsNoFile() throws Exception
    {
        // A server of "none" counts as not set, so no connection is attempted and this is logged.
        TestProgram.writeConfig(String.format(CONFIG, 3600, "none", "secret"));
        Config.init();
        ReportDeliveryTask.ftpReport();
        TestProgram.waitFor("cameracounter_ftp.log", "ftpServer not set");

        TestProgram.writeConfig(String.format(CONFIG, 3600, "127.0.0.1:2121", "wrong"));
        Config.init();
        // An entry makes a report file, so there is something to upload when the login is refused.
        Report.makeEntry(System.currentTimeMillis(), 1, 0, "OK");
        ReportDeliveryTask.ftpReport();
        TestProgram.waitFor("cameracounter_ftp.log", "** unable to log in to 127.0.0.1:2121");
        // With the login refused, nothing reaches the reports folder.
        assertEquals(0, _ftpHome.resolve("reports").toFile().list().length);
        // The report made here is removed so it does not carry over into other tests.
        Report.RemoveFile();
    }
}
