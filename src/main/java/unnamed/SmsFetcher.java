package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class SmsFetcher {
    /**
     * The text of a resource file, read as UTF-8 and trimmed; empty when it cannot be read.
     */
    public static String readResource(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream stream = SmsFetcher.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                text.append((char) c);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            System.out.println("[SmsFetcher.readResource()]: missing " + path);
        }
        return text.toString().trim();
    }
}
