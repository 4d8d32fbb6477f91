/*
 * Adds reading every computer and the one flagged default.
 */
package tuple.me.vlcremote.data;

import java.util.List;

public interface ComputerDao extends BaseDao<Computer> {
	List<Computer> all();

	Computer getDefault();
}
