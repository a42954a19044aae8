/*
 * Persists game state in Android SharedPreferences files. One shared file named "UserDefaults"
 * holds the unlock value, and each save slot has its own file named "UserDefaults" plus the slot
 * number, so slot 3 uses "UserDefaults3". saveSlot, createNewSave and saveCharNames write a
 * PageData's history, maps, title, background and two name buffers under fixed keys. loadSlot and
 * loadCharNames copy those keys back into a caller's PageData, and the small getters read single
 * keys for slot listings. Every write ends with commit(), which writes synchronously, so a read
 * right after a save sees the new values.
 */
package jp.pelvinor.ssn.kama.ja.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import jp.pelvinor.ssn.kama.page.R;
import jp.pelvinor.ssn.kama.ja.json.JsonUtil;
import jp.pelvinor.ssn.kama.ja.pages.PageData;

/**
 * セーブストレージ管理
 */
public class SaveStore {
    /**
     * Created lazily by getInstance; the class holds no other state, so every method works only
     * through the Context passed in.
     */
    private static SaveStore instance = null;

    private SaveStore() { }

    public static SaveStore getInstance() {
        if (instance == null) {
            instance = new SaveStore();
        }
        return instance;
    }

    /**
     * Wipes the shared "UserDefaults" file, including the "_unlocked_" value, but leaves every
     * per-slot file untouched.
     */
    public void clearUserDefaults(Context context) {
        clearPreferences(context, "UserDefaults");
    }

    /**
     * Stores the unlock value as an int in the shared file, overwriting any earlier value.
     */
    public void setUnlocked(Context context, int unlocked) {
        String unlockKey = "_unlocked_";
        String prefsName = "UserDefaults";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(unlockKey, unlocked);
        editor.commit();
    }

    /**
     * Removes every key one by one through a single editor and commits once. An empty file gets no
     * commit at all. The file itself remains; only its entries go.
     */
    public void clearPreferences(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> map = prefs.getAll();
        if (map.size() > 0) {
            for (Iterator<String> key = map.keySet().iterator(); key.hasNext(); editor.remove(key.next())) {}
            editor.commit();
        }
    }

    /**
     * Writes the full state into the slot. Maps and history are stored as JSON strings and the
     * history position as an int. savecount is read back and incremented, so the first save after
     * createNewSave stores 1. utime holds System.currentTimeMillis() at the moment of saving.
     */
    public void saveSlot(Context context, PageData pageData, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("all", JsonUtil.toJsonStringArrayMap(pageData.pageMap));
        editor.putString("line", JsonUtil.toJsonArray(pageData.history));
        editor.putInt("now", pageData.historyIndex);
        editor.putString("flag", JsonUtil.toJsonIntMap(pageData.indexMap));
        editor.putString("title", pageData.titleCache);
        editor.putString("background", pageData.lastUrl);
        // buffers must hold at least two entries: index 0 is stored as char1 and index 1 as char2.
        editor.putString("char1", pageData.buffers[0].toString());
        editor.putString("char2", pageData.buffers[1].toString());
        int savecount = prefs.getInt("savecount", 0) + 1;
        editor.putInt("savecount", savecount);
        editor.putLong("utime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Builds a fresh PageData and, when isReady() is false, sets its two default names from string
     * resources. It then writes that PageData under the same keys saveSlot uses, with savecount
     * reset to 0. The temporary PageData is cleared afterwards.
     */
    public void createNewSave(Context context, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        PageData pageData = new PageData();
        pageData.init();
        if (!pageData.isReady()) {
            pageData.setDefaultName(0, context.getString(R.string.NameInput_MainName));
            pageData.setDefaultName(1, context.getString(R.string.NameInput_SubName));
            pageData.setReady(true);
        }
        for (int i = 0; i < 2; i++) {
            pageData.buffers[i].append(pageData.getDefaultName(i));
        }
        editor.putString("all", JsonUtil.toJsonStringArrayMap(pageData.pageMap));
        editor.putString("line", JsonUtil.toJsonArray(pageData.history));
        editor.putInt("now", pageData.historyIndex);
        editor.putString("flag", JsonUtil.toJsonIntMap(pageData.indexMap));
        editor.putString("title", pageData.titleCache);
        editor.putString("background", pageData.lastUrl);
        editor.putString("char1", pageData.buffers[0].toString());
        editor.putString("char2", pageData.buffers[1].toString());
        editor.putInt("savecount", 0);
        editor.putLong("utime", System.currentTimeMillis());
        editor.commit();
        pageData.clearAll();
    }

    /**
     * A field whose key is absent keeps its current value in pageData. The exceptions are
     * historyIndex, which becomes -1 when "now" was never written, and titleCache and lastUrl,
     * which become null.
     */
    public void loadSlot(Context context, PageData pageData, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        String json = prefs.getString("all", null);
        if (json != null) {
            pageData.pageMap = JsonUtil.parseStringArrayMap(json);
        }
        String line = prefs.getString("line", null);
        if (line != null) {
            pageData.history = JsonUtil.parseStringList(line);
        }
        pageData.historyIndex = prefs.getInt("now", -1);
        String flag = prefs.getString("flag", null);
        if (flag != null) {
            pageData.indexMap = JsonUtil.parseIntMap(flag);
        }
        // Buffers are emptied first so the loaded name replaces the old one instead of being
        // appended. A missing name falls back to getDefaultName(i).
        pageData.buffers[0].delete(0, pageData.buffers[0].length());
        pageData.buffers[0].append(prefs.getString("char1", pageData.getDefaultName(0)));
        pageData.buffers[1].delete(0, pageData.buffers[1].length());
        pageData.buffers[1].append(prefs.getString("char2", pageData.getDefaultName(1)));
        pageData.titleCache = prefs.getString("title", null);
        pageData.lastUrl = prefs.getString("background", null);
    }

    /**
     * Returns null for a slot that was never saved or has been cleared; used to read a slot's
     * title without loading the whole slot.
     */
    public String getTitle(Context context, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        return prefs.getString("title", null);
    }

    /**
     * Updates only the two names and utime; savecount and every other key keep their stored
     * values.
     */
    public void saveCharNames(Context context, PageData pageData, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("char1", pageData.buffers[0].toString());
        editor.putString("char2", pageData.buffers[1].toString());
        editor.putLong("utime", System.currentTimeMillis());
        editor.commit();
    }

    public String getBackground(Context context, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        return prefs.getString("background", null);
    }

    /**
     * Reloads the names the same way loadSlot does, without touching any other field.
     */
    public void loadCharNames(Context context, PageData pageData, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        pageData.buffers[0].delete(0, pageData.buffers[0].length());
        pageData.buffers[0].append(prefs.getString("char1", pageData.getDefaultName(0)));
        pageData.buffers[1].delete(0, pageData.buffers[1].length());
        pageData.buffers[1].append(prefs.getString("char2", pageData.getDefaultName(1)));
    }

    /**
     * 0 means the slot has no timestamp, for example when it was never written or has been
     * cleared.
     */
    public long getUpdateTime(Context context, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        return prefs.getLong("utime", 0L);
    }

    public int getSaveCount(Context context, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("UserDefaults" + slot, Context.MODE_PRIVATE);
        return prefs.getInt("savecount", 0);
    }

    /**
     * Empties the slot's file; afterwards getTitle returns null and getSaveCount returns 0 for
     * that slot.
     */
    public void clearSlot(Context context, int slot) {
        clearPreferences(context, "UserDefaults" + slot);
    }
}
