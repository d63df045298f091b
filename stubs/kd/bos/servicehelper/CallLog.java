// Stand-in for the host platform: one log of the calls made to other apps and servers, for a run to read.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CallLog {
    private static final List<Object[]> CALLS = new ArrayList<>();

    public static synchronized void record(String call, Object... args) {
        Object[] entry = new Object[args.length + 1];
        entry[0] = call;
        System.arraycopy(args, 0, entry, 1, args.length);
        CALLS.add(entry);
    }

    /** The arguments of each recorded call of that name, in order. */
    public static synchronized List<Object[]> calls(String call) {
        return CALLS.stream().filter(entry -> entry[0].equals(call))
                .map(entry -> Arrays.copyOfRange(entry, 1, entry.length)).collect(Collectors.toList());
    }

    public static synchronized void reset() {
        CALLS.clear();
    }
}
