/*
 * Pairs a stream's engine count with the engine names; StreamService sets count to names.size().
 */
package COM.elrolix.fmeserver.services.streams;

import java.util.List;

public class StreamEngineInfo {
    public final int count;
    public final List<String> names;

    public StreamEngineInfo(int count, List<String> names) {
        this.count = count;
        this.names = names;
    }
}
