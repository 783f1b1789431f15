/*
 * Writes Java view binding sources from Android layout XML, one class per layout whose binding is
 * not already in the existing directory. main derives each class name with camel and hands the
 * layout to generate. generate parses the layout, lets collect gather the elements that carry an
 * id, and maps each tag to a Java type with type. The generated class has final fields, a private
 * constructor, two inflate overloads and a bind that finds each view by id.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the view binding class of every layout that has none in src/main/java/.../databinding, in the form of
 * the ones there: one public final field per view with an android:id, bind() looks each one up.
 * usage: java GenBindings.java <res/layout dir> <existing databinding dir> <output source dir>
 */
public class GenBindings {
    static final String PKG = "com.example.aqualiteapp.databinding";

    public static void main(String[] args) throws Exception {
        // The package's dots become folders, so an output root of gen gives
        // gen/com/example/aqualiteapp/databinding.
        File out = new File(args[2], PKG.replace('.', '/'));
        out.mkdirs();
        File[] layouts = new File(args[0]).listFiles((d, n) -> n.endsWith(".xml"));
        // listFiles gives null when the layout path is not a readable directory, and nothing is
        // then written.
        if (layouts == null) return;
        for (File layout : layouts) {
            String name = layout.getName().replace(".xml", "");
            String cls = camel(name, true) + "Binding";
            // Classes already in the existing directory are skipped and never overwritten; a
            // layout named item_order_row gives ItemOrderRowBinding.
            if (new File(args[1], cls + ".java").exists()) continue;
            Files.writeString(new File(out, cls + ".java").toPath(), generate(layout, name, cls));
        }
    }

    /**
     * Capitalizes the first letter of each underscore-separated part and keeps the rest as
     * written. With upper false the very first letter is lowered instead, so tv_order_num gives
     * tvOrderNum. Empty parts from doubled or edge underscores are dropped.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part.substring(0, 1).toLowerCase() : part.substring(0, 1).toUpperCase())
                    .append(part.substring(1));
        }
        return b.toString();
    }

    static String type(Element e) {
        String tag = e.getTagName();
        if (tag.equals("include")) return camel(e.getAttribute("layout").replace("@layout/", ""), true) + "Binding";
        if (tag.contains(".")) return tag;
        if (tag.equals("View") || tag.equals("ViewStub") || tag.equals("SurfaceView") || tag.equals("TextureView")) {
            return "android.view." + tag;
        }
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    static void collect(Element e, Map<String, Element> views) {
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) views.putIfAbsent(id.substring(id.indexOf('/') + 1), e);
        if (e.getTagName().equals("include")) return;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, views);
        }
    }

    static String generate(File layout, String name, String cls) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getDocumentElement();
        Map<String, Element> views = new LinkedHashMap<>();
        // The map keeps document order, and the fields, constructor parameters and constructor
        // call all iterate it, so their positions agree.
        collect(root, views);
        String rootType = type(root);
        List<String> fields = new ArrayList<>();
        StringBuilder decl = new StringBuilder(), lookups = new StringBuilder(), assign = new StringBuilder();
        for (Map.Entry<String, Element> v : views.entrySet()) {
            String field = camel(v.getKey(), false), t = type(v.getValue());
            fields.add(field);
            decl.append("  @NonNull\n  public final ").append(t).append(' ').append(field).append(";\n\n");
            assign.append("    this.").append(field).append(" = ").append(field).append(";\n");
            // A root element with an id is the rootView given to bind, so it is cast instead of
            // looked up.
            if (v.getValue() == root) {
                lookups.append("      ").append(t).append(' ').append(field).append(" = (").append(t).append(") rootView;\n");
                continue;
            }
            lookups.append("      id = R.id.").append(v.getKey()).append(";\n");
            boolean include = v.getValue().getTagName().equals("include");
            // An include's view goes into a separate variable with a View suffix and is then
            // wrapped by the included binding's own bind.
            String found = include ? "View " + field + "View" : t + " " + field;
            lookups.append("      ").append(found).append(" = ViewBindings.findChildViewById(rootView, id);\n")
                    .append("      if (").append(field).append(include ? "View" : "").append(" == null) {\n")
                    .append("        break missingId;\n      }\n");
            if (include) {
                lookups.append("      ").append(t).append(' ').append(field).append(" = ").append(t)
                        .append(".bind(").append(field).append("View);\n");
            }
        }
        StringBuilder params = new StringBuilder("@NonNull " + rootType + " rootView");
        for (Map.Entry<String, Element> v : views.entrySet()) {
            params.append(", @NonNull ").append(type(v.getValue())).append(' ').append(camel(v.getKey(), false));
        }
        String create = "      return new " + cls + "((" + rootType + ") rootView"
                + (fields.isEmpty() ? "" : ", " + String.join(", ", fields)) + ");\n";
        // With no non-root ids nothing can break, so the statements go straight into bind and the
        // return drops two leading spaces to method level. Otherwise a break leaves the labeled
        // block with id set, and the throw names that missing resource.
        String body = lookups.indexOf("break missingId") < 0 ? lookups + create.substring(2)
                : "    int id;\n    missingId: {\n" + lookups + create + "    }\n"
                + "    throw new NullPointerException(\"Missing required view with ID: \" + rootView.getResources().getResourceName(id));\n";
        return "package " + PKG + ";\n\n"
                + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n"
                + "import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n"
                + "import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n"
                + "import com.example.aqualiteapp.R;\n\n"
                + "/**\n * View binding for " + name + ".xml (generated by build-tools/GenBindings.java).\n */\n"
                + "public final class " + cls + " implements ViewBinding {\n"
                + "  @NonNull\n  private final " + rootType + " rootView;\n\n" + decl
                + "  private " + cls + "(" + params + ") {\n    this.rootView = rootView;\n" + assign + "  }\n\n"
                + "  @Override\n  @NonNull\n  public " + rootType + " getRoot() {\n    return rootView;\n  }\n\n"
                + "  @NonNull\n  public static " + cls + " inflate(@NonNull LayoutInflater inflater) {\n"
                + "    return inflate(inflater, null, false);\n  }\n\n"
                + "  @NonNull\n  public static " + cls + " inflate(@NonNull LayoutInflater inflater,\n"
                + "      @Nullable ViewGroup parent, boolean attachToParent) {\n"
                + "    View root = inflater.inflate(R.layout." + name + ", parent, false);\n"
                + "    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n"
                + "  @NonNull\n  public static " + cls + " bind(@NonNull View rootView) {\n" + body + "  }\n}\n";
    }
}
