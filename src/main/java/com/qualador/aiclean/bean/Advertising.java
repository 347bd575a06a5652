/*
 * Read-only banner entry with name, image and url fields, filled by Gson.
 */
package com.qualador.aiclean.bean;

/**
 * A banner of the main screen.
 */
public class Advertising {
    private String name;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
