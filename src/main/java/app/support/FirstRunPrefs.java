/*
 * Keeps one boolean, "isFirst", in the private "data" preferences, reached through a lazily
 * created shared instance. It reads true until setFirstRun stores otherwise.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvevex.model.mini.base.MyApplication;

public class FirstRunPrefs {

    private final SharedPreferences prefs;

    private static FirstRunPrefs instance;

    public static synchronized FirstRunPrefs getInstance() {
        if (instance == null) {
            instance = new FirstRunPrefs();
        }

        return instance;
    }

    public FirstRunPrefs() {
        // MyApplication.appContext must be set before the first instance is built.
        prefs = MyApplication.appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public void setFirstRun(boolean isFirst){
        prefs.edit().putBoolean("isFirst", isFirst).apply();
    }

    public boolean isFirstRun(){
        return prefs.getBoolean("isFirst", true);
    }
}
