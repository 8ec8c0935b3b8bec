package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestBase
{
    /** A good login opens the dashboard, whose menu comes from the server and shows Messages. */
    @Test
    public void loginOpensTheDashboardOnMessages()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        assertTrue(content(dashboard) instanceof MessagesFragment);
        assertEquals("jsmith", utilityService().getLoginName());
    }
}
