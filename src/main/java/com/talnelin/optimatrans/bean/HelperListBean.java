/*
 * Data shape for the help-centre list: a wrapper holding a list of entries, each with a title,
 * content text and an optional image path. HelperBean is Serializable, so a single entry can be
 * put into an Intent or Bundle.
 */
package com.talnelin.optimatrans.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 帮助中心条目，来自 assets/helper.json
 */
public class HelperListBean {

    public List<HelperBean> list;

    public List<HelperBean> getList() {
        return list;
    }

    public static class HelperBean implements Serializable {
        public String title;
        public String content;
        /**
         * assets下的图片路径，可为空
         */
        public String imgpath;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImgpath() {
            return imgpath;
        }
    }
}
