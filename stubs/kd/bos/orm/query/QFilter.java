// Platform stand-in: a query condition; all its terms must hold, and a reference compares by id.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> terms = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        and(property, compare, value);
    }

    public QFilter and(String property, String compare, Object value) {
        terms.add(new Object[]{property, compare, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        for (Object[] term : terms) {
            Object value = idOf(row.get((String) term[0]));
            boolean equal = Objects.equals(value, term[2]);
            // Any compare other than = and != is treated as in, a membership test against a
            // collection, whereas the platform's QFilter also knows compares such as > and like.
            boolean holds = "=".equals(term[1]) ? equal : "!=".equals(term[1]) ? !equal : ((Collection<?>) term[2]).contains(value);
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    /** A referenced object stands for its id. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }
}
