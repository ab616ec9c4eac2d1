/*
 * Keeps string values by key in the SharedPreferences given to initialize, reached through one
 * lazily created instance. initialize must run first, since saving uses the single editor it
 * creates and loading reads those preferences.
 */
package com.syravio.save;

import android.content.SharedPreferences;

public class ExorSaveManager {
    private SharedPreferences                   m_sharedPreferences = null;
    private SharedPreferences.Editor            m_preferencesEditor = null;


    private static ExorSaveManager              instance = null;
    public static ExorSaveManager getInstance() {
        if(instance == null) {
            instance = new ExorSaveManager();
        }
        return instance;
    }

    public void initialize(SharedPreferences appSharedPrefs)
    {
        m_sharedPreferences = appSharedPrefs;
        m_preferencesEditor = m_sharedPreferences.edit();
    }
    public boolean SaveManagerRequestSave(String key, String save)
    {
        m_preferencesEditor.putString(key, save);
        // commit writes synchronously and returns whether the write succeeded, which becomes the
        // result.
        return m_preferencesEditor.commit();
    }
    public String SaveManagerRequestLoad(String key)
    {
        return m_sharedPreferences.getString(key, "");
    }
}
