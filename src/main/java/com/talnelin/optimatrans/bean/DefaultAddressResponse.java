/*
 * Holds a response that describes an org together with its parent and center orgs, each given as
 * an id, a name and a list of AddressEntity records. Data and AddressEntity implement Serializable
 * but the outer envelope does not, so only the Data object can go through Java serialization
 * whole.
 */
package com.talnelin.optimatrans.bean;

import java.io.Serializable;
import java.util.List;

public class DefaultAddressResponse {

    public String code;
    public String errmsg;
    public Data data;

    public static class Data implements Serializable {

        public String org_id;
        public String org_name;
        public String parent_org_id;
        public String parent_org_name;
        public String center_org_id;
        public String center_org_name;
        public List<AddressEntity> org_location;
        public List<AddressEntity> parent_org_location;
        public List<AddressEntity> center_org_location;

    }

    public static class AddressEntity implements Serializable {

        public String name;
        public String address;
        public String code;
    }
}
