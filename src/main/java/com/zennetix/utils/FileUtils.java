package com.zennetix.utils;

import java.io.File;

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
}
