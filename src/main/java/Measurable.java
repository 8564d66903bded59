/**
 * Adds no members to Paintable; it only marks a subtype.
 */
public interface Measurable extends Paintable {
}
