/*
 * Builds an Android Message from a type code and a bundle that callers fill through getData.
 */
package com.galrolix.cardgame.ui.base;

import android.os.Bundle;
import android.os.Message;

public final class BaseMessage {
    private Message mMsg;
    private Bundle mData;

    public BaseMessage(int pMessage){
        mMsg = new Message();
        mData = new Bundle();
        mMsg.what = pMessage;
    }
    public void setWhat(int pMessage) {
        mMsg.what = pMessage;
    }

    public Bundle getData() {
        return mData;
    }

    /**
     * Attaches the bundle and returns a pooled copy, which leaves this template reusable.
     */
    public Message buildMessage(){
        mMsg.setData(mData);
        return Message.obtain(mMsg);
    }
}
