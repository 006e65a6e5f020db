// Plain stand-in for the voice-chat service's result type (com.netease.cc.voice).
package com.netease.cc.voice;

public class JNIRetObject {
    public int retVal;
    public String result;
    public int context;

    public JNIRetObject(int retVal, String result, int context) {
        this.retVal = retVal;
        this.result = result;
        this.context = context;
    }
}
