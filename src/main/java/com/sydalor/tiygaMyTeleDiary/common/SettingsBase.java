/*
 * Base for app settings kept in a private SharedPreferences file. It holds the login email and
 * password, plus a session id kept only in memory. The constructor opens the preferences through
 * the application context, so the Application must already exist. Subclasses call Load to pull
 * saved credentials into fields, and they use the typed load and save helpers to keep their own
 * keys in the same file.
 */
package com.sydalor.tiygaMyTeleDiary.common;

import android.content.Context;
import android.content.SharedPreferences;

public abstract  class SettingsBase {

    private static final String SETTINGS_NAME = "Settings.dat";

    private static final String SETT_EMAIL = "Email";
    private static final String SETT_PASSWORD = "Password";

    private String mEmail = null;
    private String mPassword = null;
    private String mSessionId = null;

    private SharedPreferences mSettings = null;

    protected SettingsBase() {
        mSettings = TiygaApplication.getContext().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keys that were never saved come back as null, so hasCredentials stays false until both
     * values have been stored.
     */
    protected void Load() {
        mEmail = loadString(SETT_EMAIL, null);
        mPassword = loadString(SETT_PASSWORD, null);
    }

    protected void saveString(String name, String value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(name, value);
        // commit writes synchronously, so the value is on disk by the time this returns.
        editor.commit();
    }

    protected String loadString(String name, String defVal) {
        String val = mSettings.getString(name, defVal);
        return val;
    }

    protected int loadInt(String name, int defVal) {
        int val = mSettings.getInt(name, defVal);
        return val;
    }

    protected void saveInt(String name, Integer value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void setCredentials(String aEmail, String aPassword) {
        mEmail = aEmail;
        mPassword = aPassword;
        saveString(SETT_EMAIL, mEmail);
        saveString(SETT_PASSWORD, mPassword);
    }

    public String email() {
        return mEmail;
    }

    public String password() {
        return mPassword;
    }

    public boolean hasCredentials() {
        return ((mEmail != null) && (mPassword != null));
    }

    public String sessionId() {
        return mSessionId;
    }

    public void setSessionId(String anId) {
        // The session id is never written to preferences; it is lost when the object goes away.
        mSessionId = anId;
    }

}
