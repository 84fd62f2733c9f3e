package com.brivevel.waimai.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.brivevel.waimai.Screens;
import com.brivevel.waimai.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

/**
 * The start command (README: mvn test -Dtest=StartApp), not a test: starts the server, opens the
 * launcher, prints the texts the screen shows and saves a picture of it to target/start.png. The
 * picture needs Robolectric's native graphics, which Linux on Arm lacks: there only the texts print.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        GuideActivity guide = Screens.open(GuideActivity.class);
        View root = guide.getWindow().getDecorView();
        Screens.settle();
        System.out.println("Screen: " + guide.getClass().getSimpleName());
        System.out.println("Texts:  " + Screens.texts(root));
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("Picture: none (no native graphics on this machine)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
