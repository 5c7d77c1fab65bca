package cn.privevex.stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android system that hosts the app: under Robolectric nothing starts the activity an
 * Intent names, so this class does it, beginning with the manifest's launcher activity.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Creates, starts and resumes the activity that the manifest declares as the launcher. */
    public static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        return start(main.setClassName(main.getPackage(), found.get(0).activityInfo.name));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // An intent without a component fails here, whereas Android would resolve it to a matching
        // activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last, or returns null when it asked for none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next == null ? null : start(next);
    }

    /** The visible texts of a screen, in layout order. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (value.length() > 0) {
                text.append(" | ").append(value);
            } else if (hint != null && hint.length() > 0) {
                text.append(" | [").append(hint).append(']');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
