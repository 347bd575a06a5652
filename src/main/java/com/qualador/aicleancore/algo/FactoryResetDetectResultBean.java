/*
 * Carries the results of a set of device checks: an overall flag, status flags for SMS, apps,
 * photos, contacts, call log, calendar and Wi-Fi configuration, an isCheckApp flag, the installed
 * app names and the Wi-Fi SSIDs reported as wrong. It only stores what callers set, and no flag is
 * worked out from another, so isOk does not follow the others. Every flag starts false and both
 * lists start null.
 */
package com.qualador.aicleancore.algo;

import java.util.List;

public class FactoryResetDetectResultBean {
	private boolean isOk = false;
	private boolean isSmsStatusOk = false;
	private boolean isCheckApp = false;
	private boolean isAppStatusOk = false;
	private boolean isPhotoStatusOK = false;
	private boolean isContactsStatusOk = false;
	private boolean isCallLogStatusOk = false;
	private boolean isCalendarStatusOk = false;
	/**
	 * The getter returns the very list passed to the setter, not a copy, so a change made through
	 * either reference shows in both. The same holds for wrongWifiSSIDList.
	 */
	private List<String> installedApps = null;
	/**
	 * Left at Java's default of false instead of being set explicitly like the other flags.
	 */
	private boolean isWifiConfigurationStatusOk;
    private List<String> wrongWifiSSIDList;
	
	public boolean isOk() {
		return isOk;
	}
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}
	public boolean isSmsStatusOk() {
		return isSmsStatusOk;
	}
	public void setSmsStatusOk(boolean isSmsStatusOk) {
		this.isSmsStatusOk = isSmsStatusOk;
	}
	public boolean isCheckApp() {
		return isCheckApp;
	}
	public void setCheckApp(boolean isCheckApp) {
		this.isCheckApp = isCheckApp;
	}
	public boolean isAppStatusOk() {
		return isAppStatusOk;
	}
	public void setAppStatusOk(boolean isAppStatusOk) {
		this.isAppStatusOk = isAppStatusOk;
	}
	public boolean isPhotoStatusOK() {
		return isPhotoStatusOK;
	}
	public void setPhotoStatusOK(boolean isPhotoStatusOK) {
		this.isPhotoStatusOK = isPhotoStatusOK;
	}
	public boolean isContactsStatusOk() {
		return isContactsStatusOk;
	}
	public void setContactsStatusOk(boolean isContactsStatusOk) {
		this.isContactsStatusOk = isContactsStatusOk;
	}
	public boolean isCallLogStatusOk() {
		return isCallLogStatusOk;
	}
	public void setCallLogStatusOk(boolean isCallLogStatusOk) {
		this.isCallLogStatusOk = isCallLogStatusOk;
	}
	public boolean isCalendarStatusOk() {
		return isCalendarStatusOk;
	}
	public void setCalendarStatusOk(boolean isCalendarStatusOk) {
		this.isCalendarStatusOk = isCalendarStatusOk;
	}
	public List<String> getInstalledApps() {
		return installedApps;
	}
	public void setInstalledApps(List<String> installedApps) {
		this.installedApps = installedApps;
	}
    public boolean isWifiConfigurationStatusOk() {
        return isWifiConfigurationStatusOk;
    }
    public void setWifiConfigurationStatusOk(boolean isWifiConfigurationStatusOk) {
        this.isWifiConfigurationStatusOk = isWifiConfigurationStatusOk;
    }
    public List<String> getWrongWifiSSIDList() {
        return wrongWifiSSIDList;
    }
    public void setWrongWifiSSIDList(List<String> wrongWifiSSIDList) {
        this.wrongWifiSSIDList = wrongWifiSSIDList;
    }
}
