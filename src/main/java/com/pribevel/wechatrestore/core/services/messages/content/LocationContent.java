package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A shared location.
 */
public class LocationContent extends MessageContent {
    private double x;
    private double y;
    private int scale;
    private String label;
    private String maptype;
    private String poiname;
    private String url;

    public LocationContent setX(double x) {
        this.x = x;
        return this;
    }

    public LocationContent setY(double y) {
        this.y = y;
        return this;
    }

    public LocationContent setScale(int scale) {
        this.scale = scale;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public LocationContent setLabel(String label) {
        this.label = label;
        return this;
    }

    public LocationContent setMaptype(String maptype) {
        this.maptype = maptype;
        return this;
    }

    public LocationContent setPoiname(String poiname) {
        this.poiname = poiname;
        return this;
    }

    public LocationContent setUrl(String url) {
        this.url = url;
        return this;
    }
}
