// Stand-in for com.yalantis.ucrop.model.AspectRatio: Maven Central serves uCrop only as 2.2.0, built
// on the pre-AndroidX support library (its UCropActivity does not load here). Called members only.
package com.yalantis.ucrop.model;

/** A crop box's ratio of width to height, with its title. */
public class AspectRatio {
    private final String aspectRatioTitle;
    private final float aspectRatioX;
    private final float aspectRatioY;

    /**
     * Unlike uCrop's own AspectRatio, this class is not Parcelable.
     */
    public AspectRatio(String aspectRatioTitle, float aspectRatioX, float aspectRatioY) {
        this.aspectRatioTitle = aspectRatioTitle;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public String getAspectRatioTitle() {
        return aspectRatioTitle;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }
}
