/* Stand-in for the QQ connect SDK (not served by any registry): result listener of login and
   user-info calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
