/*
 * Plain holder of settings for a custom dialog whose fields are set directly. The Integer sizes
 * stay null unless assigned, and the image id starts at 0.
 */
package com.talnelin.optimatrans.bean;

/**
 * ViewUtils.showMyCustomDialog的配置：顶部图片、标题、副标题、按钮文字、按钮点击、宽高(dp)
 */
public class CustomDialogConfig {
    public Integer heightdp;
    public Integer widthdp;
    public Runnable onClickRunnabel;
    public String btnText;
    public Integer topImgResId = 0; // 0表示不显示图片
    public String title;
    public String subTitle;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
