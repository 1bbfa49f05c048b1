/*
 * Checks AdStrategy's plan choice with hand-built plans on one position. A draw takes only the
 * lowest prior tier that still has usable plans, in proportion to rateFactor, and a spare plan is
 * picked after a given one.
 */
package com.fenbetec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The weighted choice of ad plans: lowest prior tier first, weighted by rateFactor. */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyTest {

    static AdData plan(int id, int prior, int rate) {
        AdData d = new AdData();
        d.id = id;
        d.adPosId = "4";
        d.prior = prior;
        d.rateFactor = rate;
        return d;
    }

    static AdStrategy strategy(AdData... plans) {
        AdStrategy s = new AdStrategy().setAdPosId("4");
        s.setAdData(Arrays.asList(plans));
        return s;
    }

    @Test
    public void availablePlanComesFromTheLowestPriorTierByWeight() {
        AdData a = plan(1, 1, 3), b = plan(2, 1, 1), c = plan(3, 2, 10);
        // The plans are passed in reverse order, so the result must not depend on list order.
        AdStrategy s = strategy(c, b, a);
        int picksOfA = 0;
        for (int i = 0; i < 2000; i++) {
            AdData pick = s.getAvailablePlan();
            assertTrue(pick == a || pick == b);
            if (pick == a) picksOfA++;
        }
        // A should win 3 of 4 draws, about 1500 of 2000; the bounds allow 150 either way.
        assertTrue("A weighs 3 of 4: " + picksOfA, picksOfA > 1350 && picksOfA < 1650);

        a.exposedLimit = 1;
        a.exposedCnt = 1;
        b.unSupportedFlag = true;
        // With a at its exposure limit and b unsupported, tier 1 has nothing usable, so c from
        // tier 2 is chosen.
        assertEquals(c, s.getAvailablePlan());
        c.setBindView(true);
        assertNull(s.getAvailablePlan());
    }

    @Test
    public void sparePlanIsTheNextTierAfterTheExcludedOne() {
        AdData a = plan(1, 1, 5), b = plan(2, 1, 3), c = plan(3, 2, 4), d = plan(4, 2, 1);
        AdStrategy s = strategy(d, c, b, a);
        assertEquals(b, s.getSpareAdData(a));
        for (int i = 0; i < 50; i++) {
            AdData pick = s.getSpareAdData(b);
            assertTrue(pick == c || pick == d);
        }
        // The last plan, and a plan that is not in the strategy, have no spare.
        assertNull(s.getSpareAdData(d));
        assertNull(s.getSpareAdData(plan(9, 1, 1)));
    }
}
