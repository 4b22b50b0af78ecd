/*
 * Small static file helpers: existence check, delete, size, rename, reading an APK asset or a
 * file, and writing text. Read and write failures are printed rather than thrown, so callers get
 * defaults such as false, 0 or an empty string instead of exceptions.
 */
package com.prilefen.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {

    public static boolean ifFileExist(String fullName) {
        File file = new File(fullName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static void fileDelete(String fullName) {
        File file = new File(fullName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean fileRename(String oldFileName, String newFileName) {
        // Any existing target is deleted before the source is checked, so a missing source or a
        // failed rename still leaves no file at the new name.
        if (ifFileExist(newFileName)) {
            fileDelete(newFileName);
        }
        File oldFile = new File(oldFileName);
        File newFile = new File(newFileName);
        return ifFileExist(oldFileName) && oldFile.renameTo(newFile);
    }

    public static String getFileStreamContent(Context context, String fileName) {
        byte[] buffer = new byte[0];
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read call. On IOException it
            // stays zero-length, which yields an empty string.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String content = null;
        try {
            content = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String getFileContent(String filePath){
        String content = "";
        try{
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            try {
                StringBuilder sb = new StringBuilder();
                // Only the first line is read. An empty file gives an empty string, as does an
                // unreadable one.
                String line = br.readLine();
                if(line != null) {
                    sb.append(line);
                }
                content = sb.toString();
            }
            finally {
                br.close();
            }
        }
        catch (IOException ie){
            ie.printStackTrace();
        }
        return content;
    }

    public static long getFileSize(String fullName) {
        if(ifFileExist(fullName))
            return new File(fullName).length();

        // A missing path reports 0, the same as an empty file.
        return 0;
    }

    /**
     * With append false the file is truncated first. A write failure is only printed; the writer
     * is closed either way.
     */
    public static void putFileContent(String filePath, String content, boolean append){
        try (FileWriter writer = new FileWriter(filePath, append)) {
            writer.write(content);
        }
        catch (IOException ex){
            ex.printStackTrace();
        }
    }

}
