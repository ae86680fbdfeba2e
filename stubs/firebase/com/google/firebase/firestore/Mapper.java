// Stand-in for Firestore's class mapper in this project (Firebase is not served here). Like the SDK: properties come
// from public getters (getX/isX -> "x") and public fields, @PropertyName renames; reading sets them through setters
// or same-named fields; integers are stored as Long, decimals as Double, dates as Timestamp.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {
    private static final Map<Class<?>, Bean> beans = new ConcurrentHashMap<>();

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Timestamp
                || o instanceof FieldValue || o instanceof DocumentReference) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        // Short, Byte, BigDecimal and any other Number land here as a truncated long; the SDK's
        // mapper accepts only int, long, float and double and throws for the rest.
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Date) return new Timestamp((Date) o);
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object x : (Collection<?>) o) l.add(serialize(x));
            return l;
        }
        Map<String, Object> m = new HashMap<>();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put((String) e.getKey(), serialize(e.getValue()));
            return m;
        }
        // An array reaches here and becomes an empty map; the SDK's mapper throws for arrays and
        // asks for Lists.
        Bean b = bean(o.getClass());
        try {
            for (String p : b.properties.values()) {
                Method g = b.getters.get(p);
                m.put(p, serialize(g != null ? g.invoke(o) : b.fields.get(p).get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return m;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object o, Type type) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (o == null || !(type instanceof Class || type instanceof ParameterizedType)) return o;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (List.class.isAssignableFrom(raw)) {
                List<Object> l = new ArrayList<>();
                for (Object x : cast(o, List.class, raw)) l.add(convert(x, args[0]));
                return l;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> m = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) cast(o, Map.class, raw)).entrySet())
                    m.put(e.getKey(), convert(e.getValue(), args[1]));
                return m;
            }
            type = raw;
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class || c == List.class || c == Map.class) return cast(o, c, c);
        if (c == String.class || c == Boolean.class || c == boolean.class || c == Timestamp.class || c == DocumentReference.class)
            return cast(o, c == boolean.class ? Boolean.class : c, c);
        if (c == Long.class || c == long.class) return cast(o, Number.class, c).longValue();
        // A value outside the int range is silently cut to an int here; the SDK's mapper throws
        // for it.
        if (c == Integer.class || c == int.class) return cast(o, Number.class, c).intValue();
        if (c == Double.class || c == double.class) return cast(o, Number.class, c).doubleValue();
        if (c == Float.class || c == float.class) return cast(o, Number.class, c).floatValue();
        if (c == Date.class) return cast(o, Timestamp.class, c).toDate();
        if (c.isEnum()) return Enum.valueOf((Class) c, cast(o, String.class, c));
        Bean b = bean(c);
        if (b.constructor == null) throw new RuntimeException("Class " + c.getName() + " does not define a no-argument constructor.");
        try {
            Object r = b.constructor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) cast(o, Map.class, c)).entrySet()) {
                Method s = b.setters.get(e.getKey());
                Field f = b.fields.get(e.getKey());
                if (s != null) s.invoke(r, convert(e.getValue(), s.getGenericParameterTypes()[0]));
                else if (f != null) f.set(r, convert(e.getValue(), f.getGenericType()));
            }
            return r;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object of class " + c.getName(), e);
        }
    }

    private static <T> T cast(Object o, Class<? extends T> want, Class<?> target) {
        if (!want.isInstance(o)) throw new RuntimeException("Failed to convert value of type " + o.getClass().getName() + " to " + target.getSimpleName());
        return want.cast(o);
    }

    private static Bean bean(Class<?> c) { return beans.computeIfAbsent(c, Bean::new); }

    private static final class Bean {
        final Map<String, String> properties = new HashMap<>();
        final Map<String, Method> getters = new HashMap<>(), setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
        Constructor<?> constructor;

        Bean(Class<?> c) {
            try {
                constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            for (Method m : c.getMethods()) {
                String n = m.getName();
                if ((n.startsWith("get") || n.startsWith("is")) && m.getParameterCount() == 0 && m.getReturnType() != void.class
                        && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class && !m.isBridge()) {
                    getters.put(add(m), m);
                }
            }
            for (Field f : c.getFields()) if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) add(f);
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (m.getName().startsWith("set") && m.getParameterCount() == 1 && m.getReturnType() == void.class
                            && !Modifier.isStatic(m.getModifiers()) && known(m) && !setters.containsKey(name(m))) {
                        m.setAccessible(true);
                        setters.put(name(m), m);
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && known(f) && !fields.containsKey(name(f))) {
                        f.setAccessible(true);
                        fields.put(name(f), f);
                    }
                }
            }
        }

        private String add(Member m) {
            String p = name(m);
            // Names differing only in case collapse into one property here; the SDK's mapper
            // throws for such a conflict.
            properties.put(p.toLowerCase(Locale.US), p);
            return p;
        }

        private boolean known(Member m) { return properties.containsKey(name(m).toLowerCase(Locale.US)); }

        private static String name(Member m) {
            PropertyName a = m instanceof Method ? ((Method) m).getAnnotation(PropertyName.class) : ((Field) m).getAnnotation(PropertyName.class);
            if (a != null) return a.value();
            if (m instanceof Field) return m.getName();
            String n = m.getName();
            char[] s = n.substring(n.startsWith("is") ? 2 : 3).toCharArray();
            for (int i = 0; i < s.length && Character.isUpperCase(s[i]); i++) s[i] = Character.toLowerCase(s[i]);
            return new String(s);
        }
    }
}
