// Stand-in for the outside library type el.FieldDescriptor (the descriptor of one field entry of a
// TypeNode); nothing is called on it, so it declares no members.
package el;

public interface FieldDescriptor {
}
