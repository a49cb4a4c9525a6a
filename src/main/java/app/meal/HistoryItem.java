/*
 * Mutable holder for a history entry's id, title and count; only id and title have getters here.
 */
package app.meal;

public class HistoryItem {
	
	private int id;
	private String title;
	private int count;
	
	public void setId(int id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getId() {
		return this.id;
	}
	public String getTitle() {
		return this.title;
	}
}
