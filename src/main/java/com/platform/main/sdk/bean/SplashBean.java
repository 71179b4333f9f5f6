/*
 * Mutable description of one logo file, with fields for its name, type, position, scale and
 * display seconds; compareTo orders beans by index alone, so a list can be sorted into play order.
 */
package com.platform.main.sdk.bean;

/**
 * One file of the logo sequence, named index_scale_second.type; sorted by index.
 */
public class SplashBean implements Comparable<SplashBean> {
    private String fileName;
    private String logoType;
    private int index;
    /**
     * Defaults until setScale and setSecond are called: scale 1 and 3 seconds.
     */
    private int scale = 1;
    private int second = 3;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLogoType() {
        return logoType;
    }

    public void setLogoType(String logoType) {
        this.logoType = logoType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public int compareTo(SplashBean other) {
        // Integer.compare avoids the overflow that subtracting indices could cause; equal indices
        // compare as 0, so their relative order is left to the sort.
        return Integer.compare(index, other.index);
    }

    @Override
    public String toString() {
        return "SplashBean{fileName=" + fileName + ", logoType=" + logoType + ", index=" + index
                + ", scale=" + scale + ", second=" + second + "}";
    }
}
