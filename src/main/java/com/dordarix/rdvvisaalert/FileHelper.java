/*
 * Stores and reads text in the app's private storage as UTF-8, keyed by file name, so other
 * classes can keep small settings between launches.
 */
package com.dordarix.rdvvisaalert;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the app's private files.
 */
public class FileHelper {

    public static String ReadFile(String fileName, Context context) throws IOException {
        InputStream in = context.openFileInput(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Bytes are collected in 1024-byte chunks and decoded only once at the end, so a
        // multi-byte UTF-8 character split across two chunks still decodes correctly.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static void saveToFile(String data, String fileName, Context context) throws IOException {
        // MODE_PRIVATE replaces any existing content of the file rather than appending to it.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        out.write(data.getBytes("UTF-8"));
        out.close();
    }
}
