/*
 * A queue row that names another stored row by its id and class name, with a retry counter.
 * incrementRetries changes the field only in memory; the new count reaches the table on the next
 * save.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One entry of the send queue: the row id of a stored model and its class name.
 */
@Table(name = "PendingItens")
public class PendingIten extends Model {

	@Column(name = "itenId") private long itenId;
	@Column(name = "type") private String type;
	/**
	 * Starts at 0 for a new entry; setRetries sets it directly.
	 */
	@Column(name = "retries") private int retries;

	public long getItenId() {
		return itenId;
	}

	public void setItenId(long itenId) {
		this.itenId = itenId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void incrementRetries() {
		retries++;
	}
}
