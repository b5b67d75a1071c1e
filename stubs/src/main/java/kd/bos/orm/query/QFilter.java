/*
 * Stand-in for the host platform's query filter; the host is not to be had here. Operators "="
 * and "in" (a collection value), compared by value text so Long, Integer and String ids match.
 * Filters joined with and/or are evaluated left to right.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();
    private final List<Boolean> joinedByOr = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return join(new QFilter(property, cp, value), false);
    }

    public QFilter or(String property, String cp, Object value) {
        return join(new QFilter(property, cp, value), true);
    }

    private QFilter join(QFilter filter, boolean or) {
        joined.add(filter);
        joinedByOr.add(or);
        return this;
    }

    public boolean test(DynamicObject row) {
        boolean result = matches(row);
        for (int i = 0; i < joined.size(); i++) {
            boolean next = joined.get(i).test(row);
            result = joinedByOr.get(i) ? result || next : result && next;
        }
        return result;
    }

    private boolean matches(DynamicObject row) {
        String actual = Objects.toString(row.get(property), null);
        if ("=".equals(cp)) {
            return Objects.equals(actual, Objects.toString(value, null));
        }
        if ("in".equalsIgnoreCase(cp)) {
            return ((Collection<?>) value).stream().anyMatch(item -> Objects.equals(actual, Objects.toString(item, null)));
        }
        // In this stub, any operator other than = and in throws, while the platform's QFilter also
        // takes operators such as > and like.
        throw new UnsupportedOperationException("operator " + cp);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (int i = 0; i < joined.size(); i++) {
            text.append(joinedByOr.get(i) ? " OR " : " AND ").append(joined.get(i));
        }
        return text.toString();
    }
}
