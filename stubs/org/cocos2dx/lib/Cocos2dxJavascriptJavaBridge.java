// Stand-in for the Cocos2d-x engine's entry for Java-to-game messages (the game is not part of this
// code): it prints each message the game receives and keeps them in order.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        received.add(value);
        System.out.println("game <- " + value);
        return 1;
    }
}
