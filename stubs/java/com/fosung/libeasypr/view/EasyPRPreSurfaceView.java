// Stand-in for libeasypr (com.fosung.libeasypr): the camera surface of plate recognition; only its listener is used.
package com.fosung.libeasypr.view;

public class EasyPRPreSurfaceView {
    public interface OnRecognizedListener {
        void onRecognized(String result);
    }

    private EasyPRPreSurfaceView() {
    }
}
