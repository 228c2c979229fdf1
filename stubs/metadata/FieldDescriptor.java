// Stand-in for the Drive metadata field descriptor (not served by the registries reached here):
// a named field of type T, available from a given Play services version on.
package metadata;

public abstract class FieldDescriptor<T> {

    private final String name;
    private final int version;

    protected FieldDescriptor(String name, int version) {
        this.name = name;
        this.version = version;
    }
}
