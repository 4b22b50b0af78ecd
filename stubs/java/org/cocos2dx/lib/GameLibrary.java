/*
 * Java side of the game library stand-in (stubs/native/game.c), which takes the place of the
 * game's C++ library. Every native call into the game is recorded here, so a run or a test can
 * see it; the getters answer what was set with answer(), else the stand-in's plain values.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameLibrary {
    private static final List<String> calls = new ArrayList<>();
    private static final Map<String, String> answers = new HashMap<>();

    /** Called by the native stand-in with "name(arg, ...)". */
    public static synchronized void record(String call) {
        calls.add(call);
        System.out.println("[game] " + call);
    }

    /** Called by the native stand-in for a getter's answer; null means its plain value. */
    public static synchronized String answer(String getter) {
        return answers.get(getter);
    }

    /** Sets what a getter answers, e.g. answer("isNotificationEnabled", "false"). */
    public static synchronized void answer(String getter, String value) {
        answers.put(getter, value);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        answers.clear();
    }
}
