/*
 * Drives the app's string request through parseNetworkResponse by way of a small subclass. The
 * body must be decoded in the charset the Content-Type names, or as UTF-8 when none is named. The
 * cache entry must expire one lifetime after parsing, whatever the Cache-Control header says.
 */
package com.zenririo.dpanda.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lanleza.Network.StringRequest;

@RunWith(RobolectricTestRunner.class)
public class DPRequestTest {
    private static final int LIFETIME = 86400000; // Api.REQUEST_LIFETIME

    /** The app's request, as Api makes it. */
    private static class Req extends StringRequest {
        Req() {
            super(Request.Method.GET, "http://festival.example/faq.json", LIFETIME, null, null);
        }

        /**
         * Wraps the bytes and headers in a NetworkResponse so the protected parse can be called
         * without any network.
         */
        Response<String> parse(byte[] data, Map<String, String> headers) {
            return parseNetworkResponse(new NetworkResponse(data, headers));
        }
    }

    @Test
    public void stringIsReadInTheResponseCharsetAndUtf8WithoutOne() throws Exception {
        String text = "Фестиваль ЛанлеЗа";
        Map<String, String> headers = Collections.singletonMap("Content-Type", "text/plain; charset=windows-1251");
        assertEquals(text, new Req().parse(text.getBytes("windows-1251"), headers).result);
        // With empty headers no charset is named, so the UTF-8 bytes must still come back as the
        // same Cyrillic text.
        assertEquals(text, new Req().parse(text.getBytes("UTF-8"), new HashMap<String, String>()).result);
    }

    @Test
    public void cacheEntryLivesForTheLifetimeWhateverTheServerSays() {
        byte[] data = "[]".getBytes();
        Map<String, String> none = new HashMap<>();
        Map<String, String> noCache = Collections.singletonMap("Cache-Control", "no-cache");
        // The expiry must come from the lifetime alone, both with no headers and with no-cache.
        for (Map<String, String> headers : Arrays.asList(none, noCache)) {
            long before = System.currentTimeMillis();
            Cache.Entry entry = new Req().parse(data, headers).cacheEntry;
            long after = System.currentTimeMillis();
            // The expiry is computed from the clock inside parse, so it can only be bracketed:
            // between before plus 86400000 ms and after plus the same amount.
            assertTrue(entry.ttl >= before + LIFETIME && entry.ttl <= after + LIFETIME);
            assertTrue(entry.softTtl >= before + LIFETIME && entry.softTtl <= after + LIFETIME);
            assertArrayEquals(data, entry.data);
        }
    }
}
