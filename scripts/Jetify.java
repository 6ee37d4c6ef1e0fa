// Rewrites AARs built against the Android support library to AndroidX, as Gradle's jetifier does.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        // Arguments are read in pairs, input then output: args[0] is rewritten into args[1],
        // args[2] into args[3], and so on. An odd count makes args[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        // One processor is built from the default jetifier configuration, and one transform call
        // handles every collected pair.
        Processor.Companion.createProcessor(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, "latest", null)
                .transform(files, false);
    }
}
