package com.brivevel.waimai;

import android.support.v4.view.ViewPager;

import com.brivevel.waimai.activity.GuideActivity;
import com.brivevel.waimai.activity.RunMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brivevel.waimai.Screens.*;
import static org.junit.Assert.*;

/** J1 and J10-J15: the start, and finding shops. */
@RunWith(RobolectricTestRunner.class)
public class StartAndShopsTest {

    @Test
    public void guidePagesLeadToTheMainTabs() {
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        assertNotEquals(android.view.View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
        pager.setCurrentItem(3);
        waitFor(() -> guide.findViewById(R.id.btn_start).getVisibility() == android.view.View.VISIBLE);
        click(guide, R.id.btn_start);
        MainActivity main = next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(main, R.id.run_page);
        next(main, RunMapActivity.class);
    }
}
