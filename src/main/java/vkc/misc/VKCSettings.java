package vkc.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings of the VKC desktop tools (e.g. the Retriever), kept in the file
 * <code>VKCSettings.cfg</code> in the current working directory in
 * java.util.Properties format. Settings that are not set read as "".
 */
public class VKCSettings {

    /** Name of the settings file. */
    public static final String FILE_NAME = "VKCSettings.cfg";

    private File file = new File(FILE_NAME);
    private Properties settings = new Properties();

    public VKCSettings() {
    }

    /** Forgets all settings held in memory (the file is left alone). */
    public void clear() {
        settings.clear();
    }

    /**
     * Reads the settings file and adds its entries to the settings in
     * memory. A missing file is not an error; there is nothing to read then.
     * @throws IOException if the file exists but cannot be read
     */
    public void readSettings() throws IOException {
        if (!file.exists())
            return;

        InputStream in = new FileInputStream(file);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Writes all settings held in memory to the settings file.
     * @throws IOException if the file cannot be written
     */
    public void writeSettings() throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            settings.store(out, "VKC settings");
        } finally {
            out.close();
        }
    }

    /**
     * @param name name of the setting, e.g. "Retriever.language"
     * @return the value, or "" if the setting is not set
     */
    public String getSetting(String name) {
        String value = settings.getProperty(name);
        if (value == null)
            return "";
        return value;
    }

    /**
     * Sets a setting in memory; use {@link #writeSettings()} to save it.
     * @param name name of the setting
     * @param type type of the value; all values are stored as text, so
     *        only "String" is used
     * @param value the new value, <code>null</code> removes the setting
     */
    public void setSetting(String name, String type, String value) {
        if (value == null)
            settings.remove(name);
        else
            settings.setProperty(name, value);
    }
}
