/*
 * Runs an AppLogin round trip against StandInWebsite and checks how LoginRequests.parseLoginResult
 * fills a LoginResult from the opened reply, for a refused and an accepted password.
 */
package app.webapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.utils.website.StandInWebsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** AppLogin: params AES-sealed with the GetKey cipher, the sealed reply opened and parsed. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestsTest {

    /**
     * Logs player01 in with the given password and parses the reply into a new LoginResult, so
     * every call starts with null account fields.
     */
    private static LoginRequests.LoginResult login(StandInWebsite website, String password) throws Exception {
        LoginRequests.LoginResult result = new LoginRequests.LoginResult();
        LoginRequests.parseLoginResult(website.logIn("player01", password), result);
        return result;
    }

    /** Result 1 fills the account fields; any other result leaves them as they were. */
    @Test
    public void encryptedLoginAndItsResultBranches() throws Exception {
        StandInWebsite website = StandInWebsite.get();
        LoginRequests.LoginResult refused = login(website, "wrong");
        // A wrong password gives result 4, and the account fields keep the null they started with.
        assertEquals(4, refused.result);
        assertNull(refused.imAccount);
        assertNull(refused.code);

        LoginRequests.LoginResult ok = login(website, "pass1234");
        assertEquals(1, ok.result);
        assertEquals(String.valueOf(StandInWebsite.server.member("player01").id), ok.imAccount);
        // The code is checked only by its length of 32 characters, not by its content.
        assertEquals(32, ok.code.length());
    }
}
