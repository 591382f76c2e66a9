package com.zennetix.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * A null path counts as missing instead of throwing.
     */
    public static boolean fileExist(String filePath) {
        if (filePath == null)
            return false;

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Closes a stream that may be null; an error on close is printed, not thrown.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
