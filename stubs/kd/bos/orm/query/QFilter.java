// Stand-in for the host platform: a query condition (property, operator, value) with its and-chain.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    /** Only literal conditions such as "1 != 1" are understood. */
    public static QFilter of(String expression, Object... params) {
        // params is ignored and no placeholder is filled in this stub, whereas the platform's
        // QFilter.of puts the params into the expression's ? placeholders.
        String[] parts = expression.trim().split("\\s+");
        return new QFilter(parts[0], parts[1], parts[2]);
    }

    public QFilter and(QFilter filter) {
        chain.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public List<QFilter> recombine() {
        List<QFilter> parts = new ArrayList<>();
        parts.add(new QFilter(property, cp, value));
        chain.forEach(filter -> parts.addAll(filter.recombine()));
        return parts;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean test(DynamicObject row) {
        return testSelf(row) && chain.stream().allMatch(filter -> filter.test(row));
    }

    private boolean testSelf(DynamicObject row) {
        if (property.matches("-?\\d+")) {
            return matches((Object) property);
        }
        int dot = property.indexOf('.');
        if (dot > 0 && row.get(property.substring(0, dot)) instanceof DynamicObjectCollection) {
            String rest = property.substring(dot + 1);
            return ((DynamicObjectCollection) row.get(property.substring(0, dot))).stream()
                    .anyMatch(entry -> matches(entry.get(rest)));
        }
        return matches(row.get(property));
    }

    private boolean matches(Object fieldValue) {
        Object field = fieldValue instanceof DynamicObject ? ((DynamicObject) fieldValue).getPkValue() : fieldValue;
        if ("is null".equals(cp)) {
            return field == null;
        }
        if (field == null) {
            return false;
        }
        switch (cp) {
            case "is not null":
                return true;
            case "in":
                return values().stream().anyMatch(v -> compare(field, v) == 0);
            case "not in":
                return values().stream().noneMatch(v -> compare(field, v) == 0);
            case "=":
                return compare(field, value) == 0;
            case "!=":
            case "<>":
                return compare(field, value) != 0;
            case "<":
                return compare(field, value) < 0;
            case "<=":
                return compare(field, value) <= 0;
            case ">":
                return compare(field, value) > 0;
            case ">=":
                return compare(field, value) >= 0;
            // An operator with no case here, such as like, throws in this stub, while the
            // platform's QFilter also accepts like.
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** Loose comparison: a reference by its id, numbers by value, dates by time, else by text. */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(String.valueOf(value));
        }
        return value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        chain.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
