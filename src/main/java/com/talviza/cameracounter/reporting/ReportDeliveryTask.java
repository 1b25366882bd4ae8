/*
 * Runs a background loop that, once per configured interval, emails the report to the engineering
 * and production recipients, uploads it over FTP with a one-byte EOF.TXT marker, and then calls
 * Report.RemoveFile, all while holding Report.REPORT_LOCK. start launches run on a daemon thread,
 * and run writes the marker file before entering the loop. The three delivery methods are public
 * and static, so they can also be called on their own; each catches and logs the errors it meets
 * while sending.
 */
package com.talviza.cameracounter.reporting;

import com.lanlarex.common.logging.Logger;
import com.lanlarex.common.logging.RollingFileLog;
import com.lanlarex.common.utils.FileUtils;
import com.integpg.net.FTPClient;
import com.integpg.system.MailComposer;
import com.talviza.cameracounter.AssemblyInfo;
import com.talviza.cameracounter.Config;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Handles email and ftp delivery of the report.
 */
public class ReportDeliveryTask implements Runnable {

  private static final Logger REPORT_DELIVERY_TASK_LOG = RollingFileLog
      .getLogger(AssemblyInfo.getName() + "_ReportDeliveryTask.log");
  private static final Logger FTP_LOG = RollingFileLog.getLogger(AssemblyInfo.getName() + "_ftp.log"); //$NON-NLS-1$
  private static final String EOF_FILE_PATH = "/temp/EOF.TXT";

  /**
   * Stays null until start runs; start creates the thread only while it is null, so repeated calls
   * never launch a second loop.
   */
  private Thread _thread = null;

  /**
   * Starts the report delivery task
   */
  public void start() {
    if (null == _thread) {
      _thread = new Thread(this);
      _thread.setName(this.getClass().getName());
      _thread.setDaemon(true);
      _thread.start();
    }
  }

  @Override
  public void run() {
    // ftpReport uploads this file after every report, so it is written once before any send can
    // happen.
    createEofTxtFile();
    int reportIntervalMillis = Config.getReportSendInterval();
    long previousReportSentTime = System.currentTimeMillis();

    if (0 != reportIntervalMillis) {
      reportIntervalMillis = (int) (reportIntervalMillis - (System.currentTimeMillis() % reportIntervalMillis));
    }
    REPORT_DELIVERY_TASK_LOG.info("report sent start time " + new Date(previousReportSentTime)); //$NON-NLS-1$

    try {
      for (;;) {
        reportIntervalMillis = Config.getReportSendInterval();
        // Counting from the previous scheduled time rather than the real send time keeps sends
        // from drifting. For example, a previous time of 10:00:00 with an interval of 3,600,000
        // gives 11:00:00, and after that send 11:00:00 becomes the new base even if the send
        // happened at 11:00:01.
        long nextReportSendTime = previousReportSentTime + reportIntervalMillis;
        // An interval of 0 turns delivery off and keeps the schedule at the current time, so a
        // later interval counts from the change. The interval is re-read on every one-second pass,
        // so any other changed setting applies from the last scheduled send.
        if (0 == reportIntervalMillis) {
          previousReportSentTime = System.currentTimeMillis();
        }
        // When the loop falls several intervals behind, each one-second pass sends once and
        // advances the base by a single interval, so the missed sends go out one per second until
        // the schedule catches up.
        if ((0 != reportIntervalMillis) && (System.currentTimeMillis() > nextReportSendTime)) {
          synchronized (Report.REPORT_LOCK) {
            emailEngineeringReport();
            emailProductionReport();
            ftpReport();
            Report.RemoveFile();
          }
          previousReportSentTime = nextReportSendTime;
          REPORT_DELIVERY_TASK_LOG.info("report sent at " + new Date(previousReportSentTime)); //$NON-NLS-1$
        }
        Thread.sleep(1000);
      }
    } catch (InterruptedException ex) {
      // An interrupt ends the loop for good, because start will not create a new thread once
      // _thread is set.
      REPORT_DELIVERY_TASK_LOG.error("error in report delivery task", ex); //$NON-NLS-1$
    }
  }

  public static void emailEngineeringReport() {
    emailReport(true);
  }

  public static void emailProductionReport() {
    emailReport(false);
  }

