package com.talnelin.optimatrans.bean;

/**
 * Fence-creation result; fence_id arrives as a string, not a number.
 */
public class CreateFenceBean {
    /**
     * status : success
     * fence_id : 31161315
     * fence_name : 测试圆围栏2
     * message :
     */

    public String status;
    public String fence_id;
    public String fence_name;
    public String message;

}
