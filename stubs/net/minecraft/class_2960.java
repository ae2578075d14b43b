// Stand-in for Minecraft's Identifier by its intermediary name (the base of net.minecraft.resources.Identifier).
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * No character check; Minecraft throws on an invalid namespace or path.
     */
    protected class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
