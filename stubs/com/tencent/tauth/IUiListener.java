/* Stand-in for the Tencent QQ sign-in SDK, which no registry serves: the listener a sign-in reports to. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
