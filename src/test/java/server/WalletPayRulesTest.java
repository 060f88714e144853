package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** How a red packet is split into its shares. */
public class WalletPayRulesTest {
    private final WalletPayRoutes routes = new WalletPayRoutes(Store.load(), null);

    @Test
    public void normalSharesAreEqualWithTheRemainderSpreadOverTheFirst() {
        assertEquals(Arrays.asList(34L, 34L, 33L), routes.split(101, 3, false));
        assertEquals(Arrays.asList(500L), routes.split(500, 1, false));
    }

    @Test
    public void luckSharesAddUpToTheTotalWithAtLeastACentEach() {
        assertEquals(Arrays.asList(1L, 1L, 1L), routes.split(3, 3, true));
        for (int i = 0; i < 500; i++) {
            List<Long> shares = routes.split(100 + i, 1 + i % 10, true);
            assertEquals(1 + i % 10, shares.size());
            assertEquals(100 + i, shares.stream().mapToLong(Long::longValue).sum());
            assertTrue(shares.stream().allMatch(s -> s >= 1));
        }
    }
}
