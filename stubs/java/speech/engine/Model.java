// Stand-in for the speech recognition engine's model (the engine is not served by any registry).
package speech.engine;

import java.io.IOException;

/** An acoustic/language model loaded from a folder. */
public class Model {
    public final String path;

    public Model(String path) throws IOException {
        if (path == null) throw new IOException("no model path");
        this.path = path;
    }
}
