/*
 * Tests DataEncoder with lambda encoders that each write an object's fields into a context. One
 * test checks that nested objects come out as the same JSON both as bytes and on a stream. Another
 * checks that registering on a builder after build doesn't reach the encoder already built, and
 * that the error names the missing type. The last test passes value encoders straight to the
 * constructor.
 */
package app.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataEncoderTest {

    static class Issue {
        String title = "Spring \"special\"";
        boolean free = true;
        Cover cover = new Cover();
    }

    static class Cover {
        int width = 300;
    }

    /**
     * Adding the cover field hands the Cover object on, and it is written as a nested object by
     * COVER.
     */
    static final ObjectEncoder ISSUE = (obj, context) -> ((ObjectEncoderContext) context)
            .add("title", ((Issue) obj).title).add("free", ((Issue) obj).free).add("cover", ((Issue) obj).cover);
    static final ObjectEncoder COVER = (obj, context) -> ((ObjectEncoderContext) context).add("width", ((Cover) obj).width);

    @Test
    public void encodesThroughRegisteredEncodersAsJson() throws Exception {
        DataEncoder encoder = DataEncoder.builder().registerEncoder(Issue.class, ISSUE)
                .configure(configurator -> configurator.registerEncoder(Cover.class, COVER)).build();
        // The quotes in the title must come back escaped inside the JSON string.
        String json = "{\"title\":\"Spring \\\"special\\\"\",\"free\":true,\"cover\":{\"width\":300}}";

        assertEquals(json, new String(encoder.encode(new Issue()), StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.encodeTo(new Issue(), out);
        assertEquals(json, out.toString("UTF-8"));
    }

    @Test
    public void aTypeWithoutEncoderThrowsNamingIt() {
        DataEncoder.Builder builder = DataEncoder.builder().registerEncoder(Issue.class, ISSUE);
        DataEncoder built = builder.build();
        // This registration comes after build, so built still has no Cover encoder.
        builder.registerEncoder(Cover.class, COVER);

        EncodingException error = assertThrows(EncodingException.class, () -> built.encodeTo(new Issue(), new ByteArrayOutputStream()));
        // The expected name has a dot before Cover, which is getCanonicalName's form rather than
        // getName's $.
        assertEquals("Couldn't find encoder for type app.encoding.DataEncoderTest.Cover", error.getMessage());
    }

    @Test
    public void aValueContextTakesOneValue() throws Exception {
        Map values = new HashMap();
        values.put(Boolean[].class, (ObjectEncoder<ValueEncoderContext>) (obj, context) -> context.add(((Boolean[]) obj)[0]));
        values.put(String[].class, (ObjectEncoder<ValueEncoderContext>) (obj, context) -> context.add(((String[]) obj)[0]).add(((String[]) obj)[1]));
        // The value encoders go in the second map, and the first map is left empty.
        DataEncoder encoder = new DataEncoder(new HashMap(), values, null);

        assertEquals("true", new String(encoder.encode(new Boolean[] {true}), StandardCharsets.UTF_8));
        // Adding a second value to one value context fails.
        assertThrows(EncodingException.class, () -> encoder.encodeTo(new String[] {"a", "b"}, new ByteArrayOutputStream()));
    }
}
