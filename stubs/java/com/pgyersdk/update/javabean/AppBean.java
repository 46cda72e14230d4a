// Stand-in for the Pgyer update check's description of a newer build.
package com.pgyersdk.update.javabean;

public class AppBean {
    private final String versionCode;
    private final String versionName;
    private final String downloadURL;

    public AppBean(String versionCode, String versionName, String downloadURL) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadURL = downloadURL;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
