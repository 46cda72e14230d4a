// Stand-in for telegramgallery's GalleryConfig: the picker's options, built with GalleryConfig.Build.
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

/**
 * Defaults are limit 1, multi-select, no hint and no filter; build() hands back the builder's
 * single instance, not a copy.
 */
public class GalleryConfig implements Serializable {

    int limitPickPhoto = 1;
    boolean singlePhoto;
    String hintOfPick;
    String[] filterMimeTypes = new String[0];

    public static class Build {

        private final GalleryConfig config = new GalleryConfig();

        /**
         * 最多可选张数
         */
        public Build limitPickPhoto(int limit) {
            config.limitPickPhoto = limit;
            return this;
        }

        /**
         * 单选: 点一张即返回
         */
        public Build singlePhoto(boolean single) {
            config.singlePhoto = single;
            return this;
        }

        /**
         * 超过可选张数时的提示
         */
        public Build hintOfPick(String hint) {
            config.hintOfPick = hint;
            return this;
        }

        /**
         * 不显示这些 mime 类型的图片
         */
        public Build filterMimeTypes(String[] mimeTypes) {
            config.filterMimeTypes = mimeTypes;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
