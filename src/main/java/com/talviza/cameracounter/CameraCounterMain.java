package com.talviza.cameracounter;

import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.messagepump.MessagePumpAppHandler;
import com.lanlarex.common.messagepump.MessagePumpEngine;
import com.lanlarex.common.system.Application;
import com.lanlarex.common.system.JniorApplication;
import com.lanlarex.common.utils.StringUtils;
import com.integpg.comm.AUXSerialPort;
import com.integpg.comm.PortInUseException;
import com.integpg.comm.SerialPort;
import com.integpg.comm.UnsupportedCommOperationException;
import com.talviza.cameracounter.messagehandlers.ConfigUpdatedEventHandler;
import com.talviza.cameracounter.messagehandlers.GetStateEventHandler;
import com.talviza.cameracounter.messagehandlers.RebootEventHandler;
import com.talviza.cameracounter.reporting.Report;
import com.talviza.cameracounter.reporting.ReportDeliveryTask;

import java.io.IOException;
import java.io.InputStream;

public class CameraCounterMain extends JniorApplication implements TypeChangedListener
{
    private SerialPort _serialPort;
    private InputStream _inputStream;
    private String _cameraType;
    private int _loafType;

    public static void main(String[] args)
    {
        //init the application assembly info
        Application.init(new AssemblyInfo());

        // Application.init runs before the instance exists, so the registry root and the banner
        // are set up first. Any Throwable from init or loop is logged and main returns.
        try
        {
            INSTANCE = new CameraCounterMain();
            INSTANCE.init(args);
            INSTANCE.loop();
        }
        catch(Throwable ex)
        {
            AppLog.error(ex);
        }
    }
    
    @Override
    public void init(String[] args) throws Throwable
    {
        Config.init();

        AppLog.info("add web page listeners");
        final MessagePumpAppHandler appMessageHandler = new MessagePumpAppHandler(AssemblyInfo.APP_ID)
                .addCommandListener("config.updated", new ConfigUpdatedEventHandler())
                .addCommandListener("state.get", new GetStateEventHandler())
                .addCommandListener("reboot.execute", new RebootEventHandler());
        
        //register the listener with the message pump engine
        MessagePumpEngine.addListener(appMessageHandler);
        
        //start the message pump engine
        AppLog.info("start message pump engine");
        // The pump starts before the camera type check, so the config and reboot commands stay
        // registered even when the check below throws.
        MessagePumpEngine.start();
        
        _cameraType = Config.getCameraType();
        System.out.println("cameraType " + _cameraType);
        // The check is case-insensitive, so "a" and "b" pass. Any other value, including null,
        // throws and ends the app through main.
        if(!"A".equalsIgnoreCase(_cameraType) &&
           !"B".equalsIgnoreCase(_cameraType))
        {
            throw new RuntimeException("Camera Type must be A or B.  Please set the Type and reboot.");
        }


        
        //open the serial port
        openSerialPort();

        //start type monitor
        TypeMonitor typeMonitor = new TypeMonitor();
        // The monitor reports loaf type changes through onTypeChanged; until its first report
        // _loafType is 0.
        typeMonitor.typeChangedListener(this);
        typeMonitor.init();
        
        //start the report delivery thread
        ReportDeliveryTask reportDeliveryTask = new ReportDeliveryTask();
        reportDeliveryTask.start();
    }

    @Override
    public void onTypeChanged(int newType)
    {
        // Only stored here; the next report entry made in loop picks it up.
        _loafType = newType;
    }
    
    private void openSerialPort() throws Throwable
    {
        try
        {
            //open the jnior aux serial port
            _serialPort = new AUXSerialPort();
            _serialPort.open();
            // 115200 baud; the remaining arguments are passed to the port as given.
            _serialPort.setSerialPortParams(115200, 8, 1, 0);

            //get a reference to the AUX serial port input stream
            _inputStream = _serialPort.getInputStream();
        }
        catch(UnsupportedCommOperationException |
              PortInUseException |
              IOException ex)
        {
            //there is no point in allowing the app to continue running without the serial port
            throw new Exception("There was an error gaining access to the AUX Serial Port.  This application cannot function and will be shut down.").initCause(ex);
        }
    }
    
    @Override
    public void loop() throws Throwable
    {
        final StringBuilder sb = new StringBuilder();

        // Runs one pass per terminated message until a read throws IOException.
        while(true)
        {
            //ensure this is reset everytime
            final String terminationString = Config.getTerminationString();

            //read the next event
            try
            {
                // Cleared before each read rather than after use, so every message starts empty
                // even when the previous one failed to parse.
                sb.setLength(0);
                while(true)
                {
                    //get the next byte from the serial port
                    final int b = _inputStream.read();
                    if(-1 == b)
                    {
                        //end of the input stream
                        break;
                    }
                    
                    //add this character to the builder
                    sb.append((char)b);
                    
                    // Rescans the whole buffer after each byte, so a terminator split across reads
                    // is still found.
                    final int terminationPos = sb.indexOf(terminationString);
                    if(-1 != terminationPos)
                    {
                        //the termination sequence has been received
                        break;
                    }
                }
            }
            catch(IOException ex)
            {
                AppLog.error("error getting message from the serial port");
                return;
            }

            // An empty buffer means the stream ended with nothing read, and it is skipped.
            if(0 != sb.length())
            {
                try
                {
                    //find the termination sequence in the received message and delete it
                    final int terminationPos = sb.indexOf(terminationString);
                    // Drops the terminator and anything after it, so "12,OK" plus the terminator
                    // leaves "12,OK". If the stream ended before a terminator arrived,
                    // terminationPos is -1 and setLength throws, which is logged below as a parse
                    // error.
                    sb.setLength(terminationPos);
                    
                    // Taken right after the terminator arrives, before any parsing.
                    final long timestamp = System.currentTimeMillis();
                    final String message = sb.toString();
                    System.out.println(String.format("read %s from serial port", message));
                    
                    //message will be 2 values separated with a comma
                    //first value is the quantity
                    //second value is the return code
                    final String[] parts = StringUtils.split(message, ",");

                    //first part is the quantity
                    final int quantity = Integer.parseInt(parts[0]);
                    
                    // "12,OK" gives quantity 12 and return code "OK", while "12" alone gives an
                    // empty return code. Parts past the second are ignored, and a non-numeric
                    // quantity throws and drops the message.
                    String returnCode = "";
                    if(1 < parts.length)
                    {
                        //second part is the return code
                        returnCode = parts[1];
                    }
                    //make sure to log timestamp here.  it is most accurate at this time
                    Report.makeEntry(timestamp, quantity, _loafType, returnCode);
                }
                catch(Exception ex)
                {
                    // The message is dropped and reading continues with the next one.
                    AppLog.error("error parsing serial data", ex);
                }
            }
        }
    }
}
