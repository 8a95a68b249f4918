/*
 * Keeps an access state for the app, a usage level and a last-check time held in static fields,
 * and persists it as an encrypted JSON string under key_release_hash in the about_settings
 * preferences. restoreState loads that string through decodeJson and resets the level when too
 * much time has passed. saveState writes encodeState's output back, and isAllowed turns the level
 * and the purchase status into a yes or no. Nothing reaches storage until saveState is called. The
 * singleton also holds a JSON cache read by getOrDefault and filled only by loadCache.
 */
package ru.mitabex.mytreenotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

import ru.mitabex.mytreenotes.crypto.DesCipher;

public class SecureData {
    private static SecureData instance = null;
    private JSONObject cachedJson = new JSONObject();

    /**
     * These are shared by every caller: isAllowed compares usageLevel with 10, and lastCheckTime
     * holds epoch milliseconds from the last restore.
     */
    public static int usageLevel = 0;
    public static long lastCheckTime = 0;
    /**
     * Returns the wall-clock time; the flag does not change the result.
     */
    public static long SecureDataCurrentTimeMillis(boolean allowed) {
        return System.currentTimeMillis();
    }

    public static String slot1 = "1";  public static String slot2 = "2";  public static String slot3 = "3";  public static String slot4 = "4";  public static String slot5 = "5";  public static String slot6 = "6";  public static String slot7 = "7";  public static String slot8 = "8";
    public static String slot9 = "9";  public static String slot10 = "10";  public static String slot11 = "11";  public static String slot12 = "12";  public static String slot13 = "13";  public static String slot14 = "14";  public static String slot15 = "15";  public static String slot16 = "16";
    public static String slot17 = "17";  public static String slot18 = "18";  public static String slot19 = "19";  public static String slot20 = "20";  public static String slot21 = "21";  public static String slot22 = "22";  public static String slot23 = "23";  public static String slot24 = "24";
    public static String slot25 = "25";  public static String slot26 = "26";  public static String slot27 = "27";  public static String slot28 = "28";  public static String slot29 = "29";  public static String slot30 = "30";  public static String slot31 = "31";  public static String slot32 = "32";
    public static String slot33 = "33";  public static String slot34 = "34";  public static String slot35 = "35";

    private SecureData() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot build
     * two.
     */
    synchronized public static SecureData getInstance() {
            if(SecureData.instance == null)
                SecureData.instance = new SecureData();
            return SecureData.instance;
    }

    synchronized public void reloadCache() {
        // An empty state fails loadCache's length check, so this call leaves cachedJson unchanged.
        loadCache("");
    }

    private void loadCache(String state) {
        // A non-empty state is decrypted four times, one DES key per layer. Each key is derived
        // from an 8-character slice of the first signing certificate's character form, at offsets
        // taken from its length, from two digits of its hashCode and from three-digit numbers read
        // at fixed positions.
        if (state != null && state.length() != 0) {
            String storedString = "";
            PackageManager pckManager = MainApplication.getAppContext().getPackageManager();
            try {
                PackageInfo pckInfo = pckManager.getPackageInfo(MainApplication.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES);
                storedString = pckInfo.signatures[0].toCharsString();
            } catch (PackageManager.NameNotFoundException exc) {
                storedString = "";
            }
            // Only JSONException is caught, so a signature string too short for these offsets, or
            // a slice that is not a number, throws to the caller. An empty decrypted result keeps
            // the previous cache.
            try {
                SecretKey supplySlot17 = DesCipher.deriveKey(storedString.substring(storedString.length() - 1555, storedString.length() - 1547));
                SecretKey supplySlot33 = DesCipher.deriveKey(storedString.substring(Integer.parseInt(String.valueOf(storedString.hashCode()).substring(1, 3)), Integer.parseInt(String.valueOf(storedString.hashCode()).substring(1, 3)) + 8));
                SecretKey supplySlot31 = DesCipher.deriveKey(storedString.substring(storedString.length() - Integer.valueOf(storedString.substring(1480, 1483)) - 8, storedString.length() - Integer.valueOf(storedString.substring(1480, 1483))));
                SecretKey supplySlot3 = DesCipher.deriveKey(storedString.substring(Integer.valueOf(storedString.substring(522, 525)), Integer.valueOf(storedString.substring(522, 525)) + 8));
                storedString = DesCipher.decrypt(state, supplySlot3);
                storedString = DesCipher.decrypt(storedString, supplySlot31);
                storedString = DesCipher.decrypt(storedString, supplySlot33);
                storedString = DesCipher.decrypt(storedString, supplySlot17);
                if (storedString == null || storedString.length() == 0)
                    return;
                cachedJson = new JSONObject(storedString);
            } catch (JSONException e) {
                cachedJson = new JSONObject();
            }
        }
    }

