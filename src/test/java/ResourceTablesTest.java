/*
 * Uses reflection to check a set of generated resource-id tables, each a class whose nested
 * classes hold static int and int[] fields. The read helper flattens one table into sorted
 * "type.name" to value-text entries. The first test requires every table to match the first one
 * exactly, then checks the first table's ids. The second test checks that each styleable int is a
 * valid index into its array and that the entry there is the expected attribute id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Test;

public class ResourceTablesTest {
    /**
     * The first entry is the reference that every other table is compared against.
     */
    private static final Class<?>[] TABLES = {
        android.support.v4.R.class,
        android.support.compat.R.class,
        android.support.coreui.R.class,
        android.support.coreutils.R.class,
        android.support.fragment.R.class,
        android.support.graphics.drawable.R.class,
        android.support.graphics.drawable.animated.R.class,
        android.support.mediacompat.R.class,
        com.google.android.gms.R.class,
    };

    /** "type.name" of every field to its value as text. */
    private static Map<String, String> read(Class<?> table) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        for (Class<?> type : table.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Passing null works only because the fields are static.
                Object value = field.get(null);
                // Arrays are turned into text so that equal contents compare equal, since two
                // distinct int[] objects never do.
                String text = value instanceof int[] ? Arrays.toString((int[]) value) : value.toString();
                fields.put(type.getSimpleName() + "." + field.getName(), text);
            }
        }
        return fields;
    }

    @Test
    public void everyPackageGivesTheSameIdsAndEachTypeHasItsOwnByte() throws Exception {
        Map<String, String> reference = read(TABLES[0]);
        for (Class<?> table : TABLES) {
            Map<String, String> fields = read(table);
            // Comparing key sets first catches fields that are missing on either side before
            // values are compared.
            assertEquals(table.getName() + " names", reference.keySet(), fields.keySet());
            for (String name : reference.keySet()) {
                assertEquals(table.getName() + "." + name, reference.get(name), fields.get(name));
            }
        }
        Map<Integer, String> typeOfByte = new HashMap<>();
        // Only the first table is checked, because the loop above proved the others identical.
        // Styleable is skipped because it holds arrays and indexes rather than ids.
        for (Class<?> type : TABLES[0].getDeclaredClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            Set<Integer> ids = new HashSet<>();
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String where = type.getSimpleName() + "." + field.getName() + " = 0x" + Integer.toHexString(id);
                assertTrue(where + " is not unique", ids.add(id));
                assertEquals(where + " is outside the 0x7f package", 0x7f, id >>> 24);
                // The middle byte is the type byte, so 0x7f030001 gives 0x03. putIfAbsent returns
                // the type that claimed the byte first, or null if no type has claimed it yet.
                String owner = typeOfByte.putIfAbsent((id >> 16) & 0xff, type.getSimpleName());
                assertTrue(where + " shares its type byte with " + owner, owner == null || owner.equals(type.getSimpleName()));
            }
        }
    }

    @Test
    public void everyStyleableIndexPointsAtItsAttribute() throws Exception {
        for (Class<?> table : TABLES) {
            Class<?> styleable = Class.forName(table.getName() + "$styleable");
            Class<?> attr = Class.forName(table.getName() + "$attr");
            Map<String, int[]> arrays = new HashMap<>();
            for (Field field : styleable.getDeclaredFields()) {
                if (field.getType() == int[].class) {
                    arrays.put(field.getName(), (int[]) field.get(null));
                }
            }
            for (Field field : styleable.getDeclaredFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                String name = field.getName();
                String array = null;
                for (String candidate : arrays.keySet()) {
                    // Keeps the longest matching prefix, so with arrays "A" and "A_B", the field
                    // "A_B_c" picks "A_B".
                    if (name.startsWith(candidate + "_") && (array == null || candidate.length() > array.length())) {
                        array = candidate;
                    }
                }
                String where = table.getName() + ".styleable." + name;
                assertNotNull(where + " names no array", array);
                int[] ids = arrays.get(array);
                int index = field.getInt(null);
                assertTrue(where + " = " + index + " is outside " + array, index >= 0 && index < ids.length);
                String attribute = name.substring(array.length() + 1);
                if (attribute.startsWith("android_")) {
                    // Names with an android_ prefix must point at framework ids, whose top 16 bits
                    // are 0x0101, rather than at this table's attr class.
                    assertEquals(where + " is no framework attribute", 0x0101, ids[index] >>> 16);
                } else {
                    // getField throws if the attr class has no field with that name, which makes
                    // the test fail.
                    assertEquals(where, attr.getField(attribute).getInt(null), ids[index]);
                }
            }
        }
    }
}
