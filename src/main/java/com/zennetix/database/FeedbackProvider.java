/*
 * Feedback counter whose getter returns 0 for any sid and whose add does nothing.
 */
package com.zennetix.database;

public class FeedbackProvider {

    public FeedbackProvider() {
    }
    
    public int getAssaysheetFeedbackCount(int sid){
        return 0;
    }
    public void AssaySheetFeedbackAdd(int sid, int count){
    }
     
 }
