/*
 * Base logger that gives each level a fixed prefix (## vital, ?? debug, * warn, ** error, ***
 * fatal, none for info) and sends it through println to a PrintStream. A subclass must set that
 * stream before logging, may override println, and must supply flush.
 */
package com.lanlarex.common.logging;

import java.io.PrintStream;

public abstract class Logger {
    protected PrintStream _printStream;
    protected boolean _finalized = false;

    protected void setPrintStream(PrintStream printStream) {
        _printStream = printStream;
    }

    public PrintStream getPrintStream() {
        return _printStream;
    }

    public Logger setMaxSizeKB(int maxSizeKB) {
        // default implementation does nothing
        return this;
    }

    public void vital(String vitalString) {
        println(String.format("## %s", vitalString));
    }

    public void info(String infoString) {
        println(infoString);
    }

    public void debug(String debugString) {
        println(String.format("?? %s", debugString));
    }

    public void warn(String warningString) {
        println(String.format(" * %s", warningString));
    }

    /**
     * Uses the exception's class name when it has no message, and falls back to the plain error
     * form when ex is null.
     */
    public void error(String errorString, Throwable ex) {
        if (null != ex) {
            String exceptionMessage = ex.getMessage();
            if (null == exceptionMessage) {
                exceptionMessage = ex.getClass().getName();
            }
            println(String.format("** %s: %s", errorString, exceptionMessage));
        } else {
            error(errorString);
        }
    }

    public void error(String errorString) {
        println(String.format("** %s", errorString));
    }

    /**
     * Unlike the two-argument form, this prints a missing message as the text null.
     */
    public void error(Throwable ex) {
        println(String.format("** %s", ex.getMessage()));
    }

    public void fatal(String fatalString) {
        println(String.format("*** %s", fatalString));
    }

    protected void println(String s) {
        _printStream.println(s);
    }

    protected void print(String s) {
        _printStream.print(s);
    }

    protected abstract void flush();
}
