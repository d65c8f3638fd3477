/* Stand-in for the cloudplay message SDK's send result (outside code, not rebuilt). */
package com.cloudplay.messagesdk;

public interface SendListener {
    void sendResult(boolean success, String mid);
}
