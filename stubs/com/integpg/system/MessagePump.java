package com.integpg.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the runtime's message pump. The other processes of the unit (the web server that
 * serves the configuration page among them) are whoever connects to the loopback port of the
 * messagepump.port setting (9210 if not set). Each line one of them sends, "<type> <text>", is a
 * message that every open pump of this process gets from getMessage. Each message this process
 * posts goes to every connected peer as such a line. Once a pump is made, its listening thread
 * keeps the process alive, as the runtime keeps a process whose pump is open.
 */
public class MessagePump
{
    private static final List<MessagePump> OPEN_PUMPS = new CopyOnWriteArrayList<>();
    private static final List<SystemMsg> BACKLOG = new ArrayList<>();
    private static final List<PrintWriter> PEERS = new CopyOnWriteArrayList<>();
    private static ServerSocket _serverSocket;

    private final LinkedBlockingQueue<SystemMsg> _messages = new LinkedBlockingQueue<>();

    /**
     * The first pump made starts listening for the peers.
     */
    public MessagePump()
    {
        synchronized(MessagePump.class)
        {
            if(null == _serverSocket)
            {
                try
                {
                    _serverSocket = new ServerSocket(Integer.getInteger("messagepump.port", 9210), 50, InetAddress.getLoopbackAddress());
                    final Thread acceptThread = new Thread(MessagePump::acceptPeers, "MessagePump stand-in");
                    acceptThread.setDaemon(false);
                    acceptThread.start();
                }
                catch(IOException ex)
                {
                    System.err.println("message pump stand-in: unable to listen: " + ex);
                }
            }
        }
    }

    /**
     * From now on this pump gets the peers' messages, starting with those that came while no pump
     * was open.
     */
    public void open()
    {
        synchronized(OPEN_PUMPS)
        {
            _messages.addAll(BACKLOG);
            BACKLOG.clear();
            OPEN_PUMPS.add(this);
        }
    }

    public SystemMsg getMessage()
    {
        while(true)
        {
            try
            {
                return _messages.take();
            }
            catch(InterruptedException ex)
            {
                // the runtime's getMessage waits for a message
            }
        }
    }

    public void postMessage(SystemMsg systemMsg)
    {
        final String line = systemMsg.type + " " + new String(systemMsg.msg, StandardCharsets.UTF_8);
        for(PrintWriter peer : PEERS)
        {
            peer.println(line);
            if(peer.checkError())
            {
                PEERS.remove(peer);
            }
        }
    }

    private static void acceptPeers()
    {
        while(true)
        {
            try
            {
                final Socket socket = _serverSocket.accept();
                PEERS.add(new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8));
                final Thread reader = new Thread(() -> readPeer(socket), "MessagePump stand-in peer");
                reader.setDaemon(true);
                reader.start();
            }
            catch(IOException ex)
            {
                System.err.println("message pump stand-in: " + ex);
                return;
            }
        }
    }

    private static void readPeer(Socket socket)
    {
        try(BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
        {
            String line;
            while(null != (line = in.readLine()))
            {
                final String[] parts = line.trim().split(" ", 2);
                try
                {
                    final SystemMsg systemMsg = new SystemMsg(Integer.parseInt(parts[0]),
                            (parts.length > 1 ? parts[1] : "").getBytes(StandardCharsets.UTF_8));
                    synchronized(OPEN_PUMPS)
                    {
                        if(OPEN_PUMPS.isEmpty())
                        {
                            BACKLOG.add(systemMsg);
                        }
                        for(MessagePump pump : OPEN_PUMPS)
                        {
                            pump._messages.add(systemMsg);
                        }
                    }
                }
                catch(NumberFormatException ex)
                {
                    System.err.println("message pump stand-in: a line starts with the message type: " + line);
                }
            }
        }
        catch(IOException ex)
        {
            // the peer went away
        }
    }
}