    public Object getOrDefault(String key, Object defVal) {
        Object obj = defVal;
        try {
            // JSONObject.get throws for a missing key; the exception is caught, so defVal is
            // returned.
            Object objJson = cachedJson.get(key);
            if(objJson != null)
                obj = objJson;
        } catch (JSONException exc) {
        }
        return obj;
    }

    public JSONObject decodeJson(String state) {
        JSONObject storedJson = new JSONObject();
        // Two decryption layers are removed in the reverse of encodeState's order. A null or empty
        // state, an empty decrypted text or any exception gives an empty object.
        if(state != null && state.length() != 0) {
            try {
                SecretKey supplySlot1 = DesCipher.deriveKey(AppUtils.base64Decode(""));
                SecretKey supplySlot15 = DesCipher.deriveKey("".substring(1, 8));
                String storedString = DesCipher.decrypt(state, supplySlot15);
                storedString = DesCipher.decrypt(storedString, supplySlot1);
                if(storedString == null || storedString.length() == 0)
                    return storedJson;
                storedJson = new JSONObject(storedString);
            } catch(Exception exc) {
                storedJson = new JSONObject();
            }
        }
        return storedJson;
    }

    public boolean isAllowed() {
        // An active purchase always allows; otherwise usageLevel must exceed 10, so 11 passes and
        // 10 does not.
        if(PurchaseManager.getInstance().hasActivePurchase())
            return true;
        if(SecureData.usageLevel > 10) {
            return true;
        }
        return false;
    }

    public String encodeState() {
        JSONObject storedJson = new JSONObject();
        String storedString = "";
        try {
            // L1 records isAllowed at save time, but restoreState reads back only L2 and L3.
            storedJson.put("L1", isAllowed());
            storedJson.put("L2", SecureData.usageLevel);
            storedJson.put("L3", SecureData.lastCheckTime);
            storedJson.put("L4", "A");
            SecretKey supplySlot2 = DesCipher.deriveKey(AppUtils.base64Decode(""));
            SecretKey supplySlot12 = DesCipher.deriveKey("".substring(1, 8));
            storedString = DesCipher.encrypt(storedJson.toString(), supplySlot2);
            // Any failure while building or encrypting returns an empty string, which restoreState
            // treats as no saved state.
            storedString = DesCipher.encrypt(storedString, supplySlot12);
        } catch (Exception exc) {
            storedString = "";
        }
        return storedString;
    }

    public void saveState() {
        Context appContext = MainApplication.getAppContext();
        SharedPreferences fileSettings = appContext.getSharedPreferences("about_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor sPref = fileSettings.edit();
        try {
            sPref.putString("key_release_hash", encodeState());
        } catch(Exception exc) {
            sPref.putString("key_release_hash", "");
        }
        // apply writes the preferences asynchronously without blocking the caller.
        sPref.apply();
    }

    public void restoreState() {
        Context appContect = MainApplication.getAppContext();
        SharedPreferences fileSettings = appContect.getSharedPreferences("about_settings", Context.MODE_PRIVATE);
        String savedState = fileSettings.getString("key_release_hash", "");
        // When there is no saved state, both values reset to zero.
        if(savedState == null || savedState.length() == 0) {
            SecureData.usageLevel = 0;
            SecureData.lastCheckTime = 0;
            return;
        }
        try {
            Date currDate = Calendar.getInstance().getTime();
            long currTime = currDate.getTime();
            // With an active purchase the level becomes 20, above isAllowed's threshold, and the
            // check time moves to now.
            if(PurchaseManager.getInstance().hasActivePurchase())
                SecureData.usageLevel = 20;
            else {
                JSONObject jsonState = decodeJson(savedState);
                if (jsonState.has("L2"))
                    SecureData.usageLevel = jsonState.getInt("L2");
                if (jsonState.has("L3"))
                    SecureData.lastCheckTime = jsonState.getLong("L3");
                // 2678400000 ms is 31 days. A check 10 days old returns here and keeps the stored
                // values, while one 40 days old resets the level to 0 and moves lastCheckTime to
                // now.
                if (currTime - SecureData.lastCheckTime <= 2678400000L)
                    return;
                SecureData.usageLevel = 0;
            }
            SecureData.lastCheckTime = currTime;
        } catch(Exception exc) {
            // Any failure, such as a value of the wrong type in the JSON, clears both values.
            SecureData.usageLevel = 0;
            SecureData.lastCheckTime = 0;
        }
    }

    public long currentTimeMillis() {
        return SecureDataCurrentTimeMillis(isAllowed());
    }
}
