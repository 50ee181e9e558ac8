/*
 * Parses sample directory-service responses with the shared ObjectMapper and checks the getters of
 * NodeInfo and ServiceErrorInfo. It also checks the fallback used when a response body is not
 * JSON.
 */
package com.prirero.android.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directory service's answers as the activation reads them. */
@RunWith(RobolectricTestRunner.class)
public class DtoMappingTest {

    @Test
    public void nodeInfoGivesTheFirstNodeWithoutItsTrailingSlash() throws Exception {
        NodeInfo info = ObjectMapperFactory.getObjectMapper().readValue(
                "{\"eid\":\"e1\",\"status\":\"live\",\"revoke_app_access\":true,"
                        + "\"nodes\":[{\"instanceurl\":\"https://node-a.example/\"},{\"instanceurl\":\"https://node-b.example\"}]}",
                NodeInfo.class);

        assertEquals("e1", info.getEventId());
        // Only the first of the two nodes gives the URL, and its trailing slash is removed; the
        // second node plays no part.
        assertEquals("https://node-a.example", info.getNodeUrl());
        assertEquals(true, info.isRevokeAppAccess());
    }

    @Test
    public void serviceErrorGivesItsCodeAndAnUnreadableOneTheEmptyError() {
        ServiceErrorInfo error = ServiceErrorInfo.fromErrorResponse("{\"error\":\"Wrong PIN code\",\"error_code\":1161}");
        assertEquals("Wrong PIN code", error.getErrorText());
        assertEquals(Integer.valueOf(1161), error.getErrorCode());

        // A body that is not JSON yields the shared nullStateObject itself, so the check uses
        // identity rather than equality.
        assertSame(ServiceErrorInfo.nullStateObject, ServiceErrorInfo.fromErrorResponse("<html>Bad gateway</html>"));
    }
}
