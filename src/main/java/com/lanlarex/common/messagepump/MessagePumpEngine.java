/*
 * Relays JANOS system messages to registered listeners through two daemon threads that start
 * creates. A reader thread takes each message from the pump, posts it back to the pump and queues
 * it. A notifier thread dequeues messages, logs their type and name, and hands each one to every
 * listener in the order they were added.
 */
package com.lanlarex.common.messagepump;

import com.lanlarex.common.datastructures.BlockingQueue;
import com.lanlarex.common.logging.Logger;
import com.lanlarex.common.logging.SystemOutLog;
import com.integpg.system.MessagePump;
import com.integpg.system.SystemMsg;

import java.util.ArrayList;

public class MessagePumpEngine {
    private static final MessagePump MESSAGE_PUMP = new MessagePump();
    private static final BlockingQueue<SystemMsg> BLOCKING_QUEUE = new BlockingQueue<SystemMsg>();
    private static final ArrayList<MessagePumpListener> LISTENERS = new ArrayList<MessagePumpListener>();
    private static Logger _log = SystemOutLog.getLogger();

    private static Thread _messagePumpThread;
    private static Thread _messageNotifierThread;

    private MessagePumpEngine() {
        BLOCKING_QUEUE.setName(getClass().getName());
    }

    /**
     * Listeners can be added before or after start. An add waits while a message is being
     * delivered, because the notifier holds the same lock while calling listeners.
     */
    public static void addListener(MessagePumpListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public static void setLog(Logger log) {
        _log = log;
    }

    public static void start() {
        // Holding the pump's lock and checking each thread for null means repeated start calls
        // create each thread only once.
        synchronized (MESSAGE_PUMP) {
            if (null == _messagePumpThread) {
                _messagePumpThread = new Thread(new Runnable() {
                    public void run() {
                        System.out.println("open the message pump and start monitoring.\r\n");
                        MESSAGE_PUMP.open();
                        while (true) {
                            SystemMsg systemMsg = MESSAGE_PUMP.getMessage();
                            MESSAGE_PUMP.postMessage(systemMsg);
                            try {
                                BLOCKING_QUEUE.put(systemMsg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                _messagePumpThread.setName(MessagePumpEngine.class.getName() + ":queue");
                _messagePumpThread.setDaemon(true);
                _messagePumpThread.start();
            }
            if (null == _messageNotifierThread) {
                _messageNotifierThread = new Thread(new Runnable() {
                    public void run() {
                        while (true) {
                            try {
                                SystemMsg systemMsg = BLOCKING_QUEUE.get();
                                try {
                                    // A failed name lookup or logging error is printed and does
                                    // not stop delivery to listeners.
                                    String messageName = SystemMsgTypes.getMessageNameByType(systemMsg.type);
                                    _log.info(String.format("(%d) %s", systemMsg.type, messageName));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                synchronized (LISTENERS) {
                                    for (MessagePumpListener listener : LISTENERS) {
                                        try {
                                            // Each listener's failure, including Errors, is caught
                                            // on its own, so the remaining listeners still get the
                                            // message.
                                            listener.messageReceived(systemMsg);
                                        } catch (Throwable ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                // Any exception from get or from this 1 ms pause is printed, and
                                // the loop goes on.
                                Thread.sleep(1L);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                _messageNotifierThread.setName(MessagePumpEngine.class.getName() + ":notifier");
                _messageNotifierThread.setDaemon(true);
                _messageNotifierThread.start();
            }
        }
    }

    public static void postMessage(SystemMsg msg) {
        MESSAGE_PUMP.postMessage(msg);
    }

}
