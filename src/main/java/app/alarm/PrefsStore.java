/*
 * Persists objects as Gson JSON in the "default_sp" SharedPreferences, keyed by fully qualified
 * class name. save keys by the object's runtime class, so load finds the value only when given
 * that same class.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PrefsStore {

    public static <T> T load(Context context, Class<T> clazz) {
        // A missing, empty or unparseable value yields null.
        String json = getString(context, classKey(clazz), null);
        T val = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                val = new Gson().fromJson(json, clazz);
            } catch (Exception e) {
                // Ignore parse errors and return null.
            }
        }
        return val;
    }

    public static void save(Context context, Object object) {
        saveString(context, classKey(object.getClass()), new Gson().toJson(object));
    }

    public static String classKey(Class<?> cls) {
        return cls.getName();
    }


    public static void saveString(Context context, String key, String value){
        SharedPreferences prefs = context.getSharedPreferences("default_sp", Context.MODE_PRIVATE);
        // 创建一个Editor对象
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously on the calling thread.
        editor.putString(key, value);
        // 提交
        editor.commit();
    }

    public static String getString(Context context, String key, String defV){
        SharedPreferences prefs = context.getSharedPreferences("default_sp", Context.MODE_PRIVATE);
        return prefs.getString(key, defV);
    }

}
