/*
 * Plain holder for a start position, end position, line offset and title flag, read and written
 * only through its getters and setters.
 */
package com.pritanix.versyplus.upload;

public class Text {

    /**
     * Boxed, so getStart returns null until setStart has been called, while the int fields default
     * to 0.
     */
    private Integer mStart; //Start pos
    private int mEnd; //End pos
    private int mLine; //Line offset
    private boolean mTitle; //Title

    public void setStart(int i){
        mStart = i;
    }

    public void setEnd(int i){
        mEnd = i;
    }

    public void setLine(int i){
        mLine = i;
    }

    public void setTitle(boolean b){
        mTitle = b;
    }

    public Integer getStart(){
        return mStart;
    }

    public int getEnd(){
        return mEnd;
    }

    public int getLine(){
        return mLine;
    }

    public boolean getTitle(){
        return mTitle;
    }
}
