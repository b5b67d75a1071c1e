/*
 * Stand-in for the host platform's entity row; the host is not to be had here. A row of a named
 * entity keeps its values in a map. A reference field holds the id of the row it points to:
 * "x.id" and "x_id" give that id, "x.y" loads the referenced row and reads y.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String field = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            if ("id".equals(rest)) {
                return values.get(field);
            }
            DynamicObject target = getDynamicObject(field);
            return target == null ? null : target.get(rest);
        }
        if (name.endsWith("_id")) {
            return values.get(name.substring(0, name.length() - 3));
        }
        return null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && ("true".equals(value.toString()) || "1".equals(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        String value = getString(name);
        return value == null ? null : new LocaleString(value);
    }

    /**
     * The row that reference field {@code name} points to, loaded from the store; null when unset.
     */
    public DynamicObject getDynamicObject(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (value == null || "0".equals(value.toString())) {
            return null;
        }
        String target = BusinessDataServiceHelper.getReferenceEntity(entityName, name);
        return BusinessDataServiceHelper.loadSingle(value, target);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /**
     * A deep copy, as the store hands out: entry rows are copied too.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
