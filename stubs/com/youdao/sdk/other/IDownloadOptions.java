/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here. */
package com.youdao.sdk.other;

/**
 * Texts and switches of the confirm dialog shown before an ad's app is downloaded.
 */
public interface IDownloadOptions {
    String getNetworkOutTip();

    boolean isConfirmDialogEnabled();

    String getTitle();

    String getOkText();

    String getCancelText();
}
