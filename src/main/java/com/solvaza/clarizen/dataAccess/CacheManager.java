/*
 * Stores byte arrays as files in the app's cache directory, one file per key, with the current
 * user id built into each file name. get and set both derive the file through getFile, so entries
 * of different users go to different files. Failures are printed and swallowed rather than thrown,
 * so callers see null or nothing.
 */
package com.solvaza.clarizen.dataAccess;

import com.solvaza.clarizen.APP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CacheManager {


    /**
     * Returns the whole file as bytes, or null when no file exists for the key or any exception is
     * thrown.
     */
    public static byte[] get(String key) {
        try {
            File file = getFile(key);
            if (!file.exists()) {
                return null;
            }
            byte[] data = new byte[(int)file.length()];
            FileInputStream stream = new FileInputStream(file);
            try {
                stream.read(data);
            } finally {
                stream.close();
            }
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates missing parent directories and the file, then overwrites its content with data; I/O
     * errors are printed, not thrown, so callers cannot tell that a write failed.
     */
    public static void set(String key, byte[] data) {
        try {
            File file = getFile(key);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(data);
            } finally {
                stream.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "<userId>_<key>.txt" and URL-encodes it as UTF-8, so a '/' in the key becomes %2F and
     * cannot form a subdirectory; for user 7 and key a/b the name is 7_a%2Fb.txt.
     */
    private static File getFile(String key) throws UnsupportedEncodingException {
        String fileName = URLEncoder.encode(String.format("%s_%s.txt", APP.userSettings().userId, key), "UTF-8");
        return new File(APP.getContext().getCacheDir(), fileName);
    }
}
