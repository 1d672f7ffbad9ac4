/*
 * Finds the launcher activity through the package manager rather than by name, so it follows
 * whatever the manifest declares. The view tree is walked depth first from the window's decor
 * view. A view that is not visible is skipped together with all its children.
 */
package br.com.norbetro.conectividade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start in its host: builds the launcher activity that the manifest names, runs the
 * main looper and prints the title, the toasts shown and the text of each visible view. Not part
 * of the tests; run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity with the MAIN action and LAUNCHER
        // category; if there is none it returns null and this line throws.
        String launcher = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class))
                .setup().get();
        // Runs posted work so that toasts and text set after setup are printed too.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Título: " + activity.getTitle());
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast text is read by reflection from the shadow's field named text.
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested before ViewGroup, so buttons and other TextView subclasses print
        // under their own class name.
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
