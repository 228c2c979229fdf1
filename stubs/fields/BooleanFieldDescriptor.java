// Stand-in for the Drive metadata field descriptors (not served by the registries reached here).
package fields;

import metadata.FieldDescriptor;

public class BooleanFieldDescriptor extends FieldDescriptor<Boolean> {

    public BooleanFieldDescriptor(String name, int version) {
        super(name, version);
    }
}
