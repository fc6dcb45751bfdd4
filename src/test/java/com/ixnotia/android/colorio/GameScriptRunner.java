/*
 * Plays a script of one command per line against the app's launcher Activity inside Robolectric
 * and prints every step and its outcome to stdout. run asks the package manager for the launch
 * intent, builds and resumes that Activity into controller, then passes each non-blank, non-# line
 * to step and settles the main looper after it. step splits the line into tokens and either drives
 * the Activity (tap, back, pause, resume, wait, screen) or hands it to call. call resolves a class
 * by reflection, walks any getter or field segments and invokes the first public method whose
 * parameters the arguments convert to. A failing step prints one "!" line and the script carries
 * on.
 */
package com.ixnotia.android.colorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): the app in Robolectric, GlobalApplication from the manifest and the launcher
 * Activity launched and resumed, playing a stand-in game script (-Dscript=FILE, one step a line):
 *   Class.method arg ...   a static call the game makes (Class: full name or simple name in the
 *                          game-facing packages; "name()" and field segments may come between,
 *                          e.g. DDIap.getInstance().querySkuDetails; "quoted" or 'quoted' args, null, @activity)
 *   tap ID | back | pause | resume | wait MS | screen
 * The engine stand-in prints each message the game receives; the app's log goes to stdout.
 * Not a test: run only by name (mvn test -Dtest=GameScriptRunner).
 */
