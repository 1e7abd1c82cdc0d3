/*
 * Launches the app through ServerTestBase.launch, signed in with the account system property when
 * one is given. It then prints the visible texts of the screen it lands on and saves a PNG of that
 * screen under target. It asserts nothing and is meant to be looked at by hand.
 */
package co.braremex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app as a user would, from its launcher, against the replacement server.
 * Left out of the plain test run; run it with {@code mvn -q test -Dtest=AppStart [-Daccount=...]}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        // A missing account property gives null, and launch then plays no sign-in, so the run
        // stops where a new install lands.
        Activity screen = launch(System.getProperty("account"));
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view is drawn into an ARGB_8888 bitmap of its own laid-out size. PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped with its whole subtree, so hidden labels
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Groups are walked depth first in child order, so lines print
        // in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
