/*
 * Builds MainActivity and checks that its list shows the four connect rows in NFC, Bluetooth,
 * Wi-Fi, USB order, each with its title and icon resource.
 */
package com.bixolon.androidforq300;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen lists the four connections, each with its icon. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheFourConnectRowsWithTheirIcons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.getListView();
        // A ListView makes its row views only during layout, so it is measured and laid out at 480
        // by 800 here; otherwise getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        String[] titles = {"Connect(NFC)", "Connect(Bluetooth)", "Connect(Wi-Fi)", "Connect(USB)"};
        int[] icons = {R.drawable.menu_nfc, R.drawable.menu_bt, R.drawable.menu_wifi, R.drawable.menu_usb};
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.textView_title)).getText().toString());
            ImageView icon = row.findViewById(R.id.imageView1);
            // getCreatedFromResId tells which drawable resource the icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
