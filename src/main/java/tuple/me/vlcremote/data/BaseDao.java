/*
 * Generic writes shared by DAOs: insert one item, delete several.
 */
package tuple.me.vlcremote.data;

public interface BaseDao<T> {
	void insert(T item);

	void delete(T... items);
}
