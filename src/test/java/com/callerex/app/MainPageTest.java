/*
 * Checks a fresh start: the four topic buttons are shown with their labels, and articles saved
 * only in the preferences are loaded back into ArticleLab in their saved order.
 */
package com.callerex.app;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Test
    public void startShowsTheFourTopicsAndLoadsTheStoredArticles() {
        // storeOnly leaves the lab empty, so the titles found afterwards can only have come from
        // loading at start.
        ArticleLab lab = AppDriver.storeOnly("Saved one", "Saved two");

        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);

        int[] buttons = {R.id.about_cancer, R.id.prevention_protection, R.id.early_detection, R.id.awareness_campaign};
        String[] words = {"About Cancer", "Prevention and Protection", "Early Detection", "Kids Corner"};
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) activity.findViewById(buttons[i]);
            assertEquals(words[i], button.getText().toString());
            assertEquals(true, button.isShown());
        }
        assertEquals(Arrays.asList("Saved one", "Saved two"), AppDriver.titles(lab.getArticles()));
    }
}
