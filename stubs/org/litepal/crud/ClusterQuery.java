package org.litepal.crud;

import java.util.List;

/**
 * A stand-in for LitePal's ClusterQuery: the where and order parts of a query, run by find.
 */
public class ClusterQuery {
    String[] conditions;
    String orderBy;

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    /**
     * conditions[0] is the where clause; the rest are its ? arguments.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.findRows(modelClass, conditions, orderBy);
    }
}
