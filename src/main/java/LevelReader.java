import java.io.DataInputStream;

/**
 * Level loader. A map file holds width, height and layer count as ints, then the cell bytes of
 * each layer, row by row.
 */
public final class LevelReader {

    void load(String path) {
        try {
            Map.m = null;
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            Map.w = stream.readInt();
            Map.h = stream.readInt();
            Map.layers = stream.readInt();
            Map.m = new byte[Map.w * Map.h * Map.layers];
            stream.readFully(Map.m);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
