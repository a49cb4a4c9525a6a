/*
 * Backs up and restores the app's default SharedPreferences as one encoded string, kept alongside
 * a data-save setting and seven database version numbers. To save, exportPreferences fills the
 * string and the setters fill the numbers. saveSettings then writes everything as name=value pairs
 * joined by commas. To restore, parseSettings reads the file back into the same fields and the
 * getters expose the versions read. restorePreferences then wipes the preferences and replays the
 * string, which holds key:value:type entries joined by semicolons.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.Map;

public class PreferenceBackup implements Serializable {
    private int carboDbVersion;
    /**
     * Saved as data_save_kbn; parseSettings stores 1 when that entry has nothing after the equals
     * sign.
     */
    private int dataSaveKbn;
    private int dmlifeDbVersion;
    private int kibunDbVersion;
    private int mainDbVersion;
    private int metaDbVersion;
    /**
     * Encoded preference snapshot; null until exportPreferences or parseSettings assigns it, and
     * restorePreferences does nothing while it is null.
     */
    private String preference;
    private int walkDbVersion;
    private int weighDbVersion;

    /**
     * Removes every key of the default preferences through one editor and commits synchronously,
     * so the removals are stored before restorePreferences opens its own editor; with no keys, no
     * commit is made.
     */
    private void clearPreferences(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        Map<String, ?> all = defaultSharedPreferences.getAll();
        if (all.size() > 0) {
            for (String key : all.keySet()) {
                edit.remove(key);
            }
            edit.commit();
        }
    }

    /**
     * Stores all default preferences as "key:value:type" entries separated by ';'.
     * Type 1 = String, 2 = int, 3 = long, 4 = float, 5 = boolean.
     */
    public void exportPreferences(Context context) {
        // Declared outside the loop, so a key for which all five reads throw, such as a string
        // set, is written with the previous key's value and type, or with an empty value and type
        // 0 when it comes first; restorePreferences later skips type 0.
        String value = "";
        int valueType = 0;
        this.preference = "";
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> all = defaultSharedPreferences.getAll();
        if (all.size() > 0) {
            for (String key : all.keySet()) {
                // Type is found by trial: a SharedPreferences getter throws ClassCastException
                // when the stored value has another type, so the first read that succeeds decides
                // it, e.g. a stored int fails getString and passes getInt, giving type 2.
                try {
                    // Only string values go through AppState.escapeSpecialChars, and
                    // restorePreferences reverses it only for type 1 entries; numbers and booleans
                    // are written with String.valueOf.
                    value = AppState.escapeSpecialChars(defaultSharedPreferences.getString(key, ""));
                    valueType = 1;
                } catch (Exception e) {
                    try {
                        value = String.valueOf(defaultSharedPreferences.getInt(key, 0));
                        valueType = 2;
                    } catch (Exception e2) {
                        try {
                            value = String.valueOf(defaultSharedPreferences.getLong(key, 0L));
                            valueType = 3;
                        } catch (Exception e3) {
                            try {
                                value = String.valueOf(defaultSharedPreferences.getFloat(key, 0.0f));
                                valueType = 4;
                            } catch (Exception e4) {
                                try {
                                    value = String.valueOf(defaultSharedPreferences.getBoolean(key, false));
                                    valueType = 5;
                                } catch (Exception e5) {
                                    // value and type stay as they were
                                }
                            }
                        }
                    }
                }
                StringBuilder sb = new StringBuilder();
                // No semicolon goes before the first entry, so an int count of 3 and a true
                // boolean sound give "count:3:2;sound:true:5", in whatever order the map yields
                // the keys.
                if (this.preference.equals("")) {
                    sb.append("");
                } else {
                    sb.append(this.preference);
                    sb.append(";");
                }
                sb.append(key);
                sb.append(":");
                sb.append(value);
                sb.append(":");
                sb.append(String.valueOf(valueType));
                this.preference = sb.toString();
            }
        }
    }

    public int getCarboDbVersion() {
        return this.carboDbVersion;
    }

    public int getDmlifeDbVersion() {
        return this.dmlifeDbVersion;
    }

    public int getKibunDbVersion() {
        return this.kibunDbVersion;
    }

    public int getMainDbVersion() {
        return this.mainDbVersion;
    }

    public int getMetaDbVersion() {
        return this.metaDbVersion;
    }

    public int getWalkDbVersion() {
        return this.walkDbVersion;
    }

    public int getWeighDbVersion() {
        return this.weighDbVersion;
    }

    /**
     * Reads the comma-separated name=value file and copies known names into the fields, ignoring
     * unknown names; returns false on any exception, and fields assigned before the failing entry
     * keep their new values.
     */
    public boolean parseSettings(Context context, String fileName) {
        String value;
        try {
            String[] entries = AppState.readInternalFileText(context, fileName).split(",");
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    String[] pair = entries[i].split("=");
                    if (pair[0].equals("data_save_kbn")) {
                        int saveKbn = 1;
                        // Here a missing value defaults to 1, while a version entry such as
                        // "meta_db_version=" splits into one part, so pair[1] throws and the whole
                        // parse returns false.
                        if (pair.length == 2) {
                            saveKbn = Integer.parseInt(pair[1]);
                        }
                        this.dataSaveKbn = saveKbn;
                    } else if (pair[0].equals("meta_db_version")) {
                        this.metaDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("main_db_version")) {
                        this.mainDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("walk_db_version")) {
                        this.walkDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("weigh_db_version")) {
                        this.weighDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("carbo_db_version")) {
                        this.carboDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("kibun_db_version")) {
                        this.kibunDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("dmlife_db_version")) {
                        this.dmlifeDbVersion = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("preference")) {
                        // Exactly one equals sign yields two parts; with nothing after the name,
                        // or with a further equals sign in the value, preference becomes empty.
                        if (pair.length == 2) {
                            value = pair[1];
                        } else {
                            value = "";
                        }
                        this.preference = value;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    public void restorePreferences(Context context) {
        String[] entries;
        String savedPreference = this.preference;
        // A null string leaves the preferences untouched, but an empty one still clears them all,
        // since "".split(";") gives one empty entry that is then skipped.
        if (!(savedPreference == null || (entries = savedPreference.split(";")) == null)) {
            clearPreferences(context);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            for (int i = 0; i < entries.length; i++) {
                String[] parts = entries[i].split(":");
                // Entries without exactly three parts are skipped; an empty string value survives,
                // as "name::1" splits into name, an empty value and 1.
                if (parts.length == 3) {
                    // Types 1 to 5 mirror exportPreferences and any other type is skipped; a
                    // NumberFormatException from a bad number propagates before the commit, so no
                    // new value is saved while the earlier clear is already committed.
                    if (Integer.parseInt(parts[2]) == 1) {
                        edit.putString(parts[0], AppState.unescapeSpecialChars(parts[1]));
                    } else if (Integer.parseInt(parts[2]) == 2) {
                        edit.putInt(parts[0], Integer.parseInt(parts[1]));
                    } else if (Integer.parseInt(parts[2]) == 3) {
                        edit.putLong(parts[0], Long.parseLong(parts[1]));
                    } else if (Integer.parseInt(parts[2]) == 4) {
                        edit.putFloat(parts[0], Float.parseFloat(parts[1]));
                    } else if (Integer.parseInt(parts[2]) == 5) {
                        edit.putBoolean(parts[0], Boolean.parseBoolean(parts[1]));
                    }
                }
            }
            edit.commit();
        }
    }

    /**
     * Writes the fields in a fixed order, data_save_kbn first and preference last, e.g.
     * "data_save_kbn=1,meta_db_version=3,...,preference=count:3:2"; parseSettings accepts the
     * pairs in any order.
     */
    public void saveSettings(Context context, String fileName) {
        String separator = "=";
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("data_save_kbn");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.dataSaveKbn));
        stringBuffer.append(",");
        stringBuffer.append("meta_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.metaDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("main_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.mainDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("walk_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.walkDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("weigh_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.weighDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("carbo_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.carboDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("kibun_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.kibunDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("dmlife_db_version");
        stringBuffer.append(separator);
        stringBuffer.append(String.valueOf(this.dmlifeDbVersion));
        stringBuffer.append(",");
        stringBuffer.append("preference");
        stringBuffer.append(separator);
        // StringBuffer appends the text null when preference is null, so exportPreferences or
        // parseSettings has to run first for a real snapshot to be written.
        stringBuffer.append(this.preference);
        AppState.writeTextFile(context, stringBuffer.toString(), fileName);
    }

    /**
     * Setters fill the fields before saveSettings; parseSettings overwrites only the names present
     * in the file.
     */
    public void setCarboDbVersion(int carboDbVersion) {
        this.carboDbVersion = carboDbVersion;
    }

    public void setDataSaveKbn(int dataSaveKbn) {
        this.dataSaveKbn = dataSaveKbn;
    }

    public void setDmlifeDbVersion(int dmlifeDbVersion) {
        this.dmlifeDbVersion = dmlifeDbVersion;
    }

    public void setKibunDbVersion(int kibunDbVersion) {
        this.kibunDbVersion = kibunDbVersion;
    }

    public void setMainDbVersion(int mainDbVersion) {
        this.mainDbVersion = mainDbVersion;
    }

    public void setMetaDbVersion(int metaDbVersion) {
        this.metaDbVersion = metaDbVersion;
    }

    public void setWalkDbVersion(int walkDbVersion) {
        this.walkDbVersion = walkDbVersion;
    }

    public void setWeighDbVersion(int weighDbVersion) {
        this.weighDbVersion = weighDbVersion;
    }
}
