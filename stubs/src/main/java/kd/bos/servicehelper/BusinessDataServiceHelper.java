/*
 * Stand-in for the host platform's ORM and database; the host is not to be had here. Rows live in
 * memory per entity, in id order, and copies are handed out. Which entity a reference field points
 * to is read from entity_metadata.properties, which ships with the main code.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, TreeMap<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final Properties REFERENCES = new Properties();

    static {
        try (InputStream in = BusinessDataServiceHelper.class.getResourceAsStream("/entity_metadata.properties")) {
            REFERENCES.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("entity_metadata.properties cannot be read", e);
        }
    }

    public static String getReferenceEntity(String entityName, String field) {
        String target = REFERENCES.getProperty(entityName + "." + field);
        if (target == null) {
            throw new IllegalArgumentException("no reference metadata for " + entityName + "." + field);
        }
        return target;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * The rows that pass every filter; all fields are loaded whatever {@code selectFields} names.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        TreeMap<Long, DynamicObject> table = table(entityName);
        synchronized (table) {
            return table.values().stream()
                    .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                    .map(DynamicObject::copy)
                    .toArray(DynamicObject[]::new);
        }
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = load(entityName, "id", new QFilter[]{new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Stores copies of the rows; a row without an id gets one from ID.genLongId() in place.
     */
    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", ID.genLongId());
            }
            TreeMap<Long, DynamicObject> table = table(row.getEntityName());
            synchronized (table) {
                table.put(row.getLong("id"), row.copy());
            }
        }
        return rows;
    }

    private static TreeMap<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new TreeMap<>());
    }
}
