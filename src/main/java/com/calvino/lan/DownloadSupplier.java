/*
 * Two unrelated deferred actions share this supplier. Selector 0 writes local text through a
 * LanModule. Any other selector drives a web view download: it stores the request, asks for
 * storage permission using a title and a denial message, and downloads only when that permission
 * is granted.
 */
package com.calvino.lan;

import M7.j;

import android.app.DownloadManager;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.reactnativecommunity.webview.RNCWebViewModule;

import o7.o_2;

public final class DownloadSupplier implements Z7.a_2 {
    public final int selector;
    public final ReactContextBaseJavaModule owner;
    public final Object first;
    public final Object second;

    public DownloadSupplier(ReactContextBaseJavaModule reactContextBaseJavaModule, Object obj, Object obj2, int i) {
        this.selector = i;
        this.owner = reactContextBaseJavaModule;
        this.first = obj;
        this.second = obj2;
    }

    @Override // Z7.a_2
    public final Object a() {
        switch (this.selector) {
            case 0:
                return LanModule.writeLocalText((LanModule) this.owner, (String) this.first, (String) this.second);
            default:
                RNCWebViewModule rNCWebViewModule = (RNCWebViewModule) this.owner;
                rNCWebViewModule.setDownloadRequest((DownloadManager.Request) this.first);
                o_2 downloadInfo = (o_2) this.second;
                String str = downloadInfo.c;
                // A null title falls back to "Downloading". The same fallback is applied again
                // below because the field is read a second time rather than reusing str.
                if (str == null) {
                    str = "Downloading";
                }
                String str2 = downloadInfo.d;
                if (str2 == null) {
                    str2 = "Cannot download files as permission was denied. Please provide permission to write to storage, in order to download files.";
                }
                // When permission is refused the download is skipped, but a() still returns j.a.
                if (rNCWebViewModule.grantFileDownloaderPermissions(str, str2)) {
                    String str3 = downloadInfo.c;
                    if (str3 == null) {
                        str3 = "Downloading";
                    }
                    rNCWebViewModule.downloadFile(str3);
                }
                return j.a;
        }
    }
}
