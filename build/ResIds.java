// Build step (run by the aapt step in pom.xml): writes the R-like holders that the code reads
// resource ids through (StringIds, ViewIds ...) from the R class that aapt generated, so that
// each resource is named once, in src/main/res.
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class ResIds {
    static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore";
    static final Map<String, String> HOLDERS = new LinkedHashMap<>();
    static {
        HOLDERS.put("string", "StringIds");
        HOLDERS.put("id", "ViewIds");
        HOLDERS.put("layout", "LayoutIds");
        HOLDERS.put("color", "ColorIds");
        HOLDERS.put("anim", "AnimIds");
        HOLDERS.put("array", "ArrayIds");
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0], PKG.split("\\."));
        String r = Files.readString(dir.resolve("R.java"));
        for (Map.Entry<String, String> e : HOLDERS.entrySet()) {
            StringBuilder out = new StringBuilder("package " + PKG + ";\n\n// Generated from R." + e.getKey() + " by build/ResIds.java.\npublic final class " + e.getValue() + " {\n");
            Matcher block = Pattern.compile("public static final class " + e.getKey() + " \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
            if (block.find()) {
                Matcher field = Pattern.compile("public static final int (\\w+)=").matcher(block.group(1));
                while (field.find()) {
                    out.append("    public static final int ").append(field.group(1)).append(" = R.").append(e.getKey()).append('.').append(field.group(1)).append(";\n");
                }
            }
            Files.writeString(dir.resolve(e.getValue() + ".java"), out.append("}\n").toString());
        }
    }
}
