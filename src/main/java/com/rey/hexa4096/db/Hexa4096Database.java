/*
 * Keeps the game's settings and progress in a SimpleDatabase named "app_data_v2", where every
 * value is stored as text and read back through typed getters with defaults. The constructor first
 * moves data from the older "app_data" store, so each accessor sees migrated values from its first
 * call. Saved board states are written as a JSON array holding one number array per state. Reading
 * them back yields a fixed three-slot array of 54-byte boards.
 */
package com.rey.hexa4096.db;

import android.content.Context;

import com.rey.hexa4096.SimpleDatabase;

import org.json.JSONArray;
import org.json.JSONException;

public class Hexa4096Database {
    private Context mContext;
    private volatile SimpleDatabase mSimpleDatabase;

    public Hexa4096Database(Context context){
        mContext = context;
        mSimpleDatabase = new SimpleDatabase(mContext, "app_data_v2");
        transferOldData();
    }

    /**
     * Runs only when the old store holds "tutorial", and clears that store after copying so later
     * launches skip it. If any step throws, the new store is wiped to drop a partial copy. The old
     * store is then left intact, so the next construction tries again.
     */
    private void transferOldData(){
        SecurePreferences pref = new SecurePreferences(mContext, "app_data", "SECURE_PREFS_KEY_PLACEHOLDER", true);
        try {
            if (pref.containsKey("tutorial")){
                mSimpleDatabase.put("logged_in", pref.getBoolean("logged_in", false));
                mSimpleDatabase.put("remove_ad", pref.getBoolean("remove_ad", false));
                mSimpleDatabase.put("state_data", pref.getString("state_data"));
                mSimpleDatabase.put("undo", pref.getInt("undo", 2));
                mSimpleDatabase.put("tutorial", pref.getInt("tutorial", 0));
                mSimpleDatabase.put("best", pref.getInt("best", 0));
                mSimpleDatabase.put("sound", pref.getBoolean("sound", true));
                mSimpleDatabase.put("music", pref.getBoolean("music", true));
                mSimpleDatabase.put("last_share_score", pref.getInt("last_share_score", 10000));
                pref.clear();
            }
        }
        catch (Exception ignored){
            mSimpleDatabase.clear();
        }
    }

    public boolean isLoggedIn(){
        return mSimpleDatabase.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean b){
        mSimpleDatabase.put("logged_in", b);
    }

    public boolean isAdRemoved(){
        return mSimpleDatabase.getBoolean("remove_ad", false);
    }

    /**
     * Always returns three slots when the JSON parses, and slots beyond the stored count stay
     * null. For example, two stored boards give {b0, b1, null}. Malformed JSON, or a bad element
     * anywhere, returns null.
     */
    public byte[][] getStates(){
        String data = mSimpleDatabase.getString("state_data");
        if (data != null){
            try{
                JSONArray array = new JSONArray(data);
                byte[][] result = new byte[3][];
                for (int i = 0, l = Math.min(3, array.length()); i < l; i++){
                    result[i] = toBytes(array.getJSONArray(i));
                }

                return result;
            }
            catch (JSONException ignored){}
        }

        return null;
    }

    /**
     * Stops at the first null entry, so {a, null, c} stores only a. When nothing is stored, the
     * key is removed so getStates returns null.
     */
    public void setStates(byte[][] states){
        if (states == null)
            mSimpleDatabase.remove("state_data");
        else{
            JSONArray array = new JSONArray();
            for (int i = 0; i < states.length; i++){
                if (states[i] == null)
                    break;
                else
                    array.put(toJsonArray(states[i]));
            }

            if (array.length() > 0)
                mSimpleDatabase.put("state_data", array.toString());
            else
                mSimpleDatabase.remove("state_data");
        }
    }

    /**
     * Each byte is stored as its signed value, so -1 stays -1 and reads back unchanged through
     * toBytes.
     */
    private JSONArray toJsonArray(byte[] data){
        JSONArray array = new JSONArray();
        for (int i = 0; i < data.length; i++)
            array.put(data[i]);

        return array;
    }

    /**
     * Always returns exactly 54 bytes: shorter arrays are padded with -1 and longer ones
     * truncated. The (byte) cast keeps only the low 8 bits, so 255 becomes -1.
     */
    private byte[] toBytes(JSONArray obj) throws JSONException{
        byte[] bytes = new byte[54];
        int l = Math.min(54, obj.length());
        for (int i = 0; i < l; i++)
            bytes[i] = (byte)obj.getInt(i);
        for (int i = l; i < 54; i++)
            bytes[i] = -1;

        return bytes;
    }

    /**
     * Caps the stored value at 2, so a stored 5 reads as 2. Smaller or negative values pass
     * through unchanged.
     */
    public int getUndoCount(){
        return Math.min(2, mSimpleDatabase.getInt("undo", 2));
    }

    public void setUndoCount(int c){
        mSimpleDatabase.put("undo", c);
    }

    public int getTutorialStep(){
        return mSimpleDatabase.getInt("tutorial", 0);
    }

    public void setTutorialStep(int step){
        mSimpleDatabase.put("tutorial", step);
    }

    public int getBestScore(){
        return mSimpleDatabase.getInt("best", 0);
    }

    public void setBestScore(int score){
        mSimpleDatabase.put("best", score);
    }

    public boolean isSoundOn(){
        return mSimpleDatabase.getBoolean("sound", true);
    }

    public void setSoundOn(boolean b){
        mSimpleDatabase.put("sound", b);
    }


    public boolean isMusicOn(){
        return mSimpleDatabase.getBoolean("music", true);
    }

    public void setMusicOn(boolean b){
        mSimpleDatabase.put("music", b);
    }

    public int getLastSharedScore(){
        // Defaults to 10000 when nothing has been stored, matching the default used during
        // migration.
        return mSimpleDatabase.getInt("last_share_score", 10000);
    }

    public void setLastSharedScore(int score){
        mSimpleDatabase.put("last_share_score", score);
    }

    public int getGameCount(){
        return mSimpleDatabase.getInt("game_count", 0);
    }

    public void setGameCount(int count){
        mSimpleDatabase.put("game_count", count);
    }
}
