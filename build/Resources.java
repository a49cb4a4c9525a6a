// Build step (run from pom.xml): runs aapt over the app's resources and those of each unpacked AAR,
// generating R for the app, the core package and every AAR (except those whose R stands in
// src/main/java), then writes the R-like holders that the code reads resource ids through
// (StringIds, ViewIds ...) from the core R, so that each resource is named once, in src/main/res.
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class Resources {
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

    // args: basedir, aar folder, generated sources folder, resource apk, framework-res.apk
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), gen = Files.createDirectories(Paths.get(args[2]));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString(),
                "-I", args[4], "-J", gen.toString(), "-F", args[3]));
        StringBuilder packages = new StringBuilder(PKG);
        File[] aars = new File(args[1]).listFiles(File::isDirectory);
        Arrays.sort(aars);
        for (File aar : aars) {
            if (!new File(aar, "res").isDirectory()) continue;
            cmd.add("-S");
            cmd.add(new File(aar, "res").getPath());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.toPath().resolve("AndroidManifest.xml")));
            if (m.find() && !Files.exists(base.resolve("src/main/java/" + m.group(1).replace('.', '/') + "/R.java"))) {
                packages.append(':').append(m.group(1));
            }
        }
        cmd.add("--extra-packages");
        cmd.add(packages.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path dir = gen.resolve(PKG.replace('.', '/'));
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
