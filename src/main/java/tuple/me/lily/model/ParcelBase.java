/*
 * Empty base type with no members; ParcelableValue extends it.
 */
package tuple.me.lily.model;

public class ParcelBase
{
}
