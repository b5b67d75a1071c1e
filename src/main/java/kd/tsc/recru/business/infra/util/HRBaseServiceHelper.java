/*
 * Wraps BusinessDataServiceHelper for a single entity named at construction. Every query overload
 * ends in load, with a field list and a filter array. queryOne keeps the first row, and saveOne
 * wraps one row in an array for save.
 */
package kd.tsc.recru.business.infra.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads and writes the rows of one entity.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        // Selects only id; reading other fields needs the overload that takes a field list.
        return query("id", filters);
    }

    /**
     * The first row that passes the filters, or null.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        // First row in load order; null on no match, so callers must check before use.
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("id", filters);
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("id", pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        // A primary-key lookup is the filter id = pk, so it returns null when no row has that key.
        return queryOne(selectFields, new QFilter("id", "=", pk));
    }

    /**
     * Goes to loadSingle by key instead of the filtered load used by the queryOne overloads.
     */
    public DynamicObject loadSingle(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public boolean isExists(QFilter[] filters) {
        // Loads the matching ids only to test whether there are any.
        return query(filters).length > 0;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * Saves the row; a new row gets its id in place.
     *
     * @return the saved row
     */
    public Object saveOne(DynamicObject dynamicObject) {
        // Returns the first element of save's result. Callers cast it to DynamicObject to read the
        // new id.
        return save(new DynamicObject[]{dynamicObject})[0];
    }

    public DynamicObject[] save(DynamicObject[] dynamicObjects) {
        return BusinessDataServiceHelper.save(dynamicObjects);
    }
}
