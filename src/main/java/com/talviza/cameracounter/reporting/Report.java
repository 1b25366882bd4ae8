package com.talviza.cameracounter.reporting;

import com.lanlarex.common.system.Application;
import com.lanlarex.common.utils.FileUtils;
import com.talviza.cameracounter.Config;

import java.io.File;
import java.io.IOException;
import java.text.QuickDateFormat;

/**
 * The CSV report of camera messages. The first entry starts a file whose name holds its date and
 * the camera id (release note 1.2), under a header; each entry adds a row with the date and the
 * time in two columns (release note 2.2), the camera id, the quantity, the selected type and the
 * camera's return code (release note 2.0). With a report interval of 0 every entry is delivered
 * at once (release notes 1.1 and 1.3).
 */
public class Report
{
    public static final Object REPORT_LOCK = new Object();

    private static final String HEADER = "Date,Time,Camera,Quantity,Type,Return Code\r\n";
    private static final QuickDateFormat FILENAME_DATE_FORMAT = new QuickDateFormat("yyyyMMdd_HHmmss");
    private static final QuickDateFormat DATE_FORMAT = new QuickDateFormat("yyyy-MM-dd");
    private static final QuickDateFormat TIME_FORMAT = new QuickDateFormat("HH:mm:ss.fff");

    private static String _filename = null;

    public static void makeEntry(long timestamp, int quantity, int type, String returnCode) throws IOException
    {
        synchronized(REPORT_LOCK)
        {
            final String cameraId = Config.getCameraType();
            if(null == _filename)
            {
                _filename = String.format("%s_%s_%s.csv", Application.getAppName().toLowerCase(), FILENAME_DATE_FORMAT.format(timestamp), cameraId);
                FileUtils.writeAllBytes(_filename, HEADER.getBytes());
            }
            final String row = String.format("%s,%s,%s,%d,%d,%s\r\n", DATE_FORMAT.format(timestamp), TIME_FORMAT.format(timestamp),
                                             cameraId, quantity, type, returnCode);
            FileUtils.appendAllBytes(_filename, row.getBytes());

            if(0 == Config.getReportSendInterval())
            {
                ReportDeliveryTask.emailEngineeringReport();
                ReportDeliveryTask.emailProductionReport();
                ReportDeliveryTask.ftpReport();
                RemoveFile();
            }
        }
    }

    /**
     * The current report's path, or null when there is none.
     */
    public static String getFilename()
    {
        synchronized(REPORT_LOCK)
        {
            return _filename;
        }
    }

    /**
     * Deletes the current report; the next entry starts a new one.
     */
    public static void RemoveFile()
    {
        synchronized(REPORT_LOCK)
        {
            if(null != _filename)
            {
                new File(_filename).delete();
                _filename = null;
            }
        }
    }
}
