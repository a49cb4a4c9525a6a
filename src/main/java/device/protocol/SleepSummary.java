/*
 * Collects a sleep summary: total and deep minutes plus a list of segments, each with a type and
 * int start and end times. Everything is written through setters, and the list is stored by
 * reference, so later changes by the caller show through.
 */
package device.protocol;

import java.util.List;

public class SleepSummary {
    
    private int totalMinutes;
    private int deepMinutes;
    private List<SleepSegment> segments;
    
    public static class SleepSegment {
        private int type;
        private int endTime;
        private int startTime;
        
        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }
        
        public void setType(int type) {
            this.type = type;
        }
        
        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }
    }
    
    public void setDeepMinutes(int deepMinutes) {
        this.deepMinutes = deepMinutes;
    }
    
    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }
    
    public void setSegments(List<SleepSegment> segments) {
        this.segments = segments;
    }
}
