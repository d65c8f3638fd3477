/* Stand-in for the cloudplay message SDK's receiver (outside code, not rebuilt). */
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

public interface MessageHandler {
    void onReceiveMessage(MessageInfo messageInfo);
}
