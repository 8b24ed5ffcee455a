// Stands in for Sharp (com.pixplicity.sharp, not served): loads an SVG from a string or file and draws it into a Picture.
package com.pixplicity.sharp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class Sharp {
    public static final String TAG = Sharp.class.getSimpleName();

    public static Sharp loadString(final String svg) {
        return new Sharp() {
            @Override
            public InputStream openInputStream() {
                return new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    public static Sharp loadFile(final File file) {
        return new Sharp() {
            @Override
            public InputStream openInputStream() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    public abstract InputStream openInputStream() throws IOException;

    public void close(InputStream inputStream) throws IOException {
        inputStream.close();
    }

    public SharpPicture getSharpPicture(InputStream inputStream) throws SvgParseException {
        return new SvgRenderer().render(inputStream);
    }
}
