/*
 * One selectable option: its label and checked flag are public and changed in place by
 * RadioAdapter, while its id is fixed at construction.
 */
package com.talnelin.optimatrans.adapter;

/**
 * 单选列表的一项：文字、是否选中、提交给服务器的id
 */
public class RadioModel {
    public String text;
    public boolean checked;
    private long id;

    public RadioModel(String text, boolean checked, long id) {
        this.text = text;
        this.checked = checked;
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
