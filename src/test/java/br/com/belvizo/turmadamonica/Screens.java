package br.com.belvizo.turmadamonica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.List;

/** Test helpers: starting screens as the app starts them, and finding what they show. */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs every task already due on the main looper, without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on a background thread. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 100 checks 50 ms apart, about five seconds, before failing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                // A real sleep lets the background thread finish. The idle then runs what it
                // posted to the main thread.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Answers the app's parental gate, the numbers it names tapped in order, or closes it. */
    public static void parentalGate(MainActivity main, boolean pass) {
        idle();
        // The gate is a platform fragment (android.app), so it is found through
        // getFragmentManager, not the support manager.
        android.app.Fragment gate = main.getFragmentManager().findFragmentByTag("br.com.belvizo.turmadamonica.parentalcontrol");
        View view = gate.getView();
        if (!pass) {
            view.findViewById(R.id.closeButton).performClick();
        } else {
            // A name's place in this list plus one is its button tag: "Três" is tag "3". A name
            // not in the list gives index -1 and tag "0".
            List<String> names = java.util.Arrays.asList("Um", "Dois", "Três", "Quatro", "Cinco", "Seis", "Sete", "Oito", "Nove");
            // The gate lists the names to tap, separated by ", ", in the order they must be
            // tapped.
            for (String name : ((TextView) view.findViewById(R.id.txtNumbers)).getText().toString().split(", ")) {
                view.findViewWithTag(String.valueOf(names.indexOf(name) + 1)).performClick();
            }
        }
        // Lets the gate's outcome run before the caller checks it.
        idle();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or another class was, instead of starting the wrong
        // screen.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    /** The fragment of exactly that class anywhere in the activity, nested ones included. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Matches the exact class only, so subclasses are not returned.
            if (f.getClass() == type) {
                return type.cast(f);
            }
            // Depth-first: a fragment's children are searched before its next sibling. Returns
            // null when no fragment matches.
            T nested = find(f.getChildFragmentManager(), type);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /** Lays the list out at full size and taps its row. */
    public static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /** The list's row, the list laid out at full size. */
    public static View row(RecyclerView list, int position) {
        // A row outside the laid-out area has no view holder, so the list gets 1080 by 4000 pixels
        // first. A position past that still has no holder, and itemView then throws a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
