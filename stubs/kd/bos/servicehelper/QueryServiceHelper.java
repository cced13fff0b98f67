// Platform stand-in: queries over an in-memory store of saved rows, the platform's database here.
// Rows come back flat: a reference gives its id, and "entry.field" gives one row per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** Saved rows by entity. */
    public static final Map<String, List<DynamicObject>> store = new HashMap<>();

    /** Saves a copy of the row, replacing a saved row with the same id. */
    public static void save(String entity, DynamicObject row) {
        List<DynamicObject> rows = store.computeIfAbsent(entity, k -> new ArrayList<>());
        rows.removeIf(saved -> saved.get("id") != null && saved.get("id").equals(row.get("id")));
        rows.add(row.copy());
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split(",");
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : store.getOrDefault(entity, List.of())) {
            // Filters test the whole stored row, so a condition on an entry field reads null here,
            // whereas the platform's query applies it to the entry rows.
            if (!Stream.of(filters).allMatch(filter -> filter.test(row))) {
                continue;
            }
            String entry = Stream.of(fields).filter(f -> f.contains(".")).map(f -> f.substring(0, f.indexOf('.')))
                    .filter(head -> row.get(head) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : row.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                DynamicObject flat = new DynamicObject();
                for (String field : fields) {
                    boolean inEntry = entry != null && field.startsWith(entry + ".");
                    flat.set(field, QFilter.idOf(inEntry ? entryRow.get(field.substring(entry.length() + 1)) : row.get(field)));
                }
                result.add(flat);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }
}