  /**
   * The flag selects both the recipient list and the subject and message wording. One message is
   * sent per non-empty recipient, each with the current report file attached. A failure for one
   * recipient is logged, and the remaining recipients are still tried.
   */
  private static void emailReport(boolean engineering) {
    String logType = engineering ? "Engineering" : "Production";
    String[] emailRecipients = engineering ? Config.getEngineeringEmailRecipients() : Config.getProductionEmailRecipients();
    System.out.println("email recipient count: " + emailRecipients.length);
    for (String emailRecipient : emailRecipients) {
      if (!"".equalsIgnoreCase(emailRecipient)) {
        try {
          REPORT_DELIVERY_TASK_LOG.info("   email recipient: " + emailRecipient);
          MailComposer mailComposer = new MailComposer();
          mailComposer.setToAddress(emailRecipient);
          mailComposer.setSubject(String.format("%s Flour Tranmission Log Report", logType)); //$NON-NLS-1$
          mailComposer.setMessage(String.format("Attached is the %s Flour Tranmission Log that has just been updated.", logType)); //$NON-NLS-1$
          mailComposer.setAttachment(Report.getFilename());
          mailComposer.send();
        } catch (Exception ex) {
          REPORT_DELIVERY_TASK_LOG.error("Error emailing tranmission log", ex);
        }
      }
    }
  }

  /**
   * Sends the transmission log to an FTP server
   */
  public static void ftpReport() {
    // An empty server name skips FTP entirely. Otherwise the steps are connect, log in, change
    // directory if one is configured, store the report under its base name, then store EOF.TXT,
    // which is attempted whatever the report store returned.
    String ftpServer = Config.getFtpServer();
    if (!"".equalsIgnoreCase(ftpServer)) {
      FTPClient ftpClient = new FTPClient();
      ftpClient.enableLog(true);
      try {
        FTP_LOG.info("connect to " + ftpServer); //$NON-NLS-1$
        if (ftpClient.connect(ftpServer)) {
          String username = Config.getFtpUsername();
          String password = Config.getFtpPassword();
          FTP_LOG.info("log in to " + ftpServer); //$NON-NLS-1$
          if (ftpClient.login(username, password)) {
            String ftpRemoteDirectory = Config.getFtpRemoteDirectory();
            if (!"".equalsIgnoreCase(ftpRemoteDirectory)) {
              FTP_LOG.info("change working directory to " + ftpRemoteDirectory);
              ftpClient.cwd(ftpRemoteDirectory);
            }
            String reportFilename = Report.getFilename();
            if (null == reportFilename) {
              // This exception is caught below, so it is logged and the client is still closed.
              throw new RuntimeException("Report filename is NULL");
            }
            File reportFile = new File(reportFilename);
            FTP_LOG.info("send " + reportFile + " to " + ftpRemoteDirectory + " as " + reportFile.getName()); //$NON-NLS-1$
            if (!ftpClient.store(reportFile.getPath(), reportFile.getName())) {
              FTP_LOG.error("unable to send file to " + ftpServer);
            }
            if (!ftpClient.store(EOF_FILE_PATH, "EOF.TXT")) {
              FTP_LOG.error("unable to send EOF.TXT file to " + ftpServer);
            }
          } else {
            FTP_LOG.error("unable to log in to " + ftpServer);
          }
        } else {
          FTP_LOG.error("unable to connect to " + ftpServer);
        }
        // The client's own transcript is copied into the FTP log, but only when no exception was
        // thrown.
        String ftpLog = ftpClient.getLog();
        FTP_LOG.info("ftpLog: " + ftpLog); //$NON-NLS-1$
      } catch (Exception ex) {
        FTP_LOG.error("error sending file via ftp", ex);
      } finally {
        FTP_LOG.info("closing ftp client"); //$NON-NLS-1$
        // Runs on every path, including a failed connect or login.
        ftpClient.close();
      }
    } else {
      FTP_LOG.info("ftpServer not set");
    }
  }

  private void createEofTxtFile() {
    try {
      FileUtils.writeAllBytes(EOF_FILE_PATH, new byte[] { '0' });
    } catch (IOException ex) {
      FTP_LOG.error("error creating EOF.TXT file", ex);
    }
  }

}
