/*
 * Node in a type tree giving its entries as field descriptors, its parent node and its Java class.
 */
package reflect.model;

import el.FieldDescriptor;

public interface TypeNode {

    FieldDescriptor[] getEntries();

    TypeNode getParent();

    Class<?> getType();
}
