// Stand-in for the native game engine (libGame, fmodex, fmodevent), which is not rebuilt here.
// The shadows beside this file take the place of the Java side's native methods: each call into
// the engine is recorded here with its arguments, in order, and the engine's answers come from
// values a run sets.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {
    private static final List<String> calls = new ArrayList<String>();

    /** Answers of Dump's queries; a run may change them before the game starts. */
    public static String projectId = "tx";
    public static String appKey = "tx-appkey";
    public static String engineVersion = "1.0.0";
    public static String scriptStack = "";

    private Engine() {
    }

    static synchronized void record(String method, Object... args) {
        calls.add(method + Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)"));
    }

    /** Every call that reached the engine, as "Class.Method(arg, ...)". */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    /** The calls whose text starts with the given prefix, e.g. "Platform.OnInputFinish". */
    public static synchronized List<String> calls(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized void reset() {
        calls.clear();
    }
}
