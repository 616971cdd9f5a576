// The program's host, standing in for a device: it starts the shop stand-in server with its
// sample seed, launches the launcher activity under Robolectric pointed at that server, waits for
// the home feed, prints what the screen shows and saves a screenshot to target/start-screen.png.
// Run it with: mvn -q test -Dtest=StartApp
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.tab.MainActivity;
import com.lorbefen.zoheny.ui.TabNavigationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("zoheny.api");
        if (url == null) {
            url = ShopServer.start(0, "stubs/shop/seed.json");
            System.setProperty("zoheny.api", url);
            System.setProperty("zoheny.geocoder", url);
        }
        System.out.println("Shop stand-in server: " + url);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        View overlay = main.findViewById(R.id.progressOverlay);
        long end = System.currentTimeMillis() + 30000;
        while ((grid.getChildCount() == 0 || overlay.getVisibility() != View.GONE) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        for (int i = 0; i < 40; i++) { // the product images
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        System.out.println("Screen: " + ((TextView) main.findViewById(R.id.actionBarTitle)).getText());
        StringBuilder tabs = new StringBuilder("Tabs:");
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.navItemsContainer);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TabNavigationItem tab = (TabNavigationItem) tabBar.getChildAt(i);
            tabs.append(' ').append(tab.getLabel()).append(tab.isSelected() ? " (selected)" : "");
        }
        System.out.println(tabs);
        StringBuilder drawer = new StringBuilder("Drawer:");
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.isVisible())
                drawer.append(" [").append(item.getTitle()).append(']');
        }
        System.out.println(drawer);
        System.out.println("Home grid, as shown:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView header = (TextView) cell.findViewById(R.id.header);
            TextView title = (TextView) cell.findViewById(R.id.productTitle);
            if (header != null)
                System.out.println("  == " + header.getText() + " ==");
            else if (title != null)
                System.out.println("  " + title.getText() + "  " + ((TextView) cell.findViewById(R.id.productPrice)).getText());
        }

        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start-screen.png");
    }
}
