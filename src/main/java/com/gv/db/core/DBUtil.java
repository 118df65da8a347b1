package com.gv.db.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a bean class to a table: the table is named after the class, each instance field is a
 * column (numbers and booleans INTEGER/REAL, strings TEXT, anything else TEXT holding JSON), and
 * the field "id" (else the first field) is the primary key.
 */
public class DBUtil {

    private static final Gson gson = new Gson();

    public static String getTableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static List<Field> getColumns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                fields.add(f);
            }
        }
        return fields;
    }

    public static String getKeyColumn(Class<?> clazz) {
        List<Field> fields = getColumns(clazz);
        for (Field f : fields) {
            if (f.getName().equals("id")) {
                return "id";
            }
        }
        return fields.isEmpty() ? null : fields.get(0).getName();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    public static void createTable(SQLiteDatabase db, Class<?> clazz) {
        String key = getKeyColumn(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(getTableName(clazz)).append("` (");
        boolean first = true;
        for (Field f : getColumns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('`').append(f.getName()).append("` ").append(sqlType(f.getType()));
            if (f.getName().equals(key)) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    public static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        JsonObject tree = gson.toJsonTree(entity).getAsJsonObject();
        for (Field f : getColumns(entity.getClass())) {
            String name = f.getName();
            JsonElement e = tree.get(name);
            if (e == null || e.isJsonNull()) {
                values.putNull(name);
            } else if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                if (p.isBoolean()) {
                    values.put(name, p.getAsBoolean() ? 1 : 0);
                } else {
                    values.put(name, p.getAsString());
                }
            } else {
                values.put(name, e.toString());
            }
        }
        return values;
    }

    public static <T> T fromCursor(Cursor cursor, Class<T> clazz) {
        JsonObject obj = new JsonObject();
        for (Field f : getColumns(clazz)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0 || cursor.isNull(i)) {
                obj.add(f.getName(), JsonNull.INSTANCE);
                continue;
            }
            Class<?> t = f.getType();
            if (t == boolean.class || t == Boolean.class) {
                obj.addProperty(f.getName(), cursor.getLong(i) != 0);
            } else if ("INTEGER".equals(sqlType(t))) {
                obj.addProperty(f.getName(), cursor.getLong(i));
            } else if ("REAL".equals(sqlType(t))) {
                obj.addProperty(f.getName(), cursor.getDouble(i));
            } else if (t == String.class || t == char.class || t == Character.class) {
                obj.addProperty(f.getName(), cursor.getString(i));
            } else {
                String s = cursor.getString(i);
                JsonElement v;
                try {
                    v = JsonParser.parseString(s);
                } catch (JsonParseException ex) {
                    v = new JsonPrimitive(s);
                }
                obj.add(f.getName(), v);
            }
        }
        return gson.fromJson(obj, clazz);
    }
}
