/*
 * Loads a UTF-8 resource from the MIDlet's jar into a map from key to an array of strings, and
 * hands those arrays out. load reads the whole stream into memory, decodes it and splits it at
 * '\n'. Each line is then split at its first '=' into a key and '|'-separated entries, and a later
 * line with the same key replaces an earlier one. The plain getStrings returns the stored array
 * itself, while the filling variant builds a new array with placeholders replaced.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The game's texts, read from a UTF-8 file of key=entry|entry|... lines. An entry may hold a
 * placeholder {name}, which getStrings with names and values fills in.
 */
public class TextBundle {

    private Hashtable entries = new Hashtable();

    public void load(MIDlet midlet, String path) throws IOException {
        InputStream input = midlet.getClass().getResourceAsStream(path);
        if (input == null) {
            // A missing resource fails here, before anything is read, and TextBundleTest expects
            // this exception.
            throw new IOException("missing text bundle " + path);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        input.close();
        String text = new String(output.toByteArray(), "UTF-8");

        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            int equals = lines[i].indexOf('=');
            // A line with no '=' or with '=' first is skipped, and so is a blank line.
            if (equals > 0) {
                // Only the first '=' separates the key, so an entry may itself contain '='.
                entries.put(lines[i].substring(0, equals), split(lines[i].substring(equals + 1), '|'));
            }
        }
    }

    public String[] getStrings(String key) {
        // Gives null for a key never loaded.
        return (String[]) entries.get(key);
    }

    public String[] getStrings(String key, String[] names, String[] values) {
        // names and values are paired by position. An unknown key gives null here, so
        // strings.length throws NullPointerException.
        String[] strings = getStrings(key);
        String[] filled = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            filled[i] = strings[i];
            for (int n = 0; n < names.length; n++) {
                String placeholder = "{" + names[n] + "}";
                int at = 0;
                while ((at = filled[i].indexOf(placeholder, at)) != -1) {
                    filled[i] = filled[i].substring(0, at) + values[n] + filled[i].substring(at + placeholder.length());
                    // Searching resumes after the inserted value, so a value holding its own
                    // placeholder is not replaced again. Example: names {"app.locale"}, values
                    // {"de"} turn "Language: {app.locale}" into "Language: de".
                    at += values[n].length();
                }
            }
        }
        return filled;
    }

    /**
     * Always yields at least one part: "a|b|" gives {"a", "b", ""}, and an empty string gives
     * {""}.
     */
    private static String[] split(String value, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = value.indexOf(separator, start)) != -1) {
            parts.addElement(value.substring(start, end));
            start = end + 1;
        }
        parts.addElement(value.substring(start));
        String[] strings = new String[parts.size()];
        parts.copyInto(strings);
        return strings;
    }
}
