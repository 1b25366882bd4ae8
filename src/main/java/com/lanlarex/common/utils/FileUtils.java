/*
 * Both public methods go through write, which first makes any missing parent folders. It then
 * opens the file either truncating it (writeAllBytes) or appending to it (appendAllBytes), and
 * writes the whole array in one call. The stream is closed even when the write throws.
 */
package com.lanlarex.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes whole files; a missing folder on the way is made.
 */
public class FileUtils
{
    public static void writeAllBytes(String filename, byte[] bytes) throws IOException
    {
        write(filename, bytes, false);
    }

    public static void appendAllBytes(String filename, byte[] bytes) throws IOException
    {
        write(filename, bytes, true);
    }

    private static void write(String filename, byte[] bytes, boolean append) throws IOException
    {
        final File file = new File(filename);
        // A bare filename has no parent, so mkdirs is skipped. The result of mkdirs is ignored, so
        // a folder that cannot be made shows up as an IOException from FileOutputStream.
        if(null != file.getParentFile())
        {
            file.getParentFile().mkdirs();
        }
        try(FileOutputStream out = new FileOutputStream(file, append))
        {
            out.write(bytes);
        }
    }
}
