/*
 * Holds one marker's data: coordinates fixed when the object is built, plus a title, content and
 * icon that setters fill in afterwards and getters read back. Nothing is checked, so the title and
 * content stay null until set.
 */
package com.zaltator.app.features.agps.data;

import android.support.annotation.DrawableRes;

/**
 * A map marker: position (GPS coordinates), title, content and icon (0 for the map's default).
 */
public class AGpsAnnotation {
    public final double latitude;
    public final double longitude;
    private String title;
    private String content;
    /**
     * An int field starts at 0, so an annotation whose icon is never set asks the map for its
     * default marker.
     */
    @DrawableRes private int annotationIconRes;

    public AGpsAnnotation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @DrawableRes
    public int getAnnotationIconRes() {
        return annotationIconRes;
    }

    public void setAnnotationIconRes(@DrawableRes int annotationIconRes) {
        this.annotationIconRes = annotationIconRes;
    }
}
