/*
 * Checks that CodecFactory.create returns the exact codec registered in a Config and throws
 * DecodeException for an unregistered type. It also checks that UnknownFieldException puts its
 * index into its message.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import config.Config;
import descriptor.Descriptor;
import java.util.Map;
import org.junit.Test;
import stream.Reader;
import stream.Writer;
import types.TypeToken;

public class CodecFactoryTest {

    @Test
    public void givesTheConfiguredCodec() {
        // A codec that does nothing is enough, since only its identity is compared.
        ValueCodec<String> codec = new ValueCodec<String>() {
            public Descriptor describe() {
                return null;
            }

            public String read(Reader reader) {
                return null;
            }

            public void write(Writer writer, String value) {
            }
        };
        Config config = new Config(Map.of(String.class, codec));
        assertSame(codec, CodecFactory.create(config, new TypeToken<>(String.class)));
        // Integer.class has no entry in the Config, so the lookup must throw.
        assertThrows(DecodeException.class,
                () -> CodecFactory.create(config, new TypeToken<>(Integer.class)));
        assertEquals("An unknown field for index 7", new UnknownFieldException(7).getMessage());
    }
}
