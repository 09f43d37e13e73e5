/*
 * Immutable holder for the outcome of one update check: the constructor stores all six values as
 * given and the getters hand them back unchanged.
 */
package com.ixlevia.login.models;

/**
 * Result of an update check.
 */
public class UpdateInfo {
    private final String pluginName;
    private final String currentVersion;
    private final String latestVersion;
    private final String downloadUrl;
    private final String changes;
    /**
     * Set by the caller; nothing here compares currentVersion with latestVersion.
     */
    private final boolean newVersion;
    
    /**
     * No argument is checked, so any of the strings may be null.
     */
    public UpdateInfo(String pluginName, String currentVersion, String latestVersion, String downloadUrl, String changes, boolean newVersion) {
        this.pluginName = pluginName;
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        this.changes = changes;
        this.newVersion = newVersion;
    }
    
    public String getCurrentVersion() {
        return currentVersion;
    }
    
    public String getLatestVersion() {
        return latestVersion;
    }
    
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public String getChanges() {
        return changes;
    }
    
    public boolean isNewVersion() {
        return newVersion;
    }
}
