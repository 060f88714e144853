/*
 * Checks a first lookup, a repeat lookup after the service's answer has changed, URL remapping,
 * and a host the service does not know.
 */
package com.test.demo2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.test.demo2.ServerTest;
import com.tencent.tpns.baseapi.base.XGHttpDns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.URL;

/** Host names resolved by the HttpDNS service that the application sets as XGHttpDns's resolver. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest extends ServerTest {

    @Test
    public void hostResolvesThroughTheServiceAndStaysCached() throws Exception {
        InetAddress address = XGHttpDns.resolveOne("tpns.sh.tencent.com");
        assertEquals("127.0.0.1", address.getHostAddress());
        assertEquals("tpns.sh.tencent.com", address.getHostName());

        server.store.data.getJSONObject("dns").put("tpns.sh.tencent.com", "127.0.0.2");
        assertEquals("127.0.0.1", XGHttpDns.resolveOne("tpns.sh.tencent.com").getHostAddress());
        assertEquals(new URL("https://127.0.0.1/v3/register?x=1"), XGHttpDns.remapUrl(new URL("https://tpns.sh.tencent.com/v3/register?x=1")));

        // A name the service does not know yields null rather than an exception.
        assertNull(XGHttpDns.resolveOne("unknown.example"));
    }
}
