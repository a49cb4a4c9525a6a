/*
 * Plain holder for one calendar entry's id, title, description and start and end times, which
 * CreateEventTask copies into a Google Calendar event.
 */
package app.calendar3;

public class CalendarEvent {
	private String summary;
	private String description;
	/**
	 * CreateEventTask reads both times as epoch milliseconds and unboxes them, so both must be set
	 * before it runs.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * Used directly as the server event id and compared with existing ids to choose between update
	 * and insert.
	 */
	private String id;
	
	public Long getEndTime() {
		return endTime;
	}
	
	public Long getStartTime() {
		return startTime;
	}
	
	
	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getSummary() {
		return summary;
	}
	
	public void setEndTime(Long time) {
		this.endTime = time;
	}

	public void setStartTime(Long time) {
		this.startTime = time;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
