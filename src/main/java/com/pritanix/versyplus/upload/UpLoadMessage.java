/*
 * A plain holder that does no checking or copying of its own. The start index reads 0 until
 * setStartIndex is called, and any int, negative ones included, is stored as given.
 */
package com.pritanix.versyplus.upload;

/**
 * The text of a post being written: the whole body and the offset at which it was first typed.
 * The body stays null until setBody has been called.
 */
public class UpLoadMessage {

    private String mBody; //Full text
    private int mStartIndex; //Start pos of the first change

    public void setBody(String body){
        mBody = body;
    }

    public String getBody(){
        return mBody;
    }

    public void setStartIndex(int i){
        mStartIndex = i;
    }

    public int getStartIndex(){
        return mStartIndex;
    }
}
