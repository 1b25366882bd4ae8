package typehost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a type host: another controller whose digital inputs select the type. It listens
 * on the address given as its argument, port 9200, and sends each connection the line
 * "monitor <inputStates> <outputStates> <timeMillis>" when it connects, whenever a new set of
 * inputs is typed on standard input (the numbers of the inputs that are on, as "3" or "1 4"; an
 * empty line or "0" turns all off), and every 5 seconds.
 */
public class TypeHost
{
    private static final List<PrintWriter> CONNECTIONS = new CopyOnWriteArrayList<>();
    private static volatile long _inputStates = 0;

    public static void main(String[] args) throws Exception
    {
        final ServerSocket serverSocket = new ServerSocket(9200, 50, InetAddress.getByName(args[0]));
        System.out.println("type host listening on " + serverSocket.getLocalSocketAddress());

        final Thread acceptThread = new Thread(() -> {
            while(true)
            {
                try
                {
                    final Socket socket = serverSocket.accept();
                    final PrintWriter connection = new PrintWriter(socket.getOutputStream(), true);
                    CONNECTIONS.add(connection);
                    send(connection);
                }
                catch(IOException ex)
                {
                    System.err.println(ex);
                }
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();

        final Thread paceThread = new Thread(() -> {
            while(true)
            {
                try
                {
                    Thread.sleep(5000);
                }
                catch(InterruptedException ex)
                {
                    return;
                }
                CONNECTIONS.forEach(TypeHost::send);
            }
        });
        paceThread.setDaemon(true);
        paceThread.start();

        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while(null != (line = in.readLine()))
        {
            long inputStates = 0;
            try
            {
                for(String input : line.trim().split("[ ,]+"))
                {
                    if(!input.isEmpty() && !"0".equals(input))
                    {
                        inputStates |= 1L << (Integer.parseInt(input) - 1);
                    }
                }
            }
            catch(IllegalArgumentException ex)
            {
                System.out.println("type the numbers of the inputs that are on, as 3 or 1 4");
                continue;
            }
            _inputStates = inputStates;
            System.out.println("inputs " + Long.toBinaryString(inputStates));
            CONNECTIONS.forEach(TypeHost::send);
        }
        // standard input ended: keep serving the last inputs
        acceptThread.join();
    }

    private static void send(PrintWriter connection)
    {
        connection.println("monitor " + _inputStates + " 0 " + System.currentTimeMillis());
        if(connection.checkError())
        {
            CONNECTIONS.remove(connection);
        }
    }
}
