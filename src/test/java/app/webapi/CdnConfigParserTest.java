/*
 * Checks that CdnConfigParser.parseCdnConfig copies a CDN settings reply into a CdnConfig and into
 * WebsiteFacade, and that a missing required key makes it fail. Each test calls
 * StandInWebsite.get() first, then builds its reply with reply() and reads the parsed values back.
 */
package app.webapi;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.utils.website.StandInWebsite;
import sgt.utils.website.WebsiteFacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class CdnConfigParserTest {

    /**
     * Builds the full reply from scratch on every call, so the test that removes a key never
     * changes the reply another test uses.
     */
    private static JSONObject reply() throws JSONException {
        return new JSONObject().put("CdnDomain", "cdn.example").put("DateCode", "7")
                .put("DataInfoUrl", "http://data.example").put("UploadUrl", "https://up.example")
                .put("WWWUrl", "http://www.example");
    }

    /** Every URL is forced to https: http: is rewritten, a bare host gets the scheme, https stays. */
    @Test
    public void forcesHttpsOnEveryUrl() throws Exception {
        StandInWebsite.get();
        CdnConfigParser.CdnConfig config = new CdnConfigParser.CdnConfig();
        CdnConfigParser.parseCdnConfig(reply(), config);
        assertEquals("https://cdn.example", config.cdnDomain);
        assertEquals("https://data.example", config.dataInfoUrl);
        assertEquals("https://up.example", config.uploadUrl);
        assertEquals("https://", config.videoUrl);
        assertEquals("7", config.dateCode);
        // WWWUrl is not kept on the config: it is written to WebsiteFacade under index 0, and
        // https is forced there too.
        assertEquals("https://www.example", WebsiteFacade.getInstance().getValue(0));
    }

    @Test
    public void requiredKeyMissingThrows() throws Exception {
        StandInWebsite.get();
        JSONObject noWww = reply();
        noWww.remove("WWWUrl");
        // Without WWWUrl the parse throws JSONException instead of leaving a default, so that key
        // is required.
        assertThrows(JSONException.class, () -> CdnConfigParser.parseCdnConfig(noWww, new CdnConfigParser.CdnConfig()));
    }
}