@RunWith(GameScriptRunner.Runner.class)
public class GameScriptRunner {
    /**
     * Runner that also sets robolectric.logging to stdout, so the app's log is printed alongside
     * the script's "> " and "= " lines.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            super(c);
            System.setProperty("robolectric.logging", "stdout");
        }
    }

    /**
     * A class name without a dot is tried as given, then under each of these prefixes in this
     * order; the first that loads wins.
     */
    private static final String[] PACKAGES = {"com.zenbevio.melteno", "com.zenbevio.melteno.sta",
            "com.dralerix.melteno.template", "com.ixnotia.android", "com.engin", "com.melteno.billing",
            "com.melteno.iap.googleplay", "com.melteno.privacy", "com.melteno.googlereview"};
    /**
     * Each match is one token: a double-quoted run (group 1, quotes dropped), a single-quoted run
     * (group 2) or a run of non-spaces (group 3); quotes can't be escaped, so `"a b" 'c' d` yields
     * a b, c and d.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");

    private ActivityController<? extends Activity> controller;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "scripts/example.txt");
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher Activity; if the package has none this returns null
        // and the next line throws, ending the run before any script line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("> start " + app.getClass().getName() + ", " + cls.getName());
        // setup takes the Activity through create, start, resume and visible; passing launch makes
        // its getIntent return that intent.
        controller = Robolectric.buildActivity(cls, launch).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            // Blank and # lines are skipped before they are echoed, so step never gets an empty
            // token list.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(line);
            } catch (Throwable t) {
                // Reflective calls wrap the game's exception in InvocationTargetException, so its
                // cause is printed; any Throwable, AssertionError included, only prints and the
                // next line still runs.
                System.out.println("! " + (t.getCause() != null ? t.getCause() : t));
            }
            // Settling after failed steps too lets work they posted run before the next line.
            settle();
        }
    }

    private void step(String line) throws Exception {
        List<String> args = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) args.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        // The first token is the command; a command that needs an argument but has none makes
        // args.get(0) throw, which run prints.
        String cmd = args.remove(0);
        switch (cmd) {
            case "tap": tap(args.get(0)); break;
            case "back": back(); break;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "wait": waitFor(Long.parseLong(args.get(0))); break;
            case "screen": screen(); break;
            // Any other first token is a call target, so a class method can't be named tap, back,
            // pause, resume, wait or screen.
            default: call(cmd, args);
        }
    }

    /**
     * Example: "DDIap.getInstance().querySkuDetails" splits into three parts; the loop below tries
     * "DDIap.getInstance()" then "DDIap", leaving i at 0, so the walk starts at part 1, invokes
     * the static getInstance(), and the method querySkuDetails is then looked up on the returned
     * object's class.
     */
    private void call(String target, List<String> args) throws Exception {
        String[] parts = target.split("\\.");
        int i = parts.length - 1;
        Class<?> cls = null;
        while (cls == null && i > 0) cls = findClass(String.join(".", Arrays.copyOf(parts, i--)));
        if (cls == null) throw new ClassNotFoundException(target);
        Object on = null;
        for (i += 1; i < parts.length - 1; i++) {
            String p = parts[i];
            // A segment ending in "()" is a public no-argument method, anything else a public
            // field; the first one is read statically because on is still null, and a null result
            // makes the next line throw.
            Object v = p.endsWith("()") ? cls.getMethod(p.substring(0, p.length() - 2)).invoke(on) : cls.getField(p).get(on);
            on = v;
            // Later lookups use the object's runtime class, so public methods declared only on
            // that class are reachable.
            cls = v.getClass();
        }
        String name = parts[parts.length - 1];
        // getMethods returns no fixed order, so among overloads of the same arity the first one
        // whose arguments convert is the one called.
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) continue;
            Object[] values = convert(method.getParameterTypes(), args);
            // A null means at least one argument didn't fit this overload, so the search moves on.
            if (values == null) continue;
            Object result = method.invoke(on, values);
            // Non-void results are printed after "= ", null as "null"; void calls print nothing.
            if (method.getReturnType() != void.class) System.out.println("= " + result);
            return;
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    /**
     * A dotted name is tried only as given; a simple name is tried bare and then under each
     * prefix. Returns null when none loads; Class.forName also initialises the class it finds.
     */
    private Class<?> findClass(String name) {
        List<String> names = new ArrayList<>(List.of(name));
        if (!name.contains(".")) for (String p : PACKAGES) names.add(p + "." + name);
        for (String n : names) {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }

    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] out = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                String a = args.get(i);
                Class<?> t = types[i];
                if (a.equals("@activity") && t.isInstance(controller.get())) out[i] = controller.get();
                else if (a.equals("null") && !t.isPrimitive()) out[i] = null;
                else if (t == String.class) out[i] = a;
                else if (t == int.class || t == Integer.class) out[i] = Integer.parseInt(a);
                else if (t == long.class || t == Long.class) out[i] = Long.parseLong(a);
                else if (t == float.class || t == Float.class) out[i] = Float.parseFloat(a);
                else if (t == double.class || t == Double.class) out[i] = Double.parseDouble(a);
                else if (t == boolean.class || t == Boolean.class) {
                    // Only exact lowercase true or false is accepted, since Boolean.parseBoolean
                    // would read any other text as false.
                    if (!a.equals("true") && !a.equals("false")) return null;
                    out[i] = Boolean.parseBoolean(a);
                } else return null;
            }
        } catch (NumberFormatException e) {
            // A number that doesn't parse rejects this overload instead of failing the step.
            return null;
        }
        return out;
    }

    /**
     * Collects attached, visible window roots, inserting each at the front so the list is the
     * reverse of WindowManagerGlobal's order; tap and back look at the first entries first.
     */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) roots.add(0, v);
        }
        return roots;
    }

    private void tap(String idName) {
        Resources res = controller.get().getResources();
        // A name with ":" is resolved as a full "package:type/name"; otherwise it is an id in the
        // app's package. getIdentifier gives 0 for an unknown name.
        int id = idName.contains(":") ? res.getIdentifier(idName, null, null)
                : res.getIdentifier(idName, "id", controller.get().getPackageName());
        for (View root : windows()) {
            // With id 0 no lookup is made, so an unknown name ends in the "no visible view" line.
            View v = id != 0 ? root.findViewById(id) : null;
            // isShown also requires every ancestor to be visible, so a view under a GONE parent is
            // skipped and later windows are tried.
            if (v != null && v.isShown()) {
                v.performClick();
                return;
            }
        }
        System.out.println("! no visible view " + idName);
    }

    private void back() {
        // With no visible window, get(0) throws and run prints it as a failed step.
        View top = windows().get(0);
        // A down then an up event form one complete key press for the window's view tree.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void screen() {
        for (View root : windows()) print(root, "  ");
    }

    /**
     * Prints one line per view, class name, #entry name, quoted text for a TextView and GONE or
     * INVISIBLE when not visible, then recurses into children two spaces deeper.
     */
    private void print(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                // Ids without a resource entry, such as ones set in code, are shown as hex
                // instead.
                id = " #0x" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        System.out.println(indent + v.getClass().getName() + id + text + vis);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    /**
     * Advances the main looper clock in 100 ms slices, the last one shorter: wait 250 idles 100,
     * 100, then 50. Each slice also sleeps 10 ms of real time for other threads; ms of 0 or less
     * does nothing.
     */
    private void waitFor(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            Thread.sleep(10);
        }
    }

    /**
     * idle runs only tasks already due, without moving the clock; five passes with 20 ms real
     * sleeps let work posted by other threads arrive and run.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
