// Stand-in for LitePal 1.x's ClusterQuery: a where(...) query with an optional order, run by find().
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] mConditions;
    private String mOrderBy;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    /**
     * LitePal's ClusterQuery also offers select, limit and offset.
     */
    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mConditions, mOrderBy);
    }
}
