/*
 * Turns a resource name and type into a resource id of the running app at run time, using the
 * context's own package name, so code can reach resources without compile-time R references. Most
 * methods call Resources.getIdentifier, which returns 0 when nothing matches. Styleable entries go
 * through a reflective scan of the nested classes of <package>.R instead, because a styleable
 * group is an int array rather than a single id. Only the two getIdByName overloads log a miss.
 */
package com.belnedor.sdk.center;

import android.app.Activity;
import android.content.Context;

import com.belnedor.sdk.util.Utils;

import java.lang.reflect.Field;

/**
 * 根据名字获取资源id
 */

public class MResource {

    /**
     * getIdByName:(通过资源名字获取资源id，找不到时返回0)
     */
    public static int getIdByName(Activity activity, String className, String name) {

        // The package and resources come from the application context, so the result is the same
        // as calling the Context overload with that context.
        Context context = activity.getApplication().getApplicationContext();
        String packageName = context.getPackageName();

        int id = context.getResources().getIdentifier(name, className,
                packageName);
        // A miss is only logged; 0 is still returned, so callers must check for 0 before using the
        // id.
        if (id == 0) {
            Utils.E("getIdByName err=>  " + "name " + " " + name + "  className " + " " + className);
        }
        return id;
    }

    /**
     * getIdByName:(通过资源名字获取资源id，找不到时返回0)
     */
    public static int getIdByName(Context context, String className, String name) {

        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, className,
                packageName);
        if (id == 0) {
            Utils.E("getIdByName err=>  " + "name " + " " + name + "  className " + " " + className);
        }
        return id;
    }


    /**
     * Unlike getIdByName, these typed helpers return 0 on a miss without logging.
     */
    public static int getIdById(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "id",
                packageName);
        return id;
    }

    public static int getIdByLayout(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "layout",
                packageName);
        return id;
    }

    public static int getIdByDrawable(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "drawable",
                packageName);
        return id;
    }

    public static int getIdByColor(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "color",
                packageName);
        return id;
    }

    public static String getStringByString(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "string",
                packageName);
        // The id is not checked here, so a missing name reaches getString as 0, which makes
        // Resources throw NotFoundException.
        return context.getResources().getString(id);
    }

    public static int getIdByStyle(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "style", packageName);
        return id;
    }

    public static int[] getIdsByStyleableArray(Context context, String name) {
        // Gives null when no field matches, since casting null succeeds; the matched field must
        // hold an int array, as a whole styleable group does.
        return (int[]) getResourceId(context, name, "styleable");
    }

    public static int getIdByStyleable(Context context, String name) {
        // 找不到时同 getIdentifier 一样为 0
        Object id = getResourceId(context, name, "styleable");
        // A miss comes back as null and is mapped to 0, the same as getIdentifier; a matched entry
        // must hold a boxed Integer, such as an attribute index.
        return id == null ? 0 : (Integer) id;
    }

    // 通过反射在 <包名>.R 的内部类中查找字段值
    private static Object getResourceId(Context context, String name, String type) {
        // Any failure, such as a missing R class or a field that cannot be read, is printed and
        // falls through to return null. Only public nested classes are scanned, because getClasses
        // returns public members only.
        String className = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            for (Class<?> childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                // The type is matched against the nested class's simple name, so "styleable"
                // selects R.styleable. A name such as "MyView" then yields that group's int array,
                // and "MyView_title" yields its Integer index; field.get(null) works because R
                // fields are static.
                if (simple.equals(type)) {
                    for (Field field : childClass.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
