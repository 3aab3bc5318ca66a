/*
 * Describes one node in a tree of actions and turns it into a runnable Action. The constructor
 * checks the name and gives atoms no child list. addChildAction links a child's path to its
 * parent's path. build picks the Action class from the type. toString renders the node and its
 * subtree as indented JSON through Jackson, omitting null fields.
 */
package oracle.retail.xenvironment.action;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "type", "name", "path", "children" })
public class ActionDescriptor {
    // Only word characters and hyphens are allowed, so a name never contains the dot that joins
    // path segments.
    private static final Pattern PATTERN_ACTIONNAME = Pattern.compile("[\\w-]+");

    private static String toJsonString(ActionDescriptor argActionDescriptor) throws IOException {
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            writeJson(argActionDescriptor, os);
            return new String(os.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void writeJson(ActionDescriptor argActionDescriptor, OutputStream argOutput) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.writer().writeValue(argOutput, argActionDescriptor);
    }

    private final String _name;
    private final ActionType _type;

    private final ActionFactory _factory;

    private Supplier<String> _path;
    private List<ActionDescriptor> _children;

    public ActionDescriptor(String argActionName, ActionType argActionType, ActionFactory argFactory) {
        if (!PATTERN_ACTIONNAME.matcher(argActionName).matches()) {
            throw new IllegalArgumentException("Action names can only have word chars and hyphens.");
        }
        _name = argActionName;
        _type = argActionType;
        // Atoms get a null child list, so getChildren returns null for them and addChildAction on
        // an atom throws NullPointerException.
        _children = (argActionType == ActionType.ATOM) ? null : new LinkedList<>();
        _factory = argFactory;
        // The path starts as the bare name and is replaced when this node is added as a child.
        _path = () -> argActionName;
    }

    public void addChildAction(ActionDescriptor argDescriptor) {
        // The path is computed on each call, so it follows later re-parenting. For example, "b"
        // under "a" yields "a.b", and if "a" is then added under "c", the path becomes "c.a.b".
        argDescriptor._path = () -> _path.get() + "." + argDescriptor.getName();
        _children.add(argDescriptor);
    }

    public void addPaths(Collection<String> argPaths) {
        // Pre-order: this node's path is added before its descendants' paths, in insertion order.
        argPaths.add(_path.get());
        if (_children != null) {
            for (ActionDescriptor child : _children) {
                child.addPaths(argPaths);
            }
        }
    }

    public List<ActionDescriptor> getChildren() {
        return _children;
    }

    public String getName() {
        return _name;
    }

    public String getPath() {
        return _path.get();
    }

    public ActionType getType() {
        return _type;
    }

    public boolean isAlias() {
        return _type == ActionType.ALIAS;
    }

    public boolean isAtom() {
        return _type == ActionType.ATOM;
    }

    @Override
    public String toString() {
        try {
            return toJsonString(this);
        } catch (IOException ex) {
            // If JSON writing fails, this falls back to Object's identity-based string.
            return super.toString();
        }
    }

    Action build(Map<String, String> argMessageFieldValueMap) {
        switch (getType()) {
        case CHAIN:
            return new Chain(this, argMessageFieldValueMap, _factory);

        case ALIAS:
            return new Alias(this, argMessageFieldValueMap, _factory);

        default:
            // all atoms
            return new AtomRunner(this, argMessageFieldValueMap, _factory);
        }

    }

}
