/* Stand-in for the QQ sign-in SDK's listener (outside code, not rebuilt). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
