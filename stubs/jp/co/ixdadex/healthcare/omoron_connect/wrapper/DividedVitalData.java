/*
 * Stand-in for the partner health app's wrapper SDK (vendor SDK, no registry serves it): one
 * period slice of a reading ("15" or "60" minutes), with only the getters the project calls.
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

public class DividedVitalData {
    private final long startDate;
    private final String period;
    private final int measurement;
    private final String details;

    public DividedVitalData(long startDate, String period, int measurement, String details) {
        this.startDate = startDate;
        this.period = period;
        this.measurement = measurement;
        this.details = details;
    }

    public long getStartDate() { return startDate; }
    public String getPeriod() { return period; }
    public int getMeasurement() { return measurement; }
    public String getDetails() { return details; }
}
