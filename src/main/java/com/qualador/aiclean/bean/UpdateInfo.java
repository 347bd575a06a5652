/*
 * Update check answer: the update text, whether it is forced, and the APK address.
 */
package com.qualador.aiclean.bean;

public class UpdateInfo {
    private String content;
    /**
     * 1 forced update, 0 optional.
     */
    private int optionType;
    private String appUrl;

    public String getContent() {
        return content;
    }

    public int getOptionType() {
        return optionType;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
