// Stand-in for the host platform: the temp file cache writes the stream to a temp file and returns its url.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class CacheFactory {
    public static CacheFactory getCommonCacheFactory() {
        return new CacheFactory();
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache();
    }

    public static class TempFileCache {
        public String saveAsUrl(String name, InputStream in, int timeout) {
            try {
                Path file = Files.createTempDirectory("tempfile").resolve(name);
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                return file.toUri().toString();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
