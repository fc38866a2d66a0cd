package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import my.yes.devicemanager.activity.MainTabActivity;

import org.junit.Test;

import router.StandInRouter;

/** Connecting to the router, logging in, the saved login, losing the router, exit. */
public class ConnectLoginTest extends RouterCase {

    @Test
    public void savedLoginOpensMainTabs() throws Exception {
        startRouter("huddle");
        savedLogin("huddle", "admin");
        MainTabActivity main = openMainTabs();
        d.run(3000);
        String screen = d.describe();
        assertTrue(screen, screen.contains(StandInRouter.SSID));
        assertTrue(screen, screen.contains("Test-Laptop"));
        assertTrue(router.getRequests().contains("POST router_identity 200"));
    }

    @Test
    public void savedLoginAgainWithFreshStatics() throws Exception {
        startRouter("zoom");
        savedLogin("zoom", "admin");
        openMainTabs();
        d.run(3000);
        String screen = d.describe();
        assertTrue(screen, screen.contains("Zoom"));
    }
}
