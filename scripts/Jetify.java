// Rewrites one pre-AndroidX library (AAR) to AndroidX with jetifier's default mapping.
// Usage: java -cp JETIFIER_CLASSPATH Jetify.java IN.aar OUT.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
  public static void main(String[] a) {
    Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
    p.transform(Set.of(new FileMapping(new File(a[0]), new File(a[1]))), true);
    System.out.println("Jetify: " + a[0] + " -> " + a[1]);
  }
}
