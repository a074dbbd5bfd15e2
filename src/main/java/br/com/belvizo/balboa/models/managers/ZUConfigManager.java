/*
 * Loads the app's settings once from the bundled "balboa_config.json" asset and exposes them
 * through getters and setters, while the chosen language and the consent flag are kept in the
 * SharedPreferences file named after the package. The single instance is built on the first
 * getInstance call, and its constructor runs load(), so every getter reflects the asset from then
 * on. Any failure while reading the asset is caught and printed, so the fields it did not reach
 * stay null or false. The language methods use the list read from the asset, whose first entry is
 * the fallback, and they mirror the chosen language into ZUApplication.mLanguage.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all configuration informations from the app
 *
 */

public class ZUConfigManager {
    /**
     * Holder class: the JVM runs its initializer once, on the first getInstance call, so the
     * config is read at that moment and not when the app loads the outer class.
     */
    private static class Singleton {
        private static final ZUConfigManager INSTANCE = new ZUConfigManager();
    }
    private boolean hasIntro;

    /**
     * The Flurry and Adjust fields are not read by load(); they stay null until a caller sets
     * them.
     */
    private String flurryID;
    private String adjustAppToken;
    private String adjustEventToken;

    private String chromecastId;
    private String moreAppsURLPrefix;
    private String partnerURL;
    private String storeURL;
    private String admobID;
    private String admobAppID;
    private ArrayList<String> availableLanguages;
    private String defaultLanguage;

    public static ZUConfigManager getInstance(){
        return ZUConfigManager.Singleton.INSTANCE;
    }
    private ZUConfigManager(){
        load();
    }
    private void load(){
        try {
            JSONObject jsonObject = new JSONObject(ZUFileHelper.loadJSONFromAssets("balboa_config.json"));

            // Each getString or getBoolean throws JSONException when its key is missing, which
            // ends the whole sequence; for example, if "hasIntro" is absent, admobID, admobAppID
            // and the language list all stay unset.
            this.setMoreAppsURLPrefix(jsonObject.getString("moreAppsURLPrefix"));
            this.setPartnerURL(jsonObject.getString("partnerURL"));
            this.setStoreURL(jsonObject.getString("storeURL"));
            this.setChromecastId(jsonObject.getString("chromecastID"));
            this.setHasIntro(jsonObject.getBoolean("hasIntro"));
            this.setAdmobID(jsonObject.getString("admobID"));
            this.setAdmobAppID(jsonObject.getString("admobAppID"));

            this.setAvailableLanguages(jsonObject.getJSONArray("availableLanguages"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFlurryID() {
        return flurryID;
    }


    public void setFlurryID(String flurryID) {
        this.flurryID = flurryID;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public void setAdjustAppToken(String adjustAppToken) {
        this.adjustAppToken = adjustAppToken;
    }

    public String getAdjustEventToken() {
        return adjustEventToken;
    }

    public void setAdjustEventToken(String adjustEventToken) {
        this.adjustEventToken = adjustEventToken;
    }


    public String getMoreAppsURLPrefix() {
        return moreAppsURLPrefix;
    }

    public void setMoreAppsURLPrefix(String moreAppsURLPrefix) {
        this.moreAppsURLPrefix = moreAppsURLPrefix;
    }

    public String getPartnerURL() {
        return partnerURL;
    }

    public void setPartnerURL(String partnerURL) {
        this.partnerURL = partnerURL;
    }

    public String getStoreURL() {
        return storeURL;
    }

    public void setStoreURL(String storeURL) {
        this.storeURL = storeURL;
    }

    public String getAdmobID() {
        return admobID;
    }

    public void setAdmobID(String admobID) {
        this.admobID = admobID;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public String getChromecastId() {
        return chromecastId;
    }

    public void setChromecastId(String chromecastId) {
        this.chromecastId = chromecastId;
    }

    public boolean hasIntro() {
        return hasIntro;
    }

    public void setHasIntro(boolean hasIntro) {
        this.hasIntro = hasIntro;
    }

    public ArrayList<String> getAvailableLanguages() {
        return availableLanguages;
    }

    /**
     * Builds a new list on each call, and the first entry also becomes defaultLanguage; for
     * ["pt","en"] the default is "pt". An empty array gives an empty list and leaves
     * defaultLanguage as it was. If an entry fails to read, the list keeps only the entries read
     * before it.
     */
    private void setAvailableLanguages(JSONArray jsonArray) {
        try {
            availableLanguages = new ArrayList<String>();
            for (int index = 0; index < jsonArray.length(); index++) {
                String object = jsonArray.getString(index);
                if(index == 0)
                    defaultLanguage = object;
                availableLanguages.add(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current language saved at SharedPreferences
     * If there is no current language it verifies if the default phone language is avaliable at the app and set it
     * If the default phone language is not available at the app it return the app DEFAULT language
     * @return  Current language
     */
    public String getCurrentLanguage(){
        SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(ZUApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        // The empty string marks that no language has been stored yet.
        String language = prefs.getString("defaultLanguage", "");

        if (language.equals("")){
            // Locale.getLanguage() gives a bare code such as "pt", and contains() needs an exact
            // match, so a list entry like "pt-BR" would not match it.
            language = Locale.getDefault().getLanguage();
            if (availableLanguages.contains(language)) {
                // Saving the choice means later calls take the stored branch, so a later change of
                // the device locale is ignored.
                setCurrentLanguage(language);
            } else {
                language = defaultLanguage;
                setCurrentLanguage(language);
            }
        } else {
            // Fills mLanguage from the stored value only when it is still unset, and never
            // overwrites a value that is already there.
            if (ZUApplication.mLanguage == null)
                ZUApplication.mLanguage = language;
        }

        return language;
    }

    /**
     * Save the desired language to the SharedPreferences
     * @param language Language to be saved
     */
    public void setCurrentLanguage(String language){
        SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(ZUApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("defaultLanguage", language);
        // commit() writes synchronously, so the stored language is on disk before mLanguage is
        // updated.
        editor.commit();
        ZUApplication.mLanguage = language;
    }

    /**
     * @return True if the user has given consent
     */
    public boolean hasConsent() {
        SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(ZUApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return prefs.getBoolean("hasConsent", false);
    }

    /**
     * Set the flag to know when the user has given consent
     */
    public void setConsent()
    {
        SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(ZUApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so hasConsent() returns true right after this call.
        editor.putBoolean("hasConsent", true).apply();
    }
}
