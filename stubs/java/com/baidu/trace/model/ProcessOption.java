// Stand-in for the Baidu trace SDK's point processing option: with denoise on, a point whose
// accuracy radius exceeds the threshold is left out.
package com.baidu.trace.model;

public class ProcessOption {
    private boolean needDenoise;
    private int radiusThreshold;

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public boolean isNeedDenoise() {
        return needDenoise;
    }

    public int getRadiusThreshold() {
        return radiusThreshold;
    }
}
