/*
 * Appends one timestamped line to pyplog.txt under the configured cache directory, creating the
 * directory first if it is missing. A write failure is printed and swallowed, and the finally
 * block closes the writer again, which covers paths where the explicit close was skipped.
 */
package com.zennetix.utils;

import com.zennetix.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogWriter {
    public static void print( String log){
        File mFile = new File(Config.CACHE_DIR);
        if( !mFile.exists()){
            try {
                mFile.mkdirs();
            } catch (Exception e) {

            }
        }
        File dir = new File(mFile, "pyplog.txt");
        Writer mWriter = null;
        try {
            mWriter = new BufferedWriter(new FileWriter(dir, true), 2048);
            mWriter.write("[" + TimeUtils.getTimeNow() + "]");
            mWriter.write(log);
            mWriter.write("\n");
            mWriter.flush();
            mWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(mWriter);
        }
    }
}
