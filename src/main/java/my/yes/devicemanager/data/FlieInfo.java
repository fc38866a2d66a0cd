/*
 * Public-field holder pairing a file URL with integer results, or carrying only a long total; each
 * constructor sets one group.
 */
package my.yes.devicemanager.data;

import java.util.List;

public class FlieInfo {
	public String file_url;

	public List<Integer> result;

	public long total_result;

	public FlieInfo() {
	};

	public FlieInfo(long total_result) {
		this.total_result = total_result;
	}

	public FlieInfo(String file_url, List<Integer> result) {
		this.file_url = file_url;
		this.result = result;
	}

}
