/*
 * Coupon answer for a product id: device type, its estimated price, the coupon amount and the link
 * the coupon card opens. AiCleanUIManager formats the first three into the card text.
 */
package com.qualador.aiclean.bean;

public class Coupons {
    private String deviceType;
    private String devicePrice;
    private String price;
    private String link;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevicePrice() {
        return devicePrice;
    }

    public void setDevicePrice(String devicePrice) {
        this.devicePrice = devicePrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
