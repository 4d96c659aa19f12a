/*
 * Unit tests for the shared JSONSerializer singleton. They read a server-style answer into
 * EntityBean objects and check key lookups, arrays, nested records, key order and a
 * serialize-then-parse round trip. They also check that bad input gives null and that byte arrays
 * go out as Base64 strings.
 */
package com.quarador.LEAP.Base.IO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.ResultSetMetaData;

import org.junit.Test;

import java.util.Base64;

public class JSONSerializerTest {

    private final JSONSerializer serializer = JSONSerializer.getInstance();

    @Test
    public void answerMapsToBeansArraysStringsAndIntegers() {
        EntityBean bean = (EntityBean) serializer.DeSerialize(
                "{\"restate\":1,\"redes\":\"ok\",\"data\":{\"userinfo\":{\"name\":\"A\"}},"
                        + "\"insure\":[{\"caseno\":\"C1\"},{\"caseno\":\"C2\"}],\"apk\":[\"a.apk\",\"b.apk\"]}",
                EntityBean.class);

        // A JSON integer stays an Integer in the bean, and getString turns it into text.
        assertEquals(Integer.valueOf(1), bean.get("restate"));
        assertEquals("1", bean.getString("restate"));
        assertEquals("ok", bean.getString("redes"));
        // A missing key gives null, or the default value when the two-argument form is used.
        assertNull(bean.getString("absent"));
        assertEquals("0", bean.getString("absent", "0"));
        // A JSON array of objects comes back as an EntityBean[], one bean for each element.
        EntityBean[] rows = bean.getBeans("insure");
        assertEquals(2, rows.length);
        assertEquals("C2", rows[1].getString("caseno"));
        // A JSON array of strings comes back as a String[].
        assertArrayEquals(new String[]{"a.apk", "b.apk"}, (String[]) bean.get("apk", null));

        // getBean hands out the stored record itself: a change through it is in the parent
        bean.getBean("data").getBean("userinfo").set("name", "B");
        assertEquals("B", bean.getBean("data").getBean("userinfo").getString("name"));

        // The result-set metadata lists the keys in the order they appear in the JSON text.
        ResultSetMetaData[] keys = bean.toResultSet().getMetaData();
        String[] names = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            names[i] = keys[i].getName();
        }
        assertArrayEquals(new String[]{"restate", "redes", "data", "insure", "apk"}, names);

        // After the change made through getBean, Serialize writes the changed value. Parsing it
        // again also keeps Integer as the number type.
        EntityBean again = (EntityBean) serializer.DeSerialize(serializer.Serialize(bean), EntityBean.class);
        assertEquals("B", again.getBean("data").getBean("userinfo").getString("name"));
        assertEquals("C1", again.getBeans("insure")[0].getString("caseno"));
        assertSame(Integer.class, again.get("restate").getClass());
    }

    @Test
    public void badInputGivesNullAndBytesTravelAsBase64() {
        // Null, empty text, a non-JSON error page and a top-level array each return null instead
        // of an EntityBean.
        assertNull(serializer.DeSerialize(null, EntityBean.class));
        assertNull(serializer.DeSerialize("", EntityBean.class));
        assertNull(serializer.DeSerialize("<html>502</html>", EntityBean.class));
        assertNull(serializer.DeSerialize("[{\"a\":1}]", EntityBean.class));

        // Arbitrary bytes, including 0x00 and 0xFF, which plain string text would not carry as
        // they are.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0x00, 0x7F, (byte) 0xFF, (byte) 0xD9};
        // A byte[] is written as one JSON string holding Base64 text, and java.util.Base64 reads
        // it back exactly.
        String json = serializer.Serialize(jpeg);
        assertTrue(json.startsWith("\""));
        String text = (String) serializer.DeSerialize(json, String.class);
        assertArrayEquals(jpeg, Base64.getDecoder().decode(text));

        EntityBean bean = new EntityBean();
        // A byte[] stored in a bean is also sent as Base64, so the receiver reads it with
        // getString.
        bean.set("imageurl", jpeg);
        EntityBean sent = (EntityBean) serializer.DeSerialize(serializer.Serialize(bean), EntityBean.class);
        assertArrayEquals(jpeg, Base64.getDecoder().decode(sent.getString("imageurl")));
    }
}
