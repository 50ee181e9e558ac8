package com.prirero.android.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.prirero.android.api.PrireRoUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** prirero:// URIs give the function of their method, with the JSON after "?" as parameters. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoFunctionTest {

    @Test
    public void unknownMethodGivesAnEmptyFunctionWithTheUriParameters() {
        // The JSON after "?" holds a string and a number; page must come back as the number 2, not
        // the string "2".
        PrireRoUri uri = PrireRoUri.parse("prirero://nosuchmethod?{\"id\":\"n1\",\"page\":2}");

        PrireRoFunction function = uri.getFunction();

        assertTrue(function instanceof EmptyFunction);
        assertSame(uri, function.getUri());
        assertEquals("n1", function.getParameters().get("id"));
        assertEquals(2, function.getParameters().get("page"));
        // Runs without effect.
        function.execute(null);
    }

    @Test
    public void addParamCopiesTheActionParameters() {
        // The shared params map is an immutable singleton, so putting into it would throw. The
        // assertions show that addParam gives the action a new map holding both keys.
        Map<String, Object> shared = Collections.singletonMap("path", "main");
        Map<String, Object> action = new HashMap<>();
        action.put("method", "runscript");
        action.put("params", shared);

        PrireRoFunction.addParam(action, new Pair<>("_nav_id", "2"));

        assertEquals("2", ((Map<?, ?>) action.get("params")).get("_nav_id"));
        assertEquals("main", ((Map<?, ?>) action.get("params")).get("path"));
        // The shared map still holds one entry, so the original was left unchanged.
        assertEquals(1, shared.size());
    }
}
