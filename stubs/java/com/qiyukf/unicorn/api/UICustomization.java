// Stand-in for the Qiyu SDK's UI customization (0 = the SDK's own look).
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int robotBtnTextColor;
    public int robotBtnBack;
}
