// Stand-in for the Drive metadata field descriptors (not served by the registries reached here).
package fields;

import metadata.FieldDescriptor;

public class IntegerFieldDescriptor extends FieldDescriptor<Integer> {

    public IntegerFieldDescriptor(String name, int version) {
        super(name, version);
    }
}
