// Stand-in for ScalableVideoView's scale types; no registry here serves it.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    /**
     * The library defines many more scale types than these three.
     */
    FIT_CENTER, FIT_XY, CENTER_CROP
}
