/* Stand-in for the LP message SDK's send result (outside code, not rebuilt). */
package com.cloudgame.lpmessage;

public interface LPSendListener {
    void onResult(boolean success, String mid);
}
